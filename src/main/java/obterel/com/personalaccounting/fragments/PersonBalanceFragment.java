/*
 * Lists the persons of one type with a single balance total under the list. onCreate builds the
 * adapter from the type argument, and onViewCreated binds the list and prints the total.
 * refreshTotal reloads the adapter and applyFilter narrows it by text. Both read adapter.total
 * again afterwards, so the label matches the rows that are shown.
 */
package obterel.com.personalaccounting.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.PersonAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class PersonBalanceFragment extends Fragment {

     AccountingDbHelper dbHelper;
     TextView totalText;
    private DecimalFormat format;
    private PersonAdapter adapter;
    private RecyclerViewEmptySupport recyclerView;

    private int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listpersonfragment, container, false);
    }

    public void refreshTotal(){
        adapter.refresh();
        // Math.abs drops the sign, so totals of -250 and 250 both show as 250 followed by a space
        // and the currency.
        totalText.setText(format.format(Math.abs(adapter.total))+" "+AppSettings.getInstance().getBaseCurrency());;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dbHelper=new AccountingDbHelper(getContext());
        format = new DecimalFormat();
        Bundle bundle = getArguments();
        // A missing type argument gives -1, which is passed straight to the adapter.
        type = bundle.getInt("type", -1);
        format.setDecimalSeparatorAlwaysShown(false);
        adapter=new PersonAdapter(getContext(),type);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout is shared with LoanInstallmentFragment, but this fragment uses only tvTotal
        // from the summary area.
        totalText = (TextView)view.findViewById(R.id.tvTotal);

        recyclerView = (RecyclerViewEmptySupport)view.findViewById(R.id.list1);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(view.findViewById(R.id.tvEmptyMsg));
        recyclerView.setAdapter(adapter);
        totalText.setText(format.format(Math.abs(adapter.total))+" "+AppSettings.getInstance().getBaseCurrency());;

    }

    /**
     * Needs the view to exist, because totalText is assigned only in onViewCreated.
     */
    public void applyFilter(String filter){
        adapter.filter(filter);
        totalText.setText(format.format(Math.abs(adapter.total))+" "+AppSettings.getInstance().getBaseCurrency());;
    }
}
