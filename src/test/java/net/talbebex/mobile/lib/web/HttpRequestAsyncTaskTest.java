package net.talbebex.mobile.lib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import net.talbebex.mobile.lib.Tasks;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestAsyncTaskTest {

    interface Listener extends AsyncTaskResultListener {
        void onResult(Result<String> result);
    }

    static class FailingTask extends HttpRequestAsyncTask<Exception, Void, String> {
        FailingTask(BaseApplication application) {
            super(application);
        }

        @Override
        protected Result<String> doWebRequestInBackground(Exception... failure)
                throws IOException, HttpRequestException, JSONException {
            if (failure[0] instanceof IOException) {
                throw (IOException) failure[0];
            } else if (failure[0] instanceof HttpRequestException) {
                throw (HttpRequestException) failure[0];
            }
            throw (JSONException) failure[0];
        }

        @Override
        protected void notifyResultListener(AsyncTaskResultListener listener, Result<String> result) {
            ((Listener) listener).onResult(result);
        }
    }

    @Test
    public void failuresGiveTheirStateAndNoPayload() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        List<Result<String>> results = new ArrayList<>();
        app.getAsyncTaskManager().registerAsyncTaskResultListener((Listener) results::add, FailingTask.class);

        assertFailure(app, results, new SSLPeerUnverifiedException("peer"), ResponseState.WRONG_CERTIFICATE_ERROR);
        assertFailure(app, results, new IOException("io"), ResponseState.NETWORK_ERROR);
        assertFailure(app, results, new HttpRequestException("url"), ResponseState.SERVICE_CREATION_ERROR);
        assertFailure(app, results, new JSONException("json"), ResponseState.COMMUNICATION_ERROR);
    }

    private static void assertFailure(BaseApplication app, List<Result<String>> results, Exception failure,
            ResponseState expected) {
        results.clear();
        new FailingTask(app).execute(failure);
        Tasks.await(app);

        assertEquals(1, results.size());
        assertEquals(expected, results.get(0).getState());
        assertNull(results.get(0).getResult());
    }
}
