/*
 * Lets the user record a new incoming check, or view, update or delete a stored one, keeping a
 * person's balance in step with the check amount. onCreate reads the "idcheck" extra and binds the
 * views, then calls initNewCheck when the extra is -1 and loadCheck otherwise; each of those
 * installs its own date pickers and button handlers, while onCreate adds the amount, bank, person
 * and reminder handlers both paths use. The chosen bank and person ids, the amount, the two dates
 * kept as year, zero-based month and day, and the reminder option live in fields that the save
 * handlers read. Bank and person come back through onActivityResult from picker screens started
 * with request codes 1 and 2.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.BankItem;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.Transaction;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * The check is held in a Transaction whose fields are reused: amount via setDate, branch via
 * setNote, notes via setDateText, from date via setTag, bank via setTypeId, person via setBankId,
 * check number via setDescription, maturity date via setAmountText and reminder date via
 * setHeading. loadCheck reads them back through the matching getters.
 */
public class Add_check_in extends android.support.v7.app.AppCompatActivity {
    /**
     * -1 means a new check; any other value is the id passed in the "idcheck" extra and selects
     * the edit path.
     */
    private  int checkId = -1;
    /**
     * Bank type id from the bank picker or the loaded check; -1 means none chosen and blocks
     * saving.
     */
    private int bankId = -1;
    /**
     * Person id from the person picker or the loaded check; -1 blocks saving. The save handlers
     * change this person's balance.
     */
    private int personId = -1;
    private EditText edtAmount;
    private EditText edtDate;
    private EditText edtReminder;
    private EditText edtFromDate;
    private EditText edtFromAccount;
    private FButton btnSave;
    private FButton btnDelete;

    ImageView imgbank;
    private EditText edtbranch;
    private EditText edtcheckNumber;
    private EditText edtPerson;
    private EditText edtNotes;
    ScrollView scrl;

    /**
     * Labels from R.array.Reminder; reminderIndex and pendingReminder are indexes into this array.
     */
    String[] reminderOptions;
    /**
     * Reminder option that the save handlers turn into a reminder date; 0 means no reminder.
     */
    int reminderIndex =0;
    /**
     * Option tapped in the reminder dialog, copied into reminderIndex only when the positive
     * button is pressed.
     */
    int pendingReminder;
    /**
     * From date parts. Months are zero-based here: loadCheck subtracts 1 from the stored month,
     * and the values go straight to PersianDate.setDate and the picker.
     */
    int fromYear;
    int fromMonth;
    int fromDay;
    /**
     * Maturity date parts, kept the same way as the from date fields.
     */
    int maturityYear;
    int maturityMonth;
    int maturityDay;
    /**
     * Check amount as a whole number, set by the calculator dialog or loadCheck and written to the
     * Transaction on save.
     */
    private long amount = 0;
    private DecimalFormat formatter;
    private AccountingDbHelper dbHelper;
    /**
     * Returns whole days from b to a by integer division of the millisecond gap by 86,400,000, so
     * a partial day is dropped: a gap of three days and five hours gives 3. A reminder later than
     * the maturity date gives a negative count.
     */
    private int daysBetween(long a, long b) {
        long diff = a - b;
        return (int) diff / (1000 * 60 * 60 * 24);
    }

    /**
     * Moves begin back by daysPast whole days of 86,400,000 ms each; for 7 the offset is
     * 604,800,000 ms. The largest count passed here is 14, an offset of 1,209,600,000 ms.
     */
    private long subtractDays(int daysPast, long begin) {
        return begin - daysPast*24*60*60*1000;
    }

