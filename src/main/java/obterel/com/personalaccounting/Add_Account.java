/*
 * Activity that creates or edits an account record, stored through AccountingDbHelper as a Bank
 * object. The "IdAccount" intent extra picks the mode: -1 (also the value when the extra is
 * absent) starts an empty new account, and -2 starts a new account prefilled from extras. Any
 * other id loads that record for editing, and id 1 hides the bank rows and saves a reduced record.
 * The bank comes from list_category through startActivityForResult and onActivityResult, the
 * amount from CalculatorDialog into the amount field, and the date from PersianDatePickerDialog
 * into the year, month and day fields. Saving checks the name and the bank, writes the record,
 * sets RESULT_OK and finishes.
 */
package obterel.com.personalaccounting;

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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.BankItem;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class Add_Account extends android.support.v7.app.AppCompatActivity
{
    /**
     * Request code passed to startActivityForResult when picking a bank; onActivityResult acts
     * only on this code.
     */
    private final static int SELECTBANK = 0;

    /**
     * Id of the chosen bank, stored in the record's rank column. -1 means none is chosen, and both
     * save handlers refuse to write while it is -1, except for account id 1.
     */
    private int bankId = -1;
    /**
     * Read from the intent in onCreate before setupToolbar runs, because setupToolbar picks the
     * title and hidden rows from it.
     */
    private int accountId = -1;
    /**
     * Raw amount that gets saved; the amount field only shows this value formatted, and its text
     * is checked only for being empty.
     */
    private long amount = 0;
    private DecimalFormat amountFormat ;

    /**
     * Must run after accountId is set. For account id 1 it hides the delete button and the date,
     * bank, account number, card number and sheba rows, leaving only the name and amount.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(accountId == -1)
            getSupportActionBar().setTitle(R.string.title_activity_add__account);
        else {
            getSupportActionBar().setTitle(R.string.title_update_acount);
            if (accountId == 1) {// shoma
                findViewById(R.id.btnDelete).setVisibility(View.GONE);
                findViewById(R.id.txtdate).setVisibility(View.GONE);
                findViewById(R.id.rldate).setVisibility(View.GONE);
                findViewById(R.id.txtbank).setVisibility(View.GONE);
                findViewById(R.id.rlbank).setVisibility(View.GONE);
                findViewById(R.id.txtAccountnumber).setVisibility(View.GONE);
                findViewById(R.id.rlaccountnumber).setVisibility(View.GONE);
                findViewById(R.id.txtcartnumber).setVisibility(View.GONE);
                findViewById(R.id.rlcartnumber).setVisibility(View.GONE);
                findViewById(R.id.txtshebanumber).setVisibility(View.GONE);
                findViewById(R.id.rlshebanumber).setVisibility(View.GONE);
            }
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Result from list_category. bankId is overwritten before the lookup, so it changes even when
     * loadBankType returns null and the field and icon keep their old content.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECTBANK) {
            if (resultCode == RESULT_OK) {
                bankId = data.getIntExtra("idBank", -1);
                BankItem bank = accountDatabase.loadBankType(bankId);
                if (bank != null) {
                    bankField.setText(bank.getName());
                    // getIdentifier turns the bank's icon name into a drawable resource id in this
                    // package.
                    bankImage.setImageResource(getResources().getIdentifier(bank.getIcon(), "drawable", getPackageName()));
                }
            }
        }
    }

    /**
     * Created in onCreate and used by the save, delete and bank-lookup handlers.
     */
    private AccountingDbHelper accountDatabase;
    /**
     * Fields rather than locals because onActivityResult updates them after the bank list returns.
     */
    EditText bankField;
    ImageView bankImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__account);

        // DecimalFormat uses the default locale's pattern; with a US English locale, for example,
        // an amount of 1234567 shows as 1,234,567.
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        Intent param = this.getIntent();
        // Must be read before setupToolbar below, which depends on it.
        accountId = param.getIntExtra("IdAccount", -1);

        setupToolbar();
        accountDatabase = new AccountingDbHelper(this);
        bankField = (EditText) findViewById(R.id.edtBank);
        // Tapping the bank field opens list_category with "typecategory" 3; the chosen bank
        // arrives in onActivityResult under the SELECTBANK request code.
        bankField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Add_Account.this, list_category.class);
                i.putExtra("typecategory", 3);
                startActivityForResult(i, SELECTBANK);
            }
        });
        final EditText accountNameField = (EditText) findViewById(R.id.edtAccountName);
        final EditText amountField = (EditText) findViewById(R.id.edtAmount);
        // The calculator opens on the current amount. Its listener stores the raw value in amount
        // and shows the formatted text, so later saves read amount rather than parsing the field.
        amountField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CalculatorDialog dlg = new CalculatorDialog(Add_Account.this, amount);
                dlg.setListener(new AmountListener()
                {
                    @Override
                    public void onAmountChanged(long amountValue)
                    {
                        amount = amountValue;
                        amountField.setText(amountFormat.format(amountValue));
                    }

                });
                dlg.show();
            }
        });

        final EditText dateField = (EditText) findViewById(R.id.edtDate);
        final EditText accountNumberField = (EditText) findViewById(R.id.edtAccountNumber);
        final EditText cartNumberField = (EditText) findViewById(R.id.edtCartNumber);
        final EditText shebaNumberField = (EditText) findViewById(R.id.edtShebaNumber);
        bankImage = (ImageView) findViewById(R.id.imgbank);
        // Modes -1 and -2 share the insert path below; only -2 prefills fields from extras first.
        if ((accountId == -1) || (accountId == -2))
