/*
 * Verifies a username and password by using them for a terminals request and handing the outcome
 * to a listener. doWebRequestInBackground builds a RestService for the stored credentials and
 * wraps the terminals payload, the response and a ResponseState derived from the HTTP status into
 * a Result. notifyResultListener forwards that Result only to listeners that implement
 * CheckLoginDataTaskListener.
 */
package net.talbebex.mobile.eris.tasks;

import java.io.IOException;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.web.RestService;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.web.HttpRequestAsyncTask;
import net.talbebex.mobile.lib.web.Response;
import net.talbebex.mobile.lib.web.ResponseState;
import net.talbebex.mobile.lib.web.Result;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;

public class CheckLoginDataTask extends HttpRequestAsyncTask<Void, Void, String[]> {

    private ErisApplication application;
    private String username;
    private String password;

    public CheckLoginDataTask(ErisApplication context, String username, String password) {

        super(context);

        this.application = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected Result<String[]> doWebRequestInBackground(Void... optParams) throws IOException, HttpRequestException,
        JSONException {

        // The credentials given to the constructor are the ones checked; a RestService is obtained
        // for them on each run.
        RestService restService = application.getRestService(username, password);

        Response<String[]> terminalsResponse = restService.getTerminals();

        // The state comes only from the status code, so a rejected login shows in the Result's
        // state, not in a separate branch here.
        return new Result<String[]>(terminalsResponse.getPayload(), terminalsResponse, ResponseState.byStatusCode(
                    terminalsResponse.getStatusCode()));
    }


    @Override
    protected void onBeforeExecute() {

        // Only delegates to the base implementation and adds nothing.
        super.onBeforeExecute();
    }


    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener, Result<String[]> result) {

        // Listeners of other types are skipped without notice, so a caller must implement
        // CheckLoginDataTaskListener to see the result.
        if (listener instanceof CheckLoginDataTaskListener) {
            ((CheckLoginDataTaskListener) listener).onCheckLoginDataTaskResult(result);
        }
    }


    public interface CheckLoginDataTaskListener extends AsyncTaskResultListener {

        public void onCheckLoginDataTaskResult(Result<String[]> result);
    }
}
