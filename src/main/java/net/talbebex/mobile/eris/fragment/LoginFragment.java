/*
 * Runs the login screen and its background credential check. onAttach registers the fragment for
 * CheckLoginDataTask results and takes the host activity as the LoginListener, and onDetach undoes
 * both. The login button or the keyboard's send action validates both fields, starts the task when
 * the device is online, and disables input while it runs. doLogin starts the same task directly.
 * The result callback enables input again and, on success, saves the credentials, keeps the
 * returned terminals and notifies the listener.
 */
package net.talbebex.mobile.eris.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.activity.LoginActivity;
import net.talbebex.mobile.eris.activity.SettingsActivity;
import net.talbebex.mobile.eris.interfaces.LoginListener;
import net.talbebex.mobile.eris.tasks.CheckLoginDataTask;
import net.talbebex.mobile.lib.components.ClearableEditText;
import net.talbebex.mobile.lib.web.Result;

public class LoginFragment extends ErisBaseFragment implements View.OnClickListener,
        CheckLoginDataTask.CheckLoginDataTaskListener {

    public static final String TAG = "login_fragment";
    private String[] terminals;
    private LoginListener loginListener;
    private Button loginButton;
    private ClearableEditText passwordText;
    private ClearableEditText usernameText;

    public LoginFragment() {
    }

    /**
     * Holds the terminals from the last successful login; null before any login succeeds.
     */
    public String[] getTerminals() {
        return terminals;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Paired with the unregister call in onDetach, so results only reach this fragment while
        // it is attached.
        getAsyncTaskManager().registerAsyncTaskResultListener(this, CheckLoginDataTask.class);

        try {
            // Only these two activity types become the listener; any other host leaves
            // loginListener null, so a successful login notifies nobody.
            if(activity instanceof LoginActivity)
            loginListener = (LoginActivity) activity;
            else if (activity instanceof SettingsActivity)
            loginListener = (SettingsActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onLoginSuccessful");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        getAsyncTaskManager().unregisterAsyncTaskResultListener(this);
        loginListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            processLoginButtonClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the terminals and the listener registration across activity recreation, while the
        // views are rebuilt in onCreateView.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.login_fragment, container, false);

        loginButton = (Button) result.findViewById(R.id.login_button);
        passwordText = (ClearableEditText) result.findViewById(R.id.password);
        usernameText = (ClearableEditText) result.findViewById(R.id.username);

        // Each field is validated when it loses focus, so an error shows as soon as the user moves
        // on.
        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                validateUsernameText((ClearableEditText) v);
            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                validatePasswordText((ClearableEditText) v);
            }
        });

        loginButton.setOnClickListener(this);
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean processed = false;
                // Only the send action logs in; other actions return false and get default
                // handling.
                if (id == EditorInfo.IME_ACTION_SEND) {
                    // Clearing focus also fires the password field's focus listener, which
                    // validates it once more before the login attempt.
                    textView.clearFocus();
                    processLoginButtonClicked();
                    processed = true;
                }
                return processed;
            }
        });

        return result;
    }

    private void validateUsernameText(ClearableEditText view) {
        // Whitespace-only input counts as empty. The error text joins the field name resource and
        // the must-not-be-empty resource.
        if (view.getText().toString().trim().length() == 0) {
            view.setError(getString(R.string.username) + " " + getString(R.string.must_not_be_empty));
        }
        else {
            view.setError(null);
        }
    }

    private void validatePasswordText(ClearableEditText view) {
        if (view.getText().toString().trim().length() == 0) {
            view.setError(getString(R.string.password) + " " + getString(R.string.must_not_be_empty));
        }
        else {
            view.setError(null);
        }
    }

    private void processLoginButtonClicked() {

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first, so toasts and field errors are not covered.
        mgr.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);

        validateUsernameText(usernameText);
        validatePasswordText(passwordText);

        // The validators above leave the error null only for filled fields, so the error state
        // serves as the validity check.
        if (passwordText.getError() == null && usernameText.getError() == null) {
            // When offline, only a toast is shown and input stays enabled.
            if (getErisApplication().isOnline()) {
                // Disabling input blocks a second submission and keeps the field text fixed until
                // the result arrives.
                setInputEnabledState(false);
                new CheckLoginDataTask(getErisApplication(), usernameText.getText().toString(),
                        passwordText.getText().toString()).execute();
            }
            else {
                getNotificationManager().showToast(getActivity(), getString(R.string.no_connection),
                                Toast.LENGTH_SHORT);
            }
        }
    }

    private void setInputEnabledState(boolean enabled) {
        loginButton.setEnabled(enabled);
        usernameText.setEnabled(enabled);
        passwordText.setEnabled(enabled);
    }

    /**
     * Skips field validation and the online check. It writes the values into the fields because
     * the result handler saves credentials from the field text.
     */
    public void doLogin(String username, String password) {
        usernameText.setText(username);
        passwordText.setText(password);
        setInputEnabledState(false);
        new CheckLoginDataTask(getErisApplication(), username, password).execute();
    }

    @Override
    public void onCheckLoginDataTaskResult(Result<String[]> result) {
        // Input is enabled again whatever the outcome, so the user can retry after a failure.
        setInputEnabledState(true);
        // Credentials and terminals are stored only when handleResponseState accepts the result
        // state.
        if (getErisApplication().handleResponseState(result.getState(), getActivity())) {
            getErisApplication().getUserCredentialsService().saveCredentials(usernameText.getText().toString(),
                            passwordText.getText().toString());
            terminals =  result.getResult();

            // The listener is null after onDetach or when the host was neither supported activity.
            if (loginListener != null) {
                loginListener.onLoginSuccessful();
            }
        }
    }
}
