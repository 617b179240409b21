/*
 * Fills a fixed layout with the icon, name, version and description from the application's
 * AppInfo. Below those it appends a heading and one text view per library returned by
 * getAdditionalLibraries. The screen shows no navigation drawer and an up button instead.
 */
package net.talbebex.mobile.lib.about;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.base.BaseActivity;
import net.talbebex.mobile.lib.base.BaseApplication;

/**
 * Shows the application's {@link AppInfo} and the additional libraries it names.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_about);

        // Inflated with no parent and then added to the base layout's content frame, so
        // BaseActivity's layout stays around it.
        View v = getLayoutInflater().inflate(R.layout.about_activity, null);
        ((FrameLayout) findViewById(R.id.content_main)).addView(v);

        BaseApplication application = getBaseApplication();
        AppInfo appInfo = application.getAppInfo();

        ((ImageView) v.findViewById(R.id.about_icon)).setImageResource(appInfo.getIconResId());
        ((TextView) v.findViewById(R.id.about_name)).setText(appInfo.getName());
        ((TextView) v.findViewById(R.id.about_version)).setText(appInfo.getVersion());
        ((TextView) v.findViewById(R.id.about_description)).setText(appInfo.getDescription());

        List<LibraryItem> libraries = application.getAdditionalLibraries();

        // A null or empty list shows no heading at all.
        if (libraries != null && !libraries.isEmpty()) {
            LinearLayout container = (LinearLayout) v.findViewById(R.id.about_libraries);
            // The heading goes in first, so the library entries follow it in list order.
            addText(container, getString(R.string.additional_libraries));

            for (LibraryItem library : libraries) {
                // Name and description appear in one view, on two lines.
                addText(container, library.getName() + "\n" + library.getDescription());
            }
        }
    }

    private void addText(LinearLayout container, String text) {
        TextView textView = new TextView(this);
        // The top padding of 16 is in raw pixels, so its visible size depends on screen density.
        textView.setPadding(0, 16, 0, 0);
        textView.setText(text);
        container.addView(textView);
    }

    @Override
    public boolean useNavigationDrawer() {
        // Disables the drawer, since this screen is reached from another one.
        return false;
    }

    @Override
    public boolean isDisplayHomeAsUp() {
        // Shows the up arrow in its place.
        return true;
    }

    /**
     * No options menu: its only entry would open this screen again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
