/*
 * Hosts a six-tab pager of check lists, each a CheckFragment given its own status number, and a
 * filter dialog that applies one set of conditions to every tab at once. The filter state lives in
 * this activity's fields. The saved date ranges and the person and account ids persist between
 * openings of the dialog, while the working dates and list indexes change only while it is open.
 * Save copies the working values into the saved fields and ids, then passes them to each tab's
 * adapter; Cancel clears everything and resets the adapters. A successful add-check result reloads
 * all six lists.
 */
package obterel.com.personalaccounting.Checks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

public class checkoutlist extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ChecksPagerAdapter pagerAdapter;
    /**
     * Ranges last applied by Save, kept so the dialog reopens with them ticked; null when that
     * range is not filtered. Save sets or clears both ends of a range together.
     */
    PersianDate savedFromDate;
    PersianDate savedFromCheckDate;
    PersianDate savedToDate;
    PersianDate savedToCheckDate;

    /**
     * Working range ends shown in the open dialog; each picker replaces them with a new
     * PersianDate, so the saved range is not changed until Save.
     */
    PersianDate fromDate;
    PersianDate fromCheckDate;
    PersianDate toDate;
    PersianDate toCheckDate;

    /**
     * Created in onCreate and handed to the pager, so these fields are the same instances the
     * pager shows; each one's adapter exists only after its view has been created.
     */
    CheckFragment issuedFragment;
    CheckFragment passedFragment;
    CheckFragment returnedFromCustomerFragment;
    CheckFragment returnedFragment;
    CheckFragment paidFragment;
    CheckFragment allFragment;
    /**
     * Position of the chosen person in the list loaded when the dialog opened; -1 means none is
     * chosen.
     */
    private int personIndex = -1;

    /**
     * Account and person ids last applied by Save and passed to every adapter; -1 means that field
     * is not filtered.
     */
    private int accountId = -1;
    private int accountIndex = -1;
    private int personId = -1;

    /**
     * Pages are added in this order, so tab positions 0 to 5 hold status 2, 3, 4, 1, 0 and -1, and
     * the tab selection in onCreate depends on it. Each fragment gets its status before it is
     * added, since CheckFragment.onCreate reads it from the arguments.
     */
    private void setupViewPager(ViewPager viewPager) {
        Bundle returnedBundle = new Bundle();
        returnedBundle.putInt("status", 2);
        returnedFragment.setArguments(returnedBundle);
        pagerAdapter.addFragment(returnedFragment, "برگشتی");

        Bundle returnedFromCustomerBundle = new Bundle();
        returnedFromCustomerBundle.putInt("status", 3);
        returnedFromCustomerFragment.setArguments(returnedFromCustomerBundle);
        pagerAdapter.addFragment(returnedFromCustomerFragment, "برگشت از مشتری");

        Bundle paidBundle = new Bundle();
        paidBundle.putInt("status", 4);
        paidFragment.setArguments(paidBundle);
        pagerAdapter.addFragment(paidFragment, "نقد شده");

        Bundle passedBundle = new Bundle();
        passedBundle.putInt("status", 1);
        passedFragment.setArguments(passedBundle);
        pagerAdapter.addFragment(passedFragment, "پاس شده");

        Bundle issuedBundle = new Bundle();
        issuedBundle.putInt("status", 0);
        issuedFragment.setArguments(issuedBundle);
        pagerAdapter.addFragment(issuedFragment, "صادره");

        Bundle allBundle = new Bundle();
        allBundle.putInt("status", -1);
        allFragment.setArguments(allBundle);
        pagerAdapter.addFragment(allFragment, "همه چک ها");

        viewPager.setAdapter(pagerAdapter);
        // With six pages, a limit of 5 keeps every page other than the current one alive, so all
        // six fragments keep their views and adapters, which applyFilter and refreshLists call on.
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Must run after setContentView and after the six fragments exist, since setupViewPager sets
     * their arguments and adds them to the pager adapter.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the pager adapter's page titles, so getTabAt
        // only works after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(1).select();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_checkoutlist);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * The date parameters shadow the fields of the same names, so the passed values are used for
     * the dates, while person and account come from the personId and accountId fields, which must
     * be set before the call. A null date pair is passed when that range is not ticked.
     */
    public void applyFilter(PersianDate savedFromDate, PersianDate savedToDate,
                            PersianDate fromCheckDate, PersianDate toCheckDate) {
        issuedFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
        passedFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
        returnedFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
        returnedFromCustomerFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
        paidFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
        allFragment.adapter.setFilter(savedFromDate, savedToDate,
                fromCheckDate, toCheckDate, personId, accountId);
    }

    /**
     * Called after a check is added so each tab reloads; like applyFilter, it relies on every
     * fragment's view, and so its adapter, having been created.
     */
    public void refreshLists() {
        issuedFragment.adapter.reloadGroups();
        passedFragment.adapter.reloadGroups();
        returnedFragment.adapter.reloadGroups();
        returnedFromCustomerFragment.adapter.reloadGroups();
        paidFragment.adapter.reloadGroups();
        allFragment.adapter.reloadGroups();
    }

    /**
     * Null dates and -1 ids are the same no-filter values Save passes for unticked boxes.
     */
    public void resetFilter() {
        issuedFragment.adapter.setFilter(null, null, null, null, -1, -1);
        passedFragment.adapter.setFilter(null, null, null, null, -1, -1);
        returnedFragment.adapter.setFilter(null, null, null, null, -1, -1);
        returnedFromCustomerFragment.adapter.setFilter(null, null, null, null, -1, -1);
        paidFragment.adapter.setFilter(null, null, null, null, -1, -1);
        allFragment.adapter.setFilter(null, null, null, null, -1, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes from the add button in CheckFragment, which starts the activity on
        // this host; any other result, such as a cancel, leaves the lists as they are.
        if (requestCode == 2)// add check
            if (resultCode == RESULT_OK)
                refreshLists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager would reuse them, and the six made below,
        // whose adapters the filter and refresh use, would never get a view.
        super.onCreate(null);
        setContentView(R.layout.activity_checkoutlist);
        pagerAdapter = new ChecksPagerAdapter(getSupportFragmentManager());
        issuedFragment = new CheckFragment();
        passedFragment = new CheckFragment();
        returnedFragment = new CheckFragment();
        returnedFromCustomerFragment = new CheckFragment();
        paidFragment = new CheckFragment();
        allFragment = new CheckFragment();
        // The six fragments must exist before this call, because setupViewPager sets their
        // arguments and adds them to the pager adapter.
        initViews();

        // Overrides the tab 1 selection made in initViews; position 5 is the last page added,
        // allFragment with status -1.
        tabLayout.getTabAt(5).select();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_checkoutlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() does not return early; both the home and filter branches fall through to the
        // superclass call at the end.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.menu_filter) {
            // A new dialog is built each time the filter item is picked; only the activity's
            // fields carry over between openings, and they are read below to pre-fill it.
            final Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.checkfilter);
            // The params copy the window's current attributes and are widened to fill the screen;
            // they are applied just before the dialog is shown.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(myDialog.getWindow().getAttributes());
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            final EditText edtFromDate = (EditText) myDialog.findViewById(R.id.edtFromDate);
            final EditText edtFromDateCheck = (EditText) myDialog.findViewById(R.id.edtFromDatecheck);
            final EditText edtToDate = (EditText) myDialog.findViewById(R.id.edtToDate);
            final EditText edtToDateCheck = (EditText) myDialog.findViewById(R.id.edtToDateCheck);
            final EditText edtperson = (EditText) myDialog.findViewById(R.id.edtCategoryperson);
            final EditText edtAccount = (EditText) myDialog.findViewById(R.id.edtCategoryAccount);
            final CheckBox chDateExport = (CheckBox) myDialog.findViewById(R.id.chdateexport);
            final CheckBox chDateCheck = (CheckBox) myDialog.findViewById(R.id.chdate);
            final CheckBox chEdtPerson = (CheckBox) myDialog.findViewById(R.id.chperson);
            final CheckBox chEdtAccount = (CheckBox) myDialog.findViewById(R.id.chAccount);
            final Button btnSave = (Button) myDialog.findViewById(R.id.btnSave);
            final Button btnCancel = (Button) myDialog.findViewById(R.id.btnCancel);
            final AccountingDbHelper databaseHelper = new AccountingDbHelper(this);
            // Accounts are loaded once per opening; both the picker and Save index into this same
            // list, so accountIndex always refers to it.
            final ArrayList<Bank> accounts = databaseHelper.loadAccounts();

            // An account filter kept from an earlier Save is shown as checked, with its name
            // filled in. Without one the index starts at -1, so a ticked box with no choice
            // filters nothing.
            if (accountId != -1) {
                chEdtAccount.setChecked(true);
                String accountName = databaseHelper.loadAccount(accountId).getName();
                edtAccount.setText(accountName);
            } else {
                accountIndex = -1;
            }

            // Account names are rebuilt from the list loaded when the dialog opened. The index of
            // the current accountId is found so that entry is preselected. If no account matches,
            // the index chosen since the dialog opened is kept, and -1 preselects nothing.
            edtAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] accountsName = new String[accounts.size()];
                    for (int i = 0; i < accounts.size(); i++) {
                        accountsName[i] = accounts.get(i).getName();
                        if (accountId == accounts.get(i).getId())
                            accountIndex = i;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(checkoutlist.this);
                    builder.setSingleChoiceItems(accountsName, accountIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accountIndex = which;
                            edtAccount.setText(accounts.get(which).getName());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("انصراف",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            myDialog.findViewById(R.id.RlAccount).setVisibility(View.VISIBLE);
            myDialog.findViewById(R.id.RLcategoryAccount).setVisibility(View.VISIBLE);

            // With no saved range the dialog starts at the current Persian month: opened on day 14
            // of a month, from is set to day 1 and to is set with day 31 of that month. A saved
            // range is shared by reference, but the pickers replace it rather than change it.
            if (savedFromDate != null) {
                chDateExport.setChecked(true);
                fromDate = savedFromDate;
                toDate = savedToDate;
            } else {
                Date date = new Date();
                fromDate = new PersianDate(date.getTime());
                fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                toDate = new PersianDate(date.getTime());
                toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
            }

            // The check-date range is pre-filled the same way, separately from the first range.
            if (savedFromCheckDate != null) {
                chDateCheck.setChecked(true);
                fromCheckDate = savedFromCheckDate;
                toCheckDate = savedToCheckDate;
            } else {
                Date date = new Date();
                fromCheckDate = new PersianDate(date.getTime());
                fromCheckDate.setDate(fromCheckDate.getYear(), fromCheckDate.getMonth(), 1);
                toCheckDate = new PersianDate(date.getTime());
                toCheckDate.setDate(toCheckDate.getYear(), toCheckDate.getMonth(), 31);
            }

            // A person filter kept from an earlier Save is shown as checked, with its name filled
            // in. Without one the index starts at -1, as for the account.
            if (personId != -1) {
                chEdtPerson.setChecked(true);
                edtperson.setText(databaseHelper.loadPerson(personId).getPerson().getName());
            } else {
                personIndex = -1;
            }

            edtFromDate.setText(fromDate.getFormattedDate());
            edtFromDateCheck.setText(fromCheckDate.getFormattedDate());
            edtToDate.setText(toDate.getFormattedDate());
            edtToDateCheck.setText(toCheckDate.getFormattedDate());

            edtFromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker opens at the current working value. On a choice, it stores a
                    // fresh PersianDate and updates that field's text; nothing is applied until
                    // Save.
                    PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate pdate = new PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            fromDate = pdate;
                            edtFromDate.setText(fromDate.getFormattedDate());
                        }
                    }, fromDate.getYear(), fromDate.getMonth(), fromDate.getDay());
                    dpd.show(getFragmentManager(), "tag");
                }
            });

            edtToDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate pdate = new PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            toDate = pdate;
                            edtToDate.setText(toDate.getFormattedDate());
                        }
                    }, toDate.getYear(), toDate.getMonth(), toDate.getDay());
                    dpd.show(getFragmentManager(), "tag");
                }
            });

            edtFromDateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate pdate = new PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            fromCheckDate = pdate;
                            edtFromDateCheck.setText(fromCheckDate.getFormattedDate());
                        }
                    }, fromCheckDate.getYear(), fromCheckDate.getMonth(), fromCheckDate.getDay());
                    dpd.show(getFragmentManager(), "tag");
                }
            });

            edtToDateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog dpd = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate pdate = new PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            toCheckDate = pdate;
                            edtToDateCheck.setText(toCheckDate.getFormattedDate());
                        }
                    }, toCheckDate.getYear(), toCheckDate.getMonth(), toCheckDate.getDay());
                    dpd.show(getFragmentManager(), "tag");
                }
            });


            // Persons are loaded once per opening, like the accounts, and Save reads the id from
            // this list at personIndex.
            final ArrayList<PersonLedger> persons = databaseHelper.loadPersons(-1);
            edtperson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the account picker, the current personId's position is found so that
                    // entry is preselected. With no match, the index picked earlier in this
                    // opening, or -1, is kept.
                    String[] personsName = new String[persons.size()];
                    for (int i = 0; i < persons.size(); i++) {
                        personsName[i] = persons.get(i).getPerson().getName();
                        if (personId == persons.get(i).getPerson().getId())
                            personIndex = i;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(checkoutlist.this);
                    builder.setSingleChoiceItems(personsName, personIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            personIndex = which;
                            edtperson.setText(persons.get(which).getPerson().getName());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("انصراف",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });


            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // persianDate and dateExport end up as the end and start of the first range,
                    // and dateCheck and dateCheckExport as the start and end of the check-date
                    // range. They stay null for an unticked box, so that range is not filtered.
                    PersianDate persianDate = null;
                    PersianDate dateExport = null;
                    PersianDate dateCheck = null;
                    PersianDate dateCheckExport = null;

                    // A ticked box stores the working range as the saved one, so the next opening
                    // shows it; an unticked box clears it.
                    if (chDateExport.isChecked()) {
                        savedFromDate = fromDate;
                        dateExport = savedFromDate;
                        persianDate = savedToDate = toDate;
                    } else {
                        savedFromDate = null;
                        savedToDate = null;
                    }
                    if (chDateCheck.isChecked()) {
                        savedFromCheckDate = fromCheckDate;
                        dateCheck = savedFromCheckDate;
                        dateCheckExport = savedToCheckDate = toCheckDate;
                    } else {
                        savedFromCheckDate = null;
                        savedToCheckDate = null;
                    }

                    // The stored id is the one at personIndex in the persons list loaded when this
                    // dialog opened. A ticked box with no choice (index -1) clears the filter.
                    if (chEdtPerson.isChecked() && personIndex != -1)
                        personId = persons.get(personIndex).getPerson().getId();
                    else
                        personId = -1;
                    // For example, ticking the account box and picking the third name sets
                    // accountIndex to 2, so accountId becomes the id of accounts.get(2).
                    if (chEdtAccount.isChecked() && accountIndex != -1)
                        accountId = accounts.get(accountIndex).getId();
                    else
                        accountId = -1;
                    // applyFilter reads personId and accountId from the fields, so they must be
                    // assigned above before this call.
                    applyFilter(dateExport, persianDate, dateCheck, dateCheckExport);
                    myDialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel does more than close: it clears every saved filter and index and
                    // resets all six adapters. Closing the dialog any other way runs neither
                    // button's handler, so the saved filter stays as it was.
                    personId = -1;
                    personIndex = -1;
                    accountId = -1;
                    accountIndex = -1;
                    savedFromDate = null;
                    savedToDate = null;
                    savedFromCheckDate = null;
                    savedToCheckDate = null;
                    resetFilter();
                    myDialog.dismiss();
                }
            });
            myDialog.getWindow().setAttributes(lp);
            myDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves prebuilt fragments in the order they were added. addFragment keeps the two lists the
     * same length, so position n has fragment n and title n; TabLayout reads the titles through
     * getPageTitle.
     */
    class ChecksPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChecksPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance rather than creating one, so the pager shows the same
            // fragments the activity holds in its fields.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
