/*
 * Activity that lists expenses in a Persian-calendar date range, optionally limited to one
 * category, with a total and a line chart. The fields fromDate, toDate and categoryId define what
 * is shown. Month stepping, the filter dialog, and results from child screens all change these
 * fields, then repeat the same steps: reload the adapter, rewrite the total text from
 * adapter.total, and redraw the chart. The filter dialog keeps its edits in the pending fields,
 * and only Save copies them into the live ones.
 */
package obterel.com.personalaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.CategoryGroup2;
import obterel.com.personalaccounting.orm.PersonExpenseAdapter;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * لیست خرج های دوره ای
 */

public class ExpenseListPerson extends AppCompatActivity {

    private int initialOffset = 0;
    private int initialScroll = 0;
    /**
     * Category filter passed to every adapter.reload; -1 means no category filter, and Cancel or
     * the "all groups" choice resets it to -1.
     */
    private int categoryId = -1;
    /**
     * Category picked in the open filter dialog; it replaces categoryId only when Save is pressed.
     */
    private int pendingCategoryId = -1;
    private DecimalFormat decimalFormat;
    AnimatedExpandableListView expenseList;
    TextView totalText;
    private TextView dateText;
    PersonExpenseAdapter adapter;
    /**
     * fromDate and toDate are the range passed to the adapter. The pending pair holds the dialog's
     * choices until Save.
     */
    PersianDate fromDate, toDate, pendingFromDate, pendingToDate;
    private ImageView nextButton, prevButton;
    /**
     * Position of the chosen category in the picker list, kept between dialogs so the picker opens
     * with it checked; -1 checks nothing.
     */
    int selectedCategoryIndex = -1;
    /**
     * Month index taken from the "Month" extra, or -1 when the caller sent none.
     */
    int month;

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_expense_list_person); // toolbar / actionbar title

        final ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.red));
        getSupportActionBar().setBackgroundDrawable(cd);

        // Window.setStatusBarColor exists only from API 21, so the status bar is tinted only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Moves pd to the last day of the month after its own, changing pd itself and returning that
     * same object. It uses fixed month lengths by 0-based index: 0-5 have 31 days, 6-10 have 30,
     * and 11 has 30 or 29 depending on isLeapYear of the current year.
     */
    public PersianDate advanceMonth(PersianDate pd)
    {
        // Example: month 4 gives month 5, day 31; month 5 gives month 6, day 30, from the next
        // branch.
        if (pd.getPersianMonth() + 1 <= 5) {
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth() + 1, 31);
        } else if ((pd.getPersianMonth() + 1 <= 10)) {
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth() + 1, 30);
        } else if ((pd.getPersianMonth() + 1 == 11) && (pd.isLeapYear(pd.getPersianYear())==true)) {
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth() + 1, 30);
        } else if ((pd.getPersianMonth() + 1 == 11) && (pd.isLeapYear(pd.getPersianYear())!=true)) {
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth() + 1, 29);
        } else if (pd.getPersianMonth() + 1 > 11) {
            pd.setPersianDate(pd.getPersianYear() + 1, 0, 31);
        }
        return pd;
    }
    /**
     * The reverse of advanceMonth: it moves pd to the last day of the previous month, changes pd
     * itself and returns it.
     */
    public PersianDate retreatMonth(PersianDate pd)
    {
        // Months 1-6 step back to months 0-5, which have 31 days; for example, month 6 of 1398
        // becomes month 5, day 31.
        if (pd.getPersianMonth() - 1 <= 5 && pd.getPersianMonth() - 1 >= 0) {
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth() - 1, 31);
        } else if ((pd.getPersianMonth() - 1 == -1) && (pd.isLeapYear(pd.getPersianYear() - 1)== true)) {
            // first month: go to the last month of a leap previous year
            pd.setPersianDate(pd.getPersianYear() - 1, 11, 30);
        } else if (((pd.getPersianMonth() - 1 == -1)) && (pd.isLeapYear(pd.getPersianYear() - 1) != true)) {
            // first month: go to the last month of a non-leap previous year
            pd.setPersianDate(pd.getPersianYear() - 1, 11, 29);
        } else if (pd.getPersianMonth() - 1 <= 10) {
            // The remaining months 7-11 step back to months 6-10, each ending on day 30.
            pd.setPersianDate(pd.getPersianYear(), pd.getPersianMonth()-1, 30);
        }
        return pd;
    }

    /**
     * Rebuilds the line chart from the adapter's current groups. Call it only after
     * adapter.reload, or the chart shows the old data.
     */
    public void drawChart()
    {
        LineChart chart = (LineChart) findViewById(R.id.chartline);

        chart.setDescription("");

        // In MPAndroidChart, value labels are drawn only while fewer than this many entries are
        // visible.
        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(true);
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);

        // Only horizontal zoom is allowed, and both y axes are hidden, so the chart shows only the
        // line's shape and its point labels.
        chart.setScaleYEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(2);

        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int xIndex = 0;

        // Groups are read from last to first. The label list and the entry list grow in step, so
        // label i belongs to the entry at x index i.
        for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
            CategoryGroup2 group = adapter.getItems().get(i);
            String name = group.getName();
            // The label is the group name from character 8 onward; a name shorter than 8
            // characters throws here.
            xVals.add(name.substring(8));
            // The y value is the negated group id. xIndex counts up from 0 in this loop's
            // order.
            yVals.add(new Entry(group.getId() * -1L, xIndex));
            xIndex = xIndex + 1;
        }

        LineDataSet set1;

            // There is one data set with an empty legend label, built from the entries above.
            set1 = new LineDataSet(yVals, "");

            set1.resetCircleColors();

            set1.setCircleColor(getResources().getColor(R.color.ExpenseHeader));
            set1.setCircleColorHole(getResources().getColor(R.color.Income));
            set1.setColor(getResources().getColor(R.color.yellow_bar));


            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            // set data
            chart.setData(data);
        // Forces a redraw so the new data shows at once.
        chart.invalidate();
    }

    /**
     * Moves forward one month. This assumes the current range is a single calendar month, which
     * holds because the buttons are hidden while a custom filter range is shown.
     */
    public void onNextMonth()
    {
        // fromDate goes to day 1 of the next month, and month 11 wraps to month 0 of the next
        // year, for example 1398/11 to 1399/0.
        if (fromDate.getPersianMonth() <= 10) {
            fromDate.setPersianDate(fromDate.getPersianYear(), fromDate.getPersianMonth() + 1, 1);
        } else {
            fromDate.setPersianDate(fromDate.getPersianYear() + 1, 0, 1);
        }
        // toDate is changed in place by advanceMonth to the end of the following month, keeping
        // both ends in the same month.
        toDate = advanceMonth(toDate);
        adapter.reload(categoryId, fromDate.getDbDate(), toDate.getDbDate());
        totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance()
                .getBaseCurrency());
        dateText.setText(fromDate.getPersianMonthName() + "," + fromDate.getPersianYear());
        // Stepping always leaves both arrows visible.
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        drawChart();
    }

    /**
     * The reverse of onNextMonth: fromDate goes to day 1 of the previous month and toDate to that
     * month's last day.
     */
    public void onPrevMonth()
    {
        // Month 0 wraps back to month 11 of the previous year.
        if (fromDate.getPersianMonth() >= 1) {
            fromDate.setPersianDate(fromDate.getPersianYear(), fromDate.getPersianMonth() - 1, 1);
        } else {
            fromDate.setPersianDate(fromDate.getPersianYear() - 1, 11, 1);
        }
        toDate =retreatMonth(toDate);
        adapter.reload(categoryId, fromDate.getDbDate(), toDate.getDbDate());
        totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance().getBaseCurrency());
        dateText.setText(fromDate.getPersianMonthName() + "," + fromDate.getPersianYear());
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        drawChart();
    }

    /**
     * A RESULT_OK result reloads the current range so that added data or a changed category
     * appears, then refreshes the total and the chart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1 is the add screen started by the floating button.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            adapter.reload(categoryId, fromDate.getDbDate(), toDate.getDbDate());
            totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance()
                    .getBaseCurrency());
            drawChart();
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Request 2 returns a category id in "idcategory"; a missing extra becomes -1, which
            // clears the category filter.
            categoryId = data.getIntExtra("idcategory", -1);
            adapter.reload(categoryId, fromDate.getDbDate() , toDate.getDbDate());
            totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance()
                    .getBaseCurrency());
            drawChart();
        }
    }

    /**
     * Builds the initial range and then the adapter. The adapter has to exist before the total
     * text and drawChart, which both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_list_person);

        setupToolbar();

        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.ivAdd);
        dateText = (TextView) findViewById(R.id.tvdate);

        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(ExpenseListPerson.this, Add_IncomeExpensePerson.class);
                intent.putExtra("Type", true);
                startActivityForResult(intent, 1);
            }
        });

        // -1 means no month was given, and the current month is used.
        month = getIntent().getIntExtra("Month", -1);

        Date now = new Date();
        fromDate = new PersianDate(now.getTime());
        toDate = new PersianDate(now.getTime());

        if (month != -1) {
            fromDate.setPersianDate(fromDate.getPersianYear(), month, 1);
            // The month's day 1 is passed to DateUtils.toEndOfMonth to get the range end; the year
            // is always the current Persian year.
            toDate.setPersianDate(fromDate.getPersianYear(), month, 1);
            toDate = DateUtils.getInstance().toEndOfMonth(toDate);
        }
        else {
            // Without a month extra, fromDate moves to day 1 of today's month while toDate starts
            // from today.
            fromDate.setPersianDate(fromDate.getPersianYear(), fromDate.getPersianMonth(), 1);
            toDate = DateUtils.getInstance().toEndOfMonth(toDate);
        }

        dateText.setText(fromDate.getPersianMonthName() + "," + fromDate.getPersianYear());

        decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);

        expenseList = (AnimatedExpandableListView) findViewById(R.id.list1);
        // The adapter loads the initial range at once; categories are not filtered on the first
        // load.
        adapter = new PersonExpenseAdapter(this, fromDate.getDbDate(), toDate.getDbDate());
        expenseList.setAdapter(adapter);
        // Returning true stops the list's own expand handling, so only the animated expand or
        // collapse runs.
        expenseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (expenseList.isGroupExpanded(groupPosition)) {
                    expenseList.collapseGroupWithAnimation(groupPosition);
                }
                else {
                    expenseList.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        // The decimal format shows adapter.total without a decimal separator when it has no
        // fraction, followed by the base currency from settings.
        totalText = (TextView) findViewById(R.id.tvTotal);
        totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings.getInstance()
                .getBaseCurrency());

        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onNextMonth();
            }
        });

        prevButton = (ImageView) findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onPrevMonth();
            }
        });

         // The first chart is drawn only after the adapter has loaded.
         drawChart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow closes the screen, the filter item opens the filter dialog, and any other
        // item goes to the superclass.
        boolean res = false;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            res = true;
        } else {
            if (id == R.id.menu_filter) {
                final Dialog dialog = new Dialog(this);
                // requestWindowFeature must run before setContentView; after it, Android throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
                dialog.setContentView(R.layout.activity_filter__expense_income);

                // make the dialog full width
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The layout params copy the window's current attributes and widen them to fill
                // the screen. They are applied just before show.
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;

                final EditText fromText = (EditText) dialog.findViewById(R.id.edtFromDate);
                final EditText toText = (EditText) dialog.findViewById(R.id.edtToDate);
                final EditText categoryText = (EditText) dialog.findViewById(R.id.edtCategory);

                // The pending fields start as the same objects as the live ones. The date pickers
                // replace them with new PersianDate objects and do not change them, so the live
                // range stays the same until Save.
                pendingToDate = toDate;
                pendingFromDate = fromDate;
                pendingCategoryId = categoryId;

                final AccountingDbHelper db = new AccountingDbHelper(this);
                // Without a category filter, the field shows a placeholder label; otherwise it
                // shows the saved category's name from the database.
                if (pendingCategoryId == -1) {
                    categoryText.setText("انتخاب گروه");
                } else {
                    categoryText.setText(db.loadCategory(pendingCategoryId).getName());
                }

                fromText.setText(pendingFromDate.getPersianShortDate());
                toText.setText(pendingToDate.getPersianShortDate());

                fromText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // The picker opens at the pending date, and its result is stored only in
                        // the pending field.
                        PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int year, int
                                    monthOfYear, int dayOfMonth)
                            {
                                PersianDate pd = new PersianDate();
                                pd.setPersianDate(year, monthOfYear, dayOfMonth);
                                pendingFromDate = pd;
                                fromText.setText(pd.getPersianShortDate());
                            }

                        }, pendingFromDate.getPersianYear(), pendingFromDate.getPersianMonth(), pendingFromDate.getPersianDay());
                        picker.show(getFragmentManager(), "tag");
                    }
                });

                toText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(PersianDatePickerDialog dialog, int year, int
                                    monthOfYear, int dayOfMonth)
                            {
                                PersianDate pd = new PersianDate();
                                pd.setPersianDate(year, monthOfYear, dayOfMonth);
                                pendingToDate = pd;
                                toText.setText(pd.getPersianShortDate());
                            }
                        }, pendingToDate.getPersianYear(), pendingToDate.getPersianMonth(), pendingToDate.getPersianDay());
                        picker.show(getFragmentManager(), "tag");
                    }
                });

                categoryText.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseListPerson.this);
                        // Only categories of type 0 are offered. The names array matches the list
                        // by index, so `which` picks the same item in both.
                        final ArrayList<Category> categories = db.loadCategoriesByType(0);
                        final String[] categoryNames = new String[categories.size()];

                        for (int i = 0; i < categories.size(); i++) {
                            categoryNames[i] = categories.get(i).getName();
                        }

                        // The item that was chosen last time is pre-checked; picking one sets the
                        // pending id and closes the picker.
                        builder.setSingleChoiceItems(categoryNames, selectedCategoryIndex, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                selectedCategoryIndex = which;
                                pendingCategoryId = categories.get(which).getId();
                                categoryText.setText(categoryNames[which]);
                                dialog.dismiss();
                            }
                        });

                        // The negative button clears the category choice back to -1, meaning all
                        // categories.
                        builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                pendingCategoryId = -1;
                                selectedCategoryIndex = -1;
                                categoryText.setText("انتخاب گروه");
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                });

                Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                btnSave.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Save commits all three pending values at once and then runs the usual
                        // reload, total and chart steps.
                        fromDate = pendingFromDate;
                        toDate = pendingToDate;
                        categoryId = pendingCategoryId;
                        adapter.reload(categoryId, fromDate.getDbDate(), toDate.getDbDate());

                        totalText.setText(decimalFormat.format(adapter.total) + " " + AppSettings
                                .getInstance().getBaseCurrency());

                        // A custom range is shown as a day-month-year span, not as a single month
                        // name.
                        dateText.setText(fromDate.getPersianDay() + " " + fromDate.getPersianMonthName() + " , " +
                                fromDate.getPersianYear() +
                                " تا " + toDate.getPersianDay() + " " + toDate.getPersianMonthName()
                                + " , " + toDate.getPersianYear());

                        // Month stepping is hidden while a custom range is active; Cancel shows it
                        // again.
                        nextButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.GONE);

                        drawChart();

                        dialog.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        // Cancel does more than close: it clears the filter and returns to the
                        // current month with all categories, reloading like Save does.
                        categoryId = -1;
                        pendingCategoryId = -1;
                        selectedCategoryIndex = -1;

                        // The same start and end rules as onCreate's default branch are rebuilt
                        // from the current time.
                        Date now = new Date();
                        fromDate = new PersianDate(now.getTime());
                        fromDate.setPersianDate(fromDate.getPersianYear(), fromDate.getPersianMonth(), 1);
                        toDate = new PersianDate(now.getTime());
                        toDate = DateUtils.getInstance().toEndOfMonth(toDate);
                        dateText.setText(fromDate.getPersianMonthName() + "," + fromDate.getPersianYear());
                        adapter.reload(categoryId, fromDate.getDbDate(), toDate.getDbDate());

                        totalText.setText(decimalFormat.format(adapter.total) + " " +
                                        AppSettings.getInstance()
                                        .getBaseCurrency());

                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);

                        drawChart();

                        dialog.dismiss();
                    }
                });

                // The full-size layout is applied after the content is set and before the dialog
                // is shown.
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                res = true;
            } else {
                res = super.onOptionsItemSelected(item);
            }
        }

        return res;
    }

}