    /**
     * Installs the toolbar as the action bar with an up arrow and red colouring. onCreate calls it
     * before checkId is read from the intent, so the check below still sees -1 and sets the add
     * title; onCreate replaces it for edits.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // use the toolbar as the action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (checkId == -1) {
            getSupportActionBar().setTitle(R.string.title_activity_add_check_in);
        }else {
            getSupportActionBar().setTitle(R.string.title_update_check);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.red));
        }
    }

    /**
     * Fills the form from the stored check, installs pickers for both dates, restores the reminder
     * option and then either locks the form or wires save and delete for editing. It needs the
     * views, formatter, dbHelper and reminderOptions that onCreate sets before calling it.
     */
    private void loadCheck() {
        final Transaction transaction = dbHelper.loadCheckIn(checkId);
        bankId = transaction.getTypeId();
        BankItem bankItem = dbHelper.loadBankType(bankId);
        if (bankItem != null) {
            edtFromAccount.setText(bankItem.getName());
            imgbank.setImageResource(getResources().getIdentifier(bankItem.getIcon(), "drawable", getPackageName()));
        }
        personId = transaction.getBankId();
        Person person = dbHelper.loadPerson(personId).getPerson();
        if (person != null) {
            edtPerson.setText(person.getName());
        }
        edtbranch.setText(transaction.getNote());
        edtcheckNumber.setText(transaction.getDescription());
        // The amount is read from the date field and shown through the DecimalFormat built in
        // onCreate.
        amount = transaction.getDate();
        edtAmount.setText(formatter.format(amount));
        edtNotes.setText(transaction.getDateText());
        // Stored dates are strings with the year in characters 0 to 3, the month in 5 and 6 and
        // the day in 8 and 9. The month is reduced by 1 to the zero-based form the pickers use, so
        // a stored month of 05 becomes 4. A shorter or non-numeric string throws here.
        maturityYear = Integer.valueOf(transaction.getAmountText().substring(0, 4));
        maturityMonth = Integer.valueOf(transaction.getAmountText().substring(5, 7)) - 1;
        maturityDay = Integer.valueOf(transaction.getAmountText().substring(8, 10));
        PersianDate pdate = new PersianDate();
        pdate.setDate(maturityYear, maturityMonth, maturityDay);
        edtDate.setText(pdate.toDisplayString());
        // Maturity date in milliseconds as loaded, kept for the reminder gap below; a date picked
        // later does not change it.
        final long pdateMillis = pdate.getTimeInMillis();
        // Each click builds the picker from the current maturity fields, so it opens on the last
        // chosen date; onDateSet writes the new parts back and refreshes the text.
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pdate = new PersianDate();
                pdate.setDate(maturityYear, maturityMonth, maturityDay);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {
                        maturityYear = year;
                        maturityMonth = month;
                        maturityDay = day;
                        PersianDate pdate = new PersianDate();
                        pdate.setDate(maturityYear, maturityMonth, maturityDay);
                        edtDate.setText(pdate.toDisplayString());
                    }
                }, pdate.getYear(),pdate.getMonth(),pdate.getDay());

                picker.show(getFragmentManager(), "tag");
            }
        });

        // The from date is kept in the tag field with the same character layout. pdate is reused
        // after pdateMillis was taken, so that value still holds the maturity date.
        fromYear = Integer.valueOf(transaction.getTag().substring(0, 4));
        fromMonth = Integer.valueOf(transaction.getTag().substring(5, 7)) - 1;
        fromDay = Integer.valueOf(transaction.getTag().substring(8, 10));
        pdate.setDate(fromYear, fromMonth, fromDay);
        edtFromDate.setText(pdate.toDisplayString());
        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pdate = new PersianDate();
                pdate.setDate(fromYear, fromMonth, fromDay);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {
                        fromYear = year;
                        fromMonth = month;
                        fromDay = day;
                        PersianDate pdate = new PersianDate();
                        pdate.setDate(fromYear, fromMonth, fromDay);
                        edtFromDate.setText(pdate.toDisplayString());

                    }
                }, pdate.getYear(),pdate.getMonth(),pdate.getDay());
                picker.show(getFragmentManager(), "tag");
            }
        });

        // An empty heading means the check was saved with no reminder; otherwise the reminder date
        // is parsed like the other dates and compared with the maturity date.
        if ( transaction.getHeading().length() != 0 ) {
            pdate.setDate(Integer.valueOf(transaction.getHeading().substring(0, 4)),
                    Integer.valueOf(transaction.getHeading().substring(5, 7)) - 1,
                    Integer.valueOf(transaction.getHeading().substring(8, 10)));
            long remDateMillis = pdate.getTimeInMillis();
            // This maps the gap between the maturity date and the reminder date back to an option
            // index, the reverse of the save switch: 0 days gives 1, 1 to 3 days give 2 to 4, 7
            // gives 5 and 14 gives 6. Any other gap matches no case, and reminderIndex keeps its
            // current value.
            switch (daysBetween(pdateMillis, remDateMillis) ) {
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
        } else {
            reminderIndex = 0;
        }
            // pendingReminder is seeded with the current option, so pressing the positive button
            // without tapping an item keeps the same reminder.
            pendingReminder = reminderIndex;
            edtReminder.setText(reminderOptions[reminderIndex]);

        // Checks with a category id above 0 open read-only. The save handlers on this screen write
        // 0, so checks as this screen leaves them take the editable branch.
        if(transaction.getCategoryId()>0) {
            disableEditing();
        } else {// Update
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order: date, amount, bank, branch, check number,
                    // person. The first failure marks its field, focuses it, scrolls and returns
                    // without saving anything.
                    if (edtDate.getText().length() == 0) {
                        edtDate.setError("تاریخ چک را وارد کنید");
                        edtDate.requestFocus();
                        scrl.smoothScrollTo(0,0);
                        return;
                    } else
                        edtDate.setError(null);
                    if (edtAmount.getText().length() == 0)
                        {
                            edtAmount.setError("مبلغ چک؟");
                            edtAmount.requestFocus();
                            scrl.smoothScrollTo(0,0);
                            return;
                        } else
                            edtAmount.setError(null);
                    if (bankId == -1) {
                        edtFromAccount.setError("بانک را مشخص کنید.");
                        edtFromAccount.requestFocus();
                        scrl.smoothScrollTo(0,0);
                        return;
                    } else
                        edtFromAccount.setError(null);
                    if (edtbranch.getText().toString().length() <= 0) {
                        edtbranch.setError("شعبه چک را مشخص کنید.");
                        edtbranch.requestFocus();
                        scrl.smoothScrollTo(0,0);
                        return;
                    } else
                        edtbranch.setError(null);
                    if (edtcheckNumber.getText().toString().length() <= 0) {
                        edtcheckNumber.setError("شماره چک را وارد کنید.");
                        edtcheckNumber.requestFocus();
                        scrl.smoothScrollTo(0,scrl.getTop());
                        return;
                    } else
                        edtcheckNumber.setError(null);
                    if (personId == -1) {
                        edtPerson.setError("از چه کسی؟");
                        edtPerson.requestFocus();
                        scrl.smoothScrollTo(0,scrl.getTop());
                        return;
                    } else
                        edtPerson.setError(null);

                    //Then check is ok to be saved...
                    PersianDate pdate = new PersianDate();
                    pdate.setDate(fromYear, fromMonth, fromDay);

                    // The id from the intent is copied in for updateCheckIn; the other fields
                    // follow the same mapping as the insert handler.
                    final Transaction check = new Transaction();
                    check.setId(checkId);
                    check.setDate(amount);
                    check.setNote(edtbranch.getText().toString());
                    check.setDateText(edtNotes.getText().toString());
                    // pdate holds the from date at this point; it is moved to the maturity date
                    // below before its millis are read.
                    check.setTag(pdate.toDbString());
                    check.setTypeId(bankId);
                    check.setBankId(personId);
                    check.setCategoryId(0);
                    check.setDescription(edtcheckNumber.getText().toString());
                    pdate.setDate(maturityYear,maturityMonth,maturityDay);
                    check.setAmountText(pdate.toDbString());
                    long pdateMillis = pdate.getTimeInMillis();

                    // reminderIndex is an index into R.array.Reminder. 0 means no reminder, 1 means
                    // on the maturity date, 2 to 4 mean one to three days before, 5 a week before
                    // and 6 two weeks before. The array order must match these cases.
                    switch (reminderIndex) {
                        case 0:
                            // no reminder
                            check.setHeading("");
                            break;
                        case 1:
                            // on maturationDate
                            check.setHeading(edtDate.getText().toString());
                            break;
                        case 2:
                            // a day ago
                            pdate.setTimeInMillis(subtractDays(1, pdateMillis));
                            check.setHeading(pdate.toDbString());
                            break;
                        case 3:
                            // two days ago
                            pdate.setTimeInMillis(subtractDays(2, pdateMillis));
                            check.setHeading(pdate.toDbString());
                            break;
                        case 4:
                            // three days ago
                            pdate.setTimeInMillis(subtractDays(3, pdateMillis));
                            check.setHeading(pdate.toDbString());
                            break;
                        case 5:
                            // a week ago
                            pdate.setTimeInMillis(subtractDays(7, pdateMillis));
                            check.setHeading(pdate.toDbString());
                            break;
                        case 6:
                            // two weeks ago
                            pdate.setTimeInMillis(subtractDays(14, pdateMillis));
                            check.setHeading(pdate.toDbString());
                            break;
                    }
                    dbHelper.updateCheckIn(check);
                // take the old amount off the old person, then add the new amount to the chosen person
                PersonLedger pl = dbHelper.loadPerson(transaction.getBankId());
                pl.getPerson().setBalance(pl.getPerson().getBalance()-transaction.getDate());
                dbHelper.updatePersonDetail(pl);
                // The person is reloaded after the first update is written, so when the person did
                // not change, the old amount is removed and the new one added to the same balance:
                // 1000 with an old 200 and a new 300 becomes 800 and then 1100.
                pl = dbHelper.loadPerson(personId);
                pl.getPerson().setBalance(pl.getPerson().getBalance()+check.getDate());
                dbHelper.updatePersonDetail(pl);
                    // RESULT_OK is returned to the starting screen before this one closes.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // In edit mode the second button becomes a delete guarded by a confirmation dialog; in
            // new and read-only mode it only closes the screen.
            btnDelete.setText("حذف");
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Add_check_in.this);
                    alertDialogBuilder.setTitle("حذف چک");
                    alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.confirm));
                    alertDialogBuilder.setTitle("آیا می خواهید چک حذف شود؟");
                    alertDialogBuilder.setPositiveButton("بلی", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            Bank bank = dbHelper.loadAccount(transaction.getKind());
                            // A result of -1 from the delete skips the balance changes, but the
                            // screen still closes with RESULT_OK. The amount is taken back off
                            // the person the check came from.
                            if (dbHelper.deleteCheckIn(transaction.getId()) != -1){
                                PersonLedger pl = dbHelper.loadPerson(transaction.getBankId());
                                pl.getPerson().setBalance(pl.getPerson().getBalance() - transaction.getDate());
                                dbHelper.updatePersonDetail(pl);
                                // Category ids 2 and 3 share one body that also takes the amount
                                // off the account loaded above; other ids change only the person's
                                // balance.
                                switch (transaction.getCategoryId()) {
                                    case 2:
                                    case 3:
                                        bank.setBalance(bank.getBalance()-transaction.getDate());
                                        dbHelper.updateAccount(bank);
                                }
                            }
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // A null listener makes the negative button just close the dialog.
                    alertDialogBuilder.setNegativeButton("خیر", null);
                    alertDialogBuilder.show();
                }
            });

        }
    }

    /**
     * Used for checks with a positive category id: every input field is disabled, save is hidden
     * and the delete button only closes the screen, so the check cannot be changed from here.
     */
    private void disableEditing() {
        edtAmount.setEnabled(false);
        edtDate.setEnabled(false);
        edtFromDate.setEnabled(false);
        edtbranch.setEnabled(false);
        edtcheckNumber.setEnabled(false);
        edtFromAccount.setEnabled(false);
        edtPerson.setEnabled(false);
        edtReminder.setEnabled(false);
        btnSave.setVisibility(View.GONE);
        edtNotes.setEnabled(false);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the form for a new check: both dates default to today, the reminder shows option 0,
     * and save inserts a row and adds the amount to the chosen person's balance.
     */
    private void initNewCheck() {

        Date myDate = new Date();
        // An empty error marks the date field. No date text is set here, so the first save check
        // fails until a maturity date is picked, and onDateSet clears the mark.
        edtDate.setError("");

        // A PersianDate built from the current time supplies today's parts for both dates.
        PersianDate pdate = new PersianDate(myDate.getTime());
        edtReminder.setText(reminderOptions[0]);
        edtFromDate.setText(pdate.toDisplayString().toString());
        fromYear = pdate.getYear();
        fromMonth = pdate.getMonth();
        fromDay = pdate.getDay();
        edtFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersianDate pdate = new PersianDate();
                pdate.setDate(fromYear, fromMonth, fromDay);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener
                        () {


                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {

                        fromYear = year;
                        fromMonth = month;
                        fromDay = day;
                        PersianDate poDate = new PersianDate();
                        poDate.setDate(fromYear, fromMonth, fromDay);
                        edtFromDate.setText(poDate.toDisplayString());
                    }
                }, pdate.getYear(), pdate.getMonth(), pdate.getDay());

                picker.show(getFragmentManager(), "tag");
            }
        });

        // The maturity fields start at today so the picker opens there, even though the field
        // shows no date yet.
        maturityYear = pdate.getYear();
        maturityMonth = pdate.getMonth();
        maturityDay = pdate.getDay();
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pdate = new PersianDate();
                pdate.setDate(maturityYear, maturityMonth, maturityDay);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener
                        () {


                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {
                        maturityYear = year;
                        maturityMonth = month;
                        maturityDay = day;
                        PersianDate poDate = new PersianDate();
                        poDate.setDate(maturityYear, maturityMonth, maturityDay);
                        edtDate.setText(poDate.toDisplayString());
                        edtDate.setError(null);
                    }
                }, pdate.getYear(), pdate.getMonth(), pdate.getDay());

                picker.show(getFragmentManager(), "tag");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validation order and behaviour as the edit handler in loadCheck.
                if (edtDate.getText().length() == 0) {
                    edtDate.setError("تاریخ چک را وارد کنید");
                    edtDate.requestFocus();
                    scrl.smoothScrollTo(0,0);
                    return;
                } else
                    edtDate.setError(null);
                if (edtAmount.getText().length() == 0)
                    {
                        edtAmount.setError("مبلغ چک؟");
                        edtAmount.requestFocus();
                        scrl.smoothScrollTo(0,0);
                        return;
                    } else
                        edtAmount.setError(null);
                if (bankId == -1) {
                    edtFromAccount.setError("بانک را مشخص کنید.");
                    edtFromAccount.requestFocus();
                    scrl.smoothScrollTo(0,0);
                    return;
                } else
                    edtFromAccount.setError(null);
                if (edtbranch.getText().toString().length() <= 0) {
                    edtbranch.setError("شعبه چک را مشخص کنید.");
                    edtbranch.requestFocus();
                    scrl.smoothScrollTo(0,0);
                    return;
                } else
                    edtbranch.setError(null);
                if (edtcheckNumber.getText().toString().length() <= 0) {
                    edtcheckNumber.setError("شماره چک را وارد کنید.");
                    edtcheckNumber.requestFocus();
                    scrl.smoothScrollTo(0,scrl.getTop());
                    return;
                } else
                    edtcheckNumber.setError(null);
                if (personId == -1) {
                    edtPerson.setError("از چه کسی؟");
                    edtPerson.requestFocus();
                    scrl.smoothScrollTo(0,scrl.getTop());
                    return;
                } else
                    edtPerson.setError(null);

                //Then check is ok to be saved...
                PersianDate pdate = new PersianDate();
                pdate.setDate(fromYear,fromMonth,fromDay);

                // No id is set on the new Transaction, unlike the update path.
                final Transaction transaction = new Transaction();
                transaction.setDate(amount);
                transaction.setNote(edtbranch.getText().toString());
                transaction.setDateText(edtNotes.getText().toString());
                transaction.setTag(pdate.toDbString());
                transaction.setTypeId(bankId);
                transaction.setBankId(personId);
                transaction.setCategoryId(0);
                transaction.setDescription(edtcheckNumber.getText().toString());
                pdate.setDate(maturityYear,maturityMonth,maturityDay);
                transaction.setAmountText(pdate.toDbString());
                long pdateMillis = pdate.getTimeInMillis();

                switch (reminderIndex) {
                    case 0:
                        // no reminder
                        transaction.setHeading("");
                        break;
                    case 1:
                        // on maturationDate
                        transaction.setHeading(pdate.toDbString());
                        break;
                    case 2:
                        // a day ago
                        pdate.setTimeInMillis(subtractDays(1, pdateMillis));
                        transaction.setHeading(pdate.toDbString());
                        break;
                    case 3:
                        // two days ago
                        pdate.setTimeInMillis(subtractDays(2, pdateMillis));
                        transaction.setHeading(pdate.toDbString());
                        break;
                    case 4:
                        // three days ago
                        pdate.setTimeInMillis(subtractDays(3, pdateMillis));
                        transaction.setHeading(pdate.toDbString());
                        break;
                    case 5:
                        // a week ago
                        pdate.setTimeInMillis(subtractDays(7, pdateMillis));
                        transaction.setHeading(pdate.toDbString());
                        break;
                    case 6:
                        // two weeks ago
                        pdate.setTimeInMillis(subtractDays(14, pdateMillis));
                        transaction.setHeading(pdate.toDbString());
                        break;
                }

                // The person is loaded after the insert and credited with the amount; a balance of
                // 500 and a check of 250 give a stored balance of 750.
                dbHelper.insertCheckIn(transaction);
                PersonLedger pl = dbHelper.loadPerson(transaction.getBankId());

                pl.getPerson().setBalance(pl.getPerson().getBalance()+transaction.getDate());
                dbHelper.updatePersonDetail(pl);

                setResult(RESULT_OK);
                finish();
            }
        });

        // For a new check the second button only closes the screen without saving.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Receives picker results: code 1 comes from the bank picker started by the account field,
     * code 2 from the person picker. A cancelled picker leaves the previous choice in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A missing extra gives -1, which the save handlers reject.
                bankId = data.getIntExtra("idBank", -1);
                BankItem bankItem = dbHelper.loadBankType(bankId);
                if (bankItem != null) {
                    edtFromAccount.setText(bankItem.getName());
                    // The bank type names its icon as a drawable resource name, resolved to a
                    // resource id at run time.
                    imgbank.setImageResource(getResources().getIdentifier(bankItem.getIcon(), "drawable", getPackageName()));
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                personId = data.getIntExtra("IdPerson", -1);
                Person person = dbHelper.loadPerson(personId).getPerson();
                if (person != null) {
                    edtPerson.setText(person.getName());
                }
            }
        }
    }


