/*
 * Implements RestService over HTTP. Each method builds a URL from baseUrl, fetches it through the
 * ErisHttpRequester and checks the status code. On success it parses the body with the
 * JSONService; otherwise it returns the status with a null payload and parses nothing.
 */
package net.talbebex.mobile.eris.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.JSONService;
import net.talbebex.mobile.lib.web.Response;
import net.talbebex.mobile.lib.web.ResponseState;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;

/**
 * The search service over HTTP; a successful body is parsed with the JSONService, any other status
 * comes back without payload.
 */
public class RestServiceImpl implements RestService {

    private final JSONService jsonService;
    private final String baseUrl;
    /**
     * Not final, so setRequester can put in a requester carrying other login data.
     */
    private ErisHttpRequester requester;

    public RestServiceImpl(JSONService jsonService, ErisHttpRequester requester, String baseUrl) {
        this.jsonService = jsonService;
        this.requester = requester;
        this.baseUrl = baseUrl;
    }

    public void setRequester(ErisHttpRequester requester) {
        this.requester = requester;
    }

    @Override
    public Response<String[]> getTerminals() throws IOException, HttpRequestException, JSONException {
        // The path is appended with no separator, so baseUrl must already end where a path segment
        // can follow, for example with "/".
        Response<String> response = requester.get(baseUrl + "terminals");

        // Parsing is skipped here, so an error body never reaches the JSON parser.
        if (!isSuccessful(response)) {
            return new Response<String[]>(response.getStatusCode(), null);
        }

        return new Response<String[]>(response.getStatusCode(), jsonService.parseTerminals(response.getPayload()));
    }

    @Override
    public Response<List<FreistellungSearchResult>> searchFreistellungen(SearchRequest searchRequest)
        throws IOException, HttpRequestException, JSONException {
        // Each parameter is form-encoded, so a reference like "A B&C" is sent as "A+B%26C" and
        // cannot break the query string.
        String url = baseUrl + "freistellungen?terminal=" + encode(searchRequest.getTerminal()) + "&referenz="
            + encode(searchRequest.getReference()) + "&unitnumber=" + encode(searchRequest.getUnitnumber());
        Response<String> response = requester.get(url);

        if (!isSuccessful(response)) {
            return new Response<List<FreistellungSearchResult>>(response.getStatusCode(), null);
        }

        return new Response<List<FreistellungSearchResult>>(response.getStatusCode(),
            jsonService.parseFreistellungResult(response.getPayload()));
    }

    private boolean isSuccessful(Response<String> response) {
        // Success is whatever ResponseState.byStatusCode maps to SUCCESSFUL.
        return ResponseState.byStatusCode(response.getStatusCode()) == ResponseState.SUCCESSFUL;
    }

    private String encode(String value) throws IOException {
        // A null value becomes an empty parameter rather than the text "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
