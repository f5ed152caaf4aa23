/*
 * Lets the user record a new income or expense with a person, or edit or delete a saved one, each
 * tied to an account, a category and a person, and keeps the stored account and person balances in
 * step with it. onCreate reads the intent extras, picks populateForEdit or populateNew, and then
 * fills three horizontal pick lists. Taps on those lists and results from the picker screens
 * handled in onActivityResult set the shared categoryId, accountId and personId fields. The save
 * handlers read those ids together with amount and the shared year, month and day, write the
 * transaction through AccountingDbHelper, adjust the balances, and close the screen with
 * RESULT_OK.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.Transaction2;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class Add_IncomeExpensePerson extends android.support.v7.app.AppCompatActivity {

    private EditText amountField, dateField, accountField,
            notesField, categoryField, personField;
    private FButton saveButton, deleteButton;
    /**
     * Formats the raw amount for the amount field using the default locale pattern; with the
     * decimal separator hidden, a whole value such as 12500 is shown without a trailing separator.
     */
    private DecimalFormat amountFormat;
    private AccountingDbHelper db;
    /**
     * -1 means a new entry, -2 a new entry prefilled from intent extras, and any other value the
     * id of the stored row being edited. After an insert it holds the new row id, which the SMS
     * record is linked to.
     */
    private int transactionId = -1;
    /**
     * Starts from the Type extra; in edit mode populateForEdit replaces it with the sign of the
     * stored amount. It picks the category type (0 for expense, 1 for income), the toolbar title
     * and the sign applied to the saved amount.
     */
    boolean isExpense = false;
    /**
     * Selected ids are -1 while nothing is chosen; both save handlers refuse to save while the
     * account, category or person id is -1.
     */
    private int personId = -1;
    private int accountId = -1;
    private int categoryId = -1;
    private PopularItemAdapter categoryAdapter;
    private PopularItemAdapter accountAdapter;
    private PopularItemAdapter personAdapter;
    /**
     * Id of the originating SMS, taken from the idSMS extra in the -2 flow; it stays -1 otherwise
     * and is still passed to insertSmsRecord on save.
     */
    private int smsId = -1;
    /**
     * Unsigned amount entered through the calculator dialog or taken from extras; the sign is
     * applied only when the transaction is built, negative for an expense.
     */
    private long amount = 0;
    /**
     * Display rows for the three pick lists, held by their adapters. Each is filled in the same
     * loop and order as the matching categories, accounts or persons list, so a tapped position
     * indexes both lists.
     */
    private List<PopularItem> categoryItems = new ArrayList<>();
    private List<PopularItem> accountItems = new ArrayList<>();
    private List<PopularItem> personItems = new ArrayList<>();
    RecyclerView categoryRecycler;
    RecyclerView accountRecycler;
    RecyclerView personRecycler;
    ArrayList<Category> categories;
    ArrayList<Bank> accounts;
    ArrayList<PersonLedger> persons;
    /**
     * Row loaded by populateForEdit. It keeps the original account, person and amount that the
     * edit and delete handlers reverse, while the id fields hold the new choices.
     */
    Transaction2 transaction;


    /**
     * Handles the picker screens: request 0 returns a category under idcategory, 1 a person under
     * IdPerson and 2 an account under IdAccount. With data, the returned id is stored, its name
     * shown, and the pick list rebuilt from the database with the matching row marked and scrolled
     * to. With RESULT_OK but no data, the field and selection are cleared and the list rebuilt;
     * the row is marked and its name restored only if the id already held is still present. Any
     * other result code leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) { //دریافت لیست اقلام

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    categoryId = data.getIntExtra("idcategory", -1);

                    Category category = db.loadCategory(data.getIntExtra("idcategory", -1));
                    if (category != null)
                        categoryField.setText(category.getName());

                    // Cleared first so the rebuilt rows are not appended to the old ones; the type
                    // follows isExpense with the same mapping as in onCreate.
                    categoryItems.clear();
                    int type = isExpense
                            ? 0 : 1;
                    categories = db.loadCategoriesByType(type);

                    for (int i = 0; i < categories.size(); i++) {
                        Category listedCategory = categories.get(i);
                        categoryItems.add(new PopularItem(listedCategory.getName()));

                        if (category.getId() == listedCategory.getId()) {
                            categoryAdapter.selectedPosition = i;
                            categoryRecycler.scrollToPosition(i);
                        }
                    }
                } else {
                    categoryField.setText("");

                    categoryAdapter.selectedPosition = -1;
                    categoryRecycler.scrollToPosition(0);

                    categoryItems.clear();
                    int type = isExpense
                            ? 0 : 1;
                    categories = db.loadCategoriesByType(type);


                    for (int i = 0; i < categories.size(); i++) {
                        Category category = categories.get(i);
                        categoryItems.add(new PopularItem(category.getName()));

                        if (categoryId == category.getId()) {
                            categoryAdapter.selectedPosition = i;
                            categoryRecycler.scrollToPosition(i);

                            categoryField.setText(category.getName());

                        }

                    }
                }

                // One full refresh after rebuilding, because rows were replaced and the selected
                // position may have moved.
                categoryAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    accountId = data.getIntExtra("IdAccount", -1);

                    Bank account = db.loadAccount(accountId);
                    if (account != null)
                        accountField.setText(account.getName());

                    accountItems.clear();

                    // All accounts are loaded, with no type filter, unlike the category list.
                    accounts = db.loadAccounts();

                    for (int i = 0; i < accounts.size(); i++) {
                        Bank listedAccount = accounts.get(i);
                        accountItems.add(new PopularItem(listedAccount.getName()));

                        if (account.getId() == listedAccount.getId()) {
                            accountAdapter.selectedPosition = i;
                            accountRecycler.scrollToPosition(i);
                        }
                    }
                } else {
                    accountField.setText("");

                    accountAdapter.selectedPosition = -1;
                    accountRecycler.scrollToPosition(0);

                    accountItems.clear();

                    accounts = db.loadAccounts();

                    for (int i = 0; i < accounts.size(); i++) {
                        Bank account = accounts.get(i);
                        accountItems.add(new PopularItem(account.getName()));

                        if (accountId == account.getId()) {
                            accountAdapter.selectedPosition = i;
                            accountRecycler.scrollToPosition(i);

                            accountField.setText(account.getName());

                        }

                    }
                }

                accountAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 1) { //دریافت لیست شرکت کننده ها
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    personId = data.getIntExtra("IdPerson", -1);

                    Person person = db.loadPerson(personId).getPerson();

                    if (person != null)
                        personField.setText(person.getName());

                    personItems.clear();

                    // Uses the same loadPersons(1) call as onCreate, so the rebuilt list matches
                    // the one the screen started with.
                    persons = db.loadPersons(1);


                    for (int i = 0; i < persons.size(); i++) {
                        PersonLedger listedPerson = persons.get(i);
                        personItems.add(new PopularItem(listedPerson.getPerson().getName()));

                        if (person.getId() == listedPerson.getPerson().getId()) {
                            personAdapter.selectedPosition = i;
                            personRecycler.scrollToPosition(i);
                        }
                    }
                } else {
                    personField.setText("");

                    personAdapter.selectedPosition = -1;
                    personRecycler.scrollToPosition(0);

                    personItems.clear();

                    persons = db.loadPersons(1);


                    for (int i = 0; i < persons.size(); i++) {
                        PersonLedger person = persons.get(i);
                        personItems.add(new PopularItem(person.getPerson().getName()));

                        if (personId == person.getPerson().getId()) {
                            personAdapter.selectedPosition = i;
                            personRecycler.scrollToPosition(i);

                            personField.setText(person.getPerson().getName());

                        }

                    }
                }

                personAdapter.notifyDataSetChanged();

            }
        }


    }

    /**
     * Date chosen for the entry, shared by the date pickers and the save handlers. The month is
     * zero-based, as the minus one applied when parsing stored dates shows.
     */
    int year;
    int month;
    int day;

    /**
     * Sets up views and data in a fixed order. The person and account lists load first and the
     * extras decide mode and type. Then the toolbar is built, categories are loaded by type and
     * the form is populated. Only after that are the three adapters attached and filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__income_expense_person);
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        db = new AccountingDbHelper(this);

        categoryRecycler = (RecyclerView) findViewById(R.id.rvCategory);
        personRecycler = (RecyclerView) findViewById(R.id.rvName);
        accountRecycler = (RecyclerView) findViewById(R.id.rvAccount);

        persons = db.loadPersons(1);
        accounts = db.loadAccounts();
        Intent intent = getIntent();

        // A missing extra gives -1, which starts a new entry.
        transactionId = intent.getIntExtra("idIncpomeExpensePerson", -1);

        // false, the default, means income.
        isExpense = getIntent().getBooleanExtra("Type", false);


        // Only the expense case changes the person label; the income label comes from the layout.
        if (isExpense) {

            TextView personLabel = (TextView) findViewById(R.id.txtnameperson);
            personLabel.setText("به شخص");

        }

        setupToolbar();

        // Income categories are type 1 and expense categories type 0; the same mapping is sent to
        // list_category as typecategory below.
        int type = !isExpense ? 1 : 0;
        categories = db.loadCategoriesByType(type);

        categoryField = (EditText) findViewById(R.id.edtCategory);

        categoryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Add_IncomeExpensePerson.this, list_category.class);

                if (!isExpense)
                    intent.putExtra("typecategory", 1);
                else
                    intent.putExtra("typecategory", 0);

                // Request code 0 routes the result to the category branch of onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        dateField = (EditText) findViewById(R.id.edtDate);
        amountField = (EditText) findViewById(R.id.edtAmount);
        amountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current amount. Its listener stores the new value and
                // shows it formatted, so amount and the field text stay in step.
                CalculatorDialog dialog = new CalculatorDialog(Add_IncomeExpensePerson.this, amount);
                dialog.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long amount) {
                        Add_IncomeExpensePerson.this.amount = amount;
                        amountField.setText(amountFormat.format(amount));
                    }
                });
                dialog.show();
            }
        });
        notesField = (EditText) findViewById(R.id.edtNotes);
        saveButton = (FButton) findViewById(R.id.btnSave);
        deleteButton = (FButton) findViewById(R.id.btnDelete);
        accountField = (EditText) findViewById(R.id.edtAccount);
        personField = (EditText) findViewById(R.id.edtName);
        personField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_IncomeExpensePerson.this, listPerson.class);
                // idreq 1 with request code 1 brings the chosen person back to the person branch
                // of onActivityResult.
                intent.putExtra("idreq", 1);

                startActivityForResult(intent, 1);
            }
        });

        // Both -1 and -2 start a new entry. This runs after setupToolbar because populateForEdit
        // retitles the toolbar. It also runs before the lists are built, so the loaded ids are set
        // when the list loops mark the selected row.
        if (transactionId != -1 && transactionId != -2) {
            populateForEdit();
        } else {
            populateNew();
        }

        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_IncomeExpensePerson.this, acounts.class);
                // typereq 2 with request code 2 routes the chosen account to the account branch of
                // onActivityResult.
                intent.putExtra("typereq", 2);

                startActivityForResult(intent, 2);
            }
        });


        categoryAdapter = new PopularItemAdapter(Add_IncomeExpensePerson.this, categoryItems);
        // true reverses the layout, so the first item is placed at the end.
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);

        // doInBackground does nothing. onPostExecute runs on the main thread, which is busy with
        // onCreate, so the rows are added only after onCreate returns; by then populateForEdit or
        // populateNew has set categoryId.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // A row whose id equals categoryId becomes the selected one and is scrolled into
                // view; with categoryId at -1 no row is marked.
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

        // Runs while categoryItems is still empty; the refresh that shows the rows is the one in
        // onPostExecute.
        categoryAdapter.notifyDataSetChanged();
        categoryRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, categoryRecycler, new RecyclerTouchListener.ClickListener() {


            @Override
            public void onClick(View view, final int position) {

                // The old position is kept so both the row losing the highlight and the row
                // gaining it are redrawn.
                int index = categoryAdapter.selectedPosition;
                categoryAdapter.selectedPosition = position;
                categoryAdapter.notifyItemChanged(index);
                categoryAdapter.notifyItemChanged(position);
                PopularItem popularItem = categoryItems.get(position);
                categoryField.setText(popularItem.getText());
                // categories and categoryItems share positions, so the id comes from the entry the
                // tapped row was built from.
                categoryId = categories.get(position).getId();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        personAdapter = new PopularItemAdapter(Add_IncomeExpensePerson.this, personItems);
        LinearLayoutManager personLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        personRecycler.setLayoutManager(personLayoutManager);
        personRecycler.setItemAnimator(new DefaultItemAnimator());
        personRecycler.setAdapter(personAdapter);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (int i = 0; i < persons.size(); i++) {
                    PersonLedger person = persons.get(i);
                    personItems.add(new PopularItem(person.getPerson().getName()));

                    if (personId == person.getPerson().getId()) {
                        personAdapter.selectedPosition = i;
                        personRecycler.scrollToPosition(i);
                    }

                }
                personAdapter.notifyDataSetChanged();
            }
        }.execute();

        personAdapter.notifyDataSetChanged();

        personRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, categoryRecycler, new RecyclerTouchListener.ClickListener() {


            @Override
            public void onClick(View view, final int position) {
                int index = personAdapter.selectedPosition;
                personAdapter.selectedPosition = position;
                personAdapter.notifyItemChanged(index);
                personAdapter.notifyItemChanged(position);
                PopularItem popularItem = personItems.get(position);
                personField.setText(popularItem.getText());
                // Same selection logic as the category list; the id comes from the person inside
                // the PersonLedger at the tapped position.
                personId = persons.get(position).getPerson().getId();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        accountAdapter = new PopularItemAdapter(Add_IncomeExpensePerson.this, accountItems);
        LinearLayoutManager accountLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        accountRecycler.setLayoutManager(accountLayoutManager);
        accountRecycler.setItemAnimator(new DefaultItemAnimator());
        accountRecycler.setAdapter(accountAdapter);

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

        accountRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, accountRecycler, new RecyclerTouchListener.ClickListener() {


            @Override
            public void onClick(View view, final int position) {

                int index = accountAdapter.selectedPosition;
                accountAdapter.selectedPosition = position;
                accountAdapter.notifyItemChanged(index);
                accountAdapter.notifyItemChanged(position);
                PopularItem popularItem = accountItems.get(position);
                accountField.setText(popularItem.getText());
                // Account taps set accountId, which both save handlers and the balance updates
                // read.
                accountId = accounts.get(position).getId();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * The title depends on isExpense, so this must run after the Type extra is read. The action
     * bar is colored red, and the status bar too on Lollipop and later, since setStatusBarColor
     * exists only from that API level.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!isExpense)
            this.getSupportActionBar().setTitle(R.string.IncomePerson);
        else
            this.getSupportActionBar().setTitle(R.string.ExpensePerson);

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.red)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Add_IncomeExpensePerson.this.getWindow().setStatusBarColor(Add_IncomeExpensePerson.this.getResources().getColor(R.color.red));
        }
    }

    /**
     * Prepares the form for a new entry. The date defaults to now, and the -2 flow prefills notes,
     * date, amount and account from extras. The delete button just closes the screen. Save inserts
     * a new row and applies its signed amount to the account and person balances.
     */
    private void populateNew() {

        //توجه کنم که حتما تاریخ در همین لحظه ساخته میشود

        Date date = new Date();
        // Built from the current time, so the date field shows today unless the -2 flow replaces
        // the date.
        PersianDate persianDate = new PersianDate(date.getTime());


        if (transactionId == -2) {

            //For get values from Another Activity
            Intent intent = getIntent();
            String dateExtra = intent.getStringExtra("date");

            notesField.setText(intent.getStringExtra("Commnent"));

            notesField.setText(intent.getStringExtra("Commnent"));


            // The date extra is cut by position: characters 0-3 are the year, 5-6 the month and
            // 8-9 the day, so a one-character separator is expected at indices 4 and 7. A month of
            // 07 becomes 6 for the zero-based setDate.
            year = Integer.valueOf(dateExtra.substring(0, 4));
            month = Integer.valueOf(dateExtra.substring(5, 7)) - 1;
            day = Integer.valueOf(dateExtra.substring(8, 10));

            persianDate.setDate(year, month, day);


            String amountExtra = intent.getStringExtra("Amount");


            // Grouping commas are stripped before parsing, so "12,500" becomes 12500; a missing
            // Amount extra or any other non-digit text makes this throw.
            amount = Long.valueOf(amountExtra.replace(",", ""));
            amountField.setText(amountFormat.format(amount));

            smsId = intent.getIntExtra("idSMS", -1);

            // The account is looked up by the AccountNumber extra; if none matches, accountId
            // stays -1 and save asks for an account.
            Bank account = db.findAccountByNumber(intent.getStringExtra("AccountNumber"));
            if (account != null) {
                accountField.setText(account.getName());
                accountId = account.getId();
            }

        }

        // In new mode this button only closes the screen; it is set again to the same action at
        // the end of this method.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_IncomeExpensePerson.this.finish();
            }
        });

        // The display text is shown. year, month and day are then read back from the same object,
        // so the picker and save start from the shown date.
        dateField.setText(persianDate.toDisplayString().toString());

        year = persianDate.getYear();
        month = persianDate.getMonth();
        day = persianDate.getDay();
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the currently held date. A chosen date replaces year, month,
                // day and the field text, but leaves the captured persianDate alone until save.
                PersianDate pDate = new PersianDate();
                pDate.setDate(year, month, day);

                PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        PersianDate persianDate = new PersianDate();

                        persianDate.setDate(year, month, day);
                        dateField.setText(persianDate.toDisplayString());

                    }
                }, pDate.getYear(), pDate.getMonth(), pDate.getDay());

                dpd.show(getFragmentManager(), "tag");
            }
        });


        // Checks run in the order amount, account, category, person and stop at the first missing
        // one. setError with a blank string marks the field with no message. The amount check
        // looks only at the field text, not at amount.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (amountField.getText().length() == 0) {

                    amountField.setError("مقدار را وارد کنید.");
                } else if (accountId == -1) {
                    accountField.setError(" ");
                } else {
                    accountField.setError(null);
                    if (categoryId == -1) {
                        categoryField.setError(" ");
                    } else {
                        categoryField.setError(null);
                        if (personId == -1) {
                            personField.setError(" ");
                        } else {
                            personField.setError(null);
                            // account and personLedger are loaded now, so the alert's positive
                            // action can later update these same objects.
                            final Transaction2 transaction = new Transaction2();
                            final Bank account = db.loadAccount(accountId);
                            final PersonLedger personLedger = db.loadPerson(personId);
                            transaction.setAccountId(accountId);
                            transaction.setCategoryId(categoryId);
                            transaction.setPersonId(personId);
                            transaction.setNote(notesField.getText().toString());
                            // Income is stored positive and an expense negative: an amount of 500
                            // is saved as 500 or -500.
                            if (!isExpense) {
                                transaction.setAmount(Math.abs(amount));
                            } else {
                                transaction.setAmount(Math.abs(amount) * -1);

                            }

                            // The captured persianDate is reset to the held date, so the saved
                            // text matches the date picked last.
                            persianDate.setDate(year, month, day);
                            transaction.setDate(persianDate.toDisplayString());

                            // an expense is stored negative, so its size is compared with the balance
                            if (Math.abs(transaction.getAmount()) > account.getBalance() && isExpense) {

                                // Shown when an expense exceeds the balance, e.g. 500 against a
                                // balance of 300. Only the positive button saves; the negative one
                                // just dismisses the dialog and leaves the form open.
                                AlertDialog.Builder alert = new AlertDialog.Builder(Add_IncomeExpensePerson.this);
                                alert.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The new row id is kept in transactionId so the SMS
                                        // record below can point at it.
                                        transactionId = db.insertIncomeExpensePerson(transaction);


                                        // The signed amount is added to both balances: with a
                                        // balance of 300 and an amount of -500 the account goes to
                                        // -200, and the person's balance moves by the same -500.
                                        account.setBalance(account.getBalance() + transaction.getAmount());
                                        Person person = personLedger.getPerson();
                                        person.setBalance(person.getBalance() + transaction.getAmount());
                                        personLedger.setPerson(person);

                                        db.updatePersonDetail(personLedger);
                                        db.updateAccount(account);

                                        // Links smsId to the new row with type code 1 for an
                                        // expense and 3 for an income; outside the -2 flow smsId
                                        // is -1.
                                        if (isExpense)
                                            db.insertSmsRecord(smsId, 1, transactionId);
                                        else
                                            db.insertSmsRecord(smsId, 3, transactionId);

                                        Add_IncomeExpensePerson.this.setResult(RESULT_OK);
                                        Add_IncomeExpensePerson.this.finish();
                                    }
                                });
                                alert.setNegativeButton("خیر", null);
                                alert.setTitle("حساب موجودی ندارد!!!");
                                alert.setMessage("آیا می خواهید حساب منفی شود؟");
                                alert.show();

                            } else {

                                // Same steps as the alert's positive action, run directly when no
                                // confirmation is needed.
                                transactionId = db.insertIncomeExpensePerson(transaction);


                                account.setBalance(account.getBalance() + transaction.getAmount());
                                Person person = personLedger.getPerson();

                                person.setBalance(person.getBalance() + transaction.getAmount());
                                personLedger.setPerson(person);

                                db.updatePersonDetail(personLedger);
                                db.updateAccount(account);

                                if (isExpense)
                                    db.insertSmsRecord(smsId, 1, transactionId);
                                else
                                    db.insertSmsRecord(smsId, 3, transactionId);

                                Add_IncomeExpensePerson.this.setResult(RESULT_OK);
                                Add_IncomeExpensePerson.this.finish();
                            }
                        }
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads the stored row and copies its ids, amount, note and date into the form, deriving
     * isExpense from the amount's sign. Save is wired to rewrite the row and delete to remove it.
     * Both take back the old amount from the original account and person before applying a new
     * one.
     */
    private void populateForEdit() {

        transaction = db.loadIncomeExpensePerson(transactionId);
        accountId = transaction.getAccountId();
        categoryId = transaction.getCategoryId();
        personId = transaction.getPersonId();
        // A category or person that does not load leaves its field empty, but the id itself is
        // kept.
        Category category = db.loadCategory(categoryId);
        if (category != null)
            categoryField.setText(category.getName());
        Person person = db.loadPerson(personId).getPerson();

        if (person != null)
            personField.setText(person.getName());

        PersianDate persianDate = new PersianDate();

        // The stored date is split by position as in populateNew, with the month made zero-based.
        year = Integer.valueOf(transaction.getDate().substring(0, 4));
        month = Integer.valueOf(transaction.getDate().substring(5, 7)) - 1;
        day = Integer.valueOf(transaction.getDate().substring(8, 10));

        persianDate.setDate(year, month, day);
        // amount holds the unsigned size, so the calculator and save treat it like a new entry and
        // reapply the sign.
        amountField.setText(amountFormat.format(Math.abs(transaction.getAmount())));
        amount = Math.abs(transaction.getAmount());
        // account stays the transaction's original account for the whole screen. Save uses it to
        // take back the old amount when another account is chosen, and delete always reverses
        // against it.
        final Bank account = db.loadAccount(transaction.getAccountId());
        accountField.setText(account.getName());
        notesField.setText(transaction.getNote());

        // The stored sign overrides the Type extra: positive is income, while zero or negative is
        // an expense.
        if (transaction.getAmount() > 0) {

            isExpense = false;
            this.getSupportActionBar().setTitle(R.string.IncomePerson);

        } else {
            isExpense = true;
            this.getSupportActionBar().setTitle(R.string.ExpensePerson);

        }

        // The initial text uses toFormattedString, while picked and saved dates use
        // toDisplayString.
        dateField.setText(persianDate.toFormattedString());

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersianDate pDate = new PersianDate();
                pDate.setDate(year, month, day);

                PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        PersianDate persianDate = new PersianDate();

                        persianDate.setDate(year, month, day);
                        dateField.setText(persianDate.toDisplayString());

                    }
                }, pDate.getYear(), pDate.getMonth(), pDate.getDay());

                dpd.show(getFragmentManager(), "tag");
            }
        });


        // Loaded while personId still holds the stored person, so this ledger is the original
        // person even after another person is picked.
        final PersonLedger personLedger = db.loadPerson(personId);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (amountField.getText().length() == 0) {

                    amountField.setError("مقدار را وارد کنید.");
                } else if (accountId == -1) {
                    accountField.setError(" ");
                } else {
                    accountField.setError(null);
                    if (categoryId == -1) {
                        categoryField.setError(" ");
                    } else {
                        categoryField.setError(null);
                        if (personId == -1) {
                            personField.setError(" ");
                        } else {
                            personField.setError(null);


                            // A fresh object carries the new values; it reuses transactionId so
                            // updateIncomeExpensePerson rewrites the existing row.
                            final Transaction2 editedTransaction = new Transaction2();
                            final Bank selectedAccount = db.loadAccount(accountId);


                            editedTransaction.setAccountId(accountId);
                            editedTransaction.setCategoryId(categoryId);
                            editedTransaction.setPersonId(personId);

                            editedTransaction.setId(transactionId);

                            editedTransaction.setNote(notesField.getText().toString());

                            // when the account changed, the old account is corrected further below
                            if (!isExpense) {
                                editedTransaction.setAmount(Math.abs(amount));
                                // When the account is unchanged, the old amount is taken back
                                // first: income 200 on a balance of 1000 leaves 800, and the new
                                // 300 added later gives 1100.
                                if (transaction.getAccountId() == accountId)
                                    selectedAccount.setBalance(selectedAccount.getBalance() - Math.abs(transaction.getAmount()));
                            } else {

                                // For an expense the old size is added back instead: expense 200
                                // on 1000 gives 1200, then the new -300 gives 900. The balance
                                // check below compares against this restored value.
                                if (transaction.getAccountId() == accountId)
                                    selectedAccount.setBalance(selectedAccount.getBalance() + Math.abs(transaction.getAmount()));
                                editedTransaction.setAmount(Math.abs(amount) * -1);
                            }
                            persianDate.setDate(year, month, day);
                            editedTransaction.setDate(persianDate.toDisplayString());


                            // an expense is stored negative, so its size is compared with the balance
                            if (Math.abs(editedTransaction.getAmount()) > selectedAccount.getBalance() && isExpense) {

                                AlertDialog.Builder alert = new AlertDialog.Builder(Add_IncomeExpensePerson.this);
                                alert.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        db.updateIncomeExpensePerson(editedTransaction);
                                        selectedAccount.setBalance(selectedAccount.getBalance() + editedTransaction.getAmount());
                                        Person person = personLedger.getPerson();
                                        // Adds the difference of the signed amounts: old income
                                        // 200 edited to 300 raises the person by 100, and old
                                        // expense -200 edited to -300 lowers them by 100.
                                        person.setBalance(person.getBalance() + editedTransaction.getAmount() - transaction.getAmount());
                                        if (transaction.getPersonId() != personId) {
                                            // Another person was chosen: the new amount goes to that
                                            // person, and the old person only gives back the old amount.
                                            person.setBalance(person.getBalance() - editedTransaction.getAmount());
                                            PersonLedger chosenLedger = db.loadPerson(personId);
                                            chosenLedger.getPerson().setBalance(chosenLedger.getPerson().getBalance() + editedTransaction.getAmount());
                                            db.updatePersonDetail(chosenLedger);
                                        }
                                        personLedger.setPerson(person);
                                        db.updatePersonDetail(personLedger);
                                        db.updateAccount(selectedAccount);
                                        // The original account gets the old signed amount taken
                                        // back: an old income of 200 is subtracted and an old
                                        // expense of -200 adds 200, while the newly chosen account
                                        // received the full new amount above.
                                        if (transaction.getAccountId() != accountId) {
                                            account.setBalance(account.getBalance() - transaction.getAmount());
                                            db.updateAccount(account);
                                        }

                                        setResult(RESULT_OK);
                                        Add_IncomeExpensePerson.this.finish();

                                    }
                                });
                                alert.setNegativeButton("خیر", null);
                                alert.setTitle("حساب موجودی ندارد!!!");
                                alert.setMessage("آیا می خواهید حساب منفی شود؟");
                                alert.show();

                            } else {

                                db.updateIncomeExpensePerson(editedTransaction);
                                selectedAccount.setBalance(selectedAccount.getBalance() + editedTransaction.getAmount());
                                Person person = personLedger.getPerson();

                                // Same net change as the signed difference in the alert branch,
                                // written with unsigned sizes: an expense of 200 edited to 300
                                // lowers the person by 100.
                                if (!isExpense)
                                    person.setBalance(person.getBalance() - Math.abs(transaction.getAmount()) + amount);

                                else
                                    person.setBalance(person.getBalance() + Math.abs(transaction.getAmount()) - amount);

                                if (transaction.getPersonId() != personId) {
                                    // Another person was chosen: the new amount goes to that
                                    // person, and the old person only gives back the old amount.
                                    person.setBalance(person.getBalance() - editedTransaction.getAmount());
                                    PersonLedger chosenLedger = db.loadPerson(personId);
                                    chosenLedger.getPerson().setBalance(chosenLedger.getPerson().getBalance() + editedTransaction.getAmount());
                                    db.updatePersonDetail(chosenLedger);
                                }
                                personLedger.setPerson(person);
                                db.updatePersonDetail(personLedger);
                                db.updateAccount(selectedAccount);
                                // Applies only when another account was picked, since the
                                // unchanged case already took the old amount back before the new
                                // one was added.
                                if (transaction.getAccountId() != accountId) {
                                    account.setBalance(account.getBalance() - transaction.getAmount());
                                    db.updateAccount(account);
                                }
                                setResult(RESULT_OK);
                                Add_IncomeExpensePerson.this.finish();
                            }


                        }

                    }
                }
            }
        });

        // In edit mode the second button becomes a delete button.
        deleteButton.setText("حذف");

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(Add_IncomeExpensePerson.this);
                alert.setMessage("آیا می خواهید حذف کنید؟؟؟");
                alert.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Reverses the stored amount by the sign held in isExpense: an income of
                        // 200 is taken off the original account, and an expense of 200 is added
                        // back to it.
                        if (!isExpense)
                            account.setBalance(account.getBalance() - Math.abs(transaction.getAmount()));

                        else
                            account.setBalance(account.getBalance() + Math.abs(transaction.getAmount()));

                        db.updateAccount(account);

                        Person person = personLedger.getPerson();

                        // The person gets the same reversal as the account, so both return to
                        // their values before this entry.
                        if (!isExpense)
                            person.setBalance(person.getBalance() - Math.abs(transaction.getAmount()));

                        else
                            person.setBalance(person.getBalance() + Math.abs(transaction.getAmount()));

                        personLedger.setPerson(person);

                        db.updatePersonDetail(personLedger);


                        // The row is removed after both balances are written. Its SMS link is then
                        // removed with type code 1 for an expense or 3 for an income, as on
                        // insert.
                        db.deleteIncomeExpensePerson(transaction.getId());

                        if (isExpense)
                            db.deleteSmsRecord(transactionId, 1);
                        else
                            db.deleteSmsRecord(transactionId, 3);

                        setResult(RESULT_OK);
                        Add_IncomeExpensePerson.this.finish();
                    }
                });
                alert.setNegativeButton("خیر", null);
                alert.show();
            }

        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add__income_expense_person, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in setupToolbar closes the screen without setting a result.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


}
