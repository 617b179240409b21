package net.talbebex.mobile.eris.web;

import java.io.IOException;
import java.util.List;

import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.lib.web.Response;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;

/**
 * The requests of the Eris search service. A response that is not successful has no payload.
 */
public interface RestService {

    /**
     * The terminals the user may search.
     */
    Response<String[]> getTerminals() throws IOException, HttpRequestException, JSONException;

    /**
     * The releases that match the request's terminal, reference and unit number.
     */
    Response<List<FreistellungSearchResult>> searchFreistellungen(SearchRequest searchRequest) throws IOException,
        HttpRequestException, JSONException;
}
