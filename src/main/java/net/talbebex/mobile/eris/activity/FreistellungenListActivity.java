/*
 * Takes the search results and the search request that produced them from the intent extras, then
 * passes both to a list fragment as arguments. The extras are read before super.onCreate. The
 * fragment is added only on first creation and only if none with the same tag exists yet.
 */
package net.talbebex.mobile.eris.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.fragment.FreistellungenListFragment;

public class FreistellungenListActivity extends ErisBaseActivity {

    /**
     * These keys name the values both in the incoming intent and in the fragment's arguments.
     */
    public static final String EXTRA_FREISTELLUNGEN_LIST = "freistellungenList";
    public static final String EXTRA_SEARCH_REQUEST = "searchRequest";

    @Override
    protected void onCreate(Bundle freistellungenListBundle) {
        // If the intent carries no extras, getExtras returns null and the next line throws
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        List<FreistellungSearchResult> freistellungenList = bundle.getParcelableArrayList(EXTRA_FREISTELLUNGEN_LIST);
        SearchRequest searchRequest = bundle.getParcelable(EXTRA_SEARCH_REQUEST);

        super.onCreate(freistellungenListBundle);

        FragmentManager manager = getSupportFragmentManager();

        // After a recreation the fragment manager restores the fragment itself, so it is built
        // only when there is no saved state.
        if (freistellungenListBundle == null) {
            Bundle args = new Bundle();
            // The cast works because getParcelableArrayList returns an ArrayList.
            args.putParcelableArrayList(EXTRA_FREISTELLUNGEN_LIST, (ArrayList<FreistellungSearchResult>) freistellungenList);
            args.putParcelable(EXTRA_SEARCH_REQUEST, searchRequest);

            // The tag check keeps a second list fragment from being stacked over an existing one.
            if (manager.findFragmentByTag("freistellungen_list_fragment") == null) {
                FreistellungenListFragment freistellungenListFragment = new FreistellungenListFragment();
                freistellungenListFragment.setArguments(args);

                manager.beginTransaction()
                        .replace(R.id.content_main, freistellungenListFragment, "freistellungen_list_fragment")
                        .commit();
            }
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
}
