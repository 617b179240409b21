/*
 * Keeps a button disabled while a task of the configured AsyncTask class, or a subclass of it, is
 * running as reported by the application's AsyncTaskManager, and otherwise shows the enabled state
 * the caller last set. The base class comes either from a layout attribute through parseAttributes
 * or from a direct registerNotifications call, and either path registers the button as a lifecycle
 * listener and sets its initial state. Attaching to a window registers again and recomputes the
 * state, detaching unregisters, and the started and finished callbacks switch the state in
 * between. Without a BaseApplication there is no manager, and only the caller's flag counts.
 */
package net.talbebex.mobile.lib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.async.AsyncTaskAware;
import net.talbebex.mobile.lib.async.AsyncTaskLifecycleListener;
import net.talbebex.mobile.lib.async.AsyncTaskManager;
import net.talbebex.mobile.lib.base.BaseApplication;

public class AsyncTaskAwareButton extends AppCompatButton implements AsyncTaskLifecycleListener, AsyncTaskAware {

    /**
     * Null until the attribute or registerNotifications sets it; while it is null,
     * onAttachedToWindow skips registration.
     */
    private Class<? extends AsyncTask> baseClass;
    /**
     * State last requested through setEnabled. The task callbacks call super.setEnabled directly,
     * so they change what is shown without overwriting this flag, and the button can return to the
     * caller's choice once no task runs.
     */
    private boolean enabled = true;


    public AsyncTaskAwareButton(Context context) {

        super(context);
    }


    public AsyncTaskAwareButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        parseAttributes(context, attrs);
    }


    public AsyncTaskAwareButton(Context context, AttributeSet attrs, int defStyleAttr) {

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
                // be loaded is rethrown as a RuntimeException, which fails the view's inflation.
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
        if (manager != null && manager.isAsyncTaskRunning(baseClass) || !enabled) {
            // && binds tighter than ||, so the button is disabled when a matching task is already
            // running or the caller has disabled it; super.setEnabled leaves the flag as it was.
            super.setEnabled(false);
        } else {
            super.setEnabled(true);
        }
    }


    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        AsyncTaskManager manager = getAsyncTaskManager();

        // Registered again, since onDetachedFromWindow unregisters the button.
        if (manager != null && baseClass != null) {
            manager.registerAsyncTaskLifecycleListener(this);
        }

        // initial set
        if ((manager != null) && (baseClass != null) && getAsyncTaskManager().isAsyncTaskRunning(baseClass)
                || !enabled) {
            super.setEnabled(false);
        } else {
            super.setEnabled(true);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
        // Applies at once, even while a matching task runs, until the next task callback or attach
        // recomputes the state.
        super.setEnabled(enabled);
    }


    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        AsyncTaskManager manager = getAsyncTaskManager();

        if (manager != null) {
            // baseClass is kept, so onAttachedToWindow can register again.
            manager.unregisterAsyncTaskLifecycleListener(this);
        }
    }


    @Override
    public void onAsyncTaskStarted(AsyncTask asyncTask) {

        super.setEnabled(false);
    }


    @Override
    public void onAsyncTaskFinished(AsyncTask asyncTask) {

        AsyncTaskManager manager = getAsyncTaskManager();

        // Re-enables only if the manager reports no task of baseClass still running and the caller
        // has not disabled the button: with two matching tasks, finishing the first leaves it
        // disabled.
        if ((manager == null || !manager.isAsyncTaskRunning(baseClass)) && enabled) {
            super.setEnabled(true);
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

        // Returns null unless the application object is a BaseApplication; each caller in this
        // class checks for null before using the manager.
        if (BaseApplication.class.isAssignableFrom(getContext().getApplicationContext().getClass())) {
            BaseApplication application = (BaseApplication) getContext().getApplicationContext();
            asyncTaskManager = application.getAsyncTaskManager();
        }

        return asyncTaskManager;
    }
}
