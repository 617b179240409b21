/*
 * Entry screen that routes the user into the app. It adds its own content view and then checks
 * login: when the login app is used and the user is not signed in, it starts sign-in and resumes
 * through onSignedIn. Otherwise it checks whether a disclaimer must be accepted, storing
 * acceptance as a boolean under a subclass-chosen key in the "preferences" shared preferences.
 * Once accepted, or when there is no disclaimer, startApp launches the subclass intent and
 * finishes this screen.
 */
package net.talbebex.mobile.lib.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import net.talbebex.mobile.lib.R;

public abstract class BaseLoginActivity extends BaseActivity {

    private DisclaimerFragmentDialog disclaimerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(R.layout.base_login_activity, null);
        FrameLayout contentMain = (FrameLayout) findViewById(R.id.content_main);
        contentMain.addView(v);

        BaseApplication app = getBaseApplication();
        checkLogin(app);
    }

    private void checkLogin(BaseApplication app) {
        if (app.useLoginApp()) {
            // Unlike the base class, this sign-in check runs synchronously during onCreate.
            if (app.getUserdataService().isSignedIn(getBaseApplication())) {
                checkDisclaimerBeforeAppStart();
            } else {
                // Once sign-in completes, the onSignedIn override below continues with the
                // disclaimer check.
                handleSignIn();
            }
        } else {
            checkDisclaimerBeforeAppStart();
        }
    }

    private void checkDisclaimerBeforeAppStart() {
        if (getDisclaimerInfo().hasDisclaimer) {
            SharedPreferences preferences = getBaseApplication().getSharedPreferences("preferences", MODE_PRIVATE);

            // A missing key reads as false, so the dialog appears until the user has accepted it
            // once.
            if (preferences.getBoolean(getDisclaimerInfo().preferencesKey, false) == false) {
                showDisclaimerDialog();
            } else {
                startApp();
            }
        } else {
            startApp();
        }
    }

    private void startApp() {
        startActivity(getActivityIntent());
        // Finishing removes this screen, so Back from the started activity does not return here.
        finish();
    }

    private void showDisclaimerDialog() {
        FragmentManager manager = getSupportFragmentManager();
        // Reuses a dialog the fragment manager already holds under the "disclaimer" tag, such as
        // one restored after recreation, so a second copy is not shown.
        disclaimerDialog = (DisclaimerFragmentDialog) manager.findFragmentByTag("disclaimer");

        if (disclaimerDialog == null) {
            disclaimerDialog = new DisclaimerFragmentDialog();
            Bundle args = new Bundle();
            args.putString(DisclaimerFragmentDialog.TEXT_KEY, getDisclaimerInfo().disclaimerText);
            disclaimerDialog.setArguments(args);

            disclaimerDialog.show(manager, "disclaimer");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Stores true under the disclaimer key, so later starts skip the dialog.
     */
    public void onDisclaimerAccepted() {
        disclaimerDialog.dismiss();
        DisclaimerInfo disclaimerInfo = getDisclaimerInfo();

        SharedPreferences.Editor editor = getBaseApplication().getSharedPreferences("preferences", MODE_PRIVATE).edit();
        editor.putBoolean(disclaimerInfo.preferencesKey, true);
        editor.apply();

        startApp();
    }

    /**
     * Declining stores nothing, so the disclaimer is shown again at the next start.
     */
    public void onDisclaimerDeclined() {
        disclaimerDialog.dismiss();
        finish();
    }

    /**
     * Replaces the base behaviour, so no user data is loaded, and runs the disclaimer check on the
     * UI thread.
     */
    @Override
    public void onSignedIn(int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkDisclaimerBeforeAppStart();
            }
        });
    }

    @Override
    public boolean isDisplayHomeAsUp() {
        return false;
    }

    @Override
    public boolean useNavigationDrawer() {
        return false;
    }

    protected abstract Intent getActivityIntent();

    protected abstract DisclaimerInfo getDisclaimerInfo();

    /**
     * When hasDisclaimer is false the dialog is skipped; preferencesKey names the stored
     * acceptance flag and disclaimerText fills the dialog.
     */
    protected class DisclaimerInfo {

        private boolean hasDisclaimer;
        private String disclaimerText;
        private String preferencesKey;

        public DisclaimerInfo(boolean hasDisclaimer, String disclaimerText, String preferencesKey) {
            this.hasDisclaimer = hasDisclaimer;
            this.disclaimerText = disclaimerText;
            this.preferencesKey = preferencesKey;
        }
    }
}