/**
 * Binds the layout and views, then picks the new or edit path by the "idcheck" extra. The views,
 * formatter, dbHelper and reminderOptions must be set before initNewCheck or loadCheck runs, since
 * both use them; the shared click handlers are attached afterwards.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_check_in);
    setupToolbar();
    scrl = (ScrollView)findViewById(R.id.scrl);
    formatter = new DecimalFormat();
    // Whole amounts are shown with no decimal point.
    formatter.setDecimalSeparatorAlwaysShown(false);
    checkId = getIntent().getIntExtra("idcheck",-1);
    dbHelper = new AccountingDbHelper(this);

        reminderOptions = getResources().getStringArray(R.array.Reminder);

        edtFromDate = (EditText) findViewById(R.id.edtFromDate);
        edtbranch = (EditText) findViewById(R.id.edtbranch);
        edtDate = (EditText) findViewById(R.id.edtDate);
        edtDate.setError("");
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        edtcheckNumber = (EditText) findViewById(R.id.edtcheckNumber);
        edtNotes = (EditText) findViewById(R.id.edtNotes);
        btnSave = (FButton) findViewById(R.id.btnSave);
        btnDelete = (FButton) findViewById(R.id.btnDelete);
        edtReminder = (EditText) findViewById(R.id.edtReminder);
        edtFromAccount = (EditText) findViewById(R.id.edtFromAccount);
        edtPerson = (EditText) findViewById(R.id.edtPerson);
        imgbank = (ImageView) findViewById(R.id.imgbank);
        if (checkId == -1) {
            initNewCheck();
        } else {
            // Replaces the add title that setupToolbar set while checkId was still -1.
            getSupportActionBar().setTitle(R.string.title_update_check);
            loadCheck();
            }


        // The amount field opens a calculator seeded with the current amount; its result replaces
        // both the stored amount and the shown text.
        edtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorDialog calculatorDialog = new CalculatorDialog(Add_check_in.this, amount);
                calculatorDialog.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long amount) {
                        // Qualified with the class name because the listener parameter has the
                        // same name as the field.
                        Add_check_in.this.amount = amount;
                        edtAmount.setText(formatter.format(amount));
                    }
                });
                calculatorDialog.show();
            }
        });

        edtFromAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category list with typecategory 3 to choose a bank; the answer comes
                // back with request code 1.
                Intent intent = new Intent(Add_check_in.this,list_category.class);
                intent.putExtra("typecategory", 3);
                startActivityForResult(intent, 1);
            }
        });

        edtPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person list with idreq 1; the answer comes back with request code 2.
                Intent intent = new Intent(Add_check_in.this, listPerson.class);
                intent.putExtra("idreq", 1);
                startActivityForResult(intent, 2);
            }
        });
        // Seeds pendingReminder from the value set by initNewCheck or loadCheck, so confirming
        // without a new tap keeps it.
        pendingReminder = reminderIndex;
        edtReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Add_check_in.this);
                // The dialog opens with the applied option checked, not the last tapped one.
                builder.setSingleChoiceItems(reminderOptions, reminderIndex, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingReminder = which;
                            }
                        });

                builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The option only takes effect on the positive button. Cancelling leaves
                        // reminderIndex unchanged, although pendingReminder may already hold the
                        // tapped index.
                        reminderIndex = pendingReminder;
                        edtReminder.setText(reminderOptions[reminderIndex]);
                    }
                });

                builder.setNegativeButton("انصراف", null);
                builder.setTitle("یادآوری در....");
                builder.show();


            }
        });

}

    /**
     * Returning true lets the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_check_in, menu);
        return true;
    }

    /**
     * The up arrow closes the screen without saving; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();

        if (android.R.id.home == id ) {
            finish();
            result = true;
        } else {
           result =  super.onOptionsItemSelected(item);
        }
        return result;
    }
}
