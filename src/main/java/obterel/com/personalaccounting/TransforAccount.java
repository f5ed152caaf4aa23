/*
 * Creates, edits or deletes a transfer between two accounts and keeps both accounts' Bank balances
 * in step with the stored row through AccountingDbHelper. onCreate reads the "IdTrasnfer" extra:
 * -1 opens an empty form, -2 opens a form prefilled from SMS extras, and any other value loads
 * that stored transfer for editing or deleting. The source and destination are picked in another
 * screen and return through onActivityResult with request codes 3 and 2. Amount and wage come from
 * CalculatorDialog callbacks. The date lives in the year, month and day fields, which the picker
 * writes and save reads.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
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

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Account;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * Screen for creating, editing or deleting a transfer between two accounts. A transfer is stored
 * as an Account row: its amount is the sum moved, its wage is the fee charged to the source,
 * and its date is the date text.
 */
public class TransforAccount extends AppCompatActivity {
    private AccountingDbHelper database;
    private DecimalFormat amountFormat;
    /**
     * -1 means a new transfer and -2 a new one from an SMS; any other value is a stored row id.
     * After an insert it holds the new row id.
     */
    private int transferId = -1;
    private EditText fromAccountEdit;
    private EditText toAccountEdit;
    private EditText dateEdit;
    private EditText amountEdit;
    private EditText wageEdit;
    private EditText notesEdit;
    private FButton saveButton;
    private FButton deleteButton;
    /**
     * -1 means no account is chosen yet; save refuses to run while either account id is -1.
     */
    private int fromAccountId = -1;
    /**
     * Stays -1 unless the screen was opened from an SMS; only then does an insert also write an
     * SMS link.
     */
    private int smsId = -1;
    private int toAccountId = -1;
    /**
     * Changed only by the calculator callbacks, the loaded transfer or the SMS extras, never by
     * typing, so the displayed text follows these values.
     */
    private long amount = 0;
    private long wage = 0;
    /**
     * month holds one less than the two month digits of the date text; year and day match their
     * digits.
     */
    int year;
    int month;
    int day;
    /**
     * The row as loaded, before any edit; reverseAndPost and the delete handler undo its old
     * amount and wage, so it must keep the old values.
     */
    Account transfer;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_transfor_account);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
    }

    /**
     * Fills the form from the stored transfer and wires the date picker, a delete button that
     * reverses the balances, and a save button that updates the row.
     */
    private void loadTransfer() {
        // if the transfer is old

        // take the transfer from the database
        transfer = database.loadTransfer(transferId);

        // set the accounts
        fromAccountEdit.setText(database.loadAccount(transfer.getFromAccount()).getName());
        toAccountEdit.setText(database.loadAccount(transfer.getToAccount()).getName());

        // set the transfer information
        dateEdit.setText(transfer.getDate());
        notesEdit.setText(transfer.getNote());
        amountEdit.setText(amountFormat.format(transfer.getAmount()));
        wageEdit.setText(amountFormat.format(transfer.getWage()));

        // This object is set to the stored date below and reused by the save listener to format
        // the picked date.
        final Date date = new Date();
        PersianDate persianDate = new PersianDate(date.getTime());
        amount = transfer.getAmount();
        wage = transfer.getWage();
        toAccountId = transfer.getToAccount();
        fromAccountId = transfer.getFromAccount();
        // The date text must have a four-digit year at index 0, two-digit month at index 5 and
        // two-digit day at index 8; shorter or non-numeric text throws here.
        year = Integer.valueOf(transfer.getDate().substring(0, 4));
        month = Integer.valueOf(transfer.getDate().substring(5, 7)) - 1;
        day = Integer.valueOf(transfer.getDate().substring(8, 10));
        persianDate.setDate(year, month, day);

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the date last held in year, month and day. A pick overwrites them, and
                // save reads them back.
                PersianDate pdate = new PersianDate();
                pdate.setDate(year, month, day);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int pickedYear, int pickedMonth, int pickedDay) {
                        year = pickedYear;
                        month = pickedMonth;
                        day = pickedDay;
                        PersianDate newdate = new PersianDate();
                        newdate.setDate(year, month, day);
                        dateEdit.setText(newdate.getFormattedDate());
                    }
                }, pdate.getYear(), pdate.getMonth(), pdate.getDay());
                picker.show(getFragmentManager(), "tag");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogDelete = new AlertDialog.Builder(TransforAccount.this);
                dialogDelete.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // Deleting reverses the original posting on the accounts it used. The source
                        // gets back amount plus wage, and the destination loses only the amount,
                        // since the wage never reached it.
                        Bank fromAccount = database.loadAccount(transfer.getFromAccount());
                        Bank toAccount = database.loadAccount(transfer.getToAccount());

                        fromAccount.setBalance(fromAccount.getBalance() + transfer.getWage() + transfer.getAmount());
                        toAccount.setBalance((toAccount.getBalance() - transfer.getAmount()));
                        // The row is deleted before the balances are written. If loadAccount fails
                        // above, nothing has been changed yet.
                        database.deleteTransfer(transferId);
                        database.updateAccount(fromAccount);
                        database.updateAccount(toAccount);
                        // 4 is the same value passed to insertSmsRecord when the transfer was
                        // created; the two must stay equal.
                        database.deleteSmsRecord(transferId, 4);
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialogDelete.setNegativeButton("خیر", null);
                dialogDelete.setTitle("آیا مطمئن هستید؟");
                dialogDelete.show();
            }
        });
        // The same two buttons act as save and cancel on a new transfer, so their labels are
        // replaced for edit mode.
        saveButton.setText("ویرایش");
        deleteButton.setText("حذف");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks in order: a source is set, a destination is set and differs from the
                // source, and the amount is non-zero. The first failure marks that field and stops
                // the save. The error text " " shows the marker with no message.
                if (fromAccountId == -1) {
                    fromAccountEdit.setError(" ");
                    return;
                } else {
                    fromAccountEdit.setError(null);
                }
                if (toAccountId == -1 || toAccountId == fromAccountId) {
                    toAccountEdit.setError(" ");
                    return;
                } else {
                    toAccountEdit.setError(null);
                }
                // Only zero is rejected here; a zero wage is allowed.
                if (amount == 0) {
                    amountEdit.setError("مقدار را وارد کنید");
                    return;
                } else {
                    amountEdit.setError(null);
                }
                // build the edited transfer
                final Account newTransfer = new Account();
                newTransfer.setAmount(amount);
                newTransfer.setWage(wage);
                // Resets the shared date object from the fields so the stored text shows any date
                // picked since loading.
                persianDate.setDate(year, month, day);
                newTransfer.setDate(persianDate.getFormattedDate());
                newTransfer.setNote(notesEdit.getText().toString());
                newTransfer.setFromAccount(fromAccountId);
                newTransfer.setToAccount(toAccountId);
                // Carries the original id so updateTransfer overwrites this row instead of adding
                // a new one.
                newTransfer.setId(transfer.getId());

                // load the source account information
                final Bank fromAccount = database.loadAccount(fromAccountId);
                // If the new total would overdraw the source, the user must confirm first. The old
                // amount and wage count as available only when the source is unchanged.
                // Declining leaves the data unchanged and the screen open.
                if ((wage + amount) > (fromAccount.getBalance() + (fromAccountId == transfer.getFromAccount() ? transfer.getAmount() + transfer.getWage() : 0))) {
                    AlertDialog.Builder overdraftDialog = new AlertDialog.Builder(TransforAccount.this)
                            .setTitle("موجودی کافی نمی باشد!!")
                            .setMessage("آیا می خواهید حساب منفی شود؟");
                    overdraftDialog.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // A result of -1 means the update failed; then no balance changes and
                            // the screen stays open.
                            if (database.updateTransfer(newTransfer) != -1) {
                                // The old cost is given back to the accounts it used and the new one
                                // taken. Example: old 1000 with wage 10, new 1500 with wage 20, same
                                // accounts. The source moves by -1520 + 1010 = -510, and the
                                // destination by 1500 - 1000 = +500.
                                reverseAndPost();
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    overdraftDialog.setNegativeButton("خیر", null);
                    overdraftDialog.show();
                    // Stops here so the plain update below does not run before or without
                    // confirmation.
                    return;
                }
                // No overdraft is possible here, so the update and balance changes run at once.
                if (database.updateTransfer(newTransfer) != -1) {
                    reverseAndPost();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Undoes the stored transfer on the accounts it used, then posts the edited one on the chosen
     * accounts, reading each balance afresh so the two steps can share an account.
     */
    private void reverseAndPost() {
        // The undo comes first so each call starts from the balance the last one wrote. Example:
        // source changed from account A to B, old cost 1010, new cost 1520. A gains 1010 and B
        // loses 1520.
        addToBalance(transfer.getFromAccount(), transfer.getWage() + transfer.getAmount());
        addToBalance(transfer.getToAccount(), -transfer.getAmount());
        addToBalance(fromAccountId, -(wage + amount));
        addToBalance(toAccountId, amount);
    }

    /**
     * Reads the account, adds change (a negative value subtracts) and writes it back, with one
     * load and one update per call.
     */
    private void addToBalance(int accountId, long change) {
        Bank account = database.loadAccount(accountId);
        account.setBalance(account.getBalance() + change);
        database.updateAccount(account);
    }

    /**
     * Defaults the date to today, prefills amount, note, date and source from the SMS extras when
     * transferId is -2, and wires save to insert a new row.
     */
    private void setupNewTransfer() {
        // setup the new transfer activity

        final Date date = new Date();
        final PersianDate persianDate = new PersianDate(date.getTime());
        dateEdit.setText(persianDate.getFormattedDate().toString());

        // These fields start at today; the SMS branch below may replace them, and the picker later
        // may too.
        year = persianDate.getYear();
        month = persianDate.getMonth();

        day = persianDate.getDay();

        // if the activity is called for a sms
        if (transferId == -2) {
            // extract the sms values
            Intent intent = getIntent();
            String smsDate = intent.getStringExtra("date");
            // extract the year, month ,day from a date
            year = Integer.valueOf(smsDate.substring(0, 4));
            month = Integer.valueOf(smsDate.substring(5, 7)) - 1;
            day = Integer.valueOf(smsDate.substring(8, 10));
            persianDate.setDate(year, month, day);

            notesEdit.setText(intent.getStringExtra("Commnent"));
            dateEdit.setText(smsDate);
            // Commas are removed before parsing, so "12,500" becomes 12500. Any other non-digit
            // text makes Long.valueOf throw NumberFormatException.
            amount = Long.valueOf(getIntent().getStringExtra("Amount").replace(",", ""));
            amountEdit.setText(amountFormat.format(amount));
            smsId = intent.getIntExtra("idSMS", -1);
            // Look for the account
            String accountNumber = intent.getStringExtra("AccountNumber");
            // If no saved account has this number, the source stays -1 and the user must pick one
            // before saving.
            Bank account = database.findAccountByNumber(accountNumber);
            // if the account is already added
            if (account != null) {
                fromAccountEdit.setText(account.getName());
                fromAccountId = account.getId();
            }
        }
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianDate pdate = new PersianDate();
                pdate.setDate(year, month, day);
                PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int pickedYear, int pickedMonth, int pickedDay) {
                        year = pickedYear;
                        month = pickedMonth;
                        day = pickedDay;
                        PersianDate newdate = new PersianDate();
                        newdate.setDate(year, month, day);
                        dateEdit.setText(newdate.getFormattedDate());
                    }
                }, pdate.getYear(), pdate.getMonth(), pdate.getDay());
                picker.show(getFragmentManager(), "tag");
            }
        });

        // On a new transfer this button only closes the screen, with no result set and nothing
        // stored.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromAccountId == -1) {
                    fromAccountEdit.setError(" ");
                    return;
                } else {
                    fromAccountEdit.setError(null);
                }
                if (toAccountId == -1 || toAccountId == fromAccountId) {
                    toAccountEdit.setError(" ");
                    return;
                } else {
                    toAccountEdit.setError(null);
                }

                if (amount == 0) {
                    amountEdit.setError("مقدار را وارد کنید");
                    return;
                } else {
                    amountEdit.setError(null);
                }

                // build the new transfer
                final Account newTransfer = new Account();
                newTransfer.setAmount(amount);
                newTransfer.setWage(wage);
                // The shared date object is set from the fields at save time so a picked date is
                // stored.
                persianDate.setDate(year, month, day);
                newTransfer.setDate(persianDate.getFormattedDate());
                newTransfer.setNote(notesEdit.getText().toString());
                newTransfer.setFromAccount(fromAccountId);
                newTransfer.setToAccount(toAccountId);

                // load from and to accounts information
                final Bank fromAccount = database.loadAccount(fromAccountId);
                final Bank toAccount = database.loadAccount(toAccountId);

                // A new transfer has no old cost to give back, so only the source's current
                // balance is compared.
                if ((wage + amount) > fromAccount.getBalance()) {
                    AlertDialog.Builder overdraftDialog = new AlertDialog.Builder(TransforAccount.this)
                            .setTitle("موجودی کافی نمی باشد!!")
                            .setMessage("آیا می خواهید حساب منفی شود؟");
                    overdraftDialog.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            // add the new transfer
                            transferId = database.insertTransfer(newTransfer);
                            if (transferId != -1) {
                                // The source pays amount plus wage and the destination gets the
                                // amount only. Example: amount 1000, wage 10 gives source -1010
                                // and destination +1000.
                                fromAccount.setBalance(fromAccount.getBalance() - (wage + amount));
                                database.updateAccount(fromAccount);
                                toAccount.setBalance(toAccount.getBalance() + amount);
                                database.updateAccount(toAccount);
                                // Links only when the screen was opened from an SMS. The value 4
                                // must match the one deleteSmsRecord uses on delete.
                                if (smsId != -1) { // if this transfer is a sms
                                    database.insertSmsRecord(smsId, 4, transferId);
                                }
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    overdraftDialog.setNegativeButton("خیر", null);
                    overdraftDialog.show();
                    return;
                }

                // add the new transfer
                transferId = database.insertTransfer(newTransfer);

                if (transferId != -1) {
                    fromAccount.setBalance(fromAccount.getBalance() - (wage + amount));
                    database.updateAccount(fromAccount);
                    toAccount.setBalance(toAccount.getBalance() + amount);
                    database.updateAccount(toAccount);

                    // if this transfer is a sms
                    if (smsId != -1) {
                        database.insertSmsRecord(smsId, 4, transferId);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes match the ones the account fields pass in onCreate: 3 sets the
        // source and 2 the destination.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The id becomes -1 if the extra is absent; the name is shown only when an account
                // loads for it.
                fromAccountId = data.getIntExtra("IdAccount", -1);
                Bank account = database.loadAccount(fromAccountId);
                if (account != null)
                    fromAccountEdit.setText(account.getName());
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The destination is not checked against the source here; save rejects them if
                // they are equal.
                toAccountId = data.getIntExtra("IdAccount", -1);
                Bank account = database.loadAccount(toAccountId);
                if (account != null)
                    toAccountEdit.setText(account.getName());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfor_account);
        setupToolbar();
        // Used only for display; the amount and wage fields keep the exact long values.
        amountFormat = new DecimalFormat();
        // setDecimalSeparatorAlwaysShown(false) keeps whole numbers from showing a trailing
        // decimal point.
        amountFormat.setDecimalSeparatorAlwaysShown(false);

        // A missing extra gives -1, which opens the empty new-transfer form.
        transferId = getIntent().getIntExtra("IdTrasnfer", -1);
        database = new AccountingDbHelper(this);

        toAccountEdit = (EditText) findViewById(R.id.edtAccount);
        toAccountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransforAccount.this, acounts.class);
                // The "typereq" extra carries the same number as the request code, 2 for the
                // destination.
                intent.putExtra("typereq", 2);
                startActivityForResult(intent, 2);
            }
        });

        fromAccountEdit = (EditText) findViewById(R.id.edtFromAccount);
        fromAccountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransforAccount.this, acounts.class);
                intent.putExtra("typereq", 3);
                startActivityForResult(intent, 3);
            }
        });


        dateEdit = (EditText) findViewById(R.id.edtDate);
        amountEdit = (EditText) findViewById(R.id.edtAmount);
        wageEdit = (EditText) findViewById(R.id.edtWage);

        amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator opens at the current value. Its callback updates both the field
                // and the text, so the two stay matched.
                CalculatorDialog calc = new CalculatorDialog(TransforAccount.this, amount);
                calc.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long value) {
                        amount = value;
                        amountEdit.setText(amountFormat.format(amount));
                    }
                });
                calc.show();
            }
        });

        wageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculatorDialog calc = new CalculatorDialog(TransforAccount.this, wage);
                calc.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long value) {
                        wage = value;
                        wageEdit.setText(amountFormat.format(wage));
                    }
                });
                calc.show();
            }
        });
        notesEdit = (EditText) findViewById(R.id.edtNotes);
        saveButton = (FButton) findViewById(R.id.btnSave);
        deleteButton = (FButton) findViewById(R.id.btnDelete);
        // Both -1 and -2 build a new transfer; every other id is loaded as an existing row to
        // edit.
        if (transferId == -1 || transferId == -2) {
            setupNewTransfer();
        } else {
            loadTransfer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transfor_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The Up arrow closes the screen without setting a result, so the caller sees it as
        // cancelled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
