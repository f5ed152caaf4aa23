/*
 * Screen with two tabbed check lists, received and paid, in a NonSwipeableViewPager, plus a
 * full-window filter dialog opened from the toolbar. The activity keeps a committed filter (a
 * plain date range, a check-date range and a type) and a pending copy that the dialog edits.
 * Opening the dialog copies committed into pending, and each date field opens a Persian date
 * picker that replaces its pending date. Save copies pending back into committed; Cancel resets
 * the type and the plain date range to the current month. Results of request codes 1 and 2 reload
 * the matching tab's adapter.
 */
package obterel.com.personalaccounting;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.NonSwipeableViewPager;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class checkList extends AppCompatActivity {

    CheckFragment receivedFragment;
    /**
     * receivedFragment and paidFragment are different classes that share the simple name
     * CheckFragment; the paid one lives in the Checks package, so it is written fully qualified.
     */
    obterel.com.personalaccounting.Checks.CheckFragment paidFragment;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabs;
    TabsAdapter adapter;
    /**
     * Committed filter bounds, shown in the dialog when it opens. Only Save replaces them, except
     * that Cancel also resets fromDate and toDate.
     */
    PersianDate fromDate;
    PersianDate fromCheckDate;
    PersianDate toDate;
    PersianDate toCheckDate;
    /**
     * Working copies edited by the dialog's date pickers. They start as the same objects as the
     * committed fields, and each pick swaps in a new PersianDate, so the committed dates stay
     * unchanged until Save.
     */
    PersianDate pendingFromDate;
    PersianDate pendingFromCheckDate;
    PersianDate pendingToDate;
    PersianDate pendingToCheckDate;
    private Toolbar toolbar;
    /**
     * -1 stands for no type chosen; savedType is the committed value and pendingType its working
     * copy.
     */
    private int pendingType = -1;
    int tabIndex = -1;
    private int savedType = -1;
    /**
     * The order of pages sets the tab indexes: 0 is receivedFragment, 1 is paidFragment. onActivityResult
     * request codes 1 and 2 reload them in that order.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter.addFragment(receivedFragment, "دریافتی");
        adapter.addFragment(paidFragment, "پرداختی");
        // Both fragments are added before setAdapter because ViewPager reads getCount when the
        // adapter is set and throws if the count changes later without notifyDataSetChanged.
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must come after
        // setupViewPager.
        this.tabs.setupWithViewPager(this.viewPager);
        this.tabs.getTabAt(1).select();




        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.check);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 1:
                if(resultCode== Activity.RESULT_OK){
                    // The received tab's adapter is reloaded and then told to redraw; the paid tab
                    // below only calls reloadGroups.
                    receivedFragment.adapter.reloadData();
                    receivedFragment.adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if(resultCode== Activity.RESULT_OK){
                    paidFragment.adapter.reloadGroups();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        // The pager adapter and both fragments are created before initViews, which hands them to
        // setupViewPager.
        this.adapter = new TabsAdapter(getSupportFragmentManager());
        this.receivedFragment = new CheckFragment();
        this.paidFragment = new obterel.com.personalaccounting.Checks.CheckFragment();
        Date today = new Date();
        // Example: on any day of a month, fromDate and fromCheckDate become day 1, and toDate and
        // toCheckDate day 31, of that same Persian month and year, giving a default range of the
        // current month.
        this.fromDate = new PersianDate(today.getTime());
        this.fromCheckDate = new PersianDate(today.getTime());
        this.fromDate.setDate(this.fromDate.getYear(), this.fromDate.getMonth(), 1);
        this.fromCheckDate.setDate(this.fromCheckDate.getYear(), this.fromCheckDate.getMonth(), 1);
        this.toDate = new PersianDate(today.getTime());
        this.toCheckDate = new PersianDate(today.getTime());
        this.toDate.setDate(this.toDate.getYear(), this.toDate.getMonth(), 31);
        this.toCheckDate.setDate(this.toCheckDate.getYear(), this.toCheckDate.getMonth(), 31);
        initViews();

        // Selecting tab 0 here overrides the tab 1 selection made in initViews, so the received
        // page opens first.
        this.tabs.getTabAt(0).select();
    }
    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists kept the same length by addFragment, so position
         * n gives the nth page and its title.
         */
        private final List<Fragment> fragments;
        private final List<String> titles;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page's fragment is not already in the
            // FragmentManager, and it returns the instance added earlier rather than a new one.
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes the screen without setting a result.
            this.finish();
            return true;
        } else if (id == R.id.menu_filter) {

            // A new dialog is built on each tap of the filter item, so its fields start from the
            // current committed filter each time.
            final Dialog dialog = new Dialog(checkList.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.checkfilter);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // copyFrom keeps the dialog window's existing attributes, so only the size and gravity
            // below are changed.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // The filter dialog fills the window.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            final EditText fromDateField = ( EditText ) dialog.findViewById(R.id.edtFromDate);
            final EditText fromCheckDateField = ( EditText ) dialog.findViewById(R.id.edtFromDatecheck);
            final EditText toDateField = ( EditText ) dialog.findViewById(R.id.edtToDate);
            final EditText toCheckDateField = ( EditText ) dialog.findViewById(R.id.edtToDateCheck);
            final EditText categoryField = ( EditText ) dialog.findViewById(R.id.edtCategoryperson);
            // Pending values start from the committed ones, so the fields show the last saved
            // filter and closing without Save leaves the committed dates as they were.
            this.pendingToDate = this.toDate;
            this.pendingToCheckDate = this.toCheckDate;
            this.pendingFromDate = this.fromDate;
            this.pendingFromCheckDate = this.fromCheckDate;
            // pendingType is seeded from savedType, so reopening after Cancel shows -1.
            this.pendingType = this.savedType;
            AccountingDbHelper db = new AccountingDbHelper(checkList.this);

               fromDateField.setText(this.pendingFromDate.getFormattedDate());
                fromCheckDateField.setText(this.pendingFromCheckDate.getFormattedDate());
               toDateField.setText(this.pendingToDate.getFormattedDate());
                toCheckDateField.setText(this.pendingToCheckDate.getFormattedDate());



          fromDateField.setOnClickListener(new View.OnClickListener() {
                @Override
              public void onClick(View v) {
                    // Each picker opens on the current pending date, so reopening it starts from
                    // the last choice made in this dialog.
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                       @Override
                       public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                              PersianDate date = new PersianDate();
                            // The picked values go into a fresh PersianDate rather than the
                            // existing pending object, which may still be the committed date.
                            date.setDate(year, monthOfYear, dayOfMonth);
                          pendingFromDate = date;
                            fromDateField.setText(date.getFormattedDate());
                          }
                   }, pendingFromDate.getYear(), pendingFromDate.getMonth(), pendingFromDate.getDay()).show(checkList.this.getFragmentManager(), "tag");
               }
           });

            toDateField.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, monthOfYear, dayOfMonth);
                            pendingToDate = date;
                            toDateField.setText(date.getFormattedDate());
                       }
                  }, pendingToDate.getYear(), pendingToDate.getMonth(), pendingToDate.getDay()).show(checkList.this.getFragmentManager(), "tag");
               }
           });

            fromCheckDateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, monthOfYear, dayOfMonth);
                            pendingFromCheckDate = date;
                            fromCheckDateField.setText(date.getFormattedDate());
                        }
                  }, pendingFromCheckDate.getYear(), pendingFromCheckDate.getMonth(), pendingFromCheckDate.getDay()).show(checkList.this.getFragmentManager(), "tag");
              }
          });

          toCheckDateField.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, monthOfYear, dayOfMonth);
                            pendingToCheckDate = date;
                            toCheckDateField.setText(date.getFormattedDate());
                       }
                 }, pendingToCheckDate.getYear(), pendingToCheckDate.getMonth(), pendingToCheckDate.getDay()).show(checkList.this.getFragmentManager(), "tag");
              }
          });
          categoryField.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
              }
          });



            Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
            Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
            // Save commits all four pending dates and the pending type together; it only assigns
            // these fields and does not touch the lists.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromDate = pendingFromDate;
                    fromCheckDate = pendingFromCheckDate;
                    toDate = pendingToDate;
                    toCheckDate = pendingToCheckDate;


                    savedType = pendingType;
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel clears the type and resets fromDate and toDate to the current month
                    // as in onCreate, while the check-date range keeps its committed values.
                    savedType = -1;
                    pendingType = -1;
                    Date today = new Date();
                    fromDate = new PersianDate(today.getTime());
                    fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate = new PersianDate(today.getTime());
                    toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();

        }

        // The filter branch also reaches this line after the dialog is shown, so the default
        // handler sees that item too.
        return super.onOptionsItemSelected(item);
    }
}
