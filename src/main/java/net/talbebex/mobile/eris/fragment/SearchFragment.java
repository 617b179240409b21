/*
 * A search screen where the user picks a terminal and enters a reference and/or unit number, with
 * a tappable history of past searches. onCreate reads the sorted terminal list and the services,
 * and onAttach registers this fragment for the results of four task types. A search is validated,
 * run by SearchFreistellungTask, and its callback re-enables the form, stores or updates the
 * request, then opens the results or shows a toast. Each store or update starts
 * LoadSearchRequestsTask, whose cursor refreshes the history list. The instance is retained, so
 * the adapter and view fields outlive view recreation.
 */
package net.talbebex.mobile.eris.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.activity.FreistellungenListActivity;
import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.eris.service.UnitnumberValidator;
import net.talbebex.mobile.eris.service.UserCredentialsService;
import net.talbebex.mobile.eris.tasks.LoadSearchRequestsTask;
import net.talbebex.mobile.eris.tasks.SaveSearchRequestTask;
import net.talbebex.mobile.eris.tasks.SearchFreistellungTask;
import net.talbebex.mobile.eris.tasks.UpdateSearchRequestTask;
import net.talbebex.mobile.lib.components.ClearableEditText;
import net.talbebex.mobile.lib.web.Result;

/**
 * The fragment is the listener for editor actions, spinner selection and the task results; the
 * task callbacks arrive through the async task manager it registers with in onAttach.
 */
