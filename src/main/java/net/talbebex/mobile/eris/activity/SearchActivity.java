/*
 * Hosts the search fragment and passes on the terminals that LoginActivity put into the intent.
 * Settings and disclaimer entries are added to the drawer. When the activity is destroyed, a
 * background task prunes stored search requests through the application's ReferenceServiceImpl.
 */
package net.talbebex.mobile.eris.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.fragment.SearchFragment;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;

public class SearchActivity extends ErisBaseActivity {

    public static final String TERMINALS_EXTRA = "terminals";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null if the activity was started without the extra; it is passed on unchanged.
        String[] terminals = getIntent().getStringArrayExtra(TERMINALS_EXTRA);

        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            SearchFragment searchFragment = new SearchFragment();

            Bundle args = new Bundle();
            args.putStringArray(TERMINALS_EXTRA, terminals);
            searchFragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, searchFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }

        // Runs on every creation; orders 100 and 110 put settings above the disclaimer.
        Menu menu = getNavigationView().getMenu();
        menu.add(R.id.drawer_menu_main_group, R.id.action_settings, 100, R.string.action_settings)
            .setIcon(R.drawable.ic_settings_black_24dp);
        menu.add(R.id.drawer_menu_main_group, R.id.action_disclaimer, 110, R.string.action_disclaimer)
            .setIcon(R.drawable.ic_announcement_black_24dp);
    }


    @Override
    public boolean isDisplayHomeAsUp() {
        return false;
    }


    @Override
    public boolean useNavigationDrawer() {
        return true;
    }


    @Override
    protected void onDestroy() {
        // The task is built here on the main thread and its pruning runs on a worker thread; the
        // empty string argument is not read.
        new CleanDatabaseTask().execute("");
        super.onDestroy();
    }

    private class CleanDatabaseTask extends AsyncTask<String, String, String> {

        private ReferenceServiceImpl searchRequestService;

        public CleanDatabaseTask() {
            // Taken in the constructor, on the calling thread, so the background method only uses
            // this reference.
            searchRequestService = getErisApplication().getSearchRequestService();
        }

        @Override
        protected String doInBackground(String... params) {
            searchRequestService.deleteLeastUsedSearchRequests();

            return null;
        }
    }
}
