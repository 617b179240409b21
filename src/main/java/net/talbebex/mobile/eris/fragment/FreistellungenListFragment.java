/*
 * Shows the results of one search. onCreate reads the result list and the SearchRequest that
 * produced it from the fragment arguments. onCreateView binds the list to a row adapter and fills
 * a header with the terminal, the number of hits and the searched text. Each row's fields come
 * from one FreistellungSearchResult.
 */
package net.talbebex.mobile.eris.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.eris.domain.FreistellungSearchResult;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.lib.base.BaseFragment;

/**
 * The Fragment which displays the found Freistellungen to the user, in a listview.
 */
public class FreistellungenListFragment extends BaseFragment {

    public static final String TAG = "freistellungen_list_fragment";
    private List<FreistellungSearchResult> freistellungenList;
    private SearchRequest searchRequest;

    public FreistellungenListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both argument keys must be present before onCreate runs, because later code reads the
        // list and the request without null checks.
        freistellungenList = getArguments().getParcelableArrayList("freistellungenList");
        searchRequest = getArguments().getParcelable("searchRequest");
        // Keeps the fragment instance, and with it both fields, when the activity is recreated, so
        // the arguments are not read again.
        setRetainInstance(true);
    }

    private class FreistellungListAdapter extends ArrayAdapter<FreistellungSearchResult> {
        public FreistellungListAdapter(Context context, int rowLayout, List<FreistellungSearchResult> freistellungen) {
            super(context, rowLayout, freistellungen);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row view is reused and only refilled; a new row is inflated only when the
            // list has none to offer.
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.freistellungen_row, null);
            }

            FreistellungSearchResult freistellung = getItem(position);
            // Every visible field is overwritten, so nothing left from a recycled row's earlier
            // item shows through.
            v = fillView(v, freistellung);

            return v;
        }

        public View fillView(View v, FreistellungSearchResult freistellung) {

            TextView depot_owner = (TextView) v.findViewById(R.id.depot_owner);
            depot_owner.setSelected(true);
            depot_owner.setText(freistellung.getDepotOwner());

            TextView quantity = (TextView) v.findViewById(R.id.quantity);
            // The count is joined to the container string resource with a space, so a quantity of
            // 3 shows as "3" followed by that word.
            quantity.setText(freistellung.getQuantity().toString() + " " +
                            getString(R.string.container));

            TextView container_type = (TextView) v.findViewById(R.id.container_type);
            container_type.setText(freistellung.getContainerType());

            TextView from = (TextView) v.findViewById(R.id.valid_from);
            from.setText(freistellung.getValidFrom());

            TextView to = (TextView) v.findViewById(R.id.valid_to);
            to.setText(freistellung.getValidTo());

            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.freistellungen_list_fragment, null);

        ListView listView = (ListView) view.findViewById(R.id.freistellungen_list_view);
        FreistellungListAdapter adapter = new FreistellungListAdapter(getActivity(), R.layout.freistellungen_row,
                freistellungenList);
        listView.setAdapter(adapter);

        TextView searchedTerminal = (TextView) view.findViewById(R.id.searched_terminal);
        searchedTerminal.setText(searchRequest.getTerminal());

        TextView amountOfResults = (TextView) view.findViewById(R.id.amount_of_results);
        // The header count is the size of the whole result list.
        amountOfResults.setText(String.valueOf(freistellungenList.size()));

        TextView searchedText = (TextView) view.findViewById(R.id.searched_text);

        // Picks the header text. A blank reference shows the unit number, a blank unit number
        // shows the reference, and otherwise both appear; reference "R1" and unit "U1" give "R1 /
        // U1". If both are blank, the first branch shows the blank unit number. Both values must
        // be non-null, because trim is called on them.
        if (searchRequest.getReference().trim().isEmpty()) {
            searchedText.setText(searchRequest.getUnitnumber());
        }
        else if (searchRequest.getUnitnumber().trim().isEmpty()) {
            searchedText.setText(searchRequest.getReference());
        }
        else
            searchedText.setText(searchRequest.getReference() + " / " + searchRequest.getUnitnumber());

        searchedText.setSelected(true);

        return view;
    }
}
