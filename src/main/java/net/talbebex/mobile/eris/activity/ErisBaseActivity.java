package net.talbebex.mobile.eris.activity;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.lib.base.BaseActivity;

/**
 * Base of the app's screens: the drawer entries that the app adds open their screens, every other
 * entry goes on to BaseActivity.
 */
public abstract class ErisBaseActivity extends BaseActivity {

    /**
     * The cast holds only while the app's Application class is an ErisApplication.
     */
    public ErisApplication getErisApplication() {
        return (ErisApplication) getBaseApplication();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_disclaimer) {
            startActivity(new Intent(this, DisclaimerActivity.class));
        } else {
            return super.onNavigationItemSelected(item);
        }

        // Only the entries handled here close the drawer; for all others the super call decides.
        getDrawerLayout().closeDrawer(GravityCompat.START);
        return true;
    }
}