//            شماره حساب جدید یا خرید سهام است
        {
            if (accountId == -2)
            {
//                خرید سهام     
                bankId = param.getIntExtra("idbank", -1);
                // Reads the bank id from the extra "idbank" (lower-case b), not the "idBank" key
                // used in onActivityResult.
                BankItem bank = accountDatabase.loadBankType(bankId);
                if (bank != null)
                {
                    bankField.setText(bank.getName());
                    bankImage.setImageResource(getResources().getIdentifier(bank.getIcon(), "drawable", getPackageName()));
                }
                accountNumberField.setText(param.getStringExtra("AccountNumber"));
                // The amount and stock extras have commas removed and are summed, so "1,500" and
                // "2,000" give 3500. Both extras must be present and numeric, or this line throws.
                amount = Long.valueOf(param.getStringExtra("Amount").replace(",", ""));
                amount += Long.valueOf(param.getStringExtra("Stock").replace(",", ""));
                amountField.setText(amountFormat.format(amount));
            }
            // A new account defaults to today's Persian date, and year, month and day are seeded
            // from it so the picker first opens on today.
            Date now = new Date();
            PersianDate currentdate = new PersianDate(now.getTime());
            dateField.setText(currentdate.getPersianShortDate().toString());
            year = currentdate.getPersianYear();
            month = currentdate.getPersianMonth();
            day = currentdate.getPersianDay();
            // The picker opens at the stored year, month and day, and onDateSet writes the chosen
            // values back to those fields and to the date text.
            dateField.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PersianDate now = new PersianDate();
                    now.setPersianDate(year, month, day);
                    PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int pickedYear, int pickedMonth, int day)
                        {
                            year = pickedYear;
                            month = pickedMonth;
                            // The callback's day parameter shadows the field, so the field is
                            // written through Add_Account.this.
                            Add_Account.this.day = day;
                            PersianDate current = new PersianDate();
                            current.setPersianDate(year, month, Add_Account.this.day);
                            dateField.setText(current.getPersianShortDate());
                        }
                    }, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
                    picker.show(getFragmentManager(), "tag");
                }
            });
            // On the insert path the delete button acts as cancel and finishes without setting a
            // result.
            FButton btnCancel = (FButton)findViewById(R.id.btnDelete);
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            FButton btnSave = (FButton)findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The name is checked before the bank, so only one error shows per tap; the
                    // bank error uses a single space as its message, which marks the field without
                    // text.
                    if (accountNameField.getText().length() == 0)
                    {
                        accountNameField.setError("نام را وارد کنید");
                        accountNameField.requestFocus();
                    } else
                    {
                        if (bankId == -1)
                        {

                            bankField.setError(" ");
                        } else
                        {
                            Bank account = new Bank();
                            account.setName(accountNameField.getText().toString());
                            // Fields go into reused Bank columns: the date into accountNumber, the
                            // account number into branch, the card number into address and the
                            // sheba number into logo.
                            account.setAccountNumber(dateField.getText().toString());
                            // An empty amount field saves 0 whatever amount holds.
                            if (amountField.getText().length() == 0)
                                account.setBalance(0);
                            else
                                account.setBalance(amount);
                            // The rank column carries the chosen bank id, and the type is always 1
                            // for records saved here.
                            account.setRank(bankId);
                            account.setType(1);
                            account.setBranch(accountNumberField.getText().toString());
                            account.setAddress(cartNumberField.getText().toString());
                            account.setLogo(shebaNumberField.getText().toString());
                            account.setPhone("");
                            accountDatabase.insertAccount(account);
                            // Sets RESULT_OK before finishing, so the caller's onActivityResult
                            // can tell that a record was written.
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                }
            });
        }
            else

        //حداقل شماره حساب مشخص شده است
        {
            if (accountId != -1) {
//شماره حساب مشخص شده است
                Bank account = accountDatabase.loadAccount(accountId);
                accountNameField.setText(account.getName());
                accountNumberField.setText(account.getBranch());
                cartNumberField.setText(account.getAddress());
                // The sheba number is kept in the logo column (ShebaNumber).
                shebaNumberField.setText(account.getLogo());
                dateField.setText(account.getAccountNumber());
                amount = account.getBalance();
                bankId = account.getRank();
                BankItem bank = accountDatabase.loadBankType(bankId);
                try {
                    if (bank != null) {
                        bankField.setText(bank.getName());
                        bankImage.setImageResource(getResources().getIdentifier(bank.getIcon(), "drawable", getPackageName()));
                    }
                    // A numeric "Stock" extra replaces the stored balance: with "2,500" the amount
                    // becomes 2500, unlike the -2 path, which adds the two values. When the extra
                    // is missing or not a number, the exception is caught and the stored balance
                    // is restored. The same catch also covers any failure in the bank display
                    // above.
                    amount = Long.valueOf(param.getStringExtra("Stock").replace(",", ""));
                } catch (Exception ex) {
                    amount = account.getBalance();
                }
                amountField.setText(amountFormat.format(amount));

                // In edit mode the save button is relabeled and gets the update handler set below.
                final FButton saveButton = (FButton) findViewById(R.id.btnSave);
                saveButton.setText("ویرایش");
                try {
                    // The stored date text is read by position: characters 0 to 3 give the year, 5
                    // to 6 the month and 8 to 9 the day. The month is kept one less than its two
                    // digits. If parsing fails, only the shown text is reset to today; year, month
                    // and day keep their current values.
                    year = Integer.valueOf(account.getAccountNumber().substring(0, 4));
                    month = Integer.valueOf(account.getAccountNumber().substring(5, 7));
                    month--;
                    day = Integer.valueOf(account.getAccountNumber().substring(8, 10));
                } catch (Exception ex) {
                    Date now = new Date();
                    PersianDate current = new PersianDate(now.getTime());
                    dateField.setText(current.getPersianShortDate().toString());
                }
////تغيير تاريخ
                dateField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersianDate now = new PersianDate();
                        now.setPersianDate(year, month, day);
                        PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int pickedYear, int pickedMonth, int day) {
                                year = pickedYear;
                                month = pickedMonth;
                                Add_Account.this.day = day;
                                PersianDate now = new PersianDate();
                                now.setPersianDate(year, month, Add_Account.this.day);
                                dateField.setText(now.getPersianShortDate());
                            }
                        }, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
                        picker.show(getFragmentManager(), "tag");
                    }
                });
