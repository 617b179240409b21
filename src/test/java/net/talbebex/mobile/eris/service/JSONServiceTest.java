/*
 * Tests the JSON parsing of terminal lists and release answers. A well-formed answer yields one
 * result per array entry, with anzahl mapped to the quantity and gueltigBis to validTo. Non-JSON
 * text, a missing array, a non-numeric count or a missing field each make the whole parse throw
 * JSONException.
 */
package net.talbebex.mobile.eris.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import net.talbebex.mobile.eris.domain.FreistellungSearchResult;

import org.json.JSONException;
import org.junit.Test;

public class JSONServiceTest {

    private final JSONService jsonService = new JSONService();

    @Test
    public void parsesTerminalsAndReleases() throws JSONException {
        // A top-level JSON array of strings gives one terminal per entry, two here.
        assertEquals(2, jsonService.parseTerminals("[\"CTA\",\"CTB\"]").length);

        List<FreistellungSearchResult> results = jsonService.parseFreistellungResult("{\"freistellungen\":[{\"anzahl\":2,"
            + "\"containerTyp\":\"40HC\",\"depotInhaber\":\"Depot\",\"gueltigVon\":\"2026-12-01\","
            + "\"gueltigBis\":\"2026-12-31\"}]}");
        // anzahl becomes an Integer quantity, and gueltigBis is kept as the same text.
        assertEquals(Integer.valueOf(2), results.get(0).getQuantity());
        assertEquals("2026-12-31", results.get(0).getValidTo());
    }

    @Test
    public void malformedAnswersThrow() {
        // Each answer fails in one way: the first is not JSON, the second has no freistellungen
        // key, the third has anzahl as text, and the fourth lacks gueltigBis.
        String[] releases = {
            "<html>",
            "{}",
            "{\"freistellungen\":[{\"anzahl\":\"zwei\",\"containerTyp\":\"40HC\",\"depotInhaber\":\"D\","
                + "\"gueltigVon\":\"a\",\"gueltigBis\":\"b\"}]}",
            "{\"freistellungen\":[{\"anzahl\":1,\"containerTyp\":\"40HC\",\"depotInhaber\":\"D\",\"gueltigVon\":\"a\"}]}",
        };

        for (String release : releases) {
            try {
                jsonService.parseFreistellungResult(release);
                fail(release);
            } catch (JSONException expected) {
                // the whole answer is refused
            }
        }

        try {
            // The terminals must be a bare array; an object holding one throws.
            jsonService.parseTerminals("{\"terminals\":[]}");
            fail();
        } catch (JSONException expected) {
            // not an array
        }
    }
}
