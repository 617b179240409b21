package net.talbebex.mobile.lib.async;

/**
 * Marker for listeners that receive the results of {@link BaseAsyncTask}s; each task defines its
 * own sub-interface with the callback it calls.
 */
public interface AsyncTaskResultListener {
}
