/*
 * Drives a home screen that totals account balances, incomes, expenses and the two person-based
 * amounts for one selected month, draws each as a ring chart, and posts a balance notification.
 * The lifecycle sets the order. onAttach registers the fragment with its host, and onCreate makes
 * the database helper and two dates from the current time. onViewCreated finds the views, builds
 * the month selector, wires the click handlers and stores rootView last. onResume then queries the
 * totals for the startDate to endDate range, redraws every chart, fills the labels and refreshes
 * the notification. The arrow clicks change that range and call onResume again.
 */
package obterel.com.personalaccounting.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.Add_Expense;
import obterel.com.personalaccounting.Add_Income;
import obterel.com.personalaccounting.Add_IncomeExpensePerson;
import obterel.com.personalaccounting.ExpenseListPerson;
import obterel.com.personalaccounting.ExpensesList;
import obterel.com.personalaccounting.IncomeListPerson;
import obterel.com.personalaccounting.IncomesList;
import obterel.com.personalaccounting.MonthTitle;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.ToggleListener;
import obterel.com.personalaccounting.acounts;
import obterel.com.personalaccounting.main2layout;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.IncomePersonAdapter;
import obterel.com.personalaccounting.orm.PersonExpenseAdapter;

/**
 * Besides the Fragment lifecycle, the class implements ToggleListener; its onToggled closes the
 * floating action menu when it receives true.
 */
public class HomeFragment extends Fragment  implements ToggleListener{



    /**
     * The inflated page, set only at the end of onViewCreated; onResume, every draw method and
     * every label lookup go through it.
     */
    View rootView ;
    /**
     * Twelve MonthTitle entries indexed 0..11, filled by initMonths; monthIndex selects which one
     * the three title views show.
     */
    List<MonthTitle> months ;

    /**
     * Database helper created in onCreate; onResume asks it for the account sum and for the
     * expense and income sums in the current date range.
     */
    AccountingDbHelper store;
    /**
     * Found again from rootView on every onResume, so these fields hold the views of the current
     * page.
     */
    private TextView accountBalView;
    private TextView expenseBalView;
    private TextView incomeBalView;
    private TextView incomePersonBalView;
    private TextView expensePersonBalView;
    /**
     * Captured once in onCreate and used only there, to seed startDate and endDate with the same
     * instant.
     */
    Date today;
    /**
     * Lower bound of the queried range. initMonths and the arrow handlers set its day to 1, and
     * onResume passes its getDbDate() value to every range query.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate startDate;
    /**
     * Upper bound of the queried range. Its month is kept equal to startDate's, and its day is set
     * to 31.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate endDate;
    /**
     * The three title views show the left, center and right strings of months.get(monthIndex).
     * They are found in onViewCreated before initMonths reads them.
     */
    TextView leftText;
    TextView centerText;
    TextView rightText;
    ImageView leftButton;
    ImageView rightButton;
    /**
     * Overlay view shown while the floating action menu is open and hidden (GONE) when it closes.
     */
    View pageView;



    /**
     * Recreated on each onResume. Both onResume and showNotification format long totals with it,
     * using the default locale's grouping; for example, 1234567 appears as "1,234,567" in an
     * English locale.
     */
    DecimalFormat formatter ;

