/*
 * An Android screen that lists transfers inside a date range, optionally limited to one account,
 * and lets the user narrow that list through a filter dialog. onCreate sets the range to the
 * current month, prepares the list and calls loadTransfers, which builds the adapter on a
 * background thread and attaches it on the UI thread. The committed filter fields (fromDate,
 * toDate, accountId) feed every load and reload. The dialog edits separate pending copies, which
 * reach the committed fields only through Save or Cancel. Because the adapter field stays null
 * until the first background load finishes, each refresh either reloads the existing adapter or
 * starts a new load.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountAdapter2;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class Tranfers extends android.support.v7.app.AppCompatActivity {


    private RecyclerViewEmptySupport recyclerView;
    /**
     * The committed range is read through toDbDate by every load and reload, so both dates must be
     * set in onCreate before the first load.
     */
    private PersianDate fromDate;
    private PersianDate toDate;
    /**
     * Volatile because doInBackground writes this field on a worker thread while UI-thread
     * handlers test it for null.
     */
    private volatile AccountAdapter2 adapter;

    /**
     * These are draft values edited by the filter dialog. Only the Save handler copies them into
     * the committed fields.
     */
    PersianDate pendingFromDate;
    PersianDate pendingToDate;
    /**
     * -1 means no account filter, which is what the all-accounts button and Cancel set.
     */
    private int accountId = -1;
    private int pendingAccountId = -1;
    /**
     * The position of the checked row in the account chooser, or -1 for none. It is not reset when
     * the dialog reopens, so the last pick stays checked until the all-accounts button or Cancel
     * clears it.
     */
    private int pendingAccountIndex = -1;


    /**
     * This must run after setContentView so findViewById can find the toolbar. The home arrow it
     * enables is handled as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_tranfers);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));

        // setStatusBarColor exists only from Lollipop onward, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * The adapter is constructed in doInBackground but attached on the UI thread, because views
     * may only be touched from the main thread.
     */
    private void loadTransfers() {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The adapter field is assigned only here. A reload asked for before that runs this
                // task again, and it queues behind the first one and reads the current filter.
                final AccountAdapter2 loaded = adapter = new AccountAdapter2(Tranfers.this, fromDate.toDbDate(), toDate.toDbDate(), accountId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This uses the local reference rather than the field, so a later task
                        // reassigning adapter cannot change which instance this runnable attaches.
                        recyclerView.setAdapter(loaded);
                    }
                });
                return null;
            }
        }).execute();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){

        if( requestCode == 1 ) {
            // Request code 1 matches the launch from the add button, so
            // the list reloads only after a transfer is saved.
            if (resultCode == RESULT_OK) {
                //saved
                if (adapter != null) adapter.reload(fromDate.toDbDate(), toDate.toDbDate(), accountId); else loadTransfers();

            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranfers);
        setupToolbar();

        // For example, on day 17 of month 5 of year Y, fromDate becomes Y/5/1 and toDate becomes
        // Y/5/31. Separate PersianDate objects keep setDate on one from moving the other.
        Date now = new Date();
        fromDate = new PersianDate(now.getTime());
        fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
        toDate= new PersianDate(now.getTime());
        toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);

        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
        // A span count of 1 lays the rows out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(findViewById(R.id.tvEmptyMsg));

        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                Intent intent = new Intent(Tranfers.this, TransforAccount.class);

                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });

        // The load starts only after recyclerView is assigned, because the task's UI runnable
        // calls setAdapter on it.
        loadTransfers();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_filter) {
            // The dialog is built fresh on each menu tap, and its handlers capture the EditTexts
            // declared below.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.activity_filter__expense_income);
            // The current window attributes are copied, then the size is forced to fill the
            // screen. They are applied after the content is set, just before show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            final EditText fromDateEdit = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText toDateEdit = (EditText) dialog.findViewById(R.id.edtToDate);
            final EditText categoryEdit = (EditText) dialog.findViewById(R.id.edtCategory);

            // The pending fields take the committed objects by reference. The date pickers replace
            // the pending fields with new PersianDate objects instead of mutating them, so the
            // committed range stays untouched until Save.
            pendingToDate = toDate;
            pendingFromDate = fromDate;
            pendingAccountId = accountId;

            // The helper is used only when the account chooser opens, and it loads the account
            // list again on each open.
            final AccountingDbHelper helper = new AccountingDbHelper(this);

            // The placeholder label is shown on every open, even when an account filter is already
            // committed, because the text is not derived from accountId.
            categoryEdit.setText("انتخاب حساب");
            fromDateEdit.setText(pendingFromDate.getFormattedDate());
            toDateEdit.setText(pendingToDate.getFormattedDate());
            fromDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    PersianDatePickerDialog picker = PersianDatePickerDialog
                            .newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(PersianDatePickerDialog dialog, int newYear, int newMonth, int newDay) {
                                    PersianDate date = new PersianDate();
                                    date.setDate(newYear, newMonth, newDay);
                                    pendingFromDate = date;
                                    fromDateEdit.setText(pendingFromDate.getFormattedDate());
                                }
                            }, pendingFromDate.getYear(), pendingFromDate.getMonth(), pendingFromDate.getDay());
                    picker.show(getFragmentManager(), "tag");
                }
            });

            toDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    PersianDatePickerDialog picker = PersianDatePickerDialog
                            .newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(PersianDatePickerDialog dialog, int newYear, int newMonth, int newDay) {
                                    PersianDate date = new PersianDate();
                                    date.setDate(newYear, newMonth, newDay);
                                    pendingToDate = date;
                                    toDateEdit.setText(pendingToDate.getFormattedDate());
                                }
                            }, pendingToDate.getYear(), pendingToDate.getMonth(), pendingToDate.getDay());
                    picker.show(getFragmentManager(), "tag");
                }
            });

            categoryEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Tranfers.this);
                    // The titles array is filled in the same order as accounts, so the chooser's
                    // which index selects both the label and the Bank.
                    final ArrayList<Bank> accounts = helper.loadAccounts();
                    final String[] accountTitles = new String[accounts.size()];

                    for (int i = 0; i < accounts.size(); ++i) {
                        Bank bank = accounts.get(i);
                        accountTitles[i] = bank.getName();
                    }

                    builder.setSingleChoiceItems(accountTitles, pendingAccountIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            pendingAccountIndex = which;
                            // The filter keeps the account id, while the index only decides which
                            // row is checked next time.
                            pendingAccountId = accounts.get(which).getId();
                            categoryEdit.setText(accountTitles[which]);


                            dialog.dismiss();
                        }
                    });

                    // This clears the account filter in the draft only. Nothing reloads until
                    // Save.
                    builder.setNegativeButton("همه حساب ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            pendingAccountId = -1;
                            pendingAccountIndex = -1;
                            categoryEdit.setText("انتخاب حساب");
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });

            Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {

                    // Save commits all three draft values, then refreshes with them.
                    fromDate = pendingFromDate;
                    toDate = pendingToDate;
                    accountId = pendingAccountId;
                    if (adapter != null) adapter.reload(fromDate.toDbDate(), toDate.toDbDate(), accountId); else loadTransfers();
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    // Cancel resets the committed filter rather than discarding edits: the account
                    // goes back to all and the range to the current month, then the list reloads.
                    // The draft dates are not reset here, but the next open overwrites them.
                    pendingAccountId = accountId = -1;
                    pendingAccountIndex = -1;
                    Date now = new Date();
                    fromDate = new PersianDate(now.getTime());
                    fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate= new PersianDate(now.getTime());
                    toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
                    // pendingAccountId equals accountId here, since the chained assignment above
                    // set both to -1.
                    if (adapter != null) adapter.reload(fromDate.toDbDate(), toDate.toDbDate(), pendingAccountId); else loadTransfers();
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }

        // This is reached for any id other than home, including after the filter dialog is shown.
        return super.onOptionsItemSelected(item);
    }
}
