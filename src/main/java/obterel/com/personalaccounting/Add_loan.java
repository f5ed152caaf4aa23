/*
 * Screen for creating a loan or editing an existing one, stored as a TransactionRecord through
 * AccountingDbHelper. onCreate binds the views and wires the amount calculator, wage-type,
 * reminder, account and category pickers. It then calls either fillFormForUpdate (when the
 * intent's typereq is 2) or setupNewLoanForm, and each installs its own save handler. Picked
 * values live in activity fields (accountId, categoryId, amount, the start and first-due date
 * parts, the interval and reminder indexes), which the save handlers read. Saving a new loan
 * inserts the loan row, then one installment row per payment, stepping the due date by days or
 * months and optionally scheduling a reminder alarm for each; editing rewrites only the loan row.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Installment;
import obterel.com.personalaccounting.orm.TransactionRecord;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class Add_loan extends AppCompatActivity {

    /**
     * Database helper, created in onCreate after setupToolbar; every load, insert and update in
     * this screen goes through it.
     */
    private AccountingDbHelper store;
    private EditText nameInput;
    private EditText amountInput;
    private EditText notesInput;
    private EditText betweenInput;
    private EditText codeInput;
    private TextView accountView;
    private TextView dateView;
    private TextView reminderView;
    private TextView wageTypeView;
    private FButton saveButton;

    /**
     * -1 means nothing chosen yet, and both save handlers refuse to save while either id is -1;
     * they are set from picker results in onActivityResult or from the loaded loan.
     */
    private int accountId = -1;
    private int categoryId = -1;
    /**
     * The value actually saved as the loan amount; set only by the calculator dialog or by the
     * loaded loan, never parsed from amountInput.
     */
    private long amount = 0;
    private long extraAmount = 0;
    /**
     * Holds the choice in the open reminder dialog until its positive button copies it into
     * reminderIndex, where 0 means no reminder, 1 the due date itself and 2 to 6 a fixed number of
     * days before.
     */
    int pendingReminder;
    int reminderIndex = 0;
    private TextView categoryView;
    private EditText exportDateInput;
    /**
     * Index 0 splits the amount evenly with no wage; any other index adds the wage term when a new
     * loan is saved.
     */
    String[] wageTypes;
    int wageTypeIndex = 0;
    private DecimalFormat amountFormat;

    /**
     * Start parts are the loan's start date, with months 0-based as PersianDate uses them; end
     * parts hold the next installment due date, begin at today and are advanced by the save loop.
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;
    /**
     * counterIndex picks the step unit (0 days, 1 months; the picker offers only these two) and
     * counterNumber the step size, 1 to 99; the default is one month.
     */
    int counterIndex = 1;
    int counterNumber = 1;
    String[] counterDayNames;
    String[] reminderOptions;
    /**
     * Plain int arithmetic; the largest offset used here, 14 days, is 1,209,600,000 ms and stays
     * within int range.
     */
    private long subtractDays(int days, long millis) {
        return millis - days * 24 * 60 * 60 * 1000;
    }
    /**
     * Taken from the IdLoan extra; -1 for a new loan, otherwise it chooses the toolbar title and
     * the row loaded in edit mode.
     */
    private int loanId = -1;

    /**
     * Needs setContentView and loanId already done; the status bar colour is set only from
     * Lollipop on, where Window.setStatusBarColor exists.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (loanId == -1) {
            getSupportActionBar().setTitle(R.string.title_activity_add_loan);
        } else
            getSupportActionBar().setTitle(R.string.title_update_loan);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }
    /**
     * Loads the loan, fills the form, hides the wage, interval and reminder sections because
     * editing never touches installments, and installs a save handler that updates the same record
     * object.
     */
    private void fillFormForUpdate() {

        // Final because the save handler captures it; that handler mutates this object and passes
        // it back to updateLoan.
        final TransactionRecord loan = store.loadLoan(loanId);

        nameInput.setText(loan.getTitle());
        // The loan code is kept in the record's date field, the start date in its category field,
        // the category id in status and the account id in type; both save handlers use the same
        // mapping.
        codeInput.setText(loan.getDate());
        notesInput.setText(loan.getComments());
        amountInput.setText(String.valueOf(loan.getAmount()));
        amount = loan.getAmount();


        // Reads fixed character positions of the stored start date; for a value like 1402/03/15
        // this gives year 1402, month 2 after the shift below, and day 15, while the characters at
        // 4 and 7 are skipped.
        startYear = Integer.valueOf(loan.getCategory().substring(0, 4));
        // Subtracting 1 turns the stored 1-based month into the 0-based month PersianDate expects.
        startMonth = Integer.valueOf(loan.getCategory().substring(5, 7)) - 1;

        startDay = Integer.valueOf(loan.getCategory().substring(8, 10));

        PersianDate pd = new PersianDate();
        pd.setDate(startYear, startMonth, startDay);
        dateView.setText(pd.toDisplayString());

        categoryId = loan.getStatus();
        Category cat = store.loadCategory(categoryId);
        categoryView.setText(cat.getName());

        accountId = loan.getType();
        Bank acc = store.loadAccount(accountId);
        accountView.setText(acc.getName());

        saveButton.setText("ذخیره");
        final View wageLayout = findViewById(R.id.karmozd);
        wageLayout.setVisibility(View.GONE);

        final View divlayout = findViewById(R.id.llmidle);
        divlayout.setVisibility(View.GONE);
        final View bothlayouts = findViewById(R.id.datestartandremember);
        bothlayouts.setVisibility(View.GONE);

        // Checks run in order: name, code, account, amount text, category; the first failure sets
        // an error and focus and stops, and each field that passes has its error cleared.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.getText().toString().length() == 0) {
                    nameInput.setError("نام را وارد کنید.");
                    nameInput.requestFocus();
                } else {
                    nameInput.setError(null);
                    if (codeInput.getText().toString().length() == 0) {
                        codeInput.setError("کد وام را وارد نمایید.");
                        codeInput.requestFocus();
                    } else {
                        codeInput.setError(null);
                        if (accountId == -1) {
                            accountView.setError(" ");
                            accountView.requestFocus();
                        } else {
                            accountView.setError(null);
                            if (amountInput.getText().toString().length() == 0) {
                                amountInput.setError("مبلغ وام؟");
                                amountInput.requestFocus();
                            } else {
                                amountInput.setError(null);
                                if (categoryId == -1) {
                                    categoryView.setError(" ");
                                    categoryView.requestFocus();
                                } else {
                                    categoryView.setError(null);
                                    loan.setTitle(nameInput.getText().toString());
                                    // This saves the loaded amount or the value last set by the
                                    // calculator dialog, not the text in amountInput.
                                    loan.setAmount(amount);
                                    loan.setComments(notesInput.getText().toString());
                                    loan.setType(accountId);
                                    loan.setStatus(categoryId);
                                    loan.setDate(codeInput.getText().toString());
                                    // The date is rebuilt from the start fields, so a date chosen
                                    // in the picker is persisted only here, on save.
                                    PersianDate pd = new PersianDate();
                                    pd.setDate(startYear, startMonth, startDay);
                                    loan.setCategory(pd.toDbString());
                                    store.updateLoan(loan);

                                    // RESULT_OK is returned only after updateLoan, so the calling
                                    // screen sees success only for a completed save.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                            }
                        }
                    }

                }
            }
        });

        // Opens on the current start date; a pick updates only the start fields and the label
        // until save is pressed.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pd = new PersianDate();
                pd.setDate(startYear, startMonth, startDay);

                PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                startYear = year;
                                startMonth = monthOfYear;
                                startDay = dayOfMonth;
                                PersianDate selected = new PersianDate();
                                selected.setDate(startYear, startMonth, startDay);
                                dateView.setText(selected.toDbString());
                            }
                        },
                        pd.getYear(), pd.getMonth(), pd.getDay());
                datePickerDialog.show(getFragmentManager(), "tag");
            }
        });
    }

    /**
     * Sets the defaults (first reminder and wage-type options, today as both start and first due
     * date, the interval text) and installs the pickers and a save handler that also creates the
     * installments.
     */
    private void setupNewLoanForm() {

        reminderView.setText(reminderOptions[0]);
        wageTypeView.setText(wageTypes[0]);

        // Start and end are both today, so if no first due date is picked, the first installment
        // falls on today.
        Date today = new Date();
        PersianDate pd = new PersianDate(today.getTime());
        startYear = pd.getYear();
        endYear = pd.getYear();

        startMonth = pd.getMonth();
        endMonth = pd.getMonth();

        startDay = pd.getDay();
        endDay = pd.getDay();

        dateView.setText(pd.toDisplayString().toString());

        // Label is the step size then the unit name, e.g. "1 " followed by counterDayNames[1] for
        // the default monthly step.
        betweenInput.setText(String.valueOf(counterNumber) + " " + counterDayNames[counterIndex]);
        betweenInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Interval dialog; the fields change only on its save button, and cancel just
                // dismisses it.
                final Dialog dialog = new Dialog(Add_loan.this);
                dialog.setContentView(R.layout.installment_between_picker);
                final NumberPicker counterDayNumberPicker = (NumberPicker) dialog.findViewById(R.id.yearNumberPicker);
                final NumberPicker counterNumberPicker = (NumberPicker) dialog.findViewById(R.id.monthNumberPicker);

                // The unit picker spans 0..1 and shows counterDayNames, so that array needs at
                // least two entries.
                counterDayNumberPicker.setMaxValue(1);
                counterDayNumberPicker.setMinValue(0);
                counterDayNumberPicker.setDisplayedValues(counterDayNames);
                counterDayNumberPicker.setValue(counterIndex);

                counterNumberPicker.setMinValue(1);
                counterNumberPicker.setMaxValue(99);
                counterNumberPicker.setValue(counterNumber);


                FButton btnSave = (FButton) dialog.findViewById(R.id.btnSave);
                FButton btnCancel = (FButton) dialog.findViewById(R.id.btnDelete);


                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        counterIndex = counterDayNumberPicker.getValue();
                        counterNumber = counterNumberPicker.getValue();
                        betweenInput.setText(String.valueOf(counterNumber) + " " + counterDayNames[counterIndex]);
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });


        // Start date picker, same behaviour as in edit mode.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pd = new PersianDate();
                pd.setDate(startYear, startMonth, startDay);

                PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                startYear = year;
                                startMonth = monthOfYear;
                                startDay = dayOfMonth;
                                PersianDate selected = new PersianDate();
                                selected.setDate(startYear, startMonth, startDay);
                                dateView.setText(selected.toDbString());
                            }
                        },
                        pd.getYear(), pd.getMonth(), pd.getDay());
                datePickerDialog.show(getFragmentManager(), "tag");
            }
        });
        // First due date picker; it writes the end fields, which are the starting point of the
        // installment loop.
        exportDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pd = new PersianDate();
                pd.setDate(endYear, endMonth, endDay);

                PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                endYear = year;
                                endMonth = monthOfYear;
                                endDay = dayOfMonth;
                                PersianDate selected = new PersianDate();
                                selected.setDate(endYear, endMonth, endDay);
                                exportDateInput.setText(selected.toDbString());
                            }
                        },
                        pd.getYear(), pd.getMonth(), pd.getDay());
                datePickerDialog.show(getFragmentManager(), "tag");
            }
        });

        // Runs the same five checks as the edit handler, then validates the wage rate and
        // installment count before saving anything.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.getText().length() == 0) {
                    nameInput.setError("نام را وارد کنید.");
                    nameInput.requestFocus();
                } else {
                    nameInput.setError(null);
                    if (codeInput.getText().length() == 0) {
                        codeInput.setError("کد وام را وارد نمایید.");
                        codeInput.requestFocus();
                    } else {
                        codeInput.setError(null);
                        if (accountId == -1) {
                            accountView.setError(" ");
                            accountView.requestFocus();
                        } else {
                            accountView.setError(null);
                            if (amountInput.getText().length() == 0) {
                                amountInput.setError("مبلغ وام؟");
                                amountInput.requestFocus();
                            } else {
                                 amountInput.setError(null);
                                if (categoryId == -1) {
                                    categoryView.setError(" ");
                                    categoryView.requestFocus();
                                } else {
                                    categoryView.setError(null);




                                    // The rate is a percentage, empty for 0. Values above 100, and
                                    // an empty or zero count, are rejected and nothing is saved.
                                    float rate = Float.valueOf("0" + ((EditText) findViewById(R.id.edtWage)).getText().toString());
                                    // Prefixing "0" makes empty text parse as 0 and leaves digits
                                    // unchanged, e.g. "12" becomes "012", which is 12, and a rate
                                    // "5.5" becomes "05.5".
                                    int installmentCount = Integer.valueOf("0" + ((EditText) findViewById(R.id.edtnumber)).getText().toString());
                                    if (rate > 100) {
                                        ((EditText) findViewById(R.id.edtWage)).setError("بین 0 تا 100");
                                        ((EditText) findViewById(R.id.edtWage)).requestFocus();
                                    } else if (installmentCount <= 0) {
                                        ((EditText) findViewById(R.id.edtnumber)).setError("تعداد اقساط؟");
                                        ((EditText) findViewById(R.id.edtnumber)).requestFocus();
                                    } else {
                                        // Fields map as in edit mode: code in date, start date in
                                        // category, account id in type, category id in status.
                                        TransactionRecord loan = new TransactionRecord();
                                        loan.setTitle(nameInput.getText().toString());
                                        loan.setAmount(amount);
                                        loan.setComments(notesInput.getText().toString());
                                        loan.setType(accountId);

                                        loan.setStatus(categoryId);

                                        // Example: amount 1,200,000 at rate 12 over 12
                                        // installments gives totalWage 144,000 and monthlywage
                                        // 12,000.
                                        float totalWage = (amount * (rate / 100));
                                        float monthlywage = totalWage / installmentCount;

                                        // Continuing the example, 12 / 2.0 + 0.5 = 6.5, and 6.5 ×
                                        // 12,000 = 78,000, so monthlyAmount is (1,200,000 +
                                        // 78,000) / 12 = 106,500.
                                        double monthlyAmount = (amount + ((float) (installmentCount / 2.0) + .5) * monthlywage) / installmentCount;


                                        // With wage type 0 this is long integer division, so
                                        // 1,000,000 over 3 installments gives 333,333 each and the
                                        // remainder is dropped.
                                        if (wageTypeIndex == 0) {
                                            monthlyAmount = amount / installmentCount;

                                        }

                                        // The installment count, wage type and rate are kept in
                                        // the record's sortOrder, position and rate fields.
                                        loan.setSortOrder(installmentCount);
                                        loan.setPosition(wageTypeIndex);
                                        loan.setRate(rate);
                                        loan.setDate(codeInput.getText().toString());
                                        PersianDate pd = new PersianDate();
                                        pd.setDate(startYear, startMonth, startDay);
                                        loan.setCategory(pd.toDbString());


                                        // insertLoan returns the new row id; on -1 no installments
                                        // are written and the screen stays open.
                                        int idloan = store.insertLoan(loan);
                                        if (idloan != -1) {
                                            long exportDateMs = 0;
                                            // One Installment object is reused for every row: loan
                                            // id, title and truncated amount are set once, and
                                            // date and description are overwritten on each pass.
                                            Installment installment = new Installment();
                                            installment.setLoanId(idloan);
                                            installment.setTitle(nameInput.getText().toString());
                                            installment.setAmount((long) monthlyAmount);
                                            // first keeps the first due date, so month steps are
                                            // always measured from it rather than from the
                                            // previous due date.
                                            PersianDate first = new PersianDate();
                                            first.setDate(endYear, endMonth, endDay);
                                            for (int i = 0; i < installmentCount; i++)

                                            {
                                                // pd is reset from the end fields each pass because
                                                // the reminder and step code below move it to other
                                                // dates.
                                                pd.setDate(endYear, endMonth, endDay);
                                                installment.setDate(pd.toDbString());
                                                exportDateMs = pd.getTimeInMillis();

                                                // The description carries the reminder date as text,
                                                // empty for none; cases 2 to 6 subtract 1, 2, 3, 7
                                                // and 14 days from the due date.
                                                switch (reminderIndex) {
                                                    case 0:
                                                        installment.setDescription("");
                                                        break;
                                                    case 1:
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                    case 2:
                                                        pd.setTimeInMillis(subtractDays(1, exportDateMs));
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                    case 3:
                                                        pd.setTimeInMillis(subtractDays(2, exportDateMs));
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                    case 4:
                                                        pd.setTimeInMillis(subtractDays(3, exportDateMs));
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                    case 5:
                                                        pd.setTimeInMillis(subtractDays(7, exportDateMs));
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                    case 6:
                                                        pd.setTimeInMillis(subtractDays(14, exportDateMs));
                                                        installment.setDescription(pd.toDbString());
                                                        break;
                                                }
                                               // pd now holds the reminder date, which is the
                                               // moment passed to the alarm with the new row's id.
                                                int idInstallment = store.insertInstallment(installment);
                                               // An alarm is scheduled only when a reminder is
                                               // chosen, by calling scheduleAlarm on a new
                                               // Add_Installment with the new installment id, pd
                                               // and this activity.
                                               if((reminderIndex != 0))
                                                    new Add_Installment().scheduleAlarm(idInstallment, pd, Add_loan.this);

                                                // The next due date is computed from exportDateMs,
                                                // not pd, so the reminder offset never shifts the
                                                // schedule. Month steps count from the first due
                                                // date, so a day cut short in one month comes back.
                                                switch (counterIndex) {
                                                    // Day step: e.g. counterNumber 10 puts each due date
                                                    // 10 × 86,400,000 ms after the previous one.
                                                    case 0:
                                                        pd.setTimeInMillis(addDays(counterNumber, exportDateMs));
                                                        break;
                                                    case 1:
                                                        // Month step: pass i moves (i + 1) × counterNumber
                                                        // months from first, so with counterNumber 2 the
                                                        // second and third dates are 2 and 4 months after
                                                        // it.
                                                        pd.setTimeInMillis(addMonths(first.getTimeInMillis(), (i + 1) * counterNumber));
                                                        break;
                                                }
                                                // The new due date goes back into the end fields,
                                                // which the next pass reads.
                                                endDay = pd.getDay();
                                                endMonth = pd.getMonth();
                                                endYear = pd.getYear();

                                            }
                                            // The screen closes with RESULT_OK only after every
                                            // installment row has been inserted.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }

                                }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * 24L forces long arithmetic; e.g. 30 days adds 2,592,000,000 ms, which exceeds int range.
     */
    public long addDays(int days, long t) {
        return t + days * 24L * 60 * 60 * 1000;
    }

    /**
     * Moves one month at a time, rolling month 12 over to month 1 of the next year, then shortens
     * the day to fit the target month; e.g. day 31 of month 6 plus one month becomes day 30 of
     * month 7.
     */
    public long addMonths(long l, int monthCount) {
        int n = monthCount;
        PersianDate pd = new PersianDate(l);
        int year = pd.getYear();
        // PersianDate counts months 0..11; this method counts them 1..12.
        int month = pd.getMonth() + 1;
        int day = pd.getDay();

        // With monthCount 0 the month is unchanged and only the day clamping below applies.
        while (n-- > 0) {
            month = month + 1;
            if (month > 12) {
                month = 1;
                year = year + 1;
            }
        }

        // Months 7 to 12 have no day 31 in this scheme, so 31 becomes 30.
        if ((day == 31) && (month > 6) && (month <= 12)) {
            day--;
        }
        // in a leap year the last month keeps its 30th day
        if ((day == 30) && (month == 12) && (isLeapYear(year))) {
            day = 30;
        }
        // Month 12 of a non-leap year ends at 29, so day 30 becomes 29; a day 31 arriving there
        // drops to 30 above, then to 29 here.
        if ((day == 30) && (month == 12) && ((!isLeapYear(year)))) {
            --day;
        }

        pd.setDate(year, month - 1, day);
        return pd.getTimeInMillis();
    }

    /**
     * Trace: 1399 gives (925 + 512) × 682 % 2816 = 66, below 682, so leap; 1403 gives 2,794, so
     * not leap.
     */
    public boolean isLeapYear(int year) {
        return ((year > 0 ? year - 474 : 473) % 2820 + 474 + 38) * 682 % 2816 < 682;
    }

    /**
     * Request 1 returns from the accounts screen and 3 from the category list; if the picked row
     * fails to load, the id is still stored but the label keeps its old text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {// from acounts
            if (resultCode == RESULT_OK) {
                accountId = data.getIntExtra("IdAccount", -1);
                Bank a = store.loadAccount(accountId);
                if (a != null)
                    accountView.setText(a.getName());
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                categoryId = data.getIntExtra("idcategory", -1);
                Category category = store.loadCategory(categoryId);
                if (category != null)
                    categoryView.setText(category.getName());
            }
        }
        else if (requestCode == 4) {
            // Request code 4 closes this screen whatever the result.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_loan);
        // Formats calculator results for display without a trailing decimal separator.
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        Intent in = getIntent();
        // loanId is read before setupToolbar, which titles the screen by it.
        loanId = in.getIntExtra("IdLoan", -1);
        setupToolbar();
        store = new AccountingDbHelper(this);
        nameInput = (EditText) findViewById(R.id.edtName);// نام وام

        amountInput = (EditText) findViewById(R.id.edtAmount);
        // Opens the calculator seeded with the current amount; its listener is what sets amount
        // for a new loan and mirrors it into amountInput.
        amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorDialog calculator = new CalculatorDialog(Add_loan.this, amount);
                calculator.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long newAmount) {
                        amount = newAmount;
                        amountInput.setText(amountFormat.format(newAmount));
                    }
                });
                calculator.show();
            }
        });

        //توضیحات

        notesInput = (EditText) findViewById(R.id.edtNotes);
        betweenInput = (EditText) findViewById(R.id.edtbewteen);
        //  کد وام
        codeInput = (EditText) findViewById(R.id.edtCodenumber);
        //پرداخت از حساب
        accountView = (TextView) findViewById(R.id.edtFromAccount);

        //تاريخ اولين قسط
        exportDateInput = (EditText) findViewById(R.id.edtDateExport);
        dateView = (TextView) findViewById(R.id.edtFromDate);

        // Loaded before setupNewLoanForm, which indexes this array for the interval label.
        counterDayNames = getResources().getStringArray(R.array.Counterdays);// روز یا ماه

        wageTypeView = (TextView) findViewById(R.id.whenwage);
        wageTypes = getResources().getStringArray(R.array.typeWage);
        // Wage-type dialog; a tap commits the choice at once and closes it.
        wageTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Add_loan.this);
                builder.setSingleChoiceItems(wageTypes, wageTypeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wageTypeIndex = which;
                        wageTypeView.setText(wageTypes[wageTypeIndex]);
                        dialog.dismiss();
                    }
                });
                builder.setTitle("پرداخت به صورت");

                builder.show();


            }
        });


        exportDateInput = (EditText) findViewById(R.id.edtDateExport);

        reminderView = (TextView) findViewById(R.id.edtReminder);
        reminderOptions = getResources().getStringArray(R.array.Reminder);//reminder between
        // Starts equal to reminderIndex, 0, so pressing the positive button without tapping an
        // option keeps the current choice.
        pendingReminder = reminderIndex;
        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Add_loan.this);

                // A tap changes only pendingReminder; the positive button commits it, and the
                // negative button leaves reminderIndex and the label unchanged.
                builder.setSingleChoiceItems(reminderOptions, reminderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingReminder = which;
                    }
                });

                builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reminderIndex = pendingReminder;
                        reminderView.setText(reminderOptions[reminderIndex]);
                    }
                });

                builder.setNegativeButton("انصراف", null);
                builder.setTitle("یادآوری در....");
                builder.show();
            }
        });

        // Save button
        saveButton = (FButton) findViewById(R.id.btnSave);

        categoryView = (TextView) findViewById(R.id.edtCategory);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_loan.this, list_category.class);
                // The result comes back in onActivityResult under request code 3 with the
                // idcategory extra.
                startActivityForResult(intent, 3);
            }
        });
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Add_loan.this, acounts.class);
                // The accounts screen is opened with typereq 2 and request code 1; the chosen id
                // comes back in the IdAccount extra.
                in.putExtra("typereq", 2);
                startActivityForResult(in, 1);
            }
        });
        // The form mode is chosen by the typereq extra, while the title and the loaded row come
        // from IdLoan.
        if (getIntent().getIntExtra("typereq", -1) == 2) {
            fillFormForUpdate();
        } else {
            setupNewLoanForm();


        }
        nameInput.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_loan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up button closes the screen without saving.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
