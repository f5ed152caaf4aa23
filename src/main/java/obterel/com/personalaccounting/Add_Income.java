/*
 * Records a new income or edits or deletes an existing one, keeping the linked account's stored
 * balance in step with each change. onCreate reads the "IdIncome" extra: -1 means a blank new
 * entry, -2 means a new entry prefilled from intent extras that carry an SMS id, and any other
 * value is the id of an income to edit. It then wires the form through initNewIncome or
 * initEditIncome. Category and account can be chosen in two ways: by tapping the horizontal lists,
 * or by opening picker screens whose answers arrive in onActivityResult. Both ways set categoryId
 * and accountId, which the save handlers require to be other than -1.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import obterel.com.personalaccounting.orm.Income;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class Add_Income extends AppCompatActivity {
    private EditText dateEdit;
    private EditText amountEdit;
    private EditText notesEdit;
    private EditText categoryEdit;
    private EditText accountEdit;
    private FButton saveButton;
    private FButton deleteButton;
    /**
     * Mode flag and record id. -1 and -2 both take the new-income path, and any other value is an
     * income to load and edit. After a save on the new path it holds the id returned by
     * insertIncome.
     */
    private int incomeId=-1;
    /**
     * Built in onCreate before either init method runs, because both init methods and the
     * calculator callback format amounts with it.
     */
    private DecimalFormat amountFormat ;
    private AccountingDbHelper datasource;

    private int categoryId=-1;
    private int accountId=-1;


    /**
     * SMS id taken from the "idSMS" extra in mode -2. It stays -1 otherwise, and then saving
     * writes no SMS link.
     */
    private int smsId=-1;

    /**
     * Save handlers store this value, not the text of amountEdit, whose text is only checked for
     * being empty. The calculator callback and both init methods set this value and the text
     * together.
     */
    private long amount=0;

    /**
     * Display labels for the two horizontal lists. Each label list is filled in the same order as
     * categories or accounts, so a tapped position can be looked up in the matching entity list.
     */
    private List<PopularItem> mCategoryItems = new ArrayList<>();
    private List<PopularItem> mAccountItems = new ArrayList<>();
    private PopularItemAdapter mCategoryAdapter;
    private PopularItemAdapter mAccountAdapter;
    RecyclerView rvCategory;
    RecyclerView rvAccount;

    /**
     * Entity lists loaded from the database, which tap handlers index by adapter position to get
     * the chosen id. onActivityResult reloads them.
     */
    ArrayList<Category> categories ;
    ArrayList< Bank> accounts;
/**
 * Snapshot of the income as loaded when editing. The edit save reads its original account id and
 * amount to undo the old effect on a balance.
 */
