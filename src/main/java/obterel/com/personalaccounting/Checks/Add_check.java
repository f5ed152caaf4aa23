/*
 * Runs a screen that records a check written from one of the user's accounts to a person or to
 * another account, or reopens a stored check for editing. onCreate reads the "idcheck" extra and
 * wires either the blank form or the loaded one. The date pickers, the calculator dialog and the
 * account and payee pickers (answered in onActivityResult) all write into shared fields: the
 * Persian year, month and day, amount, accountId, payeeId, payeeType and reminderIndex. Save reads
 * those fields in a fixed order, builds a CheckItem, derives its reminder date from the due date,
 * writes it, adjusts balances and returns RESULT_OK.
 */
package obterel.com.personalaccounting.Checks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.acounts;
import obterel.com.personalaccounting.listPerson;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * The fields below are the form's working state. Click listeners and picker callbacks write to
 * them, and the save listener reads them back, so the text views only mirror these values.
 */
public class Add_check extends android.support.v7.app.AppCompatActivity {
    private EditText amountEdit;
    private EditText descriptionEdit;
    private EditText checkNumberEdit;
    private CheckItem check;
    /**
     * -1 means a new check. Any other value is the row id passed in the "idcheck" extra, which
     * switches onCreate to the edit path.
     */
    private int checkId = -1;
    private FButton saveButton;
    private AccountingDbHelper database;
    private TextView fromAccountView;
    private TextView personView;
    /**
     * Both ids stay -1 until a picker returns, and save refuses to proceed while either is -1.
     * Account id 1 is never kept here because onActivityResult resets it to -1.
     */
    private int accountId = -1;
    private int payeeId = -1;
    private TextView dateView;
    private TextView fromDateView;
    private TextView reminderView;
    private DecimalFormat amountFormat;
    /**
     * Index 0 means no reminder, 1 means on the due date, and 2 to 6 mean 1, 2, 3, 7 and 14 days
     * before it. Both save switches and the reverse mapping in loadCheckForEdit depend on this
     * order.
     */
    String[] reminderOptions;
    int reminderIndex = 0;
    /**
     * The amount that is saved comes from this field, set by the calculator dialog or the loaded
     * check, not from amountEdit's text. The text only has to be non-empty to pass validation.
     */
    private long amount = 0;
    /**
     * Holds only a staging copy of the dialog choice, which is copied into reminderIndex at once.
     */
    int pendingReminderIndex;
    ScrollView scrollView;
    /**
     * Turns a millisecond gap into whole days by dividing by 86,400,000. For example, a due time
     * 604,800,000 ms after the reminder time gives 7, which maps back to reminder index 5.
     */
    private int daysBetween(long firstDate, long lastDate) {
        return (int) (firstDate - lastDate) / (24 * 60 * 60 * 1000);

    }

    /**
     * Callers pass only 1, 2, 3, 7 or 14 days. The largest product, 14 × 86,400,000 =
     * 1,209,600,000, still fits the int multiplication.
     */
    private long subtractDays(int days, long from) {
        long result = from - (days * 24 * 60 * 60 * 1000);

        return result;
    }
    /**
     * Must run after checkId is set, because the title depends on whether a check is being added
     * or updated.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (checkId == -1) {
            getSupportActionBar().setTitle(R.string.title_activity_add_check);
        } else {
            getSupportActionBar().setTitle(R.string.title_update_check);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_bar)));
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_bar_Dark));
    }

/**
 * The year/month/day triples hold picker values for the issue date (from*) and the due date
 * (date*). The month is kept in the form the picker reports and setPersianDate accepts. payeeType
 * 0 means the payee id is a person and 1 means it is an account.
 */
int fromYear,fromMonth,fromDay,dateYear,dateMonth,dateDay,payeeType=0;

