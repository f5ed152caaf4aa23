/*
 * Shows one Persian-calendar month of accounting entries in a list, with three amount labels below
 * it. The month is held in two PersianDate fields that bound the range. The previous and next
 * buttons shift both fields in place, then ask MonthlyAdapter to reload that range. Each label
 * refresh reads the totals from the adapter, so it must come after the construction or reload that
 * computed them. Amounts use one shared DecimalFormat and end with the base currency from
 * AppSettings.
 */
package obterel.com.personalaccounting;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.MonthlyAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

public class MonthlyReport extends android.support.v7.app.AppCompatActivity {

    private MonthlyAdapter reportAdapter;
    private RecyclerViewEmptySupport listView;
    TextView expenseText;
    TextView incomeText;
    TextView totalText;
    TextView monthText;
    /**
     * Bounds of the month on screen, with 0-based month indices 0 to 11; showNextMonth and
     * showPrevMonth change these objects in place rather than replacing them.
     */
    PersianDate startDate;
    PersianDate endDate;
    Button nextButton;
    Button prevButton;
    /**
     * Created in onCreate with setDecimalSeparatorAlwaysShown(false), so whole amounts print
     * without a trailing decimal separator.
     */
    private DecimalFormat dcmFormat;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // use the toolbar as the action bar: up button, title and red background
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_monthly_report);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Moves the given date to the last day of the following month and returns the same object.
     * Target months 0 to 5 get day 31 and 6 to 10 get day 30. Month 11 gets day 30 in a leap year
     * or 29 otherwise, with the leap test on the date's own year. From month 11 it wraps to month
     * 0, day 31, of the next year. Example: month 5 becomes month 6, day 30; month 11 of 1402
     * becomes month 0 of 1403.
     */
    public PersianDate moveToNextMonth(PersianDate pdate) {

        if(pdate.getMonth()+1 <= 5)
            pdate.setDate(pdate.getYear(),pdate.getMonth()+1, 31);
        else if(pdate.getMonth()+1 <= 10)
            pdate.setDate(pdate.getYear(),pdate.getMonth()+1, 30);
        else if((pdate.getMonth()+1 == 11) && (pdate.isLeapYear(pdate.getYear())))
            pdate.setDate(pdate.getYear(),pdate.getMonth()+1, 30);
        else if((pdate.getMonth()+1 == 11) && (!pdate.isLeapYear(pdate.getYear())))
            pdate.setDate(pdate.getYear(),pdate.getMonth()+1, 29);
        else if(pdate.getMonth()+1 > 11)
            pdate.setDate(pdate.getYear()+1,0, 31);

        return pdate;
    }

    /**
     * Moves the given date to the last day of the previous month, changing and returning it.
     * Target months 0 to 5 get day 31 and 6 to 10 get day 30. From month 0 it wraps to month 11 of
     * the prior year, day 30 if that year is leap and 29 otherwise. Example: month 6 becomes month
     * 5, day 31; month 0 of 1403 becomes month 11 of 1402.
     */
    public PersianDate moveToPrevMonth(PersianDate pdate) {

        if(pdate.getMonth()-1 <= 5 && pdate.getMonth()-1 >=0)
            pdate.setDate(pdate.getYear(),pdate.getMonth()-1, 31);
        else if((pdate.getMonth()-1 == -1) && (pdate.isLeapYear(pdate.getYear()-1)))
            pdate.setDate(pdate.getYear()-1,11, 30);
        else if((pdate.getMonth()-1 == -1) && (!pdate.isLeapYear(pdate.getYear()-1)))
            pdate.setDate(pdate.getYear()-1,11, 29);
        else if(pdate.getMonth()-1 <= 10 )
            pdate.setDate(pdate.getYear(),pdate.getMonth()-1, 30);

        return pdate;
    }

    /**
     * startDate moves to day 1 of the next month, wrapping from month 11 to month 0 of the next
     * year, and endDate follows through moveToNextMonth.
     */
    public void showNextMonth() {

        if(startDate.getMonth()<=10)
            startDate.setDate(startDate.getYear(),startDate.getMonth()+1,1);
        else
            startDate.setDate(startDate.getYear()+1,0,1);

        endDate = moveToNextMonth(endDate);
        // The labels below read the adapter's totals, so they are set only after this reload to
        // match the new month.
        reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), 0, -1);

        monthText.setText(startDate.getMonthName() +","+startDate.getYear());
        expenseText.setText(dcmFormat.format(reportAdapter.totalIncome)
                +" "+ AppSettings.getInstance().getBaseCurrency());
        incomeText.setText(dcmFormat.format(reportAdapter.totalExpense)
                +" "+ AppSettings.getInstance().getBaseCurrency());
        // Shows totalExpense minus totalIncome; for example 500 and 200 give 300.
        totalText.setText(dcmFormat.format(reportAdapter.totalExpense - reportAdapter.totalIncome)
                +" "+ AppSettings.getInstance().getBaseCurrency());
    }

    /**
     * startDate goes to day 1 of the previous month, wrapping from month 0 to month 11 of the
     * prior year. endDate follows through moveToPrevMonth, and the adapter and labels are
     * refreshed in the same order as in showNextMonth.
     */
    public void showPrevMonth() {

        if(startDate.getMonth()>=1)
            startDate.setDate(startDate.getYear(),startDate.getMonth()-1,1);
        else
            startDate.setDate(startDate.getYear()-1,11,1);

        endDate = moveToPrevMonth(endDate);
        reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), 0,-1);

        monthText.setText(startDate.getMonthName() +","+startDate.getYear());
        expenseText.setText(dcmFormat.format(reportAdapter.totalIncome)
                +" "+ AppSettings.getInstance().getBaseCurrency());
        incomeText.setText(dcmFormat.format(reportAdapter.totalExpense)
                +" "+ AppSettings.getInstance().getBaseCurrency());
        totalText.setText(dcmFormat.format(reportAdapter.totalExpense - reportAdapter.totalIncome)
                +" "+ AppSettings.getInstance().getBaseCurrency());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_report);
        setupToolbar();
        expenseText = (TextView) findViewById(R.id.tvTotalExpense);
        incomeText = (TextView) findViewById(R.id.tvTotalIncome);
        totalText = (TextView) findViewById(R.id.tvTotal);

        Date dt = new Date();
        monthText = (TextView) findViewById(R.id.tvMonth);
        // Both bounds start from today's date and are pinned to day 1 and day 31 of the current
        // Persian month.
        startDate = new PersianDate(dt.getTime());
        startDate.setDate(startDate.getYear(),startDate.getMonth(),01);
        endDate = new PersianDate(dt.getTime());
        endDate.setDate(endDate.getYear(),endDate.getMonth(),31);

        // The adapter is built with the initial range, and the labels set at the end of onCreate
        // read the totals it holds after construction.
        reportAdapter = new MonthlyAdapter(this, startDate.getDbDate(), endDate.getDbDate(), 0);
        GridLayoutManager layoutManager = new GridLayoutManager(this,1);

        listView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
        monthText.setText(startDate.getMonthName() +","+startDate.getYear());

        dcmFormat = new DecimalFormat();
        dcmFormat.setDecimalSeparatorAlwaysShown(false);

        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setEmptyView(findViewById(R.id.tvEmptyMsg));
        listView.setAdapter(reportAdapter);

        nextButton=(Button)findViewById(R.id.btnMonthNext);
        prevButton=(Button)findViewById(R.id.btnMonthPrev);
        // Each click shifts the range by one month, so repeated clicks keep changing the same two
        // date objects.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevMonth();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });

        expenseText.setText(dcmFormat.format(reportAdapter.totalIncome) +" "+ AppSettings.getInstance().getBaseCurrency());
        incomeText.setText(dcmFormat.format(reportAdapter.totalExpense)
                +" "+ AppSettings.getInstance().getBaseCurrency());
        totalText.setText(dcmFormat.format(reportAdapter.totalExpense - reportAdapter.totalIncome)
                +" "+ AppSettings.getInstance().getBaseCurrency());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_monthly_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolbar arrives as android.R.id.home and just closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
