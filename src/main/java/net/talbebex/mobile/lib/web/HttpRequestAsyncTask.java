/*
 * Wraps a web request for a background task: doInBackground calls the subclass's
 * doWebRequestInBackground and turns four kinds of checked exception into a ResponseState, logging
 * each at debug level.
 */
package net.talbebex.mobile.lib.web;

import android.util.Log;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import net.talbebex.mobile.lib.async.BaseAsyncTask;
import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;

/**
 * Task for a web request. A request that fails gives a Result with no payload and the state of the
 * failure, so listeners always get a Result.
 */
public abstract class HttpRequestAsyncTask<Params, Progress, R> extends BaseAsyncTask<Params, Progress, Result<R>> {

    public HttpRequestAsyncTask(BaseApplication application) {

        super(application);
    }


    @Override
    protected Result<R> doInBackground(Params... params) {

        try {
            return doWebRequestInBackground(params);
        } catch (SSLPeerUnverifiedException e) {
            return failed(ResponseState.WRONG_CERTIFICATE_ERROR, e);
        } catch (IOException e) {
            return failed(ResponseState.NETWORK_ERROR, e);
        } catch (HttpRequestException e) {
            return failed(ResponseState.SERVICE_CREATION_ERROR, e);
        } catch (JSONException e) {
            return failed(ResponseState.COMMUNICATION_ERROR, e);
        }
    }


    private Result<R> failed(ResponseState state, Exception e) {

        Log.d(getClass().getName(), "Web request failed: " + state, e);

        // Payload and response are both null; the exception reaches only the debug log, not the
        // Result.
        return new Result<R>(null, null, state);
    }


    /**
     * Unchecked exceptions thrown here are not caught above and leave doInBackground.
     */
    protected abstract Result<R> doWebRequestInBackground(Params... params) throws IOException, HttpRequestException,
        JSONException;
}
