/*
 * Shows the disclaimer layout inside the base activity's content frame, with an up button, no
 * navigation drawer and no menu items of its own.
 */
package net.talbebex.mobile.eris.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import net.talbebex.mobile.eris.R;

/**
 * Activity which displays disclaimer text.
 */
public class DisclaimerActivity extends ErisBaseActivity {

    @Override
    public boolean isDisplayHomeAsUp() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and then added to content_main, which exists only after
        // super.onCreate has set up the base layout.
        View v = getLayoutInflater().inflate(R.layout.disclaimer_activity, null);

        FrameLayout contentMain = (FrameLayout) findViewById(R.id.content_main);
        contentMain.addView(v);
    }


    @Override
    public boolean useNavigationDrawer() {
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super, so no menu items are inflated here.
        return true;
    }
}
