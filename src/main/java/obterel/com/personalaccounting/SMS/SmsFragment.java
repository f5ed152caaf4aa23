/*
 * Shows bank SMS messages for a date range in a list, with a total in the base currency and next
 * and previous month buttons. onViewCreated sets fromDate and toDate to the first and last day of
 * the current month and wires the views. It then builds the adapter through setupAdapter on a
 * background task, which needs the READ_SMS permission. goToNextMonth and goToPreviousMonth shift
 * both dates and call reloadData. searchTransactions loads a custom filter and hides the month
 * buttons until reloadData shows them again. Both reload paths do nothing while adapter is null.
 */
package obterel.com.personalaccounting.SMS;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

public class SmsFragment extends Fragment {
    private RecyclerViewEmptySupport recyclerView;
    private SmsAdapter adapter;
    TextView dateView;
    View nextButton;
    View prevButton;
    /**
     * fromDate is changed in place by set, while toDate is replaced with a new value from
     * DateUtils; together they bound the month that reloadData asks the adapter for.
     */
    PersianDate fromDate;
    PersianDate toDate;
    TextView totalView;
    /**
     * Created in setupAdapter, so it is null until that has run; every total label formats through
     * it.
     */
    private DecimalFormat amountFormat;
    boolean isRecorded;

    /**
     * The answer to this request comes asynchronously, so setupAdapter leaves adapter null on this
     * pass and the list gets no adapter.
     */
    private void requestSmsPermission() {
        String permission = android.Manifest.permission.READ_SMS;
        // If don't have permission so prompt the user.
        ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 500);
    }
    private boolean hasSmsPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_fragment, container, false);
    }

    public void setupAdapter(){
         // Reads the boolean "type", which defaults to false, and selects the recorded or unrecorded
         // listing.
         isRecorded = getArguments().getBoolean("type", false);
         amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        // Without permission the adapter is not built, so reloadData and searchTransactions skip
        // their work.
        if(hasSmsPermission())
           adapter = new SmsAdapter(getActivity(), isRecorded, fromDate, toDate);
        else
            requestSmsPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ends start from the current time and are then widened to month bounds, so any day
        // in a month gives that month's first and last day.
        Date date = new Date();
        fromDate = new PersianDate(date.getTime());
        toDate = new PersianDate(date.getTime());
        fromDate = DateUtils.getInstance().toStartOfMonth(fromDate);
        toDate = DateUtils.getInstance().toEndOfMonth(toDate);
        totalView = (TextView)view.findViewById(R.id.tvTotal);
        nextButton = view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextMonth();
            }
        });
        prevButton = view.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousMonth();
            }
        });
        // set a layout manager
        dateView = (TextView)view.findViewById(R.id.tvdate);
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.list1);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((TextView)view.findViewById(R.id.tvEmptyMsg)).setText("پیامی در بازه زمانی یافت نشد.");
        recyclerView.setEmptyView(view.findViewById(R.id.tvEmptyMsg));
        // Loading runs off the main thread after a progress dialog is shown. Each view change
        // inside is posted back through runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading..");
                progressDialog.setTitle("در حوال خواندن");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true); // Progress dialog can be dismissed by user pressing back button
                progressDialog.show(); // Display the progress dialog
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A screen left before this runs has no activity, and nothing is loaded or shown.
                final android.app.Activity activity = getActivity();
                if (activity == null)
                    return (null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dateView.setText(fromDate.getMonthName() + "," + fromDate.getYear());
                    }
                });
                // setupAdapter runs here on the background thread, so the adapter and its first
                // data are ready before the list is attached.
                setupAdapter();
                progressDialog.dismiss();
                // Attaches the list and total only when the adapter was built, that is when
                // permission was already granted.
                if(adapter != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(adapter);
                            // DecimalFormat groups the digits and shows no trailing separator. For
                            // example, 1250000 shows as 1,250,000 in a comma-grouping locale,
                            // followed by the base currency text.
                            totalView.setText(amountFormat.format(adapter.total) + AppSettings.getInstance().getBaseCurrency());
                        }
                    });
                }
                return (null);
            }
        }.execute();
    }

    /**
     * The parameters shadow the fromDate and toDate fields, which stay unchanged, so a later month
     * button moves from the last browsed month, not from the searched range. type and accountId go
     * straight to the adapter, and msg narrows the listing by text.
     */
    public void searchTransactions(PersianDate fromDate, PersianDate toDate, int type, int accountId, String msg){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                final android.app.Activity activity = getActivity();
                if(adapter != null && activity != null){
                    adapter.loadTransactions(fromDate, toDate, type, accountId, msg);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh();
                            // The label shows the searched range. The month buttons are hidden
                            // because the listing no longer covers a single month.
                            dateView.setText(fromDate.getLabel() + "-" + toDate.getLabel());
                            totalView.setText(amountFormat.format(adapter.total) + AppSettings.getInstance().getBaseCurrency());
                            nextButton.setVisibility(View.GONE);
                            prevButton.setVisibility(View.GONE);
                        }
                    });
                }
                return (null);
            }
        }.execute();
    }
    /**
     * Months are 0-based here. Month 0 wraps to month 11 of the previous year, so year Y month 0
     * becomes Y-1 month 11, day 1. Any other month steps back by one to its first day.
     */
    public void goToPreviousMonth() {
        if (fromDate.getMonth() >= 1)
            fromDate.set(fromDate.getYear(), fromDate.getMonth() - 1, 1);
        else
            fromDate.set(fromDate.getYear() - 1, 11, 1);
        // toDate moves through DateUtils rather than set, so the end of the range follows that
        // helper's previous-month rule.
        toDate = DateUtils.getInstance().previousMonth(toDate);
        reloadData();

    }
    /**
     * Reloads the current fromDate-toDate range into the existing adapter and restores the month
     * label and the buttons that searchTransactions hides.
     */
    public void reloadData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                final android.app.Activity activity = getActivity();
                if(adapter != null && activity != null){
                    adapter.loadRange(fromDate, toDate);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh();
                            dateView.setText(fromDate.getMonthName() + "," + fromDate.getYear());
                            totalView.setText(amountFormat.format(adapter.total) + AppSettings.getInstance().getBaseCurrency());
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                return (null);
            }
        }.execute();
    }
    /**
     * Month 11 wraps to month 0 of the next year. Months 0 to 10 advance by one, always to day 1.
     */
    public void goToNextMonth() {
        if (fromDate.getMonth() <= 10)
            fromDate.set(fromDate.getYear(), fromDate.getMonth() + 1, 1);
        else
            fromDate.set(fromDate.getYear() + 1, 0, 1);
        toDate = DateUtils.getInstance().nextMonth(toDate);
        reloadData();
    }
}
