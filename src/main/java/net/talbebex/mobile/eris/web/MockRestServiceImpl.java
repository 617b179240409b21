/*
 * Implements RestService with no network access. getTerminals returns a copy of a fixed list.
 * searchFreistellungen walks a fixed table of releases and keeps the rows that match the request's
 * terminal, reference and unit number. Every response has status 200.
 */
package net.talbebex.mobile.eris.web;

import java.util.ArrayList;
import java.util.List;

import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.lib.web.Response;

/**
 * The search service of a DEV build: it answers from a small sample in memory, filtered as the
 * service filters, and sends nothing over the network.
 */
public class MockRestServiceImpl implements RestService {

    private static final String[] TERMINALS = {"CTB", "CTA"};

    /**
     * terminal, reference, unit number, quantity, container type, depot owner, valid from, valid to
     */
    private static final String[][] RELEASES = {
        {"CTA", "REF-1001", "CSQU3054383", "2", "40HC", "Hafendepot Nord GmbH", "2026-12-01", "2026-12-31"},
        {"CTA", "REF-1001", "MSKU1234565", "1", "20DV", "Hafendepot Nord GmbH", "2026-12-01", "2026-12-15"},
        {"CTB", "REF-2002", "TGHU7654320", "3", "45HC", "Containerlager Süd KG", "2026-12-05", "2026-12-20"},
    };

    @Override
    public Response<String[]> getTerminals() {
        // The clone keeps callers from altering the shared constant array.
        return new Response<String[]>(200, TERMINALS.clone());
    }

    @Override
    public Response<List<FreistellungSearchResult>> searchFreistellungen(SearchRequest searchRequest) {
        List<FreistellungSearchResult> results = new ArrayList<FreistellungSearchResult>();
        String reference = searchRequest.getReference();
        // For example, "csqu 305-4383" normalizes to "CSQU3054383", which matches the first row.
        String unitnumber = normalize(searchRequest.getUnitnumber());

        for (String[] release : RELEASES) {
            // The terminal must match exactly, while an empty reference or unit number matches any
            // row. For example, CTA with "REF-1001" and an empty unit number returns two results,
            // and CTB with the same reference returns none.
            if (release[0].equals(searchRequest.getTerminal())
                    && (reference.isEmpty() || release[1].equals(reference))
                    && (unitnumber.isEmpty() || normalize(release[2]).equals(unitnumber))) {
                // The quantity column holds text, so it is parsed into an Integer here.
                results.add(new FreistellungSearchResult(Integer.valueOf(release[3]), release[4], release[5],
                    release[6], release[7]));
            }
        }

        return new Response<List<FreistellungSearchResult>>(200, results);
    }

    private String normalize(String unitnumber) {
        // Removes spaces and hyphens and upper-cases the rest, so differently typed forms of one
        // unit number compare equal.
        return unitnumber.replace(" ", "").replace("-", "").toUpperCase();
    }
}
