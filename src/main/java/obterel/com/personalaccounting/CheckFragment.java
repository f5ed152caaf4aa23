/*
 * Shows one list of checks, filtered by a status, as an expandable list whose groups open and
 * close with animation, with a total line below it. The hosting code must pass a "status"
 * argument; onCreate reads it and onCreateView hands it to CheckListAdapter along with the total
 * TextView. The add button launches Add_check_in through the activity, so its result reaches the
 * activity and not this fragment.
 */
package obterel.com.personalaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.CheckListAdapter;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class CheckFragment extends Fragment {

    /**
     * Built anew in each onCreateView and null until the view exists.
     */
    public CheckListAdapter adapter = null;
    AnimatedExpandableListView listView;
    TextView totalView;
    private DecimalFormat format;
    /**
     * Filter handed to CheckListAdapter. It is -1 only until onCreate copies the argument, and a
     * missing key yields 0.
     */
    int status = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status");
        // Whole amounts print with no separator, e.g. 1500.0 prints as "1,500" in an English
        // locale.
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate(R.layout.check_fragment, container, false);
        myFragmentView.findViewById(R.id.ivAdd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1 is started by the activity, so the result goes to the
                        // activity's onActivityResult and not to this fragment's.
                        getActivity().startActivityForResult(new Intent(getActivity(), Add_check_in.class), 1);
                    }
                }
        );

        listView = ((AnimatedExpandableListView) myFragmentView.findViewById(R.id.list1));
        totalView = (TextView) myFragmentView.findViewById(R.id.tvTotal);

        adapter = new CheckListAdapter(getContext(), totalView, status);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list does not also run its own
                // unanimated expand or collapse.
                return true;
            }
        });
        // The total is set once, when the view is built, from whatever adapter.totalAmount holds
        // after the adapter is constructed.
        totalView.setText(format.format(adapter.totalAmount) + " " + AppSettings.getInstance().getBaseCurrency());
        return myFragmentView;
    }
}
