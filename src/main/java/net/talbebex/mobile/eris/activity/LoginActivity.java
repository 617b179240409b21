/*
 * Login screen. Each time it resumes it shows the disclaimer until that has been accepted, and
 * after that the update notice. Accepting the disclaimer stores a flag and shows the notice.
 * Pressing OK on the notice logs in at once if credentials are saved. A successful login shows a
 * toast, opens SearchActivity with the fragment's terminals and finishes this screen. Declining
 * the disclaimer closes the screen.
 */
package net.talbebex.mobile.eris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.fragment.LoginFragment;
import net.talbebex.mobile.eris.interfaces.LoginListener;
import net.talbebex.mobile.eris.service.UserCredentialsService;

/**
 * Activity to perform user logins with credentials input form.
 */
public class LoginActivity extends ErisBaseActivity implements LoginListener {

    /**
     * Boolean key in the shared "ErisPreferences" file; it stays false until the user accepts the
     * disclaimer.
     */
    public static final String DISCLAIMER_KEY = "disclaimer_accepted";

    private LoginFragment loginFragment;
    private Dialog upcomingUpdateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(R.layout.login_activity, null);

        FrameLayout contentMain = (FrameLayout) findViewById(R.id.content_main);
        contentMain.addView(v);

        FragmentManager manager = getSupportFragmentManager();

        // Reuses a fragment restored after recreation; the tag must match the one used in replace
        // below.
        loginFragment = (LoginFragment) manager.findFragmentByTag("login_fragment");

        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            manager.beginTransaction().replace(R.id.login_fragment, loginFragment, "login_fragment").commit();
        }

        // Adds a disclaimer entry to the drawer with the same id and order 110 as SearchActivity
        // uses.
        getNavigationView().getMenu()
            .add(R.id.drawer_menu_main_group, R.id.action_disclaimer, 110, R.string.action_disclaimer)
            .setIcon(R.drawable.ic_announcement_black_24dp);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A missing key reads as false, so on first launch the disclaimer comes first.
        if (!getErisApplication().getSharedPreferences(this).getBoolean(DISCLAIMER_KEY, false)) {
            showDisclaimerDialog();
        } else {
            showUpcomingUpdateDialog();
        }
    }


    private void showUpcomingUpdateDialog() {
        // Built only once per activity instance, so later resumes show nothing and the automatic
        // login through OK runs at most once per instance.
        if (upcomingUpdateDialog == null) {
            upcomingUpdateDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.app_update_dialog_title)
                .setMessage(Html.fromHtml(getString(R.string.app_update_dialog)))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            onUpcomingUpdateAccepted();
                        }
                    })
                .create();
            upcomingUpdateDialog.show();
            // The message view is looked up after show(), once the dialog's content exists; the
            // link movement method makes links in the HTML message clickable.
            TextView textView = (TextView) upcomingUpdateDialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Called by the update notice's OK button: a user whose credentials are saved is logged in at
     * once.
     */
    public void onUpcomingUpdateAccepted() {
        doLogin();
    }


    @Override
    public boolean isDisplayHomeAsUp() {
        return false;
    }


    private void doLogin() {
        UserCredentialsService userCredentialsService = getErisApplication().getUserCredentialsService();

        // Without saved credentials nothing happens and the user types them into the fragment.
        if (userCredentialsService.isCredentialSaved()) {
            loginFragment.doLogin(userCredentialsService.getUsername(), userCredentialsService.getPassword());
        }
    }


    private void startSearchActivity(final String[] terminals) {

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.TERMINALS_EXTRA, terminals);
        startActivity(intent);
        // Finishing keeps the login screen off the back stack, so pressing back in search does not
        // return here.
        finish();
    }


    @Override
    public void onLoginSuccessful() {
        getBaseApplication().getNotificationManager().showToast(this, getString(R.string.login_successful),
            Toast.LENGTH_SHORT);
        startSearchActivity(loginFragment.getTerminals());
    }


    private void showDisclaimerDialog() {
        getBaseApplication().getNotificationManager().showChoiceDialog(this, getString(R.string.disclaimer_text),
            getString(R.string.disclaimer_title), getString(R.string.disclaimer_dialog_accept),
            getString(R.string.disclaimer_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Positive accepts and negative declines; any other button value is ignored.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onDisclaimerAccepted();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            onDisclaimerDeclined();
                            break;

                        default:
                    }
                }
            }, false);
    }


    public void onDisclaimerAccepted() {
        SharedPreferences.Editor editor = getErisApplication().getSharedPreferences(this).edit();
        editor.putBoolean(DISCLAIMER_KEY, true);
        // The value is visible in memory at once while apply writes it in the background, so the
        // next onResume already reads true.
        editor.apply();

        showUpcomingUpdateDialog();
    }


    public void onDisclaimerDeclined() {
        // No flag is stored, so the disclaimer appears again the next time this screen starts.
        finish();
    }


    @Override
    public boolean useNavigationDrawer() {
        return true;
    }
}