    /**
     * Sets up the blank form. The issue date starts at today and the due date text starts empty,
     * and both save and cancel listeners are wired here.
     */
    private void setupNewCheckForm() {
        Date date = new Date();
        dateView.setError("");

        PersianDate pdate=new PersianDate(date.getTime());
        reminderView.setText(reminderOptions[0]);

        fromDateView.setText(pdate.getPersianLongDate().toString());
        fromYear =pdate .getPersianYear();
        fromMonth=pdate .getPersianMonth();
        fromDay  =pdate .getPersianDay();

        fromDateView.setText(pdate .getPersianShortDate());
        // Seeds the picker with the current issue fields and writes the chosen date back into them
        // and the view, so reopening the picker shows the last choice.
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianDate fd = new PersianDate();
                fd.setPersianDate(fromYear , fromMonth, fromDay);

                PersianDatePickerDialog pickerDialog=PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        fromYear=year;
                        fromMonth=monthOfYear;
                        fromDay=dayOfMonth;
                        PersianDate fd = new PersianDate();
                        fd.setPersianDate(fromYear , fromMonth, fromDay);

                        fromDateView.setText(fd .getPersianShortDate());
                    }
                },fd.getPersianYear(),fd.getPersianMonth(),fd.getPersianDay());
                pickerDialog.show(getFragmentManager(),"tag");

            }
        });

        // The due-date fields start at today, but dateView gets no text here, so save keeps
        // failing until the user actually picks a due date.
        dateYear =pdate .getPersianYear();
        dateMonth=pdate .getPersianMonth();
        dateDay  =pdate .getPersianDay();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianDate dd = new PersianDate();
                dd.setPersianDate(dateYear , dateMonth, dateDay);

                PersianDatePickerDialog pickerDialog=PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        dateYear =year;
                        dateMonth=monthOfYear;
                        dateDay  =dayOfMonth;
                        PersianDate fd = new PersianDate();
                        fd.setPersianDate(dateYear , dateMonth, dateDay);

                        dateView.setText(fd .getPersianShortDate());
                        dateView.setError(null);
                    }
                },dd.getPersianYear(),dd.getPersianMonth(),dd.getPersianDay());
                pickerDialog.show(getFragmentManager(),"tag");
            }
        });

        // Checks the due date, the source account, the amount and the payee in that order, and
        // stops at the first one missing. That field gets an error and focus, and the first three
        // also scroll to the top.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateView.getText().length()==0){
                    dateView.setError("تاریخ چک را وارد کنید");
                    dateView.requestFocus();
                    scrollView.smoothScrollTo(0,0);
                }else {
                    dateView.setError(null);
                    if (accountId==-1){
                        fromAccountView.setError("از کدام حساب؟");
                        fromAccountView.requestFocus();
                        scrollView.smoothScrollTo(0,0);
                    }else {
                        fromAccountView.setError(null);
                        if (amountEdit.getText().length()==0){
                            amountEdit.setError("مبلغ چک؟");
                            amountEdit.requestFocus();
                            scrollView.smoothScrollTo(0,0);
                        }else {
                            amountEdit.setError(null);
                            // The payee check is the only one that does not scroll the form back
                            // to the top.
                            if (payeeId==-1){
                                personView.setError("به چه کسی پک داده شده؟");
                                personView.requestFocus();
                            }else {
                                personView.setError(null);
                                PersianDate ddd = new PersianDate();
                                // ddd is reused three times: for the issue date, then the due
                                // date, then the shifted reminder date. Each getPersianShortDate
                                // call must read it before the next set overwrites it.
                                ddd.setPersianDate(fromYear, fromMonth, fromDay);
                                CheckItem check = new CheckItem();
                                check.setAmount(amount);
                                check.setNote(descriptionEdit.getText().toString());
                                check.setIssueDate(ddd.getPersianShortDate());//fdate
                                check.setAccountId(accountId);//account
                                check.setPayeeType(payeeType);
                                check.setPayeeId(payeeId);
                                // status becomes 1 only for checks paid to an account.
                                // loadCheckForEdit reads this to lock the check against editing.
                                check.setStatus(0);
                                if (payeeType == 1) {
                                    check.setStatus(1);
                                }
                                check.setSerial(checkNumberEdit.getText().toString());//serial
                                ddd.setPersianDate(dateYear, dateMonth, dateDay);
                                check.setDueDate(ddd.getPersianShortDate());//ddate
                                // The due time is captured before the switch, because the cases
                                // move ddd and subtractDays must start from the unshifted due
                                // date.
                                long dueTime=ddd.getTimeInMillis();

                                // For example, index 5 with a due date on the 20th sets ddd 7 ×
                                // 86,400,000 ms earlier and stores the 13th. Index 0 stores an
                                // empty string, which loadCheckForEdit reads as no reminder.
                                switch (reminderIndex) {
                                    case 0:
                                        check.setReminderDate("");
                                        break;
                                    case 1:
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 2:
                                        ddd.setTimeInMillis(subtractDays(1,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 3:
                                        ddd.setTimeInMillis(subtractDays(2,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 4:
                                        ddd.setTimeInMillis(subtractDays(3,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 5:
                                        ddd.setTimeInMillis(subtractDays(7,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 6:
                                        ddd.setTimeInMillis(subtractDays(14,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                }
                                // The check row is written before any balance change, and the
                                // balance updates are separate calls after it.
                                database.insertCheckOut(check);
                                // A check to an account works as a transfer: the source account is
                                // lowered by the amount and the payee account is raised by the
                                // same amount.
                                if (payeeType == 1) {//account
                                    Bank s = database.loadAccount(accountId);//fromAccount
                                    s.setBalance(s.getBalance() - check.getAmount());
                                    database.updateAccount(s);
                                    Bank d = database.loadAccount(payeeId);//toAccount
                                    d.setBalance(d.getBalance() + check.getAmount());
                                    database.updateAccount(d);
                                } else if (payeeType == 0) {
                                    PersonLedger pl = database.loadPerson(payeeId);
                                    pl.getPerson().setBalance(pl.getPerson().getBalance() - check.getAmount());
                                    database.updatePersonDetail(pl);
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            }
        });
        // Cancel closes the screen without setting a result, so the caller sees no RESULT_OK and
        // nothing is written.
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fills the form from the stored check, then rewires the date pickers and save so that save
     * updates this row instead of inserting a new one.
     */
    private void loadCheckForEdit() {
        check = database.loadCheckOut(checkId);
        // Checks paid to an account (status 1) become read-only, and their save and delete
        // buttons are hidden.
        if (check.getStatus()>0 ){
            disableEditing();
        }
        // The amount field is seeded from the stored value, so saving without opening the
        // calculator keeps the old amount. The text is shown unformatted here, unlike after a
        // calculator edit.
        amount = check.getAmount();
        amountEdit.setText(String.valueOf(check.getAmount()));

        checkNumberEdit.setText(check.getSerial());
        descriptionEdit.setText(check.getNote());
        //fromDate
        fromYear =Integer.valueOf(check.getIssueDate().substring(0,4));
        // Parses the stored short date by position: year from characters 0-3, month from 5-6 and
        // day from 8-9. A stored month of 05 becomes 4, matching the month value the picker
        // callbacks pass to setPersianDate.
        fromMonth=Integer.valueOf(check.getIssueDate().substring(5,7))-1;
        fromDay  =Integer.valueOf(check.getIssueDate().substring(8,10));
        PersianDate fd = new PersianDate();
        fd.setPersianDate(fromYear , fromMonth, fromDay);

        fromDateView.setText(fd.getPersianShortDate());
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianDate fd = new PersianDate();
                fd.setPersianDate(fromYear , fromMonth, fromDay);

                PersianDatePickerDialog pickerDialog=PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        fromYear=year;
                        fromMonth=monthOfYear;
                        fromDay=dayOfMonth;
                        PersianDate fd = new PersianDate();
                        fd.setPersianDate(fromYear , fromMonth, fromDay);

                        fromDateView.setText(fd .getPersianShortDate());
                    }
                },fd.getPersianYear(),fd.getPersianMonth(),fd.getPersianDay());
                pickerDialog.show(getFragmentManager(),"tag");
            }
        });

        //dueDate
        dateYear =Integer.valueOf(check.getDueDate().substring(0,4));
        dateMonth=Integer.valueOf(check.getDueDate().substring(5,7))-1;
        dateDay  =Integer.valueOf(check.getDueDate().substring(8,10));
        // fd is reused for the due date, which overwrites the issue date it held. The issue date
        // view was already filled just above.
        fd.setPersianDate(dateYear , dateMonth, dateDay);
        // Kept so the stored reminder can be turned back into an index by its day gap from this
        // due date.
        long dueTime=fd.getTimeInMillis();
        dateView.setText(fd .getPersianShortDate());
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianDate dd = new PersianDate();
                dd.setPersianDate(dateYear , dateMonth, dateDay);

                PersianDatePickerDialog pickerDialog=PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        dateYear =year;
                        dateMonth=monthOfYear;
                        dateDay  =dayOfMonth;
                        PersianDate fd = new PersianDate();
                        fd.setPersianDate(dateYear , dateMonth, dateDay);

                        dateView.setText(fd .getPersianShortDate());
                    }
                },dd.getPersianYear(),dd.getPersianMonth(),dd.getPersianDay());
                pickerDialog.show(getFragmentManager(),"tag");
            }
        });

        //reminder date
        if (check.getReminderDate().length()!=0) {
            // Rebuilds the reminder date from its stored text the same way as the other dates. The
            // day gap to the due date then picks the index; a gap outside 0, 1, 2, 3, 7 or 14
            // leaves reminderIndex unchanged.
            fd.setPersianDate(Integer.valueOf(check.getReminderDate().substring(0, 4)),
                    Integer.valueOf(check.getReminderDate().substring(5, 7)) - 1,
                    Integer.valueOf(check.getReminderDate().substring(8, 10)));
            long reminderTime = fd.getTimeInMillis();
            switch (daysBetween(dueTime, reminderTime)) {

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


        }

        else {
            reminderIndex = 0;
        }
        // Shows the derived option. onCreate later copies reminderIndex into pendingReminderIndex,
        // so the dialog preselects it too.
        reminderView.setText(reminderOptions[reminderIndex]);
        // payeeType decides whether the payee id is looked up as a person or an account.
        payeeId=check.getPayeeId();
        payeeType=check.getPayeeType();

        accountId=check.getAccountId();
        // A missing account leaves the source label empty, but accountId still holds the stored
        // id, so validation passes.
        Bank b = database.loadAccount(check.getAccountId());
        if (b != null) {
            fromAccountView.setText(b.getName());
        }
        if (payeeType==0){
            // The person is looked up through its ledger, and only the Person it returns is
            // null-checked before its name is shown.
            Person pp=database.loadPerson(payeeId).getPerson();
            if (pp != null)
                personView.setText(pp.getName());
        }else if (payeeType==1){
            Bank bb= database.loadAccount(payeeId);
            if (bb!=null) {
                personView.setText(bb.getName());
            }
        }

        // Uses the same validation order and messages as the new-check save, but finishes with an
        // update and a reversal of the old amount.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateView.getText().length()==0){
                    dateView.setError("تاریخ چک را وارد کنید");
                    dateView.requestFocus();
                    scrollView.smoothScrollTo(0,0);
                }else {
                    dateView.setError(null);
                    if (accountId==-1){
                        fromAccountView.setError("از کدام حساب؟");
                        fromAccountView.requestFocus();
                        scrollView.smoothScrollTo(0,0);
                    }else {
                        fromAccountView.setError(null);
                        if (amountEdit.getText().length()==0){
                            amountEdit.setError("مبلغ چک؟");
                            amountEdit.requestFocus();
                            scrollView.smoothScrollTo(0,0);
                        }else {
                            amountEdit.setError(null);
                            if (payeeId==-1){
                                personView.setError("به چه کسی پک داده شده؟");
                                personView.requestFocus();
                            }else {
                                personView.setError(null);
                                PersianDate ddd = new PersianDate();
                                ddd.setPersianDate(fromYear, fromMonth, fromDay);
                                CheckItem check = new CheckItem();
                                // Keeping the loaded id makes updateCheckOut overwrite the existing
                                // row instead of adding one.
                                check.setId(checkId);
                                check.setAmount(amount);
                                check.setNote(descriptionEdit.getText().toString());
                                check.setIssueDate(ddd.getPersianShortDate());//fdate
                                check.setAccountId(accountId);//account
                                check.setPayeeType(payeeType);
                                check.setPayeeId(payeeId);
                                // Status is worked out again from the current payeeType, so a
                                // payee changed to an account here also becomes status 1.
                                check.setStatus(0);
                                if (payeeType == 1) {
                                    check.setStatus(1);
                                }
                                check.setSerial(checkNumberEdit.getText().toString());
                                ddd.setPersianDate(dateYear, dateMonth, dateDay);
                                check.setDueDate(ddd.getPersianShortDate());//ddate
                                long dueTime=ddd.getTimeInMillis();

                                switch (reminderIndex) {
                                    case 0:
                                        check.setReminderDate("");
                                        break;
                                    case 1:
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 2:
                                        ddd.setTimeInMillis(subtractDays(1,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 3:
                                        ddd.setTimeInMillis(subtractDays(2,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 4:
                                        ddd.setTimeInMillis(subtractDays(3,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 5:
                                        ddd.setTimeInMillis(subtractDays(7,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                    case 6:
                                        ddd.setTimeInMillis(subtractDays(14,dueTime));
                                        check.setReminderDate(ddd.getPersianShortDate());
                                        break;
                                }
                                database.updateCheckOut(check);
                                // The new amount and payee are charged in full, exactly as for a
                                // new check, and the old effect is backed out separately
                                // afterwards.
                                if (payeeType == 1) {
                                    Bank s = database.loadAccount(accountId);//fromAccount
                                    s.setBalance(s.getBalance() - check.getAmount());
                                    database.updateAccount(s);
                                    Bank d = database.loadAccount(payeeId);//toAccount
                                    d.setBalance(d.getBalance() + check.getAmount());
                                    database.updateAccount(d);
                                } else if (payeeType == 0) {
                                    PersonLedger pl = database.loadPerson(payeeId);
                                    pl.getPerson().setBalance(pl.getPerson().getBalance() - check.getAmount());
                                    database.updatePersonDetail(pl);
                                }
                                // Add_check.this.check is the check loaded at start, while the
                                // local check shadows it. This save is reachable only for checks
                                // with status 0, so its payee id is a person id. That person is
                                // credited back with the amount the check had before.
                                PersonLedger pl = database.loadPerson(Add_check.this.check.getPayeeId());
                                pl.getPerson().setBalance(pl.getPerson().getBalance() + Add_check.this.check.getAmount());
                                database.updatePersonDetail(pl);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes every input read-only and removes both action buttons, so a locked check can be viewed
     * but not saved or cancelled from the form.
     */
    public void disableEditing() {
        amountEdit.setEnabled(false);
        reminderView.setEnabled(false);
        fromDateView.setEnabled(false);
        fromAccountView.setEnabled(false);
        dateView.setEnabled(false);
        descriptionEdit.setEnabled(false);
        checkNumberEdit.setEnabled(false);
        personView.setEnabled(false);
        saveButton.setVisibility(View.GONE);
        findViewById(R.id.btnDelete).setVisibility(View.GONE);
    }


    /**
     * Request code 1 returns the source account, code 2 a person payee and code 3 an account
     * payee. Results that are not RESULT_OK leave the current choice unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                accountId = data.getIntExtra("IdAccount",-1);
                // Account id 1 is refused with a toast and reset to -1, so save keeps blocking
                // until another account is chosen.
                if(accountId==1){
                    Toast.makeText(this, "امکان انتخاب حساب نقدی نمی باشد.", Toast.LENGTH_LONG).show();
                    accountId=-1;
                }else{
                Bank b = database.loadAccount(accountId);
                if (b != null) {
                    fromAccountView.setText(b.getName());
                }}
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // payeeType is reset to 0 here, so picking a person after an account switches both
                // how the payee is looked up and how balances are changed.
                payeeType=0;
                payeeId = data.getIntExtra("IdPerson", -1);

                PersonLedger pl = database.loadPerson(payeeId);
                if (pl != null) {
                    personView.setText(pl.getPerson().getName());
                }
            }

        }else if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    payeeType=1;
                    payeeId = data.getIntExtra("IdAccount", -1);
                    // The payee account also refuses id 1. payeeType has already been switched to
                    // 1 while payeeId goes back to -1, so save stays blocked.
                    if (payeeId==1){
                        Toast.makeText(this, "امکان انتخاب حساب نقدی نمی باشد.", Toast.LENGTH_LONG).show();
                        payeeId=-1;
                    }
                    else {

                    Bank b = database.loadAccount(payeeId);

                        if (b != null) {
                            personView.setText(b.getName());
                        }
                    }}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_check);
        scrollView=(ScrollView)findViewById(R.id.scrl);
        // checkId is read before setupToolbar, which titles the screen by it.
        checkId = getIntent().getIntExtra("idcheck",-1);
        setupToolbar();
        // With the decimal separator hidden, whole amounts from the calculator show without a
        // trailing separator, and grouping follows the default locale.
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        database = new AccountingDbHelper(this);
        // Must load before either setup path, because both index into it to show the current
        // reminder.
        reminderOptions = getResources().getStringArray(R.array.Reminder);
        fromDateView = (TextView) findViewById(R.id.edtFromDate);
        dateView = (TextView) findViewById(R.id.edtDate);
        amountEdit = (EditText) findViewById(R.id.edtAmount);
        // The calculator opens with the current amount. Its callback updates both the saved field
        // and the formatted text.
        amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculatorDialog dlg = new CalculatorDialog (Add_check.this, amount);
                dlg.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long value) {
                        amount = value;
                        amountEdit.setText(amountFormat.format(value));
                    }
                });
                dlg.show();
            }
        });
        checkNumberEdit = (EditText) findViewById(R.id.edtcheckNumber);
        descriptionEdit = (EditText) findViewById(R.id.edtNotes);
        saveButton = (FButton) findViewById(R.id.btnSave);
        reminderView = (TextView) findViewById(R.id.edtReminder);
        fromAccountView = (TextView) findViewById(R.id.edtFromAccount);
        personView = (TextView) findViewById(R.id.edtPerson);

        // Chooses the mode once, from checkId. The account, payee and reminder listeners below are
        // shared by both modes.
        if (checkId == -1) {
            setupNewCheckForm();
        } else {
            loadCheckForEdit();
        }
        // Opens the account list with typereq 2 and request code 1, which onActivityResult treats
        // as the source account.
        fromAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add_check.this, acounts.class);
                intent.putExtra("typereq", 2);
                startActivityForResult(intent, 1);
            }
        });

        personView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b = new AlertDialog.Builder(Add_check.this);
                // No item starts selected. Choosing index 0 opens the person list with request
                // code 2, and index 1 opens the account list with request code 3. The dialog
                // closes as soon as a choice is made.
                b.setSingleChoiceItems(new String[]{"شخص", "حساب"}, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentLP = new Intent(Add_check.this, listPerson.class);
                                intentLP.putExtra("idreq", 1);
                                startActivityForResult(intentLP, 2);
                                break;
                            case 1:
                                Intent intent = new Intent(Add_check.this, acounts.class);
                                intent.putExtra("typereq", 2);
                                startActivityForResult(intent, 3);
                                break;
                        }
                        dialog.dismiss();
                    }
                });

                b.show();
            }
        });

        // Copied after the mode setup so that an edited check's derived reminder index is already
        // in place.
        pendingReminderIndex = reminderIndex;
        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b = new AlertDialog.Builder(Add_check.this);
                // The dialog preselects the current index. A tap commits the choice at once, while
                // the negative button closes the dialog and leaves the previous choice in place.
                b.setSingleChoiceItems(reminderOptions, reminderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Add_check.this.pendingReminderIndex = which;
                        reminderIndex = pendingReminderIndex;
                        reminderView.setText(reminderOptions[reminderIndex]);
                        dialog.dismiss();
                    }
                });
                b.setNegativeButton("انصراف", null);
                b.setTitle("یادآوری در....");
                b.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen like cancel does, with no result set. Other
        // items go to the default handling.
        boolean res = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
