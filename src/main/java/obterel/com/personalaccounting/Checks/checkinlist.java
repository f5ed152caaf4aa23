/*
 * Activity listing checks in seven tabs, one CheckFragment per status plus an all-checks tab, each
 * told its status through a "status" argument before the pager shows it. The filter menu opens a
 * full-screen dialog with two date ranges and a person chooser. Save copies the ticked choices
 * into the saved fields and pushes them into every tab's adapter through applyDateFilter. Cancel
 * clears the saved fields and calls resetFilters, which removes the filter from every tab. A
 * result for request code 1 with RESULT_OK reloads every tab with its current filter, and onCreate
 * must build the pager adapter and all seven fragments before initViews, which reads them.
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
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.CheckFragment;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class checkinlist extends android.support.v7.app.AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Created in onCreate before initViews, because setupViewPager adds the seven fragments to it
     * and only then attaches it to the pager.
     */
    CheckPagerAdapter pagerAdapter;

    /**
     * Each of the seven fragment fields is made in onCreate, gets its status in setupViewPager,
     * and has its adapter used by applyDateFilter, reloadAllTabs and resetFilters.
     */
    CheckFragment passedFragment;
    CheckFragment spentFragment;
    CheckFragment returnedFragment;

    // Filter state for persistence
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate savedFromDate;
    /**
     * A saved date is null when its range was unticked at the last Save or after Cancel; the
     * dialog looks at savedFromDate and savedCheckFromDate to decide whether to tick the box and
     * reuse the pair.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate savedCheckFromDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate savedToDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate savedCheckToDate;

    /**
     * Working dates the dialog edits; they reach the saved fields and the tabs only when Save runs
     * with the matching box ticked.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate fromDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate checkFromDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate toDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate checkToDate;

    CheckFragment allFragment;
    CheckFragment onHandFragment;
    CheckFragment depositedFragment;
    CheckFragment cashedFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Position of the chosen person in the list the dialog loads, or -1 for none; it is reset each
     * time the dialog opens and recomputed from selectedPersonId.
     */
    private int selectedPersonIndex = -1;
    int defaultIndex = -1;
    /**
     * Person id handed to every adapter with the dates; -1 means no person filter.
     */
    private int selectedPersonId = -1;

    // One tab per check status; status -1 lists all checks
    private void setupViewPager(ViewPager viewPager) {
        // Tabs are added in the order 5, 4, 3, 1, 2, 0, -1, so positions 0 to 6 map to those
        // statuses; position 6 is the all-checks tab.
        Bundle bundle = new Bundle();
        // Arguments go in before the fragment is handed to the pager, so the status is there when
        // the fragment is first created.
        bundle.putInt("status", 5);
        returnedFragment.setArguments(bundle);
        pagerAdapter.addFragment(returnedFragment, "برگشتی");
        Bundle bundle1 = new Bundle();
        bundle1.putInt("status", 4);
        spentFragment.setArguments(bundle1);
        pagerAdapter.addFragment(spentFragment, "خرج شده");
        Bundle bundle3 = new Bundle();
        bundle3.putInt("status", 3);
        cashedFragment.setArguments(bundle3);
        pagerAdapter.addFragment(cashedFragment, "نقد شده");
        Bundle bundle2 = new Bundle();
        bundle2.putInt("status", 1);
        depositedFragment.setArguments(bundle2);
        pagerAdapter.addFragment(depositedFragment, "خوابانده شده ");

        Bundle bundle6 = new Bundle();
        bundle6.putInt("status", 2);
        passedFragment.setArguments(bundle6);
        pagerAdapter.addFragment(passedFragment, "پاس شده");
        Bundle bundle4 = new Bundle();
        bundle4.putInt("status", 0);
        onHandFragment.setArguments(bundle4);
        pagerAdapter.addFragment(onHandFragment, "موجود");
        Bundle bundle5 = new Bundle();
        bundle5.putInt("status", -1);
        allFragment.setArguments(bundle5);
        pagerAdapter.addFragment(allFragment, "همه چک ها");
        viewPager.setAdapter(pagerAdapter);
        // With seven pages and a limit of six, every page lies within the limit from any other, so
        // each tab's view is kept once built instead of being torn down on swipes.
        viewPager.setOffscreenPageLimit(6);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 1 is picked here, but onCreate selects tab 6 right after initViews returns, so the
        // all-checks tab is the one shown.
        tabLayout.getTabAt(1).select();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_checkinlist);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }


    }

    /**
     * Null dates mean that range is off, as Save passes null for an unticked box; the person comes
     * from the selectedPersonId field, so Save must set that field before calling this.
     */
    public void applyDateFilter(obterel.com.personalaccounting.persindatepicker.calendar.PersianDate fromDate, obterel.com.personalaccounting.persindatepicker.calendar.PersianDate toDate, obterel.com.personalaccounting.persindatepicker.calendar.PersianDate checkFromDate, obterel.com.personalaccounting.persindatepicker.calendar.PersianDate checkToDate) {
        allFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        depositedFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        cashedFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        passedFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        spentFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        returnedFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
        onHandFragment.adapter.setDateFilter(fromDate, toDate, checkFromDate, checkToDate, selectedPersonId);
    }

    /**
     * Reloads each tab with the filter it already has. The saved fields and selectedPersonId are
     * left as they are, so the dialog still shows the last filter.
     */
    public void reloadAllTabs() {
        allFragment.adapter.reloadData();
        depositedFragment.adapter.reloadData();
        cashedFragment.adapter.reloadData();
        passedFragment.adapter.reloadData();
        spentFragment.adapter.reloadData();
        returnedFragment.adapter.reloadData();
        onHandFragment.adapter.reloadData();

    }

    /**
     * Passes the same values Save sends when nothing is ticked: all dates null and person -1. The
     * saved fields are left alone; Cancel clears them itself.
     */
    public void resetFilters() {
        allFragment.adapter.setDateFilter(null, null, null, null, -1);
        depositedFragment.adapter.setDateFilter(null, null, null, null, -1);
        cashedFragment.adapter.setDateFilter(null, null, null, null, -1);
        passedFragment.adapter.setDateFilter(null, null, null, null, -1);
        spentFragment.adapter.setDateFilter(null, null, null, null, -1);
        returnedFragment.adapter.setDateFilter(null, null, null, null, -1);
        onHandFragment.adapter.setDateFilter(null, null, null, null, -1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a screen started with request code 1 that finished with RESULT_OK triggers a
        // reload; other codes and cancelled results change nothing.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                reloadAllTabs();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager would reuse them, and the seven made below,
        // whose adapters the filters and reloads use, would never get a view.
        super.onCreate(null);

        setContentView(R.layout.activity_checkinlist);
        // The adapter and all seven fragments must exist before initViews, since setupViewPager
        // sets their arguments and adds them.
        pagerAdapter = new CheckPagerAdapter(getSupportFragmentManager());
        allFragment = new CheckFragment();
        depositedFragment = new CheckFragment();
        cashedFragment = new CheckFragment();
        passedFragment = new CheckFragment();
        spentFragment = new CheckFragment();
        returnedFragment = new CheckFragment();
        onHandFragment = new CheckFragment();
        initViews();
        tabLayout.getTabAt(6).select();




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_checkinlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the activity; control still falls through to super, whose result is
        // returned.
        if (id == android.R.id.home) {
            this.finish();
        }
        if (id == R.id.menu_filter) {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.checkfilter);

            // The layout params are copied from the dialog window and applied just before show,
            // making the dialog fill the screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            final EditText edtfromDate = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText edtfromDateCheck = (EditText) dialog.findViewById(R.id.edtFromDatecheck);
            final EditText edttoDate = (EditText) dialog.findViewById(R.id.edtToDate);
            final EditText edttoDateCheck = (EditText) dialog.findViewById(R.id.edtToDateCheck);
            final EditText edtPerson = (EditText) dialog.findViewById(R.id.edtCategoryperson);
            final CheckBox chDateExport = (CheckBox) dialog.findViewById(R.id.chdateexport);
            final CheckBox chDateSale = (CheckBox) dialog.findViewById(R.id.chdate);
            final CheckBox chPerson = (CheckBox) dialog.findViewById(R.id.chperson);

            final AccountingDbHelper db = new AccountingDbHelper(this);
            // A saved range reopens the dialog with its box ticked; without one the working range
            // defaults to day 1 through day 31 of today's Persian month, e.g. today in month 7
            // gives 1/7 to 31/7 of the same year.
            if (savedFromDate != null) {
                fromDate = savedFromDate;
                toDate = savedToDate;
                chDateExport.setChecked(true);

            } else {
                Date today = new Date();
                fromDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());
                fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                toDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());
                toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
            }
            if (savedCheckFromDate != null) {
                checkFromDate = savedCheckFromDate;
                checkToDate = savedCheckToDate;
                chDateSale.setChecked(true);

            } else {
                Date today = new Date();
                checkFromDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());
                checkFromDate.setDate(checkFromDate.getYear(), checkFromDate.getMonth(), 1);
                checkToDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());
                checkToDate.setDate(checkToDate.getYear(), checkToDate.getMonth(), 31);
            }
            // The index is set again below from the loaded persons, so a pick left from an earlier
            // dialog does not carry over.
            selectedPersonIndex = -1;
            if (selectedPersonId != -1) {
                chPerson.setChecked(true);

                // The name shown comes from the database for the saved person id, so the field
                // matches the filter in force.
                edtPerson.setText(db.loadPerson(selectedPersonId).getPerson().getName());
            }
            edtfromDate.setText(fromDate.getFormattedDate());
            edtfromDateCheck.setText(checkFromDate.getFormattedDate());
            edttoDate.setText(toDate.getFormattedDate());
            edttoDateCheck.setText(checkToDate.getFormattedDate());
            // Each date field opens a picker seeded with its working date; a pick changes only the
            // working date and the text, and the tabs see it only after Save.
            edtfromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {

                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            fromDate = date;
                            edtfromDate.setText(date.getFormattedDate());

                        }
                    }, fromDate.getYear(), fromDate.getMonth(), fromDate.getDay()).show(getFragmentManager(), "tag");
                }
            });
            edttoDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {

                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            toDate = date;
                            edttoDate.setText(date.getFormattedDate());

                        }
                    }, toDate.getYear(), toDate.getMonth(), toDate.getDay()).show(getFragmentManager(), "tag");
                }
            });
            edtfromDateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {

                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            checkFromDate = date;
                            edtfromDateCheck.setText(date.getFormattedDate());

                        }
                    }, checkFromDate.getYear(), checkFromDate.getMonth(), checkFromDate.getDay()).show(getFragmentManager(), "tag");
                }
            });
            edttoDateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {

                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            checkToDate = date;
                            edttoDateCheck.setText(date.getFormattedDate());

                        }
                    }, checkToDate.getYear(), checkToDate.getMonth(), checkToDate.getDay()).show(getFragmentManager(), "tag");
                }
            });

            edtPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Loaded once per dialog opening; the index mapping, the chooser names and Save all
            // index this same list, so positions stay aligned.
            final ArrayList<PersonLedger> persons = db.loadPersons(-1);
            // Map the filtered person id to its position in the list
            for (int i = 0; i < persons.size(); i++) {
                if (selectedPersonId == persons.get(i).getPerson().getId()) {
                    selectedPersonIndex = i;
                }
            }

            edtPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Names are rebuilt on each click; when the saved selectedPersonId matches a
                    // person, selectedPersonIndex is set back to that row, otherwise the last pick
                    // made in this dialog stays checked.
                    String[] namesArray = new String[persons.size()];
                    for (int i = 0; i < persons.size(); i++) {
                        namesArray[i] = persons.get(i).getPerson().getName();
                        if (selectedPersonId == persons.get(i).getPerson().getId()) {
                            selectedPersonIndex = i;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(checkinlist.this);
                    // An index of -1 leaves no row checked in the single-choice list.
                    builder.setSingleChoiceItems(namesArray, selectedPersonIndex, new DialogInterface.OnClickListener()

                            {
                                public void onClick(DialogInterface dialog, int item) {
                                    // A pick records only the position and shows the name;
                                    // selectedPersonId changes when Save runs.
                                    selectedPersonIndex = item;
                                    edtPerson.setText(persons.get(item).getPerson().getName());
                                    dialog.dismiss();
                                }
                            }

                    );
                    builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            // if button is clicked, close the custom dialog
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate selectedFromDate = null;
                    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate selectedToDate = null;
                    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate selectedCheckFromDate = null;
                    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate selectedCheckToDate = null;

                    // Each ticked range copies its working dates into both the saved fields and
                    // the filter; an unticked one clears its saved pair and sends null. E.g. only
                    // the person box ticked with row 2 picked sends four null dates and the id of
                    // persons[2].
                    if (chDateExport.isChecked() == true) {

                        savedFromDate = fromDate;
                        savedToDate = toDate;
                        selectedFromDate = savedFromDate;
                        selectedToDate = savedToDate;

                    } else {
                        savedFromDate = null;
                        savedToDate = null;
                    }
                    if (chDateSale.isChecked() == true) {
                        savedCheckFromDate = checkFromDate;
                        savedCheckToDate = checkToDate;
                        selectedCheckFromDate = savedCheckFromDate;
                        selectedCheckToDate = savedCheckToDate;

                    } else {
                        savedCheckFromDate = null;
                        savedCheckToDate = null;
                    }
                    // A person filter needs both the tick and a picked row; ticked with no pick
                    // gives -1, so no person filter.
                    if (chPerson.isChecked() == true && selectedPersonIndex != -1) {
                        selectedPersonId = persons.get(selectedPersonIndex).getPerson().getId();
                    } else {
                        selectedPersonId = -1;
                    }
                    // Runs after selectedPersonId is set, because applyDateFilter reads that field
                    // instead of taking the person as a parameter.
                    applyDateFilter(selectedFromDate, selectedToDate, selectedCheckFromDate, selectedCheckToDate);

                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel does more than close: it forgets every saved choice and removes the
                    // filter from all tabs.
                    selectedPersonId = -1;
                    selectedPersonIndex = -1;
                    savedFromDate = null;
                    savedToDate = null;
                    savedCheckFromDate = null;
                    savedCheckToDate = null;
                    resetFilters();

                    dialog.dismiss();
                }
            });


            dialog.getWindow().setAttributes(lp);
            dialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles as two parallel lists that addFragment grows together, so
     * position i gives fragment i and title i; all fragments are added before setAdapter, so the
     * count is fixed when the pager first asks for it.
     */
    class CheckPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CheckPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in onCreate rather than a new one; FragmentPagerAdapter
            // asks for it only when no fragment for that position is already in the
            // FragmentManager.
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
