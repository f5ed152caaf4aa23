/*
 * Lists one loan's installments in three swipeable tabs, each a LoanInstallmentFragment configured
 * through arguments: "type" 0 for unpaid, 1 for paid, -1 for all, and the loan id from the
 * "IdLoan" intent extra. onCreate must create the adapter and the three fragments before
 * setupToolbarAndTabs, because setupViewPager fills the adapter from them. Adding an installment
 * starts Add_Installment with request code 1, and a RESULT_OK return makes every tab refresh.
 * TabPagerAdapter keeps the fragments by position and swaps in the instances the pager actually
 * shows, so reloadLists reaches live fragments.
 */
package obterel.com.personalaccounting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import obterel.com.personalaccounting.fragments.LoanInstallmentFragment;

public class InstallmentList extends AppCompatActivity {
    /**
     * -1 when the intent carries no "IdLoan". In that case the add-installment menu item is
     * hidden.
     */
    private int loanId;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int spareIndex=0,spareFlag=0;
    LoanInstallmentFragment unpaidList;
    LoanInstallmentFragment paidList;
    LoanInstallmentFragment allList;
    TabPagerAdapter pagerAdapter;

    /**
     * The order of the addFragment calls fixes the tab positions: 0 unpaid, 1 paid, 2 all.
     * reloadLists and the initial tab selection rely on these positions.
     */
    private void setupViewPager(ViewPager viewPager) {


        Bundle unpaidBundle = new Bundle();
        unpaidBundle.putInt("type", 0);
        unpaidBundle.putInt("IdLoan", loanId);
        unpaidList.setArguments(unpaidBundle);
        pagerAdapter.addFragment(unpaidList, "پرداخت نشده");
        Bundle paidBundle = new Bundle();
        paidBundle.putInt("type", 1);
        paidBundle.putInt("IdLoan", loanId);
        paidList.setArguments(paidBundle);
        pagerAdapter.addFragment(paidList, "پرداخت شده");
        Bundle allBundle = new Bundle();
        allBundle.putInt("type", -1);
        allBundle.putInt("IdLoan", loanId);
        allList.setArguments(allBundle);
        pagerAdapter.addFragment(allList, "کل اقساط");
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is more than the two neighbours any page can have, so all three fragments
        // stay created while the pager is up.
        viewPager.setOffscreenPageLimit(3);

    }

    private void setupToolbarAndTabs() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on index 2, the all-installments tab. This works only after the three pages have
        // been added.
        tabLayout.getTabAt(2).select();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_installment_list);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));

    }
    /**
     * Refreshes all three tabs, not only the visible one, because a new installment can change the
     * totals in more than one list.
     */
    public void reloadLists()
    {
        // getItem returns the stored instances, which instantiateItem keeps the same as the
        // fragments the pager shows.
        LoanInstallmentFragment unpaidFragment = (LoanInstallmentFragment)pagerAdapter.getItem(0) ;
        LoanInstallmentFragment paidFragment = (LoanInstallmentFragment)pagerAdapter.getItem(1) ;
        LoanInstallmentFragment allFragment = (LoanInstallmentFragment)pagerAdapter.getItem(2) ;
        unpaidFragment.refreshTotal();
        paidFragment.refreshTotal();
        allFragment.refreshTotal();


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Add_Installment screen started from the menu.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                reloadLists();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_list);
        loanId = getIntent().getIntExtra("IdLoan", -1);
        // The adapter and fragments must exist before setupToolbarAndTabs runs, since
        // setupViewPager dereferences them.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        unpaidList=new LoanInstallmentFragment();
        paidList=new LoanInstallmentFragment();
        allList=new LoanInstallmentFragment();
        setupToolbarAndTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_installment_list, menu);
        // Opened for all loans (no "IdLoan") there is no loan to add installments to.
        menu.findItem(R.id.Add_installment).setVisible(loanId != -1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if(id == R.id.Add_installment){
            // The current loan id is passed on, so the new installment is added to this loan.
            Intent intent = new Intent(this,Add_Installment.class);
            intent.putExtra("IdLoan", loanId);
            startActivityForResult(intent, 1);
            return true;



        }
        else if (id == R.id.menu_filter) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Two parallel lists indexed by tab position: fragments and their tab titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the stored instance rather than creating one. FragmentPagerAdapter calls this
         * only when the manager holds no fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * After the screen is recreated the pager shows the fragments the manager restored, not
         * the ones added here, so the list takes the shown one in its place.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set rather than add: the position must already exist from addFragment, otherwise
            // IndexOutOfBoundsException is thrown.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three here, one for each fragment added in setupViewPager.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
