/*
 * Turns JSON text into app types: a plain string array of terminals, or a list of
 * FreistellungSearchResult objects. parseFreistellungResult reads the "freistellungen" array from
 * a wrapping object and hands each element to parseSingleSearchResult, which maps five fixed keys
 * onto the result constructor. The class holds no state, so one instance can serve any number of
 * calls.
 */
package net.talbebex.mobile.eris.service;

import java.util.ArrayList;
import java.util.List;

import net.talbebex.mobile.eris.domain.FreistellungSearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONService {

    public JSONService() {

    }


    /**
     * An empty JSON array gives a zero-length array; text that is not a JSON array throws
     * JSONException.
     */
    public String[] parseTerminals(String terminalArrayString) throws JSONException {

        JSONArray terminalArrayJSON = new JSONArray(terminalArrayString);
        int terminalArraySize = terminalArrayJSON.length();
        String[] terminalArray = new String[terminalArraySize];

        for (int i = 0; i < terminalArraySize; i++) {
            terminalArray[i] = terminalArrayJSON.getString(i);
        }

        return terminalArray;
    }


    public List<FreistellungSearchResult> parseFreistellungResult(String freistellungenResultString)
        throws JSONException {

        List<FreistellungSearchResult> freistellungSearchResultList = new ArrayList<FreistellungSearchResult>();

        JSONObject freistellungSearchResultJSON = new JSONObject(freistellungenResultString);

        // getJSONArray throws if the key is absent or not an array, so the whole parse fails and
        // no partial list is returned.
        JSONArray freistellungSearchResultArrayJSON = freistellungSearchResultJSON.getJSONArray("freistellungen");

        for (int i = 0; i < freistellungSearchResultArrayJSON.length(); i++) {
            JSONObject json = freistellungSearchResultArrayJSON.getJSONObject(i);
            freistellungSearchResultList.add(parseSingleSearchResult(json));
        }

        return freistellungSearchResultList;
    }


    /**
     * All five keys are required, and one missing key aborts the entire list; the validity bounds
     * are kept as raw strings and not parsed.
     */
    private FreistellungSearchResult parseSingleSearchResult(JSONObject freistellungSearchResultJSON)
        throws JSONException {

        int count = freistellungSearchResultJSON.getInt("anzahl");
        String containerType = freistellungSearchResultJSON.getString("containerTyp");
        String depotOwner = freistellungSearchResultJSON.getString("depotInhaber");
        String validFrom = freistellungSearchResultJSON.getString("gueltigVon");
        String validTo = freistellungSearchResultJSON.getString("gueltigBis");

        return new FreistellungSearchResult(count, containerType, depotOwner, validFrom, validTo);
    }
}
