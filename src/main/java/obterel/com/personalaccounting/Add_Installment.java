/*
 * Lets the user add a run of loan installments or edit one saved installment, and onCreate picks
 * the mode by whether an installment id came in the launch intent. In add mode, initNewInstallment
 * sets up the date, interval and payment pickers. Its save handler inserts one row per repeat,
 * spacing due dates by days through addDays or by months through addMonths, and for a paid status
 * takes the total from the chosen account's balance. In edit mode, loadInstallment reads the row,
 * rebuilds the reminder choice from the gap between its due date and the stored reminder date, and
 * saves through updateInstallment. Both paths keep a reminder date in the description field and
 * hand it to scheduleAlarm when a reminder is chosen, while shared fields carry the picked dates,
 * interval, reminder and status from the dialogs to the save handlers.
 */
package obterel.com.personalaccounting;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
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
import java.util.Calendar;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Installment;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * Started with the extras IdLoan and IdInstallment; each save path ends with RESULT_OK and
 * finish().
 */
public class Add_Installment extends AppCompatActivity {

    /**
     * -1 marks a missing id. installmentId stays -1 in add mode, and accountId stays -1 until an
     * account is picked; a paid save is refused while it is.
     */
    private int installmentId = -1;
    private int loanId = -1;
    private int accountId = -1;
    private AccountingDbHelper database;
    private Installment installment;
    private DecimalFormat numberFormat;
    /**
     * Date parts with months counted 0..11, as PersianDate takes them. today* and export* start at
     * the current date in add mode; export* is the payment date saved for a paid status; start* is
     * the first due date, or the only one when editing.
     */
    int todayYear, todayMonth, todayDay;
    int exportYear, exportMonth, exportDay;
    int startYear, startMonth, startDay;
    /**
     * The item last tapped in an open reminder or status list. It takes effect only when the
     * positive button copies it into reminderIndex or statusIndex.
     */
    int pendingReminder;
    int pendingStatus;
    private EditText nameEdit;
    private EditText numberEdit;
    private EditText betweenEdit;
    private FButton saveButton;
    private EditText amountEdit;
    private EditText dateEdit;
    private EditText exportDateEdit;
    private TextView statusText;
    private TextView accountText;
    private TextView reminderText;
    /**
     * Repeat interval: repeatCount comes from a picker limited to 1..99, and repeatUnitIndex is 0
     * for days and 1 for months, so the default spacing is one month.
     */
    int repeatCount = 1, repeatUnitIndex = 1;
    /**
     * Reminder choice: 0 none, 1 on the due date, 2 to 6 for 1, 2, 3, 7 and 14 days before. Both
     * save handlers and the reverse mapping in loadInstallment depend on this order.
     */
    int reminderIndex = 0;
    /**
     * Only the value 2 is tested: it means paid, shows the payment block and makes the add path
     * charge an account.
     */
    int statusIndex = 0;
    View paymentLayout;
    /**
     * Whole days from y to x, with any remainder dropped by integer division. Example: a gap of
     * 604,800,000 ms gives 7.
     */
    private int daysBetween(long x, long y) {
        return (int) (x - y) / (1000 * 60 * 60 * 24);
    }

    /**
     * Moves start back n whole days. The day length product is computed in int; for 14, the
     * largest n passed here, it is 1,209,600,000.
     */
    private long minusDays(int n, long start) {
        return (start - (n * 24 * 60 * 60 * 1000));
    }

    /**
     * Resource string lists indexed by repeatUnitIndex, reminderIndex and statusIndex; onCreate
     * loads them before either mode runs.
     */
    String[] counterDayNames;
    String[] reminderOptions;
    String[] statusOptions;

