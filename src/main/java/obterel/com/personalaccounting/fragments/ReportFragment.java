/*
 * Turns four buttons of the report layout into links, each of which starts one report activity.
 */
package obterel.com.personalaccounting.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obterel.com.personalaccounting.AccountWise;
import obterel.com.personalaccounting.IncomeExpenseListPerson;
import obterel.com.personalaccounting.InstallmentList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.list_report_income_expense;

public class ReportFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button ids bound in onViewCreated must exist in activity_report.
        return inflater.inflate(R.layout.activity_report, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is prepared before the view exists; all wiring happens in onViewCreated.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are set in onViewCreated, so they are bound again whenever the view is
        // recreated. Each one starts its activity without asking for a result, so nothing comes
        // back to this fragment.
        view.findViewById(R.id.btnDatewise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), list_report_income_expense.class));
            }
        });
        view.findViewById(R.id.btnAccountwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountWise.class));
            }
        });
        view.findViewById(R.id.btnPersonwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IncomeExpenseListPerson.class));
            }
        });
        view.findViewById(R.id.btnInstallment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InstallmentList.class));
            }
        });
    }
}