    /**
     * Mirrors the floating menu state. It starts false in onCreate and is set by the toggle
     * listener in onViewCreated.
     */
    public boolean menuOpen ;
    /**
     * Builds the twelve month titles indexed 0..11 by startDate.getMonth(), narrows the range to
     * the current month and wires the two arrow buttons. It reads startDate and endDate, so
     * onCreate must have created them, and it needs the title and arrow views found in
     * onViewCreated before the call.
     */
    private void initMonths () {

        // A fresh list is built on each call, so a second call would not duplicate entries.
        months = new ArrayList<>();

        // The strings form a sliding window. Each entry's second string equals the first string of
        // the entry before it, and its third equals that entry's second. The first entry therefore
        // has an empty third string.
        months.add(new MonthTitle("اردیبهشت", "فروردین", ""));
        months.add(new MonthTitle("خرداد", "اردیبهشت", "فروردین"));
        months.add(new MonthTitle("تیر", "خرداد", "اردیبهشت"));
        months.add(new MonthTitle("مرداد", "تیر", "خرداد"));
        months.add(new MonthTitle("شهریور", "مرداد", "تیر"));
        months.add(new MonthTitle("مهر", "شهریور", "مرداد"));
        months.add(new MonthTitle("آبان", "مهر", "شهریور"));
        months.add(new MonthTitle("آذر", "آبان", "مهر"));
        months.add(new MonthTitle("دی", "آذر", "آبان"));
        months.add(new MonthTitle("بهمن", "دی", "آذر"));
        months.add(new MonthTitle("اسفند", "بهمن", "دی"));
        // The last entry (index 11) has an empty first string, matching the upper bound of 11 that
        // the left arrow's guard enforces.
        months.add(new MonthTitle("", "اسفند", "بهمن"));


        // Only the day changes here, so the range starts on day 1 of the current month and year
        // that onCreate placed in startDate.
        startDate.setDate(startDate.getYear(), startDate.getMonth(), 1);
        // The end date keeps its month and year and takes day 31 as the range's last day.
        endDate.setDate(endDate.getYear(), endDate.getMonth(), 31);
        // getMonth() is used directly as the list index, so it must lie in 0..11, or months.get
        // throws IndexOutOfBoundsException.
        monthIndex = startDate.getMonth();
        // The three title views are always refreshed together from the same entry, here and in
        // both arrow handlers.
        centerText.setText(months.get(monthIndex).getCenterTitle());
        leftText.setText(months.get(monthIndex).getLeftTitle());
        rightText.setText(months.get(monthIndex).getRightTitle());

        // The left arrow steps forward one index. Moves stay within the year held by startDate and
        // endDate, because only the month argument changes.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops at 11, the last list index. A click there leaves the titles,
                // dates and totals unchanged.
                if (monthIndex < 11) {
                    monthIndex ++;
                    centerText.setText(months.get(monthIndex).getCenterTitle());
                    leftText.setText(months.get(monthIndex).getLeftTitle());
                    rightText.setText(months.get(monthIndex).getRightTitle());
                    // Both bounds move to the new month together, day 1 and day 31, so the queried
                    // range always covers exactly one month index.
                    startDate.setDate(startDate.getYear(), monthIndex, 1);
                    endDate.setDate(endDate.getYear(), monthIndex, 31);

                    // Calling onResume directly re-runs the queries, the chart drawing and the
                    // label updates for the new range.
                    onResume();
                }
            }
        });

        // The right arrow steps back one index and mirrors the left handler, with the bounds
        // reversed.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0. For example, from index 1 one click reaches 0, and a further
                // click does nothing.
                if (monthIndex > 0) {
                    monthIndex --;
                    centerText.setText(months.get(monthIndex).getCenterTitle());
                    leftText.setText(months.get(monthIndex).getLeftTitle());
                    rightText.setText(months.get(monthIndex).getRightTitle());
                    startDate.setDate(startDate.getYear(), monthIndex, 1);
                    endDate.setDate(endDate.getYear(), monthIndex, 31);
                    onResume();
                }
            }
        });
    }

     /**
      * The selected month index, 0..11. The arrow handlers change it, and the list launchers in
      * onViewCreated send it as the "Month" extra.
      */
     int monthIndex;

    @Override
    public void onResume() {
        super.onResume();

        // The formatter must exist before showNotification runs at the end of this method, because
        // that method formats accountTotal with it.
        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);
        // These lookups need rootView. onViewCreated assigns it before the first onResume,
        // following the Fragment lifecycle order.
        accountBalView = (TextView) rootView.findViewById(R.id.tvAccountBal);
        expenseBalView = (TextView) rootView.findViewById(R.id.tvExpenseBal);
        incomeBalView = (TextView) rootView.findViewById(R.id.tvIncomeBal);
        incomePersonBalView = (TextView) rootView.findViewById(R.id.tvIncomePresonBal);
        expensePersonBalView = (TextView) rootView.findViewById(R.id.tvExpensePresonBal);

        // The account sum takes no dates, so it stays the same when the arrows change the month.
        // Only the four totals below follow the range.
        accountTotal = store.sumAccountBalances();

        // Both sums use the same startDate and endDate strings, so the expense and income figures
        // always describe the same month.
        expenseTotal = store.sumExpenseInRange(startDate.getDbDate(), endDate.getDbDate());
        incomeTotal = store.sumIncomeInRange(startDate.getDbDate(), endDate.getDbDate());



        // The person totals are read from the adapters' fields. Each onResume builds new adapters
        // for the current range just to obtain these numbers.
        expensePersonTotal = (new PersonExpenseAdapter(getContext(), startDate.getDbDate(), endDate.getDbDate())).total;
        incomePersonTotal = (new IncomePersonAdapter(getContext(), startDate.getDbDate(), endDate.getDbDate())).totalAmount;

        // The draw methods read the total fields, so they must run after the queries above.
        // Otherwise they would chart the previous range.
        drawExpenseChart();
        drawIncomeChart();
        drawIncomePersonChart();
        drawExpensePersonChart();
        drawAccountChart();

        // Each label is the formatted total, a space and the base currency from AppSettings. For
        // example, 50000 is shown as "50,000" followed by that currency.
        accountBalView.setText(formatter.format(accountTotal) + " " + AppSettings.getInstance().getBaseCurrency());
        expenseBalView.setText(formatter.format(expenseTotal) + " " + AppSettings.getInstance().getBaseCurrency());
        incomeBalView.setText(formatter.format(incomeTotal) + " " + AppSettings.getInstance().getBaseCurrency());
        incomePersonBalView.setText(formatter.format(incomePersonTotal) + " " + AppSettings.getInstance().getBaseCurrency());
        expensePersonBalView.setText(formatter.format(expensePersonTotal) + " " + AppSettings.getInstance().getBaseCurrency());


        TextView tvTotaExpense = (TextView) rootView.findViewById(R.id.tvTotalExpense);
        TextView tvTotalIncome  = (TextView) rootView.findViewById(R.id.tvtotalIncome);
        // The summary lines add regular and person amounts. For example, incomeTotal 300 and
        // incomePersonTotal 200 show 500 as total income.
        tvTotalIncome.setText(formatter.format(incomeTotal + incomePersonTotal) + " " + AppSettings.getInstance().getBaseCurrency());
        tvTotaExpense.setText(formatter.format(expenseTotal + expensePersonTotal) + " " + AppSettings.getInstance().getBaseCurrency());

        // The notification is refreshed last, after accountTotal and formatter hold current
        // values.
        this.showNotification();


    }


    /**
     * These totals stay 0 until onResume first runs, and each onResume call overwrites them for
     * the current range.
     */
    long expenseTotal = 0;
    long accountTotal = 0 ;
    long incomeTotal = 0 ;
    long incomePersonTotal = 0;
    long expensePersonTotal = 0;




    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself. The container is still passed so the root's layout parameters are
        // resolved.
        return inflater.inflate(R.layout.main_page, container, false);
    }



    /**
     * Draws a two-slice ring. The first slice is expenseTotal as a percentage of the configured
     * maximum, and the second is the remainder in the background color. A touch opens the expense
     * list.
     */
    public void drawExpenseChart(){
        // The chart view is looked up on each call, so the method works on the current rootView.
        PieChart mChart = (PieChart) rootView.findViewById(R.id.chart);
         mChart.setUsePercentValues(true);
         mChart.setDescription("");

         // The hole and the transparent circle both use 81 percent of the radius, so the visible
         // ring is the outer 19 percent, with the glyph centered in the hole.
         mChart.setDrawHoleEnabled(true);

         mChart.setTransparentCircleColor(Color.WHITE);
         mChart.setTransparentCircleAlpha(110);

         mChart.setCenterTextTypeface(AppSettings.getInstance().getTypeface());
         mChart.setCenterTextSize(40);
         // glyph of the icon typeface set above
         mChart.setCenterText(String.valueOf('\ue91a'));
         mChart.setCenterTextColor(getResources().getColor(R.color.red));
         mChart.setHoleRadius(81);
         mChart.setTransparentCircleRadius(81);
         mChart.setDrawCenterText(true);

         // Rotation is disabled, so touches are left to the listener below instead of spinning the
         // chart.
         mChart.setRotationEnabled(false);


         ArrayList<Entry> yVals1 = new ArrayList<Entry>();


        // A maximum of 0 from the settings falls back to the total itself. Any nonzero total then
        // draws as exactly 100 percent.
        long maxExpense =  AppSettings.getInstance().getExpenseMax();
        if (maxExpense == 0) {
            maxExpense = expenseTotal;
        }
        // Integer arithmetic truncates. For example, 750 of 1000 gives 75, 999 of 1000 gives 99,
        // and 1500 of 1000 gives 150. The zero check prevents division by zero when both the
        // maximum and the total are 0, which gives a 0 percent chart.
        long expenseChart = maxExpense == 0 ? 0 : (expenseTotal * 100) / maxExpense;

        // For values up to 100 the two slices add up to 100. For example, 75 gives slices of 75
        // and 25.
        if (expenseChart <= 100) {
            yVals1.add(new Entry(expenseChart, 0));
            yVals1.add(new Entry(100 - expenseChart, 1));

        } else {
            // Above 100 the ring is drawn full, at 100 and 0, and the color check below marks this
            // case.
            yVals1.add(new Entry(100, 0));
            yVals1.add(new Entry(0, 1));


        }

        // PieData in this chart API takes one x label per entry, so two blank labels match the
        // entries at x-index 0 and 1.
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < 2; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // With no gap and no selection shift, the two slices read as one continuous ring, even
        // when tapped.
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors apply by entry index. The filled slice is red while within the maximum and orange
        // when the percentage went past 100.
        if (expenseChart <= 100) {
            colors.add(getResources().getColor(R.color.red));
        } else {
            colors.add(getResources().getColor(R.color.orange));

        }

        // The second, remainder slice uses the page background color, so it blends in as the
        // unfilled part of the ring.
        colors.add(getResources().getColor(R.color.HomeBG));


        dataSet.setColors(colors);

        // The x labels and the data set are joined here. Their sizes must agree, two each.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // Value labels are off and slice text is off below, so only the ring and the center glyph
        // are drawn.
        data.setDrawValues(false);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);



        // setData replaces the previous data, so repeated onResume calls do not stack old slices.
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);

        // The chart is redrawn with the new data right away.
        mChart.invalidate();


        // The chart is made clickable so the touch listener below gets events.
        mChart.setClickable(true);
        // setOnTouchListener replaces any earlier listener, so calling this on every onResume does not
        // stack handlers.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_DOWN starts one activity per touch, rather than one for
                // each move or up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivity(new Intent(getContext(), ExpensesList.class));
                }
                // Returning false leaves the event unconsumed, so the chart's own touch handling
                // still runs.
                return false;
            }
        });


    }


    /**
     * Shows a two-item popup anchored to the tapped view. One item adds a person income, and the
     * other opens the person income list. Both items come from the shared accounts menu resource
     * and are retitled here.
     */
    private void showIncomePersonMenu (View v) {
        // Gravity.RIGHT aligns the popup with the right edge of the anchor view.
        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnAddMain:
                        Intent i = new Intent(getContext(), Add_IncomeExpensePerson.class);
                        // Type: false => income
                        // true => expense
                        i.putExtra("Type", false);
                        // Request code 1 is used for every add screen in this class. When the
                        // screen closes, the fragment resumes and onResume re-queries the totals.
                        startActivityForResult(i, 1);
                        break;

                    case R.id.btnallAccounts:
                        startActivity(new Intent(getContext(),
                                IncomeListPerson.class));
                        break;
                }
                // Returning false does not mark the click as consumed here.
                return false;
            }
        };

        // The same menu resource serves all five popups. Each caller sets its own titles and
        // listeners after inflating it.
        popupMenu.getMenuInflater().inflate(R.menu.menu_main_accounts, popupMenu.getMenu());

        popupMenu.getMenu().findItem(R.id.btnallAccounts).setOnMenuItemClickListener(listener);
        // The title is replaced in code, so the resource's title for this item never shows in this
        // popup.
        popupMenu.getMenu().findItem(R.id.btnallAccounts).setTitle("دریافتی ها");

        popupMenu.getMenu().findItem(R.id.btnAddMain).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnAddMain).setTitle("افزودن دریافتی");
        // The add item is set visible explicitly, in contrast to showAccountMenu, which leaves it
        // as the resource defines it.
        popupMenu.getMenu().findItem(R.id.btnAddMain).setVisible(true);
        popupMenu.show();
    }


    /**
     * Same flow as showIncomePersonMenu, but the add item sends Type true and the list item opens
     * the person expense list.
     */
    private void showExpensePersonMenu (View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);

        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnAddMain:
                        Intent i = new Intent(getContext(), Add_IncomeExpensePerson.class);
                        // Type: false => income
                        // true => expense
                        i.putExtra("Type", true);
                        startActivityForResult(i, 1);

                        break;

                    case R.id.btnallAccounts:
                        startActivity(new Intent(getContext(),
                                ExpenseListPerson.class));

                        break;
                }
                return false;
            }
        };

        popupMenu.getMenuInflater().inflate(R.menu.menu_main_accounts, popupMenu.getMenu());

        popupMenu.getMenu().findItem(R.id.btnallAccounts).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnallAccounts).setTitle("پرداختی ها");

        popupMenu.getMenu().findItem(R.id.btnAddMain).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnAddMain).setTitle("افزودن پرداختی");
        popupMenu.getMenu().findItem(R.id.btnAddMain).setVisible(true);
        popupMenu.show();
    }


    /**
     * Income variant: the add item opens Add_Income for a result, and the list item opens
     * IncomesList. Titles are set after inflating.
     */
    private void showIncomeMenu (View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnAddMain:
                        startActivityForResult(new Intent(getContext(),
                                Add_Income.class), 1);
                        break;

                    case R.id.btnallAccounts:
                        startActivity(new Intent(getContext(),
                                IncomesList.class));
                        break;

                }
                return false;
            }
        };

        popupMenu.getMenuInflater().inflate(R.menu.menu_main_accounts, popupMenu.getMenu());

        popupMenu.getMenu().findItem(R.id.btnallAccounts).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnallAccounts).setTitle("درآمد ها");

        popupMenu.getMenu().findItem(R.id.btnAddMain).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnAddMain).setTitle("افزودن درآمد");
        popupMenu.getMenu().findItem(R.id.btnAddMain).setVisible(true);
        popupMenu.show();
    }


    /**
     * Expense variant: the add item opens Add_Expense for a result, and the list item opens
     * ExpensesList.
     */
    private void showExpenseMenu (View v) {

        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnAddMain:
                        startActivityForResult(new Intent(getContext(), Add_Expense.class), 1);

                        break;

                    case R.id.btnallAccounts:
                        startActivity(new Intent(getContext(),
                                ExpensesList.class));
                        break;
                }
                return false;
            }
        };

        popupMenu.getMenuInflater().inflate(R.menu.menu_main_accounts, popupMenu.getMenu());

        popupMenu.getMenu().findItem(R.id.btnallAccounts).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnallAccounts).setTitle("هزینه ها");

        popupMenu.getMenu().findItem(R.id.btnAddMain).setOnMenuItemClickListener(listener);
        popupMenu.getMenu().findItem(R.id.btnAddMain).setTitle("افزودن هزینه");
        popupMenu.getMenu().findItem(R.id.btnAddMain).setVisible(true);
        popupMenu.show();
    }

    /**
     * Only the list item gets a listener and leads to the acounts screen. Neither its title nor
     * the add item's visibility is changed, so both stay as the menu resource defines them.
     */
    private void showAccountMenu (View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnallAccounts:

                        startActivity(new Intent(getContext(), acounts.class));
                        break;
                }
                return false;
            }
        };

        popupMenu.getMenuInflater().inflate(R.menu.menu_main_accounts, popupMenu.getMenu());

        // The add item gets no listener here, so tapping it, if visible, starts nothing from this
        // fragment.
        popupMenu.getMenu().findItem(R.id.btnallAccounts).setOnMenuItemClickListener(listener);
        popupMenu.show();

    }

    /**
     * The floating action menu, found in onViewCreated. It is closed after each add action and by
     * onToggled.
     */
    FloatingActionMenu fabMenu;

    /**
     * Wires the page once per view creation. The title and arrow views must be found before
     * initMonths, and rootView is set only after all the listeners.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initMonths writes to these views and attaches listeners to the arrows, so these lookups
        // must come first.
        centerText = (TextView) view.findViewById(R.id.txtCenter);
        leftText = (TextView) view.findViewById(R.id.txtLeft);
        rightText = (TextView) view.findViewById(R.id.txtRight);
        leftButton = (ImageView) view.findViewById(R.id.imgLeft);
        rightButton = (ImageView) view.findViewById(R.id.imgRight);
        pageView = view.findViewById(R.id.viewpage);

        fabMenu = (FloatingActionMenu) view.findViewById(R.id.menu);


        // By this point startDate and endDate exist, because onCreate runs before onViewCreated.
        initMonths();


        //Account
        view.findViewById(R.id.ivAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account icon opens the acounts screen directly, without the month extra that
                // the other list launchers send.
                startActivity(new Intent(getContext(), acounts.class));
            }
        });


        //Expense
        view.findViewById(R.id.ivExpense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ExpensesList.class);
                // The list screen receives the currently selected index, 0..11, under the key
                // "Month".
                i.putExtra("Month", monthIndex);
                startActivity(i);
            }
        });

        //Income
        view.findViewById(R.id.ivIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(getContext(),
                        IncomesList.class);
                i.putExtra("Month", monthIndex);
                startActivity(i);



            }
        });

        // The person expense and person income icons follow the same pattern, forwarding
        // monthIndex.
        view.findViewById(R.id.ivExpensePerons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ExpenseListPerson.class);
                i.putExtra("Month", monthIndex);
                startActivity(i);
            }
        });

        view.findViewById(R.id.ivIncomePerons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), IncomeListPerson.class);
                i.putExtra("Month", monthIndex);
                startActivity(i);
            }
        });




        // The tapped view becomes the popup's anchor, so the menu appears beside the control that
        // opened it.
        view.findViewById(R.id.allAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountMenu(v);
            }
        });




        view.findViewById(R.id.allExpense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpenseMenu(v);

            }
        });




        view.findViewById(R.id.menuIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncomeMenu(v);
            }
        });




        view.findViewById(R.id.menuExpensePerons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExpensePersonMenu(v);


            }
        });



        view.findViewById(R.id.menuIncomePerons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncomePersonMenu(v);
            }
        });




        // The listener keeps menuOpen and the overlay in step with the floating menu, for both
        // opening and closing.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // When opened, the overlay is shown and menuOpen is true. Otherwise the overlay is
                // removed from the layout and the flag is false.
                if(opened) {
                    menuOpen = true;
                    pageView.setVisibility(View.VISIBLE);
                } else {
                    menuOpen = false;
                    pageView.setVisibility(View.GONE);
                }
            }
        });




        // Each floating menu action starts its add screen and then closes the menu with animation.
        view.findViewById(R.id.addExpense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the popups, request code 1 is used, and the refresh comes from onResume
                // when the fragment returns.
                startActivityForResult(new Intent(getContext(), Add_Expense.class), 1);
                fabMenu.close(true);
            }
        });



        view.findViewById(R.id.addIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), Add_Income.class),1);
                fabMenu.close(true);


            }
        });

        view.findViewById(R.id.addExpensePerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Add_IncomeExpensePerson.class);
                // Type: false => income
                // true => expense
                i.putExtra("Type", true);
                // This is the same Type true launch that showExpensePersonMenu makes.
                startActivityForResult(i, 1);
                fabMenu.close(true);

            }
        });

        view.findViewById(R.id.addIncomePerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Add_IncomeExpensePerson.class);
                // Type: false => income
                // true => expense
                i.putExtra("Type", false);
                startActivityForResult(i, 1);
                fabMenu.close(true);

            }
        });


        // rootView is assigned only at the end. onResume and every draw method read it, so they must
        // not run before this method finishes.
        this.rootView = view;

    }

    /**
     * The host must be a main2layout, or the cast throws ClassCastException. The fragment stores
     * itself as that activity's exitHelper.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((main2layout) getActivity()).exitHelper = this;
    }

    /**
     * Everything created here exists before onViewCreated, where initMonths reads the dates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is built from the context available once the fragment is attached.
        store = new AccountingDbHelper(getContext());


        today = new Date();
        menuOpen = false;
        // Both dates start at the same current instant. initMonths later sets their days to 1 and
        // 31.
        startDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());
        endDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(today.getTime());

        super.onCreate(savedInstanceState);
    }

    /**
     * Only an open signal acts, closing the floating menu with animation. A false argument changes
     * nothing.
     */
    @Override
    public void onToggled(boolean open) {
        if (open) {
            fabMenu.close(true);
        }
    }





    /**
     * Same two-slice ring as drawExpenseChart, driven by incomePersonTotal and the person income
     * maximum. A touch opens the person income list.
     */
    public void drawIncomePersonChart(){
        PieChart mChart = (PieChart) rootView.findViewById(R.id.chartIncomePerson);
        mChart.setUsePercentValues(true);
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setCenterTextTypeface(AppSettings.getInstance().getTypeface());
        mChart.setCenterTextSize(40);
        // glyph of the icon typeface set above
        mChart.setCenterText(String.valueOf('\ue906'));
        mChart.setCenterTextColor(getResources().getColor(R.color.red));
        mChart.setHoleRadius(81);
        mChart.setTransparentCircleRadius(81);

        mChart.setRotationEnabled(false);


        ArrayList<Entry> yVals1 = new ArrayList<Entry>();




        // A maximum of 0 falls back to the total, so any nonzero total shows a full ring.
        long maxIncomePerson =  AppSettings.getInstance().getIncomePersonMax();
        if (maxIncomePerson == 0) {
            maxIncomePerson = incomePersonTotal;
        }
        // For example, 200 of 800 gives 25, so the slices are 25 and 75. 1200 of 800 gives 150,
        // which draws a full orange ring.
        long incomePersonChart = maxIncomePerson == 0 ? 0 : (incomePersonTotal * 100) / maxIncomePerson;

        if (incomePersonChart <= 100) {
            yVals1.add(new Entry(incomePersonChart, 0));
            yVals1.add(new Entry(100 - incomePersonChart, 1));

        } else {
            yVals1.add(new Entry(100, 0));
            yVals1.add(new Entry(0, 1));


        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < 2; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        if (incomePersonChart <= 100) {
            colors.add(getResources().getColor(R.color.red));
        } else {
            colors.add(getResources().getColor(R.color.orange));

        }

        colors.add(getResources().getColor(R.color.HomeBG));


        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(false);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);


        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);

        mChart.invalidate();

        mChart.setClickable(true);
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivity(new Intent(getContext(), IncomeListPerson.class));
                }
                return false;
            }
        });

    }



    /**
     * Same ring logic for expensePersonTotal against its own maximum setting. A touch opens the
     * person expense list.
     */
    public void drawExpensePersonChart(){
        PieChart mChart = (PieChart) rootView.findViewById(R.id.chartExpensePerson);
        mChart.setUsePercentValues(true);
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setCenterTextTypeface(AppSettings.getInstance().getTypeface());
        mChart.setCenterTextSize(40);
        // glyph of the icon typeface set above
        mChart.setCenterText(String.valueOf('\ue907'));
        mChart.setCenterTextColor(getResources().getColor(R.color.red));
        mChart.setHoleRadius(81);
        mChart.setTransparentCircleRadius(81);
        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();


        long maxExpensePerson =  AppSettings.getInstance().getExpensePersonMax();
        if (maxExpensePerson == 0) {
            maxExpensePerson = expensePersonTotal;
        }
        // For example, 333 of 1000 gives 33 after truncation, so the slices are 33 and 67.
        long expensePersonChart = maxExpensePerson == 0 ? 0 : (expensePersonTotal * 100) / maxExpensePerson;

        if (expensePersonChart <= 100) {
            yVals1.add(new Entry(expensePersonChart, 0));
            yVals1.add(new Entry(100 - expensePersonChart, 1));

        } else {
            yVals1.add(new Entry(100, 0));
            yVals1.add(new Entry(0, 1));


        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < 2; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        if (expensePersonChart <= 100) {
            colors.add(getResources().getColor(R.color.red));
        } else {
            colors.add(getResources().getColor(R.color.orange));

        }

        colors.add(getResources().getColor(R.color.HomeBG));


        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(false);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);


        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);

        mChart.invalidate();


        mChart.setClickable(true);
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivity(new Intent(getContext(), ExpenseListPerson.class));
                }
                return false;
            }
        });



    }





    /**
     * Draws the account ring as a single full slice in the background color, with the account
     * glyph in the center. A touch opens the acounts screen.
     */
    public void drawAccountChart() {
        PieChart mChart = (PieChart) rootView.findViewById(R.id.chartAccount);
        mChart.setUsePercentValues(true);
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setCenterTextTypeface(AppSettings.getInstance().getTypeface());
        mChart.setCenterTextSize(40);
        // glyph of the icon typeface set above
        mChart.setCenterText(String.valueOf('\ue903'));
        mChart.setCenterTextColor(getResources().getColor(R.color.red));
        mChart.setHoleRadius(81);
        mChart.setTransparentCircleRadius(81);
        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);


        ArrayList<Entry> yVals1 = new ArrayList<Entry>();


        long accountChart = (accountTotal * 100) / 10000000 ;

        // the account chart is always drawn as a full ring
        yVals1.add(new Entry(100, 0));

        ArrayList<String> xVals = new ArrayList<String>();

        // One entry needs exactly one x label, so the loop adds a single blank string.
        for (int i = 0; i < 1; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // With a single entry, a single color covers the whole ring.
        colors.add(getResources().getColor(R.color.HomeBG));


        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(false);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);


        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);

        mChart.invalidate();



        mChart.setClickable(true);
        // As in the other charts, the listener is replaced on each call and opens its screen only
        // on ACTION_DOWN.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivity(new Intent(getContext(), acounts.class));
                }
                return false;
            }
        });
    }

    /**
     * Shows or removes the ongoing balance notification, according to the setting. It formats with
     * formatter, which onResume creates, so it must not be called before the first onResume.
     */
    public void showNotification() {
        // The service is obtained through getContext(), so the fragment must be attached when this
        // runs.
        NotificationManager notificationManager =
                (NotificationManager) getContext()
                        .getSystemService(Activity.NOTIFICATION_SERVICE);
        // The setting is read on every call, so turning it off takes effect at the next onResume.
        if (!AppSettings.getInstance().isShowNotification()) {
            // Only the balance notification is removed; installment, reminder and SMS ones stay.
            notificationManager.cancel(1128);
        } else {

            ActivityManager mngr = (ActivityManager) getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < taskList.size(); ++i) {
                if (getContext().getPackageName().equals(taskList.get(i).baseActivity.getPackageName())) {
                }
            }

            // The notification uses a custom layout. Its amount text is filled below from
            // accountTotal.
            RemoteViews mRemoteViews = new RemoteViews(getContext()
                    .getPackageName(), R.layout.notification_bar);

            // With auto-cancel false, tapping the notification does not dismiss it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext())
                    .setSmallIcon(R.mipmap.icon_painting)
                    .setAutoCancel(false).setContent(mRemoteViews);

            // Sound and vibration are cleared so that reposting on every onResume call stays silent.
            mBuilder.setSound(null);
            mBuilder.setVibrate(null);

            // RemoteViews records this change, and the builder uses the same object when build
            // runs, so setting the text after setContent still shows it.
            mRemoteViews.setTextViewText(R.id.txtamount, formatter.format(accountTotal)  + " " + AppSettings.getInstance().getBaseCurrency());

            Intent intent = new Intent(getContext(), main2layout.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing main2layout forward and clears the
            // activities above it, instead of starting a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_ONE_SHOT lets the pending intent fire once. A new one is attached every time
            // this method posts the notification.
            mBuilder.setContentIntent(PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT));

            // Posting again with the same id replaces the earlier notification, so repeated calls
            // update one entry instead of adding more.
            notificationManager.notify(1128, mBuilder.build());
        }
    }


    /**
     * Same two-slice ring for incomeTotal against the income maximum setting. A touch opens
     * IncomesList.
     */
    public void drawIncomeChart() {
        PieChart mChart = (PieChart) rootView.findViewById(R.id.chartIncome);
        mChart.setUsePercentValues(true);
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setCenterTextTypeface(AppSettings.getInstance().getTypeface());
        mChart.setCenterTextSize(40);
        // glyph of the icon typeface set above
        mChart.setCenterText(String.valueOf('\ue905'));
        mChart.setCenterTextColor(getResources().getColor(R.color.red));
        mChart.setHoleRadius(81);
        mChart.setTransparentCircleRadius(81);

        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();


        // A setting of 0 falls back to incomeTotal, as in the other range charts.
        long maxIncome =  AppSettings.getInstance().getIncomeMax();
        if (maxIncome == 0) {
            maxIncome = incomeTotal;
        }
        // For example, 450 of 600 gives 75, so the slices are 75 and 25. When both values are 0,
        // the result is 0 and the ring is all background color.
        long incomeChart = maxIncome == 0 ? 0 : (incomeTotal * 100) / maxIncome;

        if (incomeChart <= 100) {
            yVals1.add(new Entry(incomeChart, 0));
            yVals1.add(new Entry(100 - incomeChart, 1));

        } else {
            yVals1.add(new Entry(100, 0));
            yVals1.add(new Entry(0, 1));


        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < 2; i++)
            xVals.add("");

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The first slice turns orange only when the percentage exceeds 100.
        if (incomeChart <= 100) {
            colors.add(getResources().getColor(R.color.red));
        } else {
            colors.add(getResources().getColor(R.color.orange));

        }

        colors.add(getResources().getColor(R.color.HomeBG));


        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setDrawValues(false);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);


        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        mChart.setDrawSliceText(false);
        mChart.getLegend().setEnabled(false);

        mChart.invalidate();



        mChart.setClickable(true);
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivity(new Intent(getContext(), IncomesList.class));
                }
                return false;
            }
        });
    }

}