    /**
     * Must run after installmentId is read, because the title depends on it.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (installmentId == -1)
            getSupportActionBar().setTitle(R.string.title_activity_add__installment);
        else
            getSupportActionBar().setTitle(R.string.title_activity_update__installment);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Edit mode. Hides the llmidle view, loads the row and fills the form; on this path only the
     * amount, due date and reminder are read back and saved.
     */
    private void loadInstallment() {
        findViewById(R.id.llmidle).setVisibility(View.GONE);
        installment = database.loadInstallment(installmentId);
        // The same loan id that initNewInstallment writes with setLoanId(loanId).
        loanId = installment.getLoanId();
        amountEdit.setText(String.valueOf(installment.getAmount()));
        // The stored date is read by position: year at 0..3, month at 5..6 counted from 1, day at
        // 8..9. The month is then made 0-based for PersianDate.
        startYear = Integer.valueOf(installment.getDate().substring(0, 4));
        startMonth = Integer.valueOf(installment.getDate().substring(5, 7)) - 1;
        startDay = Integer.valueOf(installment.getDate().substring(8, 10));
        PersianDate dueDate = new PersianDate();
        dueDate.setDate(startYear, startMonth, startDay);
        // Taken now because dueDate is reused below to parse the reminder date, which overwrites
        // its time.
        long dueTime = dueDate.getTimeInMillis();
        dateEdit.setText(dueDate.getShortDate());
        // The picker opens on the current start date; a pick only updates the start fields and the
        // text, and nothing is stored until the save button.
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate today = new PersianDate();
                today.setDate(startYear, startMonth, startDay);
                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        PersianDate today = new PersianDate();
                        today.setDate(startYear, startMonth, startDay);
                        dateEdit.setText(today.getDateString());
                    }
                }, today.getYear(), today.getMonth(), today.getDay()).show(getFragmentManager(), "tag");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before the amount text is parsed as a long.
                if (amountEdit.getText().length() == 0) {
                    amountEdit.setError("");
                    amountEdit.requestFocus();
                    return;
                } else
                    amountEdit.setError(null);

                installment.setAmount(Long.valueOf(amountEdit.getText().toString()));


                // The due date is rebuilt from the start fields, which hold either the loaded date
                // or a newly picked one.
                PersianDate sinceDate = new PersianDate();
                sinceDate.setDate(startYear, startMonth, startDay);
                installment.setDate(sinceDate.getDateString());
                long currentTime = sinceDate.getTimeInMillis();
                sinceDate.setTimeInMillis(currentTime);
                installment.setDate(sinceDate.getDateString());
                // Same reminder mapping as in the add path; afterwards sinceDate holds the
                // reminder date, and that object is what scheduleAlarm receives.
                switch (reminderIndex) {
                    case 0:
                        installment.setDescription("");
                        break;
                    case 1:
                        installment.setDescription(sinceDate.getDateString());
                        break;
                    case 2:
                        sinceDate.setTimeInMillis(minusDays(1,currentTime));
                        installment.setDescription(sinceDate.getDateString());
                        break;
                    case 3:
                        sinceDate.setTimeInMillis(minusDays(2, currentTime));
                        installment.setDescription(sinceDate.getDateString());
                        break;
                    case 4:
                        sinceDate.setTimeInMillis(minusDays(3, currentTime));
                        installment.setDescription(sinceDate.getDateString());
                        break;
                    case 5:
                        sinceDate.setTimeInMillis(minusDays(7, currentTime));
                        installment.setDescription(sinceDate.getDateString());
                        break;
                    case 6:
                        sinceDate.setTimeInMillis(minusDays(14, currentTime));
                        installment.setDescription(sinceDate.getDateString());
                        break;
                }
                // The alarm uses the row's existing id, so it takes the place of any alarm already
                // set under that id (see scheduleAlarm). With choice 0 the description is cleared
                // and no alarm call is made.
                if (reminderIndex != 0)
                    scheduleAlarm(installment.getId(), sinceDate, Add_Installment.this);
                // The loaded object keeps its id, status and other fields; only amount, date and
                // description were changed above.
                database.updateInstallment(installment);
                setResult(RESULT_OK);
                finish();
            }
        });

        // An empty description means no reminder. Otherwise the day gap from reminder date to due
        // date picks the index; a gap other than 0, 1, 2, 3, 7 or 14 leaves reminderIndex as it
        // was. Example: due on the 10th with a reminder on the 3rd of the same month gives 7, so
        // index 5.
        if (installment.getDescription().length() != 0) {
            dueDate.setDate(Integer.valueOf(installment.getDescription().substring(0, 4)),
                    Integer.valueOf(installment.getDescription().substring(5, 7)) - 1,
                    Integer.valueOf(installment.getDescription().substring(8, 10)));
            int daybetween = daysBetween(dueTime, dueDate.getTimeInMillis());
            switch (daybetween) {
                case 0:
                    reminderIndex = 1;
                    break;
                case 1:
                    reminderIndex = 2;
                    break;
                case 2:
                    reminderIndex = 3;
                    break;
                case 3:
                    reminderIndex = 4;
                    break;
                case 7:
                    reminderIndex = 5;
                    break;
                case 14:
                    reminderIndex = 6;
                    break;


            }
        } else
            reminderIndex = 0;
        // The label follows the rebuilt index so the reminder list opens on it.
        reminderText.setText(reminderOptions[reminderIndex]);
    }

    /**
     * Add mode. Seeds every date triple with today, installs the date, payment date and interval
     * pickers, and the save handler that writes the whole run of rows.
     */
    private void initNewInstallment() {
        // Both labels start on the first option, matching reminderIndex and statusIndex of 0.
        reminderText.setText(reminderOptions[0]);
        statusText.setText(statusOptions[0]);

        // The current moment, converted to the Persian calendar, seeds the due, payment and today
        // dates.
        Date date = new Date();
        PersianDate todayDate = new PersianDate(date.getTime());
        startYear = todayDate.getYear();
        exportYear = todayDate.getYear();
        todayYear = todayDate.getYear();
        startMonth = todayDate.getMonth();
        exportMonth = todayDate.getMonth();
        todayMonth = todayDate.getMonth();
        todayDay = todayDate.getDay();
        exportDay = todayDate.getDay();
        startDay = todayDate.getDay();
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate today = new PersianDate();
                today.setDate(startYear, startMonth, startDay);
                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        PersianDate today = new PersianDate();
                        today.setDate(startYear, startMonth, startDay);
                        dateEdit.setText(today.getDateString());
                    }
                }, today.getYear(), today.getMonth(), today.getDay()).show(getFragmentManager(), "tag");
            }
        });

        // Payment date picker; its value is saved only when the status is paid.
        exportDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate today = new PersianDate();
                today.setDate(exportYear, exportMonth, exportDay);
                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        exportYear = year;
                        exportMonth = monthOfYear;
                        exportDay = dayOfMonth;
                        PersianDate today = new PersianDate();
                        today.setDate(exportYear, exportMonth, exportDay);
                        exportDateEdit.setText(today.getDateString());
                    }
                }, today.getYear(), today.getMonth(), today.getDay()).show(getFragmentManager(), "tag");
            }
        });
        betweenEdit.setText(String.valueOf(repeatCount) + " " + counterDayNames[repeatUnitIndex]);
        // Interval dialog: the first picker selects the unit, 0 or 1, labelled from
        // counterDayNames, and the second the count 1..99. The btnDelete button only closes the
        // dialog, so its changes are dropped; btnSave copies both values back and refreshes the
        // text.
        betweenEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Add_Installment.this);
                dialog.setContentView(R.layout.installment_between_picker);
                final NumberPicker unitPicker = (NumberPicker) dialog.findViewById(R.id.yearNumberPicker);
                final NumberPicker countPicker = (NumberPicker) dialog.findViewById(R.id.monthNumberPicker);
                unitPicker.setMaxValue(1);
                unitPicker.setMinValue(0);
                unitPicker.setDisplayedValues(counterDayNames);
                unitPicker.setValue(repeatUnitIndex);

                countPicker.setMinValue(1);
                countPicker.setMaxValue(99);
                countPicker.setValue(repeatCount);
                final FButton btnSave = (FButton) dialog.findViewById(R.id.btnSave);
                final FButton btnDelete = (FButton) dialog.findViewById(R.id.btnDelete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        repeatUnitIndex = unitPicker.getValue();
                        repeatCount = countPicker.getValue();
                        betweenEdit.setText(String.valueOf(repeatCount) + " " + counterDayNames[repeatUnitIndex]);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // Checks run in the order amount, date, count, account and stop at the first failure with
        // an error mark, before any row is written.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEdit.getText().length() == 0) {
                    amountEdit.setError("");
                    amountEdit.requestFocus();
                    return;
                } else
                    amountEdit.setError(null);

                // A save is refused while the date field is empty.
                if (dateEdit.getText().length() == 0) {
                    dateEdit.setError("");
                    return;
                } else
                    dateEdit.setError(null);

                // The count field holds digits, empty for 0. A count of zero or less is rejected.
                int num = Integer.valueOf("0" + numberEdit.getText().toString());
                if (num <= 0) {
                    numberEdit.setError("");
                    return;
                } else
                    numberEdit.setError(null);

                // Choice 2 (paid) saves each row as paying it does: status 1, the chosen account
                // and the picked payment date. It needs an account. The other choices save 0.
                boolean paid = statusIndex == 2;
                if (paid && accountId == -1) {
                    accountText.setError(" ");
                    return;
                }

                // One object is reused for every row. The repeated rows keep its title, amount
                // and status; the date and the reminder date change.
                Installment newInstallment = new Installment();
                newInstallment.setLoanId(loanId);
                newInstallment.setTitle(nameEdit.getText().toString());
                newInstallment.setAmount(Long.valueOf(amountEdit.getText().toString()));
                newInstallment.setStatus(paid ? 1 : 0);
                if (paid) {
                    newInstallment.setAccountId(accountId);
                    PersianDate exportDate = new PersianDate();
                    exportDate.setDate(exportYear, exportMonth, exportDay);
                    newInstallment.setPaymentDate(exportDate.getDateString());
                }

                // Row i's due date: with day units each step adds repeatCount days to the previous
                // date; with month units it is always counted from the first date, i*repeatCount
                // months on, so a day trimmed for a short month comes back in later long months.
                // Example: first due on the 31st of month 1, monthly: row 6 falls on the 30th of
                // month 7, and row 12 on the 31st again.
                PersianDate sinceDate = new PersianDate();
                sinceDate.setDate(startYear, startMonth, startDay);
                long firstTime = sinceDate.getTimeInMillis();
                long currentTime = firstTime;
                for (int i = 0; i < num; i++) {
                    if (i > 0) {
                        switch (repeatUnitIndex) {
                            case 0:
                                currentTime = addDays(repeatCount, currentTime);
                                break;
                            case 1:
                                currentTime = addMonths(firstTime, i * repeatCount);
                                break;
                        }
                    }
                    // sinceDate is reset from currentTime for each row because the reminder switch
                    // and scheduleAlarm below move it.
                    sinceDate.setTimeInMillis(currentTime);
                    // The due date is written before the switch moves sinceDate to the reminder
                    // date.
                    newInstallment.setDate(sinceDate.getDateString());
                    switch (reminderIndex) {
                        case 0:
                            newInstallment.setDescription("");
                            break;
                        case 1:
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                        case 2:
                            sinceDate.setTimeInMillis(minusDays(1,currentTime));
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                        case 3:
                            sinceDate.setTimeInMillis(minusDays(2, currentTime));
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                        case 4:
                            sinceDate.setTimeInMillis(minusDays(3, currentTime));
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                        case 5:
                            sinceDate.setTimeInMillis(minusDays(7, currentTime));
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                        case 6:
                            sinceDate.setTimeInMillis(minusDays(14, currentTime));
                            newInstallment.setDescription(sinceDate.getDateString());
                            break;
                    }
                    // Each row gets its own alarm on its reminder date, using the id returned by
                    // the insert.
                    int id = database.insertInstallment(newInstallment);
                    if (reminderIndex != 0)
                        scheduleAlarm(id, sinceDate, Add_Installment.this);
                }
                // The account is charged once for the whole run, amount times count. Example: 3
                // rows of 500,000 take 1,500,000 off the balance.
                if (paid) {
                    Bank account = database.loadAccount(accountId);
                    account.setBalance(account.getBalance() - newInstallment.getAmount() * num);
                    database.updateAccount(account);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    /**
     * Adds whole days in long arithmetic because of 24L, so the 99-day picker maximum fits.
     * Example: 30 days adds 2,592,000,000 ms.
     */
    public long addDays(int offset,long currentTime) {

        return offset * 24L * 60 * 60 * 1000+currentTime;
    }
    /**
     * Moves a timestamp offset months forward in the Persian calendar, trims the day to fit the
     * target month, and returns the new time from PersianDate.
     */
    public long addMonths(long currentTime,int offset){
        int days[] = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
        PersianDate date = new PersianDate(currentTime);
        int start_year = date.getYear();
        // PersianDate counts months 0..11; this method counts them 1..12.
        int start_month = date.getMonth() + 1;
        int start_day = date.getDay();

        // One step per month, rolling from 12 to 1 with a year carry. Example: month 11 plus 3
        // gives month 2 of the next year.
        for (int i = 0; i < offset ; i++) {
            start_month++;
            if (start_month > 12) {
                start_month = 1;
                start_year++;
            }
        }

        // Months 7 to 12 have no 31st, so day 31 becomes 30 first; this order lets a 31st that
        // lands in month 12 of a common year drop on to 29 below.
        if (start_day == 31 && (start_month > 6 && start_month <= 12)) {
            start_day = 30;
        }

        // In a leap year month 12 keeps day 30; this branch leaves the value as it is.
        if (start_day == 30 && start_month == 12 && isLeapYear(start_year)) {
            start_day = 30;
        }

        // Month 12 of a common year ends on day 29.
        if ((start_day == 30 && start_month == 12) && (!isLeapYear(start_year))) {
            start_day = 29;
        }
        // Back to the 0-based month that PersianDate expects.
        date.setDate(start_year, start_month - 1, start_day);
        return date.getTimeInMillis();
    }
    /**
     * This sets the settings hour on the given date in place, so the caller's PersianDate is
     * changed. RTC_WAKEUP wakes the device at that time, and the receiver gets the row id as
     * "IdInstallment"; the id is also the request code, so each row keeps its own alarm.
     */
    public void scheduleAlarm(int id, PersianDate shamsidate, Context context) {
        // The time of day comes from AppSettings, so every reminder fires at the same hour and
        // minute on its own date; the seconds are left as they were.
        int hour = AppSettings.getInstance().getNoteHour();
        int minute = AppSettings.getInstance().getNoteMinute();
        shamsidate.set(Calendar.HOUR_OF_DAY, hour);
        shamsidate.set(Calendar.MINUTE, minute);
        // Alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("IdInstallment", id);
        // With flags 0, a matching PendingIntent (same request code and target) is reused, and
        // AlarmManager.set with it replaces the earlier alarm, so editing a row moves its alarm
        // rather than adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        // On newer Android versions set is inexact, so the system may delay delivery slightly to
        // batch alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, shamsidate.getTimeInMillis(), pIntent);

    }

    // Leap year check for the Persian (Jalali) calendar
    public boolean isLeapYear(int jy) {
        // Years of 0 or less use 473 in place of jy - 474. Example: jy 1399 gives 1437 * 682 =
        // 980,034, remainder 66 by 2816, which is below 682, so leap; jy 1400 leaves 748, so not
        // leap.
        int jalalyYear = (jy > 0) ? jy - 474 : 473;
        int leap = ((((jalalyYear % 2820) + 474) + 38) * 682) % 2816;
        return leap < 682;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to the account list started from accountText.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The picked id is kept for a paid save; the label shows the account name only
                // when the account loads.
                accountId = data.getIntExtra("IdAccount", -1);
                Bank account = database.loadAccount(accountId);
                if (account != null)
                    accountText.setText(account.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__installment);
        numberFormat = new DecimalFormat();
        numberFormat.setDecimalSeparatorAlwaysShown(false);

        database = new AccountingDbHelper(this);

        loanId = getIntent().getIntExtra("IdLoan", -1);
        installmentId = getIntent().getIntExtra("IdInstallment", -1);
        setupToolbar();
        numberEdit = ((EditText) findViewById(R.id.edtnumber));
        betweenEdit = ((EditText) findViewById(R.id.edtbewteen));
        saveButton = ((FButton) findViewById(R.id.btnSave));
        amountEdit = ((EditText) findViewById(R.id.edtAmount));
        nameEdit = ((EditText) findViewById(R.id.edtName));
        dateEdit = ((EditText) findViewById(R.id.edtDate));
        exportDateEdit = ((EditText) findViewById(R.id.edtDateExport));
        statusText = ((TextView) findViewById(R.id.edtStatus));
        accountText = ((TextView) findViewById(R.id.edtFromAccount));
        reminderText = ((TextView) findViewById(R.id.edtReminder));
        paymentLayout  = findViewById(R.id.llpayment);

        reminderOptions = getResources().getStringArray(R.array.Reminder);
        statusOptions = getResources().getStringArray(R.array.InstallmentStatus);
        counterDayNames = getResources().getStringArray(R.array.Counterdays);
        // Both are still 0 here, so a form starts on the first status.
        statusIndex = pendingStatus;
        // Status list: pendingStatus keeps its value across openings and is copied only by the
        // positive button, which also shows the payment block for choice 2 and hides it for the
        // others.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Installment.this);
                builder.setSingleChoiceItems(statusOptions, statusIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        pendingStatus = item;
                    }
                });

                builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        statusIndex = pendingStatus;
                        statusText.setText(statusOptions[statusIndex]);
                        if(statusIndex==2)
                            paymentLayout.setVisibility(View.VISIBLE);
                        else
                            paymentLayout.setVisibility(View.GONE);
                    }
                });
                builder.setNegativeButton("انصراف", null);
                builder.setTitle("وضعیت قسط...");
                builder.show();
            }
        });

        // Opens the accounts list with typereq 2 and request code 1; onActivityResult takes the
        // chosen id.
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Add_Installment.this, acounts.class);
                i.putExtra("typereq", 2);
                startActivityForResult(i, 1);
            }
        });

        pendingReminder = reminderIndex;
        reminderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Installment.this);
                // The list opens on the last confirmed reminder, and confirming without a tap
                // keeps it.
                pendingReminder = reminderIndex;
                builder.setSingleChoiceItems(reminderOptions, reminderIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        pendingReminder = item;
                    }
                });

                builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reminderIndex = pendingReminder;
                        reminderText.setText(reminderOptions[reminderIndex]);
                    }
                });
                builder.setNegativeButton("انصراف", null);
                builder.setTitle("یادآوری در....");
                builder.show();
            }
        });
        // The mode is chosen last, after all shared views, string arrays and listeners exist.
        if (installmentId == -1)
            initNewInstallment();
        else
            loadInstallment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add__installment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow closes without saving and without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
