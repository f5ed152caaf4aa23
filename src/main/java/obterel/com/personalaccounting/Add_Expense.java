/*
 * Shows a form for adding a new expense or editing or deleting a stored one, and keeps the account
 * balance in step with each stored change. The IdExpense extra picks the mode: -1 starts an empty
 * form, -2 fills it from SMS extras, and any other value loads that expense through
 * AccountingDbHelper. onCreate reads the extras, wires the date, amount, category and account
 * inputs and fills two horizontal pick strips, and onActivityResult rebuilds a strip when its
 * picker screen returns. The fields amount, year, month, day, categoryId and accountId hold the
 * choices that the save handlers read.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Transaction2;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * Callers start it for a result and get RESULT_OK after a stored change; the up arrow finishes
 * without setting a result, so the caller then sees RESULT_CANCELED.
 */
public class Add_Expense extends android.support.v7.app.AppCompatActivity {
    private EditText amountEdit;
    private EditText categoryEdit;
    private EditText accountEdit;
    int pendingIndex = -1;
    /**
     * -1 means a new expense, -2 a new expense prefilled from an SMS, and any other value the id
     * of a stored expense; after an insert it is overwritten with the id that insertExpense
     * returns, which is then linked to the SMS.
     */
    private int expenseId = -1;
    /**
     * Stays -1 until a category is chosen, and save stops with an error while it is -1; it is set
     * by the picker result, a strip tap or the loaded expense.
     */
    private int categoryId = -1;
    /**
     * Id of the SMS this expense came from, or -1; when it is not -1, an inserted expense is
     * recorded against it through insertSmsRecord.
     */
    private int smsId = -1;
    /**
     * Stays -1 until an account is chosen, and save stops with an error while it is -1; it can
     * come from Id_Account, the SMS account number, the picker, a strip tap or the loaded expense.
     */
    private int accountId = -1;
    /**
     * In edit mode this is the expense as stored before editing; its account id and amount are
     * what the save handler refunds when the account changes.
     */
    private Transaction2 expense;
    /**
     * Kept in the same order as categoryItems, so a tapped strip position indexes both; every
     * refill replaces this list and rebuilds categoryItems from it.
     */
    ArrayList<Category> categories;
    /**
     * Kept in the same order as accountItems, so a tapped strip position indexes both lists.
     */
    ArrayList<Bank> accounts;
    String[] personTypes;
    private AccountingDbHelper dbHelper;
    RecyclerView categoryRecycler, accountRecycler;
    private PopularItemAdapter categoryAdapter;
    private PopularItemAdapter accountAdapter;
    private List<PopularItem> categoryItems = new ArrayList<>();
    private List<PopularItem> accountItems = new ArrayList<>();
    /**
     * The chosen date with a zero-based month, matching the picker's 0-11 month; the save handlers
     * format these three into the stored date string.
     */
    int year, month, day;

