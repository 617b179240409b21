/*
 * Gives the manager tests a task whose background work callers can hold. It waits on each latch
 * passed to execute in turn, for at most ten seconds each, and then returns its simple class name,
 * such as "A". The two subclasses let tests check that listeners hear only about the class they
 * registered for.
 */
package net.talbebex.mobile.lib.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.talbebex.mobile.lib.base.BaseApplication;

/**
 * Test task: waits on the given latches in the background, then results in its simple class name.
 */
public class BlockingTask extends BaseAsyncTask<CountDownLatch, Void, String> {

    public interface Listener extends AsyncTaskResultListener {
        void onResult(String result);
    }

    public static class A extends BlockingTask {
        public A(BaseApplication application) {
            super(application);
        }
    }

    public static class B extends BlockingTask {
        public B(BaseApplication application) {
            super(application);
        }
    }

    public BlockingTask(BaseApplication application) {
        super(application);
    }

    @Override
    protected String doInBackground(CountDownLatch... latches) {
        try {
            for (CountDownLatch latch : latches) {
                latch.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the name is still returned.
            Thread.currentThread().interrupt();
        }
        return getClass().getSimpleName();
    }

    /**
     * Casts every listener to Listener, so result listeners registered for these classes must
     * implement it.
     */
    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener, String result) {
        ((Listener) listener).onResult(result);
    }
}
