/*
 * Runs a Freistellung search for one SearchRequest through the REST service and reports the list
 * of results to a listener. The response payload, the response itself and a ResponseState from its
 * status code travel together in a Result. The listener receives that Result along with the
 * original SearchRequest and the searchFromList flag, which this task carries through unchanged.
 */
package net.talbebex.mobile.eris.tasks;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.UserCredentialsService;
import net.talbebex.mobile.eris.web.RestService;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.web.HttpRequestAsyncTask;
import net.talbebex.mobile.lib.web.Response;
import net.talbebex.mobile.lib.web.ResponseState;
import net.talbebex.mobile.lib.web.Result;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;

public final class SearchFreistellungTask extends HttpRequestAsyncTask<String, String, List<FreistellungSearchResult>> {

    private final ErisApplication application;
    private final UserCredentialsService userCredentialsService;
    /**
     * The same instance is both sent as the query and returned to the listener, so results can be
     * matched to the request that produced them.
     */
    private final SearchRequest searchRequest;
    private final boolean searchFromList;

    public SearchFreistellungTask(ErisApplication context, UserCredentialsService userCredentialsService,
            SearchRequest searchRequest, boolean searchFromList) {

        super(context);
        this.userCredentialsService = userCredentialsService;
        this.searchRequest = searchRequest;
        this.searchFromList = searchFromList;
        this.application = context;
    }

    @Override
    protected Result<List<FreistellungSearchResult>> doWebRequestInBackground(String... optParam) throws IOException,
        HttpRequestException, JSONException, SSLPeerUnverifiedException {

        // Credentials are read from UserCredentialsService when the request runs, not at
        // construction, so the values stored at that moment are used.
        RestService restService = application.getRestService(userCredentialsService.getUsername(),
                userCredentialsService.getPassword());

        Response<List<FreistellungSearchResult>> freistellungenResponse = restService.searchFreistellungen(
                searchRequest);

        // Whatever status the response carries is mapped into the Result's state here; this task
        // takes no branch on it.
        return new Result<List<FreistellungSearchResult>>(freistellungenResponse.getPayload(), freistellungenResponse,
            ResponseState.byStatusCode(freistellungenResponse.getStatusCode()));

    }


    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener,
            Result<List<FreistellungSearchResult>> listResult) {

        // Listeners of other types are skipped without notice.
        if (listener instanceof SearchFreistellungTaskListener) {
            ((SearchFreistellungTaskListener) listener).onSearchFreistellungTaskResult(listResult, searchRequest,
                searchFromList);
        }
    }

    public interface SearchFreistellungTaskListener extends AsyncTaskResultListener {

        public void onSearchFreistellungTaskResult(Result<List<FreistellungSearchResult>> result,
                SearchRequest searchRequest, boolean searchFromList);
    }
}
