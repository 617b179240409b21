/*
 * Shows a progress bar while a task of the configured AsyncTask class, or a subclass, is running
 * as reported by the application's AsyncTaskManager, and hides it with GONE otherwise. The base
 * class comes from a layout attribute or from registerNotifications, which registers the bar as a
 * lifecycle listener and sets the initial visibility. Attaching to a window registers again and
 * recomputes, detaching unregisters, and the started and finished callbacks toggle visibility in
 * between. Without a BaseApplication there is no manager, so setup and attach leave the bar
 * hidden.
 */
package net.talbebex.mobile.lib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.async.AsyncTaskAware;
import net.talbebex.mobile.lib.async.AsyncTaskLifecycleListener;
import net.talbebex.mobile.lib.async.AsyncTaskManager;
import net.talbebex.mobile.lib.base.BaseApplication;

public class AsyncTaskAwareProgressBar extends ProgressBar implements AsyncTaskLifecycleListener, AsyncTaskAware {

    /**
     * Null until configured; while it is null, attaching skips registration and leaves the bar
     * GONE.
     */
    private Class<? extends AsyncTask> baseClass;

    public AsyncTaskAwareProgressBar(Context context) {

        super(context);
    }


    public AsyncTaskAwareProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        parseAttributes(context, attrs);
    }


    public AsyncTaskAwareProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    @SuppressWarnings("unchecked")
    protected void parseAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AsyncTaskAware, 0, 0);

        try {
            String classString = typedArray.getString(R.styleable.AsyncTaskAware_baseClass);

            if (classString != null) {
                // The attribute holds a class name resolved with Class.forName; a name that cannot
                // be loaded is rethrown as a RuntimeException, failing inflation.
                baseClass = (Class<? extends AsyncTask>) Class.forName(classString);
                registerNotifications(baseClass);
            }
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new RuntimeException("Could not find configured class", e);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void registerNotifications(Class<? extends AsyncTask> baseClass) {

        assert baseClass != null;
        this.baseClass = baseClass;
        AsyncTaskManager manager = getAsyncTaskManager();

        if (manager != null) {
            manager.registerAsyncTaskLifecycleListener(this);
        }

        // initial set
        if (manager != null && manager.isAsyncTaskRunning(baseClass)) {
            // Initial visibility comes from the manager's current state, so a bar set up while a
            // task is already running appears at once.
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }


    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        AsyncTaskManager manager = getAsyncTaskManager();

        // Registered again, since onDetachedFromWindow unregisters the bar.
        if (manager != null && baseClass != null) {
            manager.registerAsyncTaskLifecycleListener(this);
        }

        // initial set
        if (manager != null && baseClass != null && manager.isAsyncTaskRunning(baseClass)) {
            // Recomputed on every attach, because callbacks are not received while detached and
            // the visibility could otherwise be stale.
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        AsyncTaskManager manager = getAsyncTaskManager();

        if (manager != null) {
            // baseClass is kept so the next attach can register again.
            manager.unregisterAsyncTaskLifecycleListener(this);
        }
    }


    @Override
    public void onAsyncTaskStarted(AsyncTask asyncTask) {

        setVisibility(VISIBLE);
    }


    @Override
    public void onAsyncTaskFinished(AsyncTask asyncTask) {

        AsyncTaskManager manager = getAsyncTaskManager();

        // Hides only once the manager reports no task of baseClass still running; with a null
        // manager the bar keeps its current visibility.
        if ((manager != null && !manager.isAsyncTaskRunning(baseClass))) {
            setVisibility(GONE);
        }
    }


    @Override
    public boolean isInterestedIn(Class<? extends AsyncTask> clazz) {

        // Matches baseClass and every subclass of it.
        return baseClass.isAssignableFrom(clazz);
    }


    @Nullable
    private AsyncTaskManager getAsyncTaskManager() {

        AsyncTaskManager asyncTaskManager = null;

        // Returns null unless the application object is a BaseApplication; each caller checks for
        // null.
        if (BaseApplication.class.isAssignableFrom(getContext().getApplicationContext().getClass())) {
            BaseApplication application = (BaseApplication) getContext().getApplicationContext();
            asyncTaskManager = application.getAsyncTaskManager();
        }

        return asyncTaskManager;
    }
}