    /**
     * Must run after expenseId is read: only -1 gets the add title, and every other value, -2
     * included, gets the update title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (expenseId == -1) {
            getSupportActionBar().setTitle(R.string.title_activity_add__expense);
        } else {
            getSupportActionBar().setTitle(R.string.title_update_expense);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Built in onCreate with the default locale and no trailing decimal separator; it formats
     * amount for display, so a value like 1234567 appears with the locale's grouping separators.
     */
    private DecimalFormat formatter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The returned id is taken as it is; if no stored category has it, the text
                    // box is left as it was.
                    categoryId = (data.getIntExtra("idcategory", -1));
                    Category category = dbHelper.loadCategory(data.getIntExtra("idcategory", -1));
                    if (category != null)
                        categoryEdit.setText(category.getName());
                    // The strip is rebuilt from a fresh query so categories and categoryItems stay
                    // index-aligned and show the stored categories as they are now; the entry
                    // whose id matches the returned one is selected and scrolled into view.
                    categoryItems.clear();
                    categories = dbHelper.loadCategoriesByType(0);
                    for (int i = 0; i < categories.size(); i++) {
                        Category listedCategory = categories.get(i);
                        categoryItems.add(new PopularItem(listedCategory.getName()));
                        if (category.getId() == listedCategory.getId()) {
                            categoryAdapter.selectedPosition = i;
                            categoryRecycler.scrollToPosition(i);
                        }
                    }
                } else {
                    // With no data, the selection is cleared and then restored only if categoryId
                    // still matches a stored category, in which case its name is put back;
                    // otherwise the box stays empty while categoryId keeps its old value.
                    categoryEdit.setText("");
                    categoryAdapter.selectedPosition = -1;
                    categoryRecycler.scrollToPosition(0);
                    categoryItems.clear();
                    categories = dbHelper.loadCategoriesByType(0);
                    for (int i = 0; i < categories.size(); i++) {
                        Category category = categories.get(i);
                        categoryItems.add(new PopularItem(category.getName()));
                        if (categoryId == category.getId()) {
                            categoryAdapter.selectedPosition = i;
                            categoryRecycler.scrollToPosition(i);
                            categoryEdit.setText(category.getName());
                        }
                    }
                }
                // One full refresh is used because the items were cleared and re-added rather than
                // changed in place.
                categoryAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Same flow as the category branch: the returned id becomes accountId, the
                    // name is shown when the account exists, and the strip is rebuilt with the
                    // match selected.
                    accountId = (data.getIntExtra("IdAccount", -1));
                    Bank chosenAccount = dbHelper.loadAccount(data.getIntExtra("IdAccount", -1));
                    if (chosenAccount != null)
                        accountEdit.setText(chosenAccount.getName());
                    accountItems.clear();
                    accounts = dbHelper.loadAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        Bank listedAccount = accounts.get(i);
                        accountItems.add(new PopularItem(listedAccount.getName()));
                        if (chosenAccount.getId() == listedAccount.getId()) {
                            accountAdapter.selectedPosition = i;
                            accountRecycler.scrollToPosition(i);
                        }
                    }
                } else {

                    // The text is cleared and put back only if accountId still matches a stored
                    // account; a match also moves the selection to it.
                    accountEdit.setText("");
                    accountItems.clear();
                    accounts = dbHelper.loadAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        Bank account = accounts.get(i);
                        accountItems.add(new PopularItem(account.getName()));
                        if (accountId == account.getId()) {
                            accountAdapter.selectedPosition = i;
                            accountRecycler.scrollToPosition(i);
                            accountEdit.setText(account.getName());
                        }
                    }
                }
                accountAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__expense);
        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);


        expenseId = getIntent().getIntExtra("IdExpense", -1);
        setupToolbar();
        dbHelper = new AccountingDbHelper(this);
        categoryEdit = findViewById(R.id.edtCategory);

        categoryRecycler = findViewById(R.id.rvCategory);
        accountRecycler = findViewById(R.id.rvAccount);

        // Loaded once here; both strips and their tap handlers index into these lists until a
        // picker result replaces them.
        categories = dbHelper.loadCategoriesByType(0);
        accounts = dbHelper.loadAccounts();
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Add_Expense.this, list_category.class);
                // Request code 0 routes the result to the category branch of onActivityResult.
                startActivityForResult(i, 0);
            }
        });
        personTypes = getResources().getStringArray(R.array.PersonType);
        accountEdit = findViewById(R.id.edtAccount);
        // Name_Account only sets the shown text; the id that save uses comes from Id_Account
        // below.
        String accountName = getIntent().getStringExtra("Name_Account");
        if (accountName != null) {
            accountEdit.setText(accountName);
        }
        accountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Add_Expense.this, acounts.class);
                // typereq 2 is passed to the account screen, and request code 2 routes its result
                // to the account branch of onActivityResult.
                i.putExtra("typereq", 2);
                startActivityForResult(i, 2);
            }
        });
        final EditText date = findViewById(R.id.edtDate);
        amountEdit = findViewById(R.id.edtAmount);

        // Price is rounded to a whole number, e.g. 1234.6 becomes 1235, and that is the amount
        // shown and saved. A price of 0 leaves the field empty.
        double price = getIntent().getDoubleExtra("Price", 0);
        // -1 means no account was passed, and accountId stays as it is.
        int id_account = getIntent().getIntExtra("Id_Account", -1);
        if (id_account != -1) {
            accountId = id_account;
        }
        int roundedPrice = (int) Math.round(price);
        // The field is set even when price is 0, so the calculator then opens at 0.
        amount = roundedPrice;
        if (price != 0)
            amountEdit.setText(String.valueOf(roundedPrice));
        amountEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The calculator opens at the current amount; its listener writes the result to
                // both the amount field and the text box, and the field is what save stores.
                final CalculatorDialog calculatorDialog = new CalculatorDialog(Add_Expense.this, amount);
                calculatorDialog.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long newAmount) {
                        amount = newAmount;
                        amountEdit.setText(formatter.format(newAmount));
                    }
                });
                calculatorDialog.show();

            }
        });
        final EditText comment = findViewById(R.id.edtNotes);
        // The Precent extra, when present, prefills the notes box.
        String precentNote = getIntent().getStringExtra("Precent");
        if (precentNote != null) {
            comment.setText(precentNote);
        }
        final FButton btnSave = findViewById(R.id.btnSave);
        final FButton btnDelete = findViewById(R.id.btnDelete);
        // -1 and -2 both create a new expense; -2 also prefills the form from the SMS extras
        // below.
        if (expenseId == -1 || (expenseId == -2)) {

            Date d = new Date();
            // Today's date is shown by default; in SMS mode today is moved to the SMS date before
            // year, month and day are read back from it.
            PersianDate today = new PersianDate(d.getTime());
            date.setText(today.formatDate().toString());
            if (expenseId == -2) {
                // Values passed in from an SMS
                Intent i = getIntent();
                String smsDate = i.getStringExtra("date");
                // The SMS date string is read by position: characters 0-3 are the year, 5-6 the
                // month and 8-9 the day, with the month made zero-based, so a month of 07 becomes
                // 6. A shorter string or non-digits there make this throw.
                year = Integer.valueOf(smsDate.substring(0, 4));
                month = Integer.valueOf(smsDate.substring(5, 7)) - 1;
                day = Integer.valueOf(smsDate.substring(8, 10));
                today.setDate(year, month, day);

                comment.setText(i.getStringExtra("Commnent"));
                date.setText(smsDate);
                // Commas are stripped before parsing, so an amount text of 12,500 becomes 12500;
                // spaces, letters or other such characters make Long.valueOf throw.
                amount = Long.valueOf(i.getStringExtra("Amount").replace(",", ""));
                amountEdit.setText(formatter.format(amount));
                smsId = i.getIntExtra("idSMS", -1);
                String accountNumber = i.getStringExtra("AccountNumber");
                // The account is matched by its number; if none is found, accountId keeps any
                // value from Id_Account and the account text stays as it was.
                Bank account = dbHelper.findAccountByNumber(accountNumber);
                if (account != null) {
                    accountEdit.setText(account.getName());
                    accountId = account.getId();
                }
            }
            // Read back after the optional setDate, so these fields hold the SMS date in SMS mode
            // and today's date otherwise.
            year = today.getYear();
            month = today.getMonth();
            day = today.getDay();
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The picker opens on the currently chosen date, not on today; the variable
                    // name is local only.
                    PersianDate today = new PersianDate();
                    today.setDate(year, month, day);
                    final PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(
                            new PersianDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(PersianDatePickerDialog view, int year
                                        , int monthOfYear, int dayOfMonth) {
                                    // The outer class name is needed for year because the
                                    // callback's parameter of the same name hides the field; month
                                    // and day have no such clash.
                                    Add_Expense.this.year = year;
                                    month = monthOfYear;
                                    day = dayOfMonth;
                                    PersianDate today = new PersianDate();
                                    today.setDate(year, monthOfYear, dayOfMonth);
                                    date.setText(today.formatDate());
                                }
                            }, today.getYear(), // initial year
                            today.getMonth(), // initial month (0-11)
                            today.getDay() // initial day
                    );
                    picker.show(Add_Expense.this.getFragmentManager(), "tag");
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in the order amount, category, account; the first one that fails
                    // sets its error and stops the save, and each one that passes clears its
                    // earlier error. The amount check only looks at whether the text box is empty;
                    // the value saved is the amount field.
                    if (amountEdit.getText().length() == 0) {
                        amountEdit.setError("مقدار را وارد کنید.");
                    } else {
                        if (categoryId == -1) {
                            // A single space shows the error marker with no message text.
                            categoryEdit.setError(" ");
                        } else {
                            categoryEdit.setError(null);
                            if (accountId == -1) {
                                accountEdit.setError(" ");
                            } else {
                                accountEdit.setError(null);

                                final Transaction2 newExpense = new Transaction2();
                                // Loaded before the balance check, since both the check and the
                                // new balance use it.
                                final Bank account = dbHelper.loadAccount(accountId);
                                newExpense.setAccountId(accountId);
                                newExpense.setCategoryId(categoryId);
                                newExpense.setNote(comment.getText().toString());
                                newExpense.setAmount(amount);
                                PersianDate persianDate = new PersianDate();
                                persianDate.setDate(year, month, day);
                                newExpense.setDate(persianDate.formatDate());
                                // The amount must be strictly below the balance to save without
                                // asking: with a balance of 800, an amount of 500 saves and leaves
                                // 300, while an amount of exactly 800 goes to the dialog.
                                if (newExpense.getAmount() < account.getBalance()) {
                                    // Inserted first so expenseId holds the new row id for the SMS
                                    // link below.
                                    expenseId = dbHelper.insertExpense(newExpense);
                                    account.setBalance(account.getBalance() - newExpense.getAmount());
                                    dbHelper.updateAccount(account);
                                    if (smsId != -1) {
                                        dbHelper.insertSmsRecord(smsId, 0, expenseId);
                                    }
                                    // An empty result intent with RESULT_OK tells the caller that
                                    // stored data changed.
                                    Intent resultIntent = new Intent();
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    // Balance is not enough; ask before letting the account go negative
                                    AlertDialog.Builder msgbox = new AlertDialog.Builder(
                                            Add_Expense.this);
                                    // The confirm path repeats the direct path's insert, balance
                                    // update and SMS link; the other button only closes the dialog
                                    // and nothing is written.
                                    msgbox.setPositiveButton("بله", new AlertDialog.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            expenseId = dbHelper.insertExpense(newExpense);
                                            account.setBalance(account.getBalance() - newExpense.getAmount());
                                            dbHelper.updateAccount(account);
                                            Intent resultIntent = new Intent();
                                            if (smsId != -1) {
                                                dbHelper.insertSmsRecord(smsId, 0, expenseId);
                                            }
                                            setResult(RESULT_OK, resultIntent);
                                            finish();

                                        }
                                    });
                                    msgbox.setNegativeButton("خیر", null);
                                    msgbox.setTitle("حساب موجودی ندارد!!!");
                                    msgbox.setMessage("آیا می خواهید حساب منفی شود؟");
                                    msgbox.show();
                                }

                            }
                        }
                    }
                }
            });
            // In new mode this button only closes the screen; nothing has been stored yet that
            // could be deleted.
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });

        } else {
            // Edit mode: the stored expense is loaded once and kept in expense as the state before
            // editing.
            expense = dbHelper.loadExpense(expenseId);
            date.setText(expense.getDate());
            // Same positional parsing as the SMS date, with the month made zero-based for the
            // picker.
            year = Integer.valueOf(expense.getDate().substring(0, 4));
            month = Integer.valueOf(expense.getDate().substring(5, 7)) - 1;
            day = Integer.valueOf(expense.getDate().substring(8, 10));
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PersianDate today = new PersianDate();
                    today.setDate(year, month, day);
                    final PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Add_Expense.this.year = year;
                            month = monthOfYear;
                            day = dayOfMonth;
                            PersianDate today = new PersianDate();
                            today.setDate(year, monthOfYear, dayOfMonth);
                            date.setText(today.formatDate());
                        }
                    }, today.getYear(), // initial year
                            today.getMonth(), // initial month (0-11)
                            today.getDay() // initial day
                    );
                    picker.show(Add_Expense.this.getFragmentManager(), "tag");
                }
            });

            // The fields start from the stored values, so saving without changes writes them back
            // as they were.
            amount = expense.getAmount();
            amountEdit.setText(formatter.format(amount));
            comment.setText(expense.getNote());
            categoryId = expense.getCategoryId();
            accountId = expense.getAccountId();
            Category category = dbHelper.loadCategory(categoryId);
            if (category != null)
                categoryEdit.setText(category.getName());
            Bank account = dbHelper.loadAccount(accountId);
            if (account != null)
                accountEdit.setText(account.getName());
            // Both buttons switch to the edit and delete labels.
            btnSave.setText("ویرایش");
            btnDelete.setText("حذف");
            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (amountEdit.getText().length() == 0) {
                        amountEdit.setError("مقدار را وارد کنید.");
                    } else {

                        if (categoryId == -1) {
                            categoryEdit.setError(" ");
                        } else {
                            categoryEdit.setError(null);
                            if (accountId == -1) {
                                accountEdit.setError(" ");
                            } else {
                                accountEdit.setError(null);

                                // A fresh copy is loaded for editing, so expense keeps the old
                                // account and amount; editedExpense.getAmount() below is still the
                                // stored amount until setAmount is called.
                                final Transaction2 editedExpense = dbHelper.loadExpense(expenseId);

                                editedExpense.setAccountId(accountId);

                                editedExpense.setCategoryId(categoryId);
                                editedExpense.setNote(comment.getText().toString());
                                PersianDate persianDate = new PersianDate();
                                persianDate.setDate(year, month, day);
                                editedExpense.setDate(persianDate.formatDate());

                                // Captured as final so the dialog callbacks can use it.
                                final long newAmount = amount;
                                final Bank newAccount = dbHelper.loadAccount(accountId);
                                // Compared with the account id stored before editing, not with the
                                // edited copy.
                                if (expense.getAccountId() == accountId) {
                                    // Same account: give back the old amount and take the new one
                                    if (newAccount.getBalance() + editedExpense.getAmount() > newAmount) {
                                        // Example: a balance of 200, a stored amount of 300 and a
                                        // new amount of 400 give 200 + 300 = 500, which is above
                                        // 400, so the new balance is 100. A new amount of 500 is
                                        // not below the sum, so the dialog asks first.
                                        long newBalance = newAccount.getBalance() + editedExpense.getAmount() - newAmount;
                                        editedExpense.setAmount(newAmount);
                                        dbHelper.updateExpense(editedExpense);
                                        newAccount.setBalance(newBalance);
                                        dbHelper.updateAccount(newAccount);
                                        Intent resultIntent = new Intent();
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    } else {
                                        AlertDialog.Builder msgbox = new AlertDialog.Builder(
                                                Add_Expense.this);
                                        // Confirming applies the same arithmetic; declining writes
                                        // nothing.
                                        msgbox.setPositiveButton("بله", new AlertDialog.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                long newBalance = newAccount.getBalance() + editedExpense.getAmount() - newAmount;
                                                editedExpense.setAmount(newAmount);
                                                dbHelper.updateExpense(editedExpense);
                                                newAccount.setBalance(newBalance);
                                                dbHelper.updateAccount(newAccount);
                                                Intent resultIntent = new Intent();
                                                setResult(RESULT_OK, resultIntent);
                                                finish();
                                            }
                                        });
                                        msgbox.setNegativeButton("خیر", null);
                                        msgbox.setTitle("حساب موجودی ندارد!!!");
                                        msgbox.setMessage("آیا می خواهید حساب منفی شود؟");
                                        msgbox.show();
                                    }
                                } else {
                                    // Account changed: refund the old account, charge the new one
                                    final Bank oldAccount = dbHelper.loadAccount(expense.getAccountId());
                                    // The refund only changes the object in memory; it is written
                                    // together with the new account's charge, so declining the
                                    // dialog leaves both accounts as stored.
                                    oldAccount.setBalance(oldAccount.getBalance() + expense.getAmount());

                                    // Only the new account's balance is checked, because the old
                                    // amount goes back to the other account: a balance of 1000 and
                                    // a new amount of 400 leave 600.
                                    if (newAmount < newAccount.getBalance()) {
                                        long newBalance = newAccount.getBalance() - newAmount;
                                        editedExpense.setAmount(newAmount);
                                        dbHelper.updateExpense(editedExpense);
                                        newAccount.setBalance(newBalance);
                                        dbHelper.updateAccount(newAccount);
                                        dbHelper.updateAccount(oldAccount);
                                        Intent resultIntent = new Intent();
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    } else {
                                        AlertDialog.Builder msgbox = new AlertDialog.Builder(
                                                Add_Expense.this);
                                        msgbox.setPositiveButton("بله", new AlertDialog.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                long newBalance = newAccount.getBalance() - newAmount;
                                                editedExpense.setAmount(newAmount);
                                                dbHelper.updateExpense(editedExpense);
                                                newAccount.setBalance(newBalance);
                                                dbHelper.updateAccount(newAccount);
                                                dbHelper.updateAccount(oldAccount);
                                                Intent resultIntent = new Intent();
                                                setResult(RESULT_OK, resultIntent);
                                                finish();
                                            }
                                        });
                                        msgbox.setNegativeButton("خیر", null);
                                        msgbox.setTitle("حساب موجودی ندارد!!!");
                                        msgbox.setMessage("آیا می خواهید حساب منفی شود؟");
                                        msgbox.show();
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Asks for confirmation first; the delete runs only on the positive button.
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder msgbox = new AlertDialog.Builder(Add_Expense.this);
                    msgbox.setPositiveButton("بله", new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The expense is loaded before it is deleted so its account and amount
                            // are still known for the refund, which adds the amount back: a
                            // balance of 100 and an amount of 300 give 400.
                            Transaction2 expense = dbHelper.loadExpense(expenseId);
                            dbHelper.deleteExpense(expenseId);
                            final Bank account = dbHelper.loadAccount(expense.getAccountId());
                            account.setBalance(account.getBalance() + expense.getAmount());
                            dbHelper.updateAccount(account);
                            // Removes the SMS link for this expense, passing the same 0 that
                            // insertSmsRecord is given on save.
                            dbHelper.deleteSmsRecord(expenseId, 0);
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                    msgbox.setNegativeButton("خیر", null);
                    msgbox.setTitle("آیا مطمئن هستید");
                    msgbox.show();
                }
            });
        }

        // Created over categoryItems, which is still empty at this point; the AsyncTask below
        // fills it.
        categoryAdapter = new PopularItemAdapter(Add_Expense.this, categoryItems);
        // The true argument reverses the layout, so the strip is laid out from its end side
        // instead of its start side.
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(Add_Expense.this, LinearLayoutManager.HORIZONTAL, true);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);

        // doInBackground does nothing, so this only delays filling the strip to onPostExecute,
        // which runs on the main thread after onCreate returns; an entry whose id matches
        // categoryId is selected and scrolled into view.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    categoryItems.add(new PopularItem(category.getName()));
                    if (categoryId == category.getId()) {
                        categoryAdapter.selectedPosition = i;
                        categoryRecycler.scrollToPosition(i);
                    }
                }

                categoryAdapter.notifyDataSetChanged();
            }
        }.execute();
        // Runs before onPostExecute has added any items.
        categoryAdapter.notifyDataSetChanged();
        categoryRecycler.addOnItemTouchListener(new RecyclerTouchListener(Add_Expense.this, categoryRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Both the previous and the new row are refreshed so the old highlight clears;
                // categoryId is taken from categories at the same position, which relies on both
                // lists sharing one order.
                int previous = categoryAdapter.selectedPosition;
                categoryAdapter.selectedPosition = position;
                categoryAdapter.notifyItemChanged(previous);
                categoryAdapter.notifyItemChanged(position);
                PopularItem item = categoryItems.get(position);
                categoryEdit.setText(item.getText());
                categoryId = categories.get(position).getId();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Same setup as the category strip, over accountItems, which is still empty at this point.
        accountAdapter = new PopularItemAdapter(Add_Expense.this, accountItems);
        LinearLayoutManager accountLayoutManager = new LinearLayoutManager(Add_Expense.this, LinearLayoutManager.HORIZONTAL, true);
        accountRecycler.setLayoutManager(accountLayoutManager);
        accountRecycler.setItemAnimator(new DefaultItemAnimator());
        accountRecycler.setAdapter(accountAdapter);

        // Like the category task, this only delays the fill to onPostExecute on the main thread,
        // where an entry whose id matches accountId is selected.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (int i = 0; i < accounts.size(); i++) {
                    Bank account = accounts.get(i);
                    accountItems.add(new PopularItem(account.getName()));
                    if (accountId == account.getId()) {
                        accountAdapter.selectedPosition = i;
                        accountRecycler.scrollToPosition(i);
                    }
                }

                accountAdapter.notifyDataSetChanged();
            }
        }.execute();
        accountAdapter.notifyDataSetChanged();
        accountRecycler.addOnItemTouchListener(new RecyclerTouchListener(Add_Expense.this, accountRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Same selection handling as the category strip; accountId comes from accounts at
                // the tapped position.
                int previous = accountAdapter.selectedPosition;
                accountAdapter.selectedPosition = position;
                accountAdapter.notifyItemChanged(previous);
                accountAdapter.notifyItemChanged(position);
                PopularItem item = accountItems.get(position);
                accountEdit.setText(item.getText());
                accountId = accounts.get(position).getId();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add__expense, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {

            finish();
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The amount as a whole number of currency units. It starts at 0 and is set by the SMS, the
     * calculator, the top-up price or the loaded expense.
     */
    private long amount = 0;
}
