package obterel.com.personalaccounting.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obterel.com.personalaccounting.AccountWise;
import obterel.com.personalaccounting.IncomeExpenseListPerson;
import obterel.com.personalaccounting.InstallmentList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.list_report_income_expense;

/**
 * Menu of report screens. Each button opens one activity and expects no result back.
 */
public class ReportFragment extends j {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_report, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The four listeners differ only in the target activity. No extras are passed, so each
        // report opens with its own defaults.
        view.findViewById(R.id.btnDatewise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(new Intent(o(), list_report_income_expense.class));
            }
        });
        view.findViewById(R.id.btnAccountwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(new Intent(o(), AccountWise.class));
            }
        });
        view.findViewById(R.id.btnPersonwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(new Intent(o(), IncomeExpenseListPerson.class));
            }
        });
        view.findViewById(R.id.btnInstallment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(new Intent(o(), InstallmentList.class));
            }
        });
    }
}
