/*
 * Shows people split across three swipeable tabs, each a PersonBalanceFragment set apart only by
 * the integer "type" argument it receives. onCreate creates the adapter and the three fragments,
 * then setupViews builds the toolbar, fills the pager and links the tabs, in that order, because
 * each step uses what the one before it made. A search field in the action bar sends every query
 * change to all three fragments at once, through the adapter's fragment list.
 */
package obterel.com.personalaccounting;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import obterel.com.personalaccounting.fragments.PersonBalanceFragment;

public class IncomeExpenseListPerson extends android.support.v7.app.AppCompatActivity {

    /**
     * Holds the three tab fragments in the order they were added; the search handler reaches them
     * by position 0, 1 and 2.
     */
    SectionsPagerAdapter pagerAdapter;
    PersonBalanceFragment settledFragment;
    PersonBalanceFragment creditorFragment;
    PersonBalanceFragment debtorFragment;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Adds the three fragments in a fixed order, each with its own "type" argument and tab title.
     * The positions set here are the ones getTabAt and the search handler rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        Bundle settledBundle = new Bundle();
        settledBundle.putInt("type", 4);
        settledFragment.setArguments(settledBundle);
        pagerAdapter.addFragment(settledFragment, "بی حساب");

        Bundle creditorBundle = new Bundle();
        creditorBundle.putInt("type", 2);
        creditorFragment.setArguments(creditorBundle);
        pagerAdapter.addFragment(creditorFragment, "بستانکار");

        Bundle debtorBundle = new Bundle();
        debtorBundle.putInt("type", 3);
        debtorFragment.setArguments(debtorBundle);
        pagerAdapter.addFragment(debtorFragment, "بدهکار");
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page attached while the user swipes, so none
        // of them is torn down between searches.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The pager adapter is already set at this point, so the tabs are built from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // The screen opens on the third tab, the fragment created with type 3.
        tabLayout.getTabAt(2).select();

        getSupportActionBar().setTitle(R.string.title_activity_income_expense_list_person);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));

        // Change notification bar color in Lollipop or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expense_list_person);
        // The adapter and fragments must exist before setupViews, which fills the pager with them.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        settledFragment = new PersonBalanceFragment();
        creditorFragment = new PersonBalanceFragment();
        debtorFragment = new PersonBalanceFragment();

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves a submitted query to the SearchView's default handling,
                // which uses the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A non-empty query filters all three tabs; clearing the text calls refreshTotal
                // on each one instead.
                if (s.length() > 0) {
                    ((PersonBalanceFragment) pagerAdapter.getItem(1)).applyFilter(s);
                    ((PersonBalanceFragment) pagerAdapter.getItem(2)).applyFilter(s);
                    ((PersonBalanceFragment) pagerAdapter.getItem(0)).applyFilter(s);
                } else {
                    ((PersonBalanceFragment) pagerAdapter.getItem(1)).refreshTotal();
                    ((PersonBalanceFragment) pagerAdapter.getItem(2)).refreshTotal();
                    ((PersonBalanceFragment) pagerAdapter.getItem(0)).refreshTotal();
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Pager adapter that keeps fragments and titles in two parallel lists, so the same index gives
     * a page's fragment and its title.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * A recreated screen shows the fragments the manager restored, so they take the place of the
         * added ones that the search reaches.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set needs an existing slot at this position, so addFragment must have filled the
            // list before the pager asks for pages.
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * Appends to both lists together, which keeps each title at the same index as its
         * fragment.
         */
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
