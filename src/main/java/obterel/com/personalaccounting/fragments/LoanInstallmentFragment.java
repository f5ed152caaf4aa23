/*
 * Shows the installments of one loan in a single-column list, with their count and total payment
 * beneath it. onCreate reads the loan id and a filter type from the arguments and builds the
 * adapter. onViewCreated binds the list and writes both totals, and refreshTotal lets callers
 * reapply the filter and rewrite them. The adapter and the number format are created once per
 * fragment and are shared by all three methods, so the same adapter serves every view the fragment
 * builds.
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
import obterel.com.personalaccounting.orm.InstallmentAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class LoanInstallmentFragment extends Fragment {

     AccountingDbHelper dbHelper;
     TextView totalText, totalPaymentText;
    private InstallmentAdapter adapter;
    private RecyclerViewEmptySupport recyclerView;
    private int type;
    private int loanId;
    /**
     * Uses the locale's default pattern, so in an English locale 1234.5 shows as 1,234.5 and 1500
     * shows as 1,500 with no trailing point.
     */
    private DecimalFormat format;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listpersonfragment, container, false);
    }

    /**
     * Reapplies the stored filter and rewrites tvTotal and tvTotalpayment. Both are assigned
     * when the view is built, so it must exist before this is called.
     */
    public void refreshTotal(){
        adapter.setFilter(type);
        totalText.setText(String.valueOf(adapter.getItemCount()));
        totalPaymentText.setText(format.format(adapter.total)+ AppSettings.getInstance().getBaseCurrency());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        dbHelper=new AccountingDbHelper(getContext());
        format = new DecimalFormat();
        Bundle bundle = getArguments();
         // Arguments must be set before the fragment is created; a missing key gives -1 for the
         // filter type or the loan id.
         type = bundle.getInt("type", -1);
         loanId = bundle.getInt("IdLoan", -1);
        format.setDecimalSeparatorAlwaysShown(false);
        adapter = new InstallmentAdapter(getContext(),loanId);
        // The filter is applied here so that the first count and total written in onViewCreated
        // already cover only the matching rows.
        adapter.setFilter(type);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalText = (TextView)view.findViewById(R.id.tvTotal);
        totalPaymentText = (TextView)view.findViewById(R.id.tvTotalpayment);
        recyclerView = (RecyclerViewEmptySupport)view.findViewById(R.id.list1);
        // A span count of 1 turns the grid into a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((TextView)view.findViewById(R.id.tvEmptyMsg)).setText("قسطی یافت نشد");
        recyclerView.setEmptyView(view.findViewById(R.id.tvEmptyMsg));
        recyclerView.setAdapter(adapter);
        totalText.setText(String.valueOf(adapter.getItemCount()));
        // The currency is appended with no space, e.g. a total of 1500 gives 1,500 followed
        // directly by the currency text.
        totalPaymentText.setText(format.format(adapter.total)+ AppSettings.getInstance().getBaseCurrency());
        ((TextView)view.findViewById(R.id.tvCountertxt)).setText("تعداد:");
        // Of the two fragments that share the listpersonfragment layout, only this one shows the
        // RLInstallment section.
        view.findViewById(R.id.RLInstallment).setVisibility(View.VISIBLE);


    }
}
