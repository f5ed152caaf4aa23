/*
 * Shows one tab of the check list: an expandable list whose adapter is built for the status number
 * passed in the fragment's arguments, with a total line under it. onCreate must run before
 * onCreateView, since it reads that status and creates the number format used there. Adding a
 * check is started on the hosting activity, so its result and the reload that follows are handled
 * there.
 */
package obterel.com.personalaccounting.Checks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;

public class CheckFragment extends Fragment {

    /**
     * Public because the hosting activity calls it to filter and reload the list; it stays null
     * until onCreateView has run.
     */
    public obterel.com.personalaccounting.Checks.CheckExpandableAdapter adapter;
    AnimatedExpandableListView expandableList;
    TextView totalText;
    private int status = -1;
    private DecimalFormat decimalFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.check_fragment, container, false);
        rootView.findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the result is handled by the hosting activity
                Intent intent = new Intent(getActivity(), Add_check.class);
                // Request code 2 is the value the activity's onActivityResult checks before
                // reloading every tab.
                getActivity().startActivityForResult(intent, 2);
            }
        });
        expandableList = (AnimatedExpandableListView) rootView.findViewById(R.id.list1);
        totalText = (TextView) rootView.findViewById(R.id.tvTotal);
        adapter = new obterel.com.personalaccounting.Checks.CheckExpandableAdapter(getContext(), totalText, status);
        expandableList.setAdapter(adapter);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                if (expandableList.isGroupExpanded(position))
                    expandableList.collapseGroupWithAnimation(position);
                else
                    expandableList.expandGroupWithAnimation(position);
                // Returning true marks the click as handled, so the list's own expand and collapse
                // does not also run alongside the animated one.
                return true;
            }
        });
        // Written once here from adapter.total. For example, 1500.5 shows as 1,500.5 in a US
        // locale, followed by a space and the base currency.
        totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance().getBaseCurrency());
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when the key is missing, so the arguments must carry status; the activity
        // sets it before adding the fragment to the pager.
        status = getArguments().getInt("status");
        decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
    }
}