//ویرایش حساب
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (accountNameField.getText().length() == 0) {
                            accountNameField.setError("نام را وارد کنید");
                            accountNameField.requestFocus();
                        } else {
// شما
                            if (accountId == 1) {
                                Bank bankManual = new Bank();
                                bankManual.setId(Add_Account.this.accountId);
                                bankManual.setName(accountNameField.getText().toString());
                                bankManual.setAccountNumber("");
                                if (amountField.getText().length() == 0)
                                    bankManual.setBalance(0);
                                else
                                    bankManual.setBalance(amount);
                                bankManual.setRank(-1);
                                bankManual.setAddress("");
                                bankManual.setBranch("");
                                bankManual.setLogo("");
                                bankManual.setType(1);
                                bankManual.setPhone("");
                                accountDatabase.updateAccount(bankManual);
                                Intent resultIntent = new Intent();
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                return;
                            }
                            // Other accounts need a bank, as on insert. setId makes updateAccount
                            // target the loaded record instead of adding a new one.
                            if (bankId == -1) {
                                bankField.setError(" ");
                            } else {
                                Bank account = new Bank();
                                account.setId(Add_Account.this.accountId);
                                account.setName(accountNameField.getText().toString());
                                account.setAccountNumber(dateField.getText().toString());
                                if (amountField.getText().length() == 0)
                                    account.setBalance(0);
                                else
                                    account.setBalance(amount);
                                account.setRank(bankId);
                                account.setType(1);
                                account.setBranch(accountNumberField.getText().toString());
                                account.setAddress(cartNumberField.getText().toString());
                                account.setLogo(shebaNumberField.getText().toString());
                                account.setPhone("");
                                accountDatabase.updateAccount(account);
                                Intent resultIntent = new Intent();
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        }
                    }
                });
//                حذف حساب
                FButton deleteButton = (FButton) findViewById(R.id.btnDelete);
                deleteButton.setText("حذف");
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Account.this);
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A return of -2 from deleteAccountIfUnused means the account was
                                // not deleted: a toast is shown and the screen stays open. Any
                                // other value finishes with RESULT_OK.
                                if (accountDatabase.deleteAccountIfUnused(accountId) == -2)
                                    Toast.makeText(Add_Account.this, "این حساب قابل حذف نیست", Toast.LENGTH_LONG).show();
                                else {
                                    Intent resultIntent = new Intent();
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            }
                        });
                        builder.setNegativeButton("خیر", null);
                        builder.setTitle("آیا مطمئن هستید");
                        builder.show();
                    }
                });
            }
        }
        // Runs in every mode, so the name field gets focus after setup.
        accountNameField.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add__account, menu);
        return true;
    }

    /**
     * The date the picker opens on. These fields are written during setup and by each onDateSet
     * callback and read by the date listeners, so both paths share one selected date.
     */
    int month, year, day;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            // The up arrow enabled in setupToolbar closes the screen without setting a result, the
            // same as cancel.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