public class SearchFragment extends ErisBaseFragment
        implements TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        SearchFreistellungTask.SearchFreistellungTaskListener,
        LoadSearchRequestsTask.LoadSearchRequestsTaskListener,
        UpdateSearchRequestTask.UpdateSearchRequestsTaskListener,
        SaveSearchRequestTask.SaveSearchRequestTaskListener{

    private Button searchButton;
    private ClearableEditText unitnumber;
    private ClearableEditText reference;
    private Spinner terminalsDropdown;
    /**
     * Holds the last chosen terminal under SELECTED_TERMINAL_KEY, read when the spinner is built
     * and written on each selection.
     */
    private SharedPreferences sharedPreferences;
    public static final String SELECTED_TERMINAL_KEY = "LAST_SELECTED_TERMINAL";
    public static final String TAG = "search_fragment";
    /**
     * Sorted in place in onCreate; spinner positions and arrayAdapter lookups index into this
     * sorted order.
     */
    private String[] terminals;
    public static final String EXTRA_TERMINALS = "terminals";
    /**
     * Created once and kept across view recreation because the instance is retained; its cursor is
     * released in onDestroy.
     */
    private LastRequestsAdapter adapter;
    private ListView lastRequestsList;
    private ReferenceServiceImpl searchRequestService;
    private UserCredentialsService userCredentialsService;
    /**
     * Used both to restore the saved terminal and to reselect the terminal of a finished search.
     */
    private ArrayAdapter<String> arrayAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding EXTRA_TERMINALS, because Arrays.sort
        // throws on a null array.
        terminals = getArguments().getStringArray(EXTRA_TERMINALS);
        // Sorting gives the dropdown alphabetical order, e.g. {"B", "A"} shows "A" first, so the
        // fallback index 0 picks "A".
        Arrays.sort(terminals);
        // Retaining the instance keeps the fields across configuration changes, which the
        // disabled-state check in onCreateView and the adapter reuse depend on.
        setRetainInstance(true);
        sharedPreferences = getErisApplication().getSharedPreferences(getActivity());
        searchRequestService = getErisApplication().getSearchRequestService();
        userCredentialsService = getErisApplication().getUserCredentialsService();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Paired with the unregister in onDetach, so this fragment is registered for results only
        // while attached to an activity.
        getAsyncTaskManager().registerAsyncTaskResultListener(this, SearchFreistellungTask.class);
        getAsyncTaskManager().registerAsyncTaskResultListener(this, LoadSearchRequestsTask.class);
        getAsyncTaskManager().registerAsyncTaskResultListener(this, SaveSearchRequestTask.class);
        getAsyncTaskManager().registerAsyncTaskResultListener(this, SearchFreistellungTask.class);
        getAsyncTaskManager().registerAsyncTaskResultListener(this, UpdateSearchRequestTask.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The instance is retained, so the adapter's cursor is closed only when the fragment goes.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getAsyncTaskManager().unregisterAsyncTaskResultListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // the instance is retained, so a disabled state from the previous view is carried over
        boolean isEventuallyDisabled = searchButton != null && !searchButton.isEnabled();

        View searchFragmentLayout = inflater.inflate(R.layout.search_fragment, container, false);

        // The adapter's constructor starts the first history load, so it runs only once per
        // retained instance.
        if (adapter == null) {
            adapter = new LastRequestsAdapter(getActivity());
        }

        lastRequestsList = (ListView) searchFragmentLayout.findViewById(R.id.recently_searched);
        lastRequestsList.setAdapter(adapter);

        setSpinner(searchFragmentLayout);
        setListeners(searchFragmentLayout, lastRequestsList);

        // Runs after setSpinner and setListeners because setViewsEnabled touches the views those
        // two methods assign.
        if(isEventuallyDisabled) {
            setViewsEnabled(false);
        }

        return searchFragmentLayout;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

        boolean isHandled = false;

        // Only the IME send action starts a search; other actions return false so default handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            processSearch();
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * All five view fields must already be assigned, which holds only after setSpinner and
     * setListeners have run.
     */
    private void setViewsEnabled(boolean value){
        searchButton.setEnabled(value);
        terminalsDropdown.setEnabled(value);
        unitnumber.setEnabled(value);
        reference.setEnabled(value);
        lastRequestsList.setEnabled(value);
    }

    private void setListeners(final View searchFragmentLayout, final ListView lastRequestsList) {

        searchButton = (Button) searchFragmentLayout.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    processSearch();
                }
        });

        lastRequestsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // getItem is overridden to return a SearchRequest instead of the raw cursor.
                // Tapping a history row fills both fields and searches again at once for the stored
                // request, so its row is updated rather than stored twice.
                SearchRequest searchRequest = (SearchRequest) adapter.getItem(position);
                unitnumber.setText(searchRequest.getUnitnumber());
                reference.setText(searchRequest.getReference());
                processSearch(searchRequest);
            }
        });

        // Assigned after the list click listener is set; that listener reads these fields only
        // when a row is tapped.
        reference = (ClearableEditText) searchFragmentLayout.findViewById(R.id.reference);
        unitnumber = (ClearableEditText) searchFragmentLayout.findViewById(R.id.unitnumber);

        reference.setOnEditorActionListener(this);
        unitnumber.setOnEditorActionListener(this);
    }

    private void setSpinner(View searchFragmentLayout) {
        terminalsDropdown = (Spinner) searchFragmentLayout.findViewById(R.id.terminal_spinner);
        arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, terminals);
        terminalsDropdown.setAdapter(arrayAdapter);

        // A saved name not in the current terminal list gives -1, e.g. after the list changed, and
        // the selection falls back to index 0.
        if(arrayAdapter.getPosition(sharedPreferences.getString(SELECTED_TERMINAL_KEY, "")) != -1) {
            terminalsDropdown.setSelection(arrayAdapter.getPosition(sharedPreferences.getString(SELECTED_TERMINAL_KEY, "")));
        } else {
            terminalsDropdown.setSelection(0);
        }

        // From here on every selection is written to preferences by onItemSelected.
        terminalsDropdown.setOnItemSelectedListener(this);
    }

    private void processSearch() {
        processSearch(null);
    }

    /**
     * A stored request from the history is searched again as it is; otherwise a new request is
     * made from the form.
     */
    private void processSearch(final SearchRequest storedRequest) {
        // Invalid input stops here with the field errors shown; when offline only a toast is shown
        // and no task starts.
        if (checkInput(unitnumber, reference)) {
            if (getErisApplication().isOnline()) {
                boolean searchFromList = storedRequest != null;
                // The id of a new request is null because it is not stored yet; the current time
                // is its timestamp.
                SearchRequest searchRequest = searchFromList ? storedRequest : new SearchRequest(null, terminalsDropdown.getSelectedItem().toString(), reference.getText().toString(),
                        (unitnumber.getText().toString()), System.currentTimeMillis());

                // The request and the history flag go to the task; the callback receives them
                // again and uses the flag to choose between storing and updating.
                new SearchFreistellungTask(getErisApplication(), userCredentialsService, searchRequest, searchFromList)
                        .execute("");
            } else {
                Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveLastSelectedTerminal(final String terminal) {
        // apply writes the preference in the background without blocking the UI thread.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SELECTED_TERMINAL_KEY, terminal);
        editor.apply();
    }

    /**
     * Returns false only when both fields are empty; unit number checks only set warnings. E.g.
     * unit number with a wrong checksum shows the checksum warning but still returns true, so the
     * search runs.
     */
    private boolean checkInput(final ClearableEditText unitnumber, final ClearableEditText reference) {

        boolean validates = true;
        String referenceString = reference.getText().toString();
        String unitnumberString = unitnumber.getText().toString();


        if (unitnumberString.isEmpty() && referenceString.isEmpty()) {
            reference.setError(getString(R.string.input_required));
            unitnumber.setError(getString(R.string.input_required));
            validates = false;
        }

        // With only a reference entered, the unit number validator is skipped.
        if (unitnumberString.isEmpty()) {
            return validates;
        }

        UnitnumberValidator.ValidationResult validationResult =
            UnitnumberValidator.verifyUnitnumber(unitnumberString);

        // Results not listed here, such as a valid number, leave no warning; the warnings go to
        // the field behind this.unitnumber, not the parameter.
        switch (validationResult) {
            case WRONG_CHECKSUM:
                this.unitnumber.setWarning(getString(R.string.wrong_checksum));

                break;
            case WRONG_AMOUNT_OF_LETTERS:
                this.unitnumber.setWarning(getString(R.string.wrong_letter_input));

                break;
            case WRONG_AMOUNT_OF_NUMBERS:
                this.unitnumber.setWarning(getString(R.string.wrong_number_input));

                break;
            case INPUT_TOO_SHORT:
            case INPUT_TOO_LONG:
                this.unitnumber.setWarning(getString(R.string.wrong_amount_of_letters));
        }

        return validates;
    }

    /**
     * Shows stored search requests from a cursor; it starts with no cursor and gets one when
     * LoadSearchRequestsTask reports to onSearchRequestsTaskResult.
     */
    private final class LastRequestsAdapter extends CursorAdapter {

        private final LayoutInflater layoutInflater;

        private LastRequestsAdapter(final Context context) {
            super(context, null, true);
            layoutInflater = getActivity().getLayoutInflater();
            new LoadSearchRequestsTask(getErisApplication(), searchRequestService)
                    .execute("");
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            return layoutInflater.inflate(R.layout.last_search_row, null);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // Each row is turned into a SearchRequest by the service before it is shown.
            SearchRequest searchRequest = searchRequestService.getSearchRequestFromCursor(cursor);
            fillView(view,searchRequest);
        }

        private View fillView(final View view, final SearchRequest searchRequest) {
            TextView searchedTerminal = (TextView) view.findViewById(R.id.searched_terminal);
            searchedTerminal.setText(searchRequest.getTerminal());

            TextView searchedFor = (TextView) view.findViewById(R.id.searched_for);

            // A blank reference shows only the unit number, a blank unit number only the
            // reference, and both show them joined, e.g. "ABC" and "1234" give "ABC / 1234".
            if (searchRequest.getReference().trim().isEmpty()) {
                searchedFor.setText(searchRequest.getUnitnumber());
            } else if (searchRequest.getUnitnumber().trim().isEmpty()) {
                searchedFor.setText(searchRequest.getReference());
            } else {
                searchedFor.setText(searchRequest.getReference() + " / " + searchRequest.getUnitnumber());
            }

            searchedFor.setSelected(true);

            return view;
        }

        @Override
        public Object getItem(final int position) {
            Cursor cursor = (Cursor) super.getItem(position);
            // Returns a SearchRequest instead of the raw cursor, which the list click listener
            // casts to.
            return cursor != null ? searchRequestService.getSearchRequestFromCursor(cursor) : null;
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Stores every chosen terminal so the next view creation preselects it.
        saveLastSelectedTerminal(parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    private void saveSearchRequest(final SearchRequest searchRequest){
        new SaveSearchRequestTask(getErisApplication(),searchRequestService).execute(searchRequest);
    }

    private void updateSearchRequest(final SearchRequest searchRequest){
        new UpdateSearchRequestTask(getErisApplication(),searchRequestService).execute(searchRequest);
    }

    /**
     * Both bundles go into one intent's extras under the keys "freistellungenList" and
     * "searchRequest"; the cast requires the list to actually be an ArrayList.
     */
    private void showSearchResults(final List<FreistellungSearchResult> freistellungSearchResults, final SearchRequest searchRequest) {
        Intent intent = new Intent(getActivity(), FreistellungenListActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("freistellungenList", (ArrayList<FreistellungSearchResult>) freistellungSearchResults);
        intent.putExtras(extras);
        Bundle searchRequestBundle = new Bundle();
        searchRequestBundle.putParcelable("searchRequest",searchRequest);
        intent.putExtras(searchRequestBundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onSearchFreistellungTaskResult(final Result<List<FreistellungSearchResult>> result,final SearchRequest searchRequest,final boolean searchFromList) {

        // Reselects the terminal of the searched request, which can differ from the current one
        // when the search came from a history row.
        terminalsDropdown.setSelection(arrayAdapter.getPosition(searchRequest.getTerminal()));
        String unitnumber = this.unitnumber.getText().toString();
        String reference = this.reference.getText().toString();

        // Clears required-input errors left on fields that are still empty.
        if(unitnumber.isEmpty()) {
            this.unitnumber.setError(null);
        }

        if (reference.isEmpty()) {
            this.reference.setError(null);
        }

        // The form is re-enabled before the outcome is checked, so it is usable again after a
        // failed search too.
        setViewsEnabled(true);

        // Only a response accepted by handleResponseState stores the request and shows results;
        // otherwise nothing is stored.
        if (getErisApplication().handleResponseState(result.getState(), this.getActivity())) {

            // A new search is stored as a new row; a search again from the history updates the
            // row it came from.
            if(! searchFromList) {
                saveSearchRequest(searchRequest);
            } else {
                updateSearchRequest(searchRequest);
            }

            // An empty result list only shows a toast; a non-empty one opens the result list
            // screen.
            if (result.getResult().size() == 0) {
                getNotificationManager().showToast(getActivity(), getString(R.string.no_result), Toast.LENGTH_SHORT);

            } else {
                showSearchResults(result.getResult(),searchRequest);
            }
        }
    }

    @Override
    public void onSearchRequestsTaskResult(final Cursor cursor) {
        // changeCursor closes the previous cursor; the list then scrolls back to its top row.
        adapter.changeCursor(cursor);
        lastRequestsList.smoothScrollToPosition(0);
    }

    @Override
    public void onUpdateSearchRequestTaskResult() {
        // Reloads the history so the updated row appears in the list.
        new LoadSearchRequestsTask(getErisApplication(),searchRequestService).execute("");
    }

    @Override
    public void onSaveSearchRequestTaskResult() {
        // Reloads the history so the newly stored row appears in the list.
        new LoadSearchRequestsTask(getErisApplication(),searchRequestService).execute("");
    }
}