private Income incomeRecord;
    /**
     * Title depends on incomeId, so onCreate must read the extra before calling this.
     */
    private void initialiseToolbar(){

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (incomeId==-1)
        getSupportActionBar().setTitle(R.string.title_activity_add__income);else
            getSupportActionBar().setTitle(R.string.Update_income);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));

        }
    }

    /**
     * Picked date shared by the picker callbacks and the save handlers. month is zero-based, as
     * given to PersianDate.setDate.
     */
    int day;
    int month;
    int year;
    /**
     * Sets up the form for a new income. With incomeId -2 it first fills the date, comment,
     * amount, SMS id and, if found, the account from intent extras. Otherwise the date starts as
     * today's Persian date.
     */
    public void initNewIncome()
    {
        Date now=new Date();
        // Final because the save listener captures it and reuses it, resetting it to the picked
        // year, month and day before formatting.
        final PersianDate pTime= new PersianDate(now.getTime());
        if (incomeId==-2) {
            Intent in=getIntent();
            String date =in.getStringExtra("date");
            notesEdit.setText(in.getStringExtra("Commnent"));
            // The date extra is parsed by fixed positions: characters 0–3 are the year, 5–6 the
            // month and 8–9 the day, so it needs at least 10 characters. The month is lowered by
            // one, so "05" becomes 4.
            year=Integer.valueOf(date.substring(0, 4));
            month=Integer.valueOf(date.substring(5, 7))-1;
            day=Integer.valueOf(date.substring(8, 10));
            pTime.setDate(year,month,day);
            // Grouping commas are stripped before parsing, so "1,250,000" becomes 1250000.
            amount=Long.valueOf(in.getStringExtra("Amount").replace(",", ""));
            amountEdit.setText(amountFormat.format(amount));
            smsId=in.getIntExtra("idSMS",-1);
            // The account is looked up by the "AccountNumber" extra. If no account matches,
            // accountId stays -1 and the user must pick one before saving.
            Bank smsAccount=datasource.findAccountByNumber(in.getStringExtra("AccountNumber"));
            if (smsAccount!=null) {
                accountEdit.setText(smsAccount.getName());
                accountId=smsAccount.getId();
            }
        }
        // year, month and day are read back from pTime, so they end up matching the shown date in
        // both new modes.
        dateEdit.setText(pTime.getFormattedDate().toString());
         year=pTime.getYear();
         month=pTime.getMonth();
         day=pTime.getDay();
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate pickerStart = new PersianDate();

                pickerStart.setDate(year, month, day);

                // The picker opens at the current year/month/day. Its callback overwrites those
                // fields, which the save handler reads later.
                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(PersianDatePickerDialog dialog, int yearNew, int monthNew, int dayNew) {
                    year = yearNew;
                    month = monthNew;
                    day = dayNew;

                    PersianDate pickedDate = new PersianDate();
                    pickedDate.setDate(year, month, day);
                    dateEdit.setText(pickedDate.getFormattedDate());



                }
            }, pickerStart.getYear(), pickerStart.getMonth(), pickerStart.getDay()).

                show(getFragmentManager(),"tag");
            }
        });
        // In new mode the delete button only closes the screen without setting a result, acting as
        // a cancel.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order is amount, then category, then account. Each failure marks its
                // field and stops the save.
                if (amountEdit.getText().length()==0)
                {amountEdit.setError("مقدار را وارد کنید.");return;}
                if (categoryId==-1){categoryEdit.setError(" ");return;}else categoryEdit.setError(null);
                if (accountId==-1){accountEdit.setError(" ");return;}else accountEdit.setError(null);
                Income newIncome=new Income();
                // The account is loaded before the insert so its balance can be raised by the new
                // amount right after.
                Bank account=datasource.loadAccount(accountId);
                newIncome.setAccountId(accountId);
                newIncome.setCategoryId(categoryId);
                newIncome.setComments(notesEdit.getText().toString());
                newIncome.setAmount(amount);

                pTime.setDate(year, month, day);
                newIncome.setDate(pTime.getFormattedDate());

                // insertIncome's return value replaces incomeId. The SMS link below is written
                // with that id.
                incomeId=datasource.insertIncome(newIncome);
                // A new income adds its amount to the chosen account. For example, a balance of
                // 500 with an income of 120 becomes 620.
                account.setBalance(account.getBalance()+newIncome.getAmount());
                datasource.updateAccount(account);
                // The constant 2 here is the same one deleteSmsRecord gets when an income is
                // deleted in edit mode.
                if (smsId!=-1)datasource.insertSmsRecord(smsId,2,incomeId);
                Intent output=new Intent();

                // RESULT_OK with an empty intent tells the caller that data changed.
                setResult(RESULT_OK,output);
                finish();
            }
        });
    }
    /**
     * Loads the income with id incomeId and fills the form from it. It rewires delete to remove
     * the record after a confirmation. Save then rewrites the record and corrects one or two
     * account balances.
     */
    public void initEditIncome()
    {   incomeRecord =datasource.loadIncome(incomeId);
        dateEdit.setText(incomeRecord.getDate());
        // The stored date is parsed by the same fixed positions as the SMS date, with the month
        // made zero-based.
        year=Integer.valueOf(incomeRecord.getDate().substring(0, 4));
        month=Integer.valueOf(incomeRecord.getDate().substring(5, 7))-1;
        day=Integer.valueOf(incomeRecord.getDate().substring(8, 10));
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PersianDate pickerStart=  new PersianDate();

                pickerStart.setDate(year,month,day);

                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog dialog, int yearNew, int monthNew, int dayNew) {

                        year=yearNew;
                        month=monthNew;
                        day=dayNew;

                        PersianDate pickedDate= new PersianDate();
                        pickedDate.setDate(year,month,day);
                        dateEdit.setText(pickedDate.getFormattedDate());


                    }
                },pickerStart.getYear(),
                        pickerStart.getMonth(),
                        pickerStart.getDay()

                ).
                        show(
                                getFragmentManager(),"tag");
            }});

           // amount is set alongside the text so an untouched form saves the stored amount
           // unchanged.
           amount=incomeRecord.getAmount();
        amountEdit.setText(amountFormat.format(amount));
        notesEdit.setText(incomeRecord.getComments());
        categoryId=incomeRecord.getCategoryId();
        accountId=incomeRecord.getAccountId();

        Category myCategory=datasource.loadCategory(categoryId);
       if (myCategory!=null) categoryEdit.setText(myCategory.getName());

        Bank currentAccount=datasource.loadAccount(accountId);
        if (currentAccount!=null)
            accountEdit.setText(currentAccount.getName());

        // The same buttons serve both modes, so edit mode relabels them.
        saveButton.setText("ویرایش");
        deleteButton.setText("حذف");
        // Deletion only happens after the confirmation dialog's positive button. The negative
        // button passes a null listener and just dismisses.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder bld = new AlertDialog.Builder(Add_Income.this);
                bld.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // The income is reloaded and read before deleteIncome, so its stored
                         // account and amount are known. The account balance is then lowered by
                         // that amount.
                         Income income = datasource.loadIncome(incomeId);
                    datasource.deleteIncome(incomeId);

                        Bank account = datasource.loadAccount(income.getAccountId());
                        account.setBalance(account.getBalance() - income.getAmount());
                        datasource.updateAccount(account);
                        // Removes the SMS link for this income using the same constant 2 that the
                        // insert uses.
                        datasource.deleteSmsRecord(incomeId, 2);
                    Intent output=new Intent();
                    setResult(RESULT_OK,output);
                    finish();
                    }
                });

                bld.setNegativeButton("خیر", null);
                bld.setTitle("آیا مطمئن هستید؟");
                bld.show();

            }
        });

        // Edit save. The balance change depends on whether the account changed, compared with the
        // snapshot in incomeRecord.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEdit.getText().length()==0)
                {amountEdit.setError("مقدار را وارد کنید.");return;}
                if (categoryId==-1){categoryEdit.setError(" ");return;}else categoryEdit.setError(null);
                if (accountId==-1){accountEdit.setError(" ");return;}else accountEdit.setError(null);
                // A fresh copy of the income is loaded so the amount still stored in the database
                // can be subtracted before the new one is set.
                Income editIncome=datasource.loadIncome(incomeId);
                Bank account=datasource.loadAccount(accountId);
                editIncome.setAccountId(accountId);
                editIncome.setCategoryId(categoryId);
                editIncome.setComments(notesEdit.getText().toString());
                PersianDate pTime=new PersianDate();
                pTime.setDate(year,month,day);
                editIncome.setDate(pTime.getFormattedDate());
                long newAmount=amount;
                // Same account: the balance drops by the old amount and rises by the new one. For
                // example, 500 - 100 + 150 = 550. The subtraction must happen before setAmount, or
                // it would remove the new amount instead.
                if (incomeRecord.getAccountId()==accountId)
                {
                    long balance=account.getBalance();
                    balance-=editIncome.getAmount();
                    balance+=newAmount;
                    editIncome.setAmount(newAmount);
                    datasource.updateIncome(editIncome);
                    account.setBalance(balance);
                    datasource.updateAccount(account);
                    Intent output=new Intent();
                    setResult(RESULT_OK,output);
                    finish();
                }
                else
                {
                    // Account changed: the old account loses the original amount and the new
                    // account gains the new one. Both accounts are then written.
                    Bank oldAccount=datasource.loadAccount(incomeRecord.getAccountId());
                    long oldBalance=oldAccount.getBalance();
                    oldBalance-=incomeRecord.getAmount();
                    oldAccount.setBalance(oldBalance);
                    long balance=account.getBalance();
                    balance+=newAmount;
                    editIncome.setAmount(newAmount);
                    datasource.updateIncome(editIncome);
                    account.setBalance(balance);
                    datasource.updateAccount(account);
                    datasource.updateAccount(oldAccount);
                    Intent output=new Intent();
                    setResult(RESULT_OK,output);
                    finish();
                }
            }
        });


    }

    /**
     * Handles the picker screens. Request 0 is the category list and request 2 the account list.
     * Each branch reloads its entity and label lists so that positions stay aligned, then
     * reselects the chosen or current id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

                if (returnIntent!=null) {

                    // With no matching category, categoryEdit keeps its old text while categoryId
                    // takes the returned value.
                    categoryId = returnIntent.getIntExtra("idcategory", -1);
                    Category selectedCategory = datasource.loadCategory(returnIntent.getIntExtra("idcategory", -1));
                    if (selectedCategory!=null)categoryEdit.setText(selectedCategory.getName());

                    // The list is rebuilt from the database in the same order as categories. The
                    // tap handler relies on a position meaning the same item in mCategoryItems and in
                    // categories.
                    mCategoryItems.clear();
                    Category category;

                    categories = datasource.loadCategoriesByType(1);
                    for (int i = 0; i < categories.size(); i++) {
                        category = categories.get(i);
                        mCategoryItems.add(new PopularItem(category.getName()));
                        // The highlight and scroll go to the returned category's position in the
                        // reloaded list.
                        if (selectedCategory.getId() == category.getId()) {
                            mCategoryAdapter.selectedPosition = i;
                            rvCategory.scrollToPosition(i);

                        }
                    }

                }
                else {categoryEdit.setText("");
                    // A result with no intent clears the choice and reloads the list. If the
                    // current categoryId is still present, it is reselected and its name restored.
                    mCategoryAdapter.selectedPosition = -1;
                    rvCategory.scrollToPosition(0);

                    mCategoryItems.clear();
                    Category category;

                    categories = datasource.loadCategoriesByType(1);
                    for (int i = 0; i < categories.size(); i++) {
                        category = categories.get(i);
                        mCategoryItems.add(new PopularItem(category.getName()));
                        if (categoryId == category.getId()) {
                            mCategoryAdapter.selectedPosition = i;
                            rvCategory.scrollToPosition(i);
                            categoryEdit.setText(category.getName());
                        }
                    }

                }

                mCategoryAdapter.notifyDataSetChanged();
            }
        } else
        {
            if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                if (returnIntent!=null) {
                    // The account branch mirrors the category one, using the "IdAccount" extra and
                    // loadAccounts.
                    accountId = returnIntent.getIntExtra("IdAccount", -1);
                    Bank chosenAccount = datasource.loadAccount(accountId);
                    if (chosenAccount!=null)accountEdit.setText(chosenAccount.getName());

                    mAccountItems.clear();
                    Bank account;

                    accounts = datasource.loadAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        account = accounts.get(i);
                        mAccountItems.add(new PopularItem(account.getName()));
                        if (chosenAccount.getId() == account.getId()) {
                            mAccountAdapter.selectedPosition = i;
                            rvAccount.scrollToPosition(i);

                        }
                    }
                }else {
                // A result with no intent clears the account field and reloads the list. If the
                // current accountId is still present, it is reselected and its name shown again.
                accountEdit.setText("");
                mAccountAdapter.selectedPosition = -1;
                rvAccount.scrollToPosition(0);

                mAccountItems.clear();
                Bank account;

                accounts = datasource.loadAccounts();
                for (int i = 0; i < accounts.size(); i++) {
                    account = accounts.get(i);
                    mAccountItems.add(new PopularItem(account.getName()));
                        if (accountId == account.getId()) {
                            mAccountAdapter.selectedPosition = i;
                            rvAccount.scrollToPosition(i);
                            accountEdit.setText(account.getName());
                    }
                }
                }
                // One full refresh after the list was rebuilt, since positions may have shifted.
                mAccountAdapter.notifyDataSetChanged();

            }}
        }
    }
    /**
     * The order of steps matters: the toolbar needs incomeId, and the views must be found before
     * an init method writes into them. The lists are filled after init, so their preselection sees
     * the ids that init set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__income);
        amountFormat = new DecimalFormat();

        // Whole amounts are shown without a trailing decimal separator. Digits are grouped by the
        // default locale's rules.
        amountFormat.setDecimalSeparatorAlwaysShown(false);

        incomeId=getIntent().getIntExtra("IdIncome",-1);

        initialiseToolbar();



        // The helper is created after the toolbar step because the toolbar only needs incomeId.
        datasource = new AccountingDbHelper(this);

        rvCategory = (RecyclerView) findViewById(R.id.rvCategory);
         rvAccount = (RecyclerView) findViewById(R.id.rvAccount);

         // Type 1 is the category type that the category picker intent also sends as
         // "typecategory".
         categories = datasource.loadCategoriesByType(1);
         accounts = datasource.loadAccounts();

        categoryEdit=(EditText) findViewById(R.id.edtCategory);
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_Income.this, list_category.class);
                intent.putExtra("typecategory", 1);
                // The request code 0 sends the reply to the category branch of onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        accountEdit=(EditText) findViewById(R.id.edtAccount);
        accountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_Income.this, acounts.class);
                intent.putExtra("typereq", 2);
                // The request code 2 sends the reply to the account branch of onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        dateEdit=(EditText) findViewById(R.id.edtDate);
        amountEdit=(EditText)findViewById(R.id.edtAmount);

        // Opens the calculator seeded with the current amount. Its callback updates both amount
        // and the formatted text.
        amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorDialog calculator = new CalculatorDialog(Add_Income.this, amount);
                calculator.setListener(new AmountListener() {
                    @Override
                    public void onAmountChanged(long newAmount) {
                        amount = newAmount;
                        amountEdit.setText(amountFormat.format(newAmount));
                    }
                });
                calculator.show();
            }
        });
        notesEdit=(EditText) findViewById(R.id.edtNotes);
        saveButton=(FButton)findViewById(R.id.btnSave);
        deleteButton=(FButton)findViewById(R.id.btnDelete);


        // -1 and -2 both lead to the new-income setup, and any other id to editing.
        if (incomeId!=-1 && incomeId!=-2)
            initEditIncome();
        else
            initNewIncome();



        mCategoryAdapter = new PopularItemAdapter(this, mCategoryItems);
        // A horizontal layout with reverseLayout true places the first item at the far end and
        // runs toward the start.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        rvCategory.setLayoutManager(horizontalLayoutManager);
        rvCategory.setItemAnimator(new DefaultItemAnimator());
        rvCategory.setAdapter(mCategoryAdapter);
        // doInBackground does nothing. The list is filled in onPostExecute, which runs on the main
        // thread after the task is queued, using the categories already loaded above.
        AsyncTask<Void, Void, Void> categoryTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Category category;
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    mCategoryItems.add(new PopularItem(category.getName()));
                    // Preselects the item whose id equals categoryId, which init may have set from
                    // a stored income.
                    if (categoryId== category.getId()) {
                         mCategoryAdapter.selectedPosition=i;
                        rvCategory.scrollToPosition(i);
                    }
                }

                mCategoryAdapter.notifyDataSetChanged();
            }
        };
        categoryTask.execute();
        mCategoryAdapter.notifyDataSetChanged();
        rvCategory.addOnItemTouchListener(
                new RecyclerTouchListener(this, rvCategory, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The previous and new positions are both refreshed so the old highlight
                        // clears and the new one shows. The id comes from categories at the same
                        // position, which assumes both lists are aligned.
                        int last = mCategoryAdapter.selectedPosition;
                        mCategoryAdapter.selectedPosition = position;
                        mCategoryAdapter.notifyItemChanged(last);
                        mCategoryAdapter.notifyItemChanged(position);
                        PopularItem item = mCategoryItems.get(position);
                        categoryEdit.setText(item.getText());
                        // This relies on mCategoryItems and categories staying in the same order.
                        categoryId = categories.get(position).getId();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        // The account list is set up the same way as the category list, using accounts, accountId
        // and rvAccount.
        mAccountAdapter = new PopularItemAdapter(this, mAccountItems);
        LinearLayoutManager horizontalLayoutManagerAccount = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        rvAccount.setLayoutManager(horizontalLayoutManagerAccount);
        rvAccount.setItemAnimator(new DefaultItemAnimator());
        rvAccount.setAdapter(mAccountAdapter);
        AsyncTask<Void, Void, Void> accountTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Bank account;
                for (int i = 0; i < accounts.size(); i++) {
                    account = accounts.get(i);
                    mAccountItems.add(new PopularItem(account.getName()));
                    // Preselects the item whose id equals accountId, which init may have set from
                    // an SMS account or a stored income.
                    if (accountId== account.getId()) {
                        mAccountAdapter.selectedPosition=i;
                        rvAccount.scrollToPosition(i);
                     }
                }

                mAccountAdapter.notifyDataSetChanged();
            }
        };
        accountTask.execute();
        mAccountAdapter.notifyDataSetChanged();
        rvAccount.addOnItemTouchListener(
                new RecyclerTouchListener(this, rvAccount, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        int last = mAccountAdapter.selectedPosition;
                        mAccountAdapter.selectedPosition = position;
                        mAccountAdapter.notifyItemChanged(last);
                        mAccountAdapter.notifyItemChanged(position);
                        PopularItem item = mAccountItems.get(position);
                        accountEdit.setText(item.getText());
                        // As with categories, the position indexes accounts directly, so
                        // mAccountItems must be built in the same order.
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
        getMenuInflater().inflate(R.menu.menu_add__income, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button closes the screen.
        boolean returnVal = true;
        int id = item.getItemId();
        // The Up arrow closes the screen without a result. Other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else
            returnVal = super.onOptionsItemSelected(item);

        return returnVal;
    }
}
