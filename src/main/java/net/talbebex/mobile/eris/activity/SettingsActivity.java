/*
 * Lets the user change the stored login credentials through the same LoginFragment that
 * LoginActivity uses, shown under an up button and without a drawer. A successful login shows a
 * credentials-changed toast and finishes, which returns to the screen that opened settings.
 */
package net.talbebex.mobile.eris.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.fragment.LoginFragment;
import net.talbebex.mobile.eris.interfaces.LoginListener;

public class SettingsActivity extends ErisBaseActivity implements LoginListener {

    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(R.layout.settings, null);

        FrameLayout contentMain = (FrameLayout) findViewById(R.id.content_main);
        contentMain.addView(v);

        FragmentManager manager = getSupportFragmentManager();

        // Reuses a fragment restored after recreation, found by the same tag used in replace
        // below.
        loginFragment = (LoginFragment) manager.findFragmentByTag("login_fragment");

        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            manager.beginTransaction().replace(R.id.login_fragment, loginFragment, "login_fragment").commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean isDisplayHomeAsUp() {
        return true;
    }


    @Override
    public boolean useNavigationDrawer() {
        return false;
    }


    @Override
    public void onLoginSuccessful() {
        getBaseApplication().getNotificationManager().showToast(this, getString(R.string.login_credentials_changed),
            Toast.LENGTH_SHORT);
        // Finishing returns to the previous screen instead of opening search as LoginActivity
        // does.
        finish();
    }
}
