/*
 * Shows one person's ledger transactions in a list with their balance, and lets the user narrow
 * them by Persian date range and category through a full-screen filter dialog. onCreate reads the
 * person id from the launching intent, sets the default year range, builds the TransactionAdapter
 * and paints the total. When the id is missing, nothing past the toolbar is set up. The filter
 * dialog edits draft values (fromDateDraft, toDateDraft, draftCategoryId), and only Save copies
 * them into the applied fields and hands them to the adapter's filter; Cancel clears the filter
 * instead. After either one, the balance is read again from the adapter and the total and its
 * label are recoloured by sign.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.orm.TransactionAdapter;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class ReportPerson extends AppCompatActivity {
    /**
     * Picker choice for the range start while the filter dialog is open; it becomes fromDate only
     * when Save is pressed.
     */
    PersianDate fromDateDraft;
    PersianDate toDateDraft;
    /**
     * Applied range bounds. They are passed to the adapter as milliseconds on Save and seed the
     * drafts each time the dialog opens.
     */
    PersianDate fromDate;
    PersianDate toDate;
    /**
     * Position of the checked row in the category chooser, matched against the list that
     * loadCategoriesByType(-1) returns; -1 leaves no row checked. Opening the dialog does not
     * reset it; only the all-categories button or Cancel does.
     */
    int selectedCategoryIndex = -1;
    private AccountingDbHelper databaseHelper;
    private RecyclerViewEmptySupport recyclerView;
    private TransactionAdapter transactionAdapter;
    private DecimalFormat amountFormat;
    private PersonLedger person;
    private int personId = -1;
    /**
     * Category id in force on the list. -1 stands for all categories, which is the value the
     * all-categories button and Cancel store.
     */
    private int appliedCategoryId = -1;
    /**
     * Category picked in the open dialog; only Save copies it into appliedCategoryId.
     */
    private int draftCategoryId = -1;
    private TextView totalView;
    private TextView totalLabel;

    /**
     * Clears the title until onCreate puts the person's name there, enables the up arrow that
     * onOptionsItemSelected handles, and paints the bar red.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_person);


        Intent intent = getIntent();

        // -1 marks a launch without the extra, and the whole list setup below is then skipped.
        personId = intent.getIntExtra("idperson", -1);

        // Default range is the current Persian year, from month index 0 day 1 to the last day of
        // month index 11.
        fromDate = new PersianDate(new Date().getTime());
        fromDate.setPersianDate(fromDate.getPersianYear(), 0, 1);
        toDate = new PersianDate();
        toDate.setPersianDate(fromDate.getPersianYear(), 11, 29);
        toDate = DateUtils.getInstance().toEndOfMonth(toDate);
        setupToolbar();
        if (personId != -1) {
            // DecimalFormat takes the default locale's pattern. With the separator hidden, whole
            // amounts print without a trailing decimal point.
            amountFormat = new DecimalFormat();
            amountFormat.setDecimalSeparatorAlwaysShown(false);
            databaseHelper = new AccountingDbHelper(this);
            // The loaded ledger is used here only for the person's name shown as the screen title.
            person = databaseHelper.loadPerson(personId);
            getSupportActionBar().setTitle(person.getPerson().getName());

            // The balance is read straight after construction, before any filter, so the first
            // total is whatever the adapter holds for this person once built.
            transactionAdapter = new TransactionAdapter(this, personId);

            recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // When the list has no rows, the tvEmptyMsg view is shown in its place.
            recyclerView.setEmptyView(findViewById(R.id.tvEmptyMsg));

            recyclerView.setAdapter(transactionAdapter);
            totalView = (TextView) findViewById(R.id.tvTotal);
            totalLabel = (TextView) findViewById(R.id.tvTotaltxt);

            // Only the magnitude is printed, and the sign is carried by the label and colour. A
            // balance of -1500 prints as 1,500 in an English locale, followed by the base
            // currency, with the green label.
            totalView.setText(amountFormat.format(Math.abs(transactionAdapter.balance)) + " "
                    + AppSettings.getInstance().getBaseCurrency());

            // A negative balance gets the green label and a positive one the red label, here and
            // after the filter's Save and Cancel.
            if (transactionAdapter.balance < 0) {
                totalView.setTextColor(getResources().getColor(R.color.green_bar));
                totalLabel.setTextColor(getResources().getColor(R.color.green_bar));
                totalLabel.setText("بدهکار");
            } else if (transactionAdapter.balance > 0) {
                totalView.setTextColor(getResources().getColor(R.color.red_bar));
                totalLabel.setTextColor(getResources().getColor(R.color.red_bar));
                totalLabel.setText("بستانکار");
            } else {
                totalView.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                totalLabel.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                totalLabel.setText("بی حساب");
            }

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.menu_filter) {
            // A fresh dialog, helper and set of listeners are built on every tap of the filter
            // item.
            final Dialog dialog = new Dialog(ReportPerson.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.activity_filter__expense_income);
            LayoutParams params = new LayoutParams();
            // Copying the current window attributes first keeps the dialog's other settings. Only
            // size and gravity change, and they take effect at setAttributes below.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            final EditText fromDateEdit = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText toDateEdit = (EditText) dialog.findViewById(R.id.edtToDate);
            final EditText categoryEdit = (EditText) dialog.findViewById(R.id.edtCategory);
            // The drafts start as the same objects as the applied dates. The pickers and Cancel
            // replace these references with new PersianDate objects rather than changing them, so
            // the applied dates stay as they are until Save.
            toDateDraft = toDate;
            fromDateDraft = fromDate;
            draftCategoryId = appliedCategoryId;

            // This helper is shared by the category label lookup just below and by the chooser's
            // list query.
            final AccountingDbHelper dbHelper = new AccountingDbHelper(this);

            if (draftCategoryId == -1) {
                categoryEdit.setText("انتخاب گروه");
            } else {
                categoryEdit.setText(dbHelper.loadCategory(draftCategoryId).getName());
            }
            fromDateEdit.setText(fromDateDraft.getShortDate());
            toDateEdit.setText(toDateDraft.getShortDate());

            fromDateEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the current draft date. A picked date replaces only
                    // fromDateDraft and the field text; nothing is filtered yet.
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int y, int m, int d) {
                            PersianDate pdate = new PersianDate();
                            pdate.setPersianDate(y, m, d);
                            fromDateDraft = pdate;
                            fromDateEdit.setText(pdate.getShortDate());
                        }
                    }, fromDateDraft.getPersianYear(), fromDateDraft.getPersianMonth(), fromDateDraft.getPersianDay()
                    ).show(getFragmentManager(), "tag");
                }
            });

            toDateEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same as the start picker, but for the end of the range.
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int y, int m, int d) {
                            PersianDate pdate = new PersianDate();
                            pdate.setPersianDate(y, m, d);
                            toDateDraft = pdate;
                            toDateEdit.setText(pdate.getShortDate());
                        }
                    }, toDateDraft.getPersianYear(), toDateDraft.getPersianMonth(), toDateDraft.getPersianDay()
                    ).show(getFragmentManager(), "tag");
                }
            });

            categoryEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportPerson.this);
                    final ArrayList<Category> list = dbHelper.loadCategoriesByType(-1);

                    // labels runs parallel to list, so the chooser's which index selects both the
                    // name shown and the category id stored.
                    final String[] labels = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) labels[i] = list.get(i).getName();
                    // Picking a row sets only the draft; the applied filter stays until Save.
                    builder.setSingleChoiceItems(labels,selectedCategoryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCategoryIndex = which;
                            draftCategoryId = list.get(selectedCategoryIndex).getId();
                            categoryEdit.setText(labels[which]);
                            dialog.dismiss();
                        }
                    });
                    // Clears both the draft id and the checked row, so the next chooser opens with
                    // nothing selected.
                    builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            draftCategoryId = -1;
                            selectedCategoryIndex = -1;
                            categoryEdit.setText("انتخاب گروه");
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });


            Button save = (Button) dialog.findViewById(R.id.btnSave);
            Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
            save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three drafts are applied together and the list is filtered again. The
                    // label logic below repeats onCreate's, using the balance read after filter.
                    fromDate = fromDateDraft;
                    toDate = toDateDraft;
                    appliedCategoryId = draftCategoryId;
                    // The bounds go in as the epoch milliseconds of the PersianDate objects;
                    // appliedCategoryId -1 is the all-categories value.
                    transactionAdapter.filter(fromDate.getTimeInMillis(), toDate.getTimeInMillis(), appliedCategoryId);
                    totalView.setText(amountFormat.format(Math.abs(transactionAdapter.balance)) + " "
                            + AppSettings.getInstance().getBaseCurrency());
                    if (transactionAdapter.balance < 0) {
                        totalView.setTextColor(getResources().getColor(R.color.green_bar));
                        totalLabel.setTextColor(getResources().getColor(R.color.green_bar));
                        totalLabel.setText("بدهکار");
                    } else if (transactionAdapter.balance > 0) {
                        totalView.setTextColor(getResources().getColor(R.color.red_bar));
                        totalLabel.setTextColor(getResources().getColor(R.color.red_bar));
                        totalLabel.setText("بستانکار");
                    } else {
                        totalView.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                        totalLabel.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                        totalLabel.setText("بی حساب");
                    }
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel does more than close the dialog. It drops the category filter and
                    // resets the range to the current Persian month (day 1 to its last day), not
                    // the year range set in onCreate.
                    appliedCategoryId = -1;
                    draftCategoryId = -1;
                    selectedCategoryIndex=-1;

                    Date today = new Date();
                    fromDate = new PersianDate(today.getTime());
                    fromDate.setPersianDate(fromDate.getPersianYear(), fromDate.getPersianMonth(), 1);
                    toDate = new PersianDate(today.getTime());
                    toDate = DateUtils.getInstance().toEndOfMonth(toDate);
                    // The adapter is reset through clearFilter, which takes no range. The month
                    // range computed above is not passed to the adapter and only seeds the next
                    // opening of the dialog.
                    transactionAdapter.clearFilter();
                    totalView.setText(amountFormat.format(Math.abs(transactionAdapter.balance)) + " "
                            + AppSettings.getInstance().getBaseCurrency());
                    if (transactionAdapter.balance < 0) {
                        totalView.setTextColor(getResources().getColor(R.color.green_bar));
                        totalLabel.setTextColor(getResources().getColor(R.color.green_bar));
                        totalLabel.setText("بدهکار");
                    } else if (transactionAdapter.balance > 0) {
                        totalView.setTextColor(getResources().getColor(R.color.red_bar));
                        totalLabel.setTextColor(getResources().getColor(R.color.red_bar));
                        totalLabel.setText("بستانکار");
                    } else {
                        totalView.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                        totalLabel.setTextColor(getResources().getColor(R.color.mdtp_dark_gray));
                        totalLabel.setText("بی حساب");
                    }

                    dialog.dismiss();
                }
            });

            // Applied after the content is set and before show, so the dialog opens filling the
            // screen.
            dialog.getWindow().setAttributes(params);

            dialog.show();

            // Returning true marks the menu tap as handled.
            return true;
        } else if (id == android.R.id.home) {
            // The up arrow enabled in setupToolbar simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
