/*
 * Tests the search screen against ErisApiStub with the eris user signed in: spinner order and
 * remembered terminal, field validation and unit-number warnings, offline search, the results
 * screen and the history list. start() builds SearchActivity with three terminals, and search()
 * fills the form and taps Search. The history test also writes rows through ReferenceServiceImpl
 * and polls its cursor to see the list trimmed after the activity is destroyed.
 */
package net.talbebex.mobile.eris.activity;

import static net.talbebex.mobile.eris.ErisTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import erisapi.ErisApiStub;

import net.talbebex.mobile.eris.ErisTestSupport;
import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.lib.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ErisApiStub api;

    @Before
    public void setUp() throws Exception {
        api = ErisTestSupport.startApi();
        // The screen is built without going through login, so credentials are stored directly.
        ErisTestSupport.signIn();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private ActivityController<SearchActivity> start() {
        Intent intent = new Intent(app(), SearchActivity.class)
            .putExtra(SearchActivity.TERMINALS_EXTRA, new String[] {"CTB", "CTA", "CTC"});
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Tasks.await(app());
        return controller;
    }

    private static void search(SearchActivity activity, String terminal, String reference, String unitnumber) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.terminal_spinner);
        // Matches by value because the spinner order differs from the extra; an unknown terminal
        // leaves the current selection as it is.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(terminal)) {
                spinner.setSelection(i);
            }
        }
        ((EditText) activity.findViewById(R.id.reference)).setText(reference);
        ((EditText) activity.findViewById(R.id.unitnumber)).setText(unitnumber);
        // Both text fields were set just above, empty ones too, so no input from an earlier search
        // remains.
        activity.findViewById(R.id.search_button).performClick();
        Tasks.await(app());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(SearchActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void searchListsSortedTerminalsRemembersTheChoiceAndOpensTheResults() {
        SearchActivity activity = start().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.terminal_spinner);
        // Sorted: CTA at 0, CTB at 1, CTC at 2, against CTB, CTA, CTC in the extra.
        assertEquals("CTA", spinner.getItemAtPosition(0));
        assertEquals("CTC", spinner.getItemAtPosition(2));

        search(activity, "CTB", "REF-2001", "");
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreistellungenListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1, results.getParcelableArrayListExtra(FreistellungenListActivity.EXTRA_FREISTELLUNGEN_LIST).size());

        // A fresh activity preselects CTB, the terminal of the last search, so the choice is kept
        // outside the activity.
        SearchActivity again = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CTB", ((Spinner) again.findViewById(R.id.terminal_spinner)).getSelectedItem());

        search(again, "CTB", "REF-9999", "");
        assertEquals(app().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void inputIsRequiredAndDoubtfulUnitNumbersAreWarnedAboutButSearched() {
        SearchActivity activity = start().get();

        search(activity, "CTA", "", "");
        assertEquals(app().getString(R.string.input_required), error(activity, R.id.reference));
        assertEquals(app().getString(R.string.input_required), error(activity, R.id.unitnumber));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each row is a doubtful unit number and its warning, made from the valid 11-character
        // CSQU3054383. A changed last digit breaks the checksum, and a digit in the four-letter
        // part or a letter in the seven digits gives its own warning. Ten or twelve characters
        // give the wrong-length warning.
        String[][] warnings = {
            {"CSQU3054384", app().getString(R.string.wrong_checksum)},
            {"CS1U3054383", app().getString(R.string.wrong_letter_input)},
            {"CSQU30543A3", app().getString(R.string.wrong_number_input)},
            {"CSQU305438", app().getString(R.string.wrong_amount_of_letters)},
            {"CSQU30543831", app().getString(R.string.wrong_amount_of_letters)},
        };

        for (String[] warning : warnings) {
            // Reset so the toast checked in this pass comes from this search.
            ShadowToast.reset();
            search(activity, "CTA", "", warning[0]);
            assertEquals(warning[0], warning[1], error(activity, R.id.unitnumber));
            // The input is the assertion message, so a failure names the number; each warned
            // number is still searched and finds nothing.
            assertEquals(warning[0], app().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        }

        // Lower case, a space and a hyphen draw no warning; with them dropped this is CSQU3054383,
        // which finds a result.
        search(activity, "CTA", "", "csqu 305438-3");
        assertNull(error(activity, R.id.unitnumber));
        assertNull(error(activity, R.id.reference));
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void offlineSearchOnlyToasts() {
        SearchActivity activity = start().get();
        ErisTestSupport.goOffline();

        search(activity, "CTA", "REF-1001", "");

        assertEquals(app().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultsScreenShowsTheSearchAndOneRowPerRelease() {
        SearchActivity search = start().get();
        search(search, "CTA", "REF-1001", "CSQU3054383");
        Intent intent = shadowOf(search).getNextStartedActivity();

        FreistellungenListActivity activity = Robolectric.buildActivity(FreistellungenListActivity.class, intent)
            .setup().get();
        View root = activity.findViewById(R.id.content_main);

        assertEquals("CTA", text(root, R.id.searched_terminal));
        // Reference and unit number are shown joined by " / " when both were searched.
        assertEquals("REF-1001 / CSQU3054383", text(root, R.id.searched_text));
        assertEquals("1", text(root, R.id.amount_of_results));
        ListView list = (ListView) root.findViewById(R.id.freistellungen_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hafendepot Nord GmbH", text(row, R.id.depot_owner));
        assertEquals("2 Container", text(row, R.id.quantity));
        assertEquals("40HC", text(row, R.id.container_type));
        assertEquals("2026-12-01", text(row, R.id.valid_from));
        assertEquals("2026-12-31", text(row, R.id.valid_to));
    }

    @Test
    public void historyStoresSearchesNewestFirstSearchesATapAgainAndIsTrimmedOnClose() throws Exception {
        ActivityController<SearchActivity> controller = start();
        SearchActivity activity = controller.get();
        search(activity, "CTA", "REF-1001", "");
        search(activity, "CTB", "REF-2001", "");

        ListView history = (ListView) activity.findViewById(R.id.recently_searched);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("REF-2001", ((SearchRequest) history.getAdapter().getItem(0)).getReference());

        // Takes the intent of the second search off the queue, so the next read gets the one from
        // the history tap.
        shadowOf(activity).getNextStartedActivity();
        // Position 1 is the older REF-1001 search at CTA; the tap runs it again.
        history.performItemClick(null, 1, history.getAdapter().getItemId(1));
        Tasks.await(app());

        // Still two rows: the repeated search moves to the top instead of adding a duplicate.
        assertEquals(2, history.getAdapter().getCount());
        SearchRequest first = (SearchRequest) history.getAdapter().getItem(0);
        assertEquals("REF-1001", first.getReference());
        assertEquals("CTA", first.getTerminal());
        Intent results = shadowOf(activity).getNextStartedActivity();
        // REF-1001 alone yields two releases, against one when the results test adds a unit
        // number.
        assertEquals(2, results.getParcelableArrayListExtra(FreistellungenListActivity.EXTRA_FREISTELLUNGEN_LIST).size());

        ReferenceServiceImpl service = app().getSearchRequestService();
        // 53 more rows, with 0 to 52 as their last argument, take the table from 2 to 55 rows.
        for (int i = 0; i < 53; i++) {
            service.saveSearchRequest(new SearchRequest(null, "CTA", "OLD-" + i, "", (long) i));
        }
        // Taken before destroy, to check afterwards that the list's cursor was closed.
        Cursor shown = ((CursorAdapter) history.getAdapter()).getCursor();
        controller.pause().stop().destroy();
        assertTrue(shown.isClosed());

        // Polled rather than read once, since the trim may finish after destroy returns: 55 rows
        // less 5 gives 50.
        assertEquals(50, awaitCount(service, 50));
        // OLD-0, the lowest, is one of the five removed, while REF-1001, searched most recently,
        // stays.
        assertFalse(containsReference(service, "OLD-0"));
        assertTrue(containsReference(service, "REF-1001"));
    }

    private static int awaitCount(ReferenceServiceImpl service, int expected) throws InterruptedException {
        int count = -1;
        // Polls every 10 ms, at most 500 times or about 5 seconds, and returns the last count, so
        // a timeout fails showing the real number.
        for (int i = 0; i < 500 && count != expected; i++) {
            Thread.sleep(10);
            Cursor cursor = service.getAllSearchRequestsCursor();
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private static boolean containsReference(ReferenceServiceImpl service, String reference) {
        Cursor cursor = service.getAllSearchRequestsCursor();
        boolean found = false;
        while (cursor.moveToNext()) {
            found |= reference.equals(service.getSearchRequestFromCursor(cursor).getReference());
        }
        cursor.close();
        return found;
    }
}
