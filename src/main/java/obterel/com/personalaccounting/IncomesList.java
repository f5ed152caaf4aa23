/*
 * Shows the incomes recorded between two Persian-calendar dates as a day-grouped expandable list,
 * with a formatted total and a line chart of the per-day amounts. The active range and category
 * live in fromDate, toDate and categoryId, and every path that changes them ends the same way:
 * reload the adapter, rewrite the total from adapter.totalAmount, then rebuild the chart from the
 * adapter's groups. The chart must come after the reload because it reads whatever groups the
 * adapter currently holds. The previous and next buttons step the range month by month. The filter
 * dialog edits separate filterFromDate, filterToDate and filterCategoryId values and copies them
 * into the active fields only on Save. Returning from the add-income screen with RESULT_OK reloads
 * the current range.
 */
package obterel.com.personalaccounting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.IncomesAdapter;
import obterel.com.personalaccounting.orm.DayGroup;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

public class IncomesList extends AppCompatActivity {

    TextView totalText;
    AnimatedExpandableListView expandableList;
    IncomesAdapter adapter;
    /**
     * Active period start and end. The arrow buttons mutate these objects in place through
     * setDate, while Save and Cancel replace them with other objects.
     */
    PersianDate fromDate;
    PersianDate toDate;
    /**
     * Staging values for the filter dialog. On opening they point at the same objects as fromDate
     * and toDate, with no copy made. The date pickers replace them with new PersianDate objects
     * instead of changing them, so picking a date leaves the active period untouched until Save.
     */
    PersianDate filterFromDate;
    PersianDate filterToDate;
    /**
     * Month index taken from the "Month" intent extra. -1, the value used when the extra is
     * absent, selects the current month.
     */
    int requestedMonth;
    private ImageView nextButton;
    private ImageView prevButton;

    private TextView dateText;
    private DecimalFormat amountFormat;
    private int extraCounter = 0, extraIndex = 0;
    /**
     * -1 means no category restriction. This value is passed to adapter.reload on every change,
     * while filterCategoryId only holds the dialog's pending choice.
     */
    private int categoryId = -1, filterCategoryId = -1;
    /**
     * Position of the checked row in the category picker's list, used to pre-check it when the
     * picker reopens. -1 leaves no row checked.
     */
    int filterCategoryIndex = -1;
    /**
     * Gives the bar a red background and an up arrow that onOptionsItemSelected handles as
     * android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_incomes_list);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
    }

    // Moves the date to the last day of the following Persian month.
    public PersianDate advanceMonth(PersianDate date) {
        // Months are 0-based and the day is always set to the month's last day. For example, index
        // 4 becomes index 5 with day 31. Index 9 becomes index 10 with day 30. Index 10 becomes
        // index 11, the last month, with 30 days in a leap year and 29 otherwise. Index 11 wraps
        // to index 0 of the next year with day 31. The argument itself is changed and then
        // returned.
        if (date.getMonth() + 1 <= 5)
            date.setDate(date.getYear(), date.getMonth() + 1, 31);
        else if (date.getMonth() + 1 <= 10)
            date.setDate(date.getYear(), date.getMonth() + 1, 30);
        else if (date.getMonth() + 1 == 11 && date.isLeapYear(date.getYear()))
            date.setDate(date.getYear(), date.getMonth() + 1, 30);
        else if (date.getMonth() + 1 == 11 && !date.isLeapYear(date.getYear()))
            date.setDate(date.getYear(), date.getMonth() + 1, 29);
        else if (date.getMonth() + 1 > 11)
            date.setDate(date.getYear() + 1, 0, 31);
        return date;
    }

    // Moves the date to the last day of the preceding Persian month.
    public PersianDate retreatMonth(PersianDate date) {
        // Branch order matters: a previous month of -1 would also satisfy the final "<= 10" test,
        // so the year-wrap cases are checked first. Those cases use the leap status of the
        // previous year, because that year's last month is the target. For example, index 7
        // becomes index 6 with day 30, and index 0 becomes index 11 of the previous year with 29
        // or 30 days.
        if (date.getMonth() - 1 <= 5 && date.getMonth() - 1 >= 0)
            date.setDate(date.getYear(), date.getMonth() - 1, 31);
        else if ((date.getMonth() - 1) == -1 && date.isLeapYear(date.getYear() - 1))
            date.setDate(date.getYear() - 1, 11, 30);
        else if ((date.getMonth() - 1) == -1 && !date.isLeapYear(date.getYear() - 1))
            date.setDate(date.getYear() - 1, 11, 29);
        else if (date.getMonth() - 1 <= 10)
            date.setDate(date.getYear(), date.getMonth() - 1, 30);
        return date;
    }

    /**
     * Rebuilds the chart from scratch on each call, using the adapter's current groups, so it must
     * run after adapter.reload.
     */
    public void refreshChart() {
        LineChart chart = (LineChart) findViewById(R.id.chartline);
        chart.setDescription("");
        // MPAndroidChart draws value labels on the points only while fewer than this many entries
        // are visible.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(true);
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);
        // Restricts zooming to the horizontal axis, since both Y axes are hidden below.
        chart.setScaleYEnabled(false);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(2);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVal = new ArrayList<>();
        int i = 0;
        int j = 0;
        // Walks the groups from last to first, so the group at the end of the adapter's list is
        // plotted at x index 0. j counts up independently to give the x positions.
        for (i = adapter.getGroups().size() - 1; i >= 0; i--) {
            DayGroup g = adapter.getGroups().get(i);
            // The label is the date string from character 8 onward. A date shorter than 8
            // characters would throw StringIndexOutOfBoundsException.
            xVals.add(g.getDate().substring(8));
            // In this chart API, the second Entry argument is an index into xVals, which keeps
            // each point aligned with its label.
            yVal.add(new Entry(g.getAmount(), j));
            j++;
        }
        LineDataSet lineDataSet = new LineDataSet(yVal, "");
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Clears the data set's default circle colours before setting a single one.
        lineDataSet.resetCircleColors();
        lineDataSet.setCircleColor(getResources().getColor(R.color.ExpenseHeader));
        lineDataSet.setCircleColorHole(getResources().getColor(R.color.Income));
        lineDataSet.setColor(getResources().getColor(R.color.yellow_bar));
        dataSets.add(lineDataSet); // add the datasets

// create a data object with the datasets
        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextSize(10f);
        // set data
        chart.setData(lineData);

        // Forces a redraw, because setData alone does not repaint the view.
        chart.invalidate();
    }

    /**
     * Moves the range to the whole following month, even if a filter had set an arbitrary span.
     * fromDate jumps to day 1 of the month after its own month, and toDate to the last day of the
     * month after its own month.
     */
    public void showNextPeriod() {

        // Month index 11 has no successor in the same year, so it wraps to month 0 of the next
        // year.
        if (fromDate.getMonth() <= 10)
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth() + 1, 1);
        else
            fromDate.setDate(fromDate.getYear() + 1, 0, 1);
        // advanceMonth changes toDate in place, so this assignment keeps the same object.
        toDate = advanceMonth(toDate);
        adapter.reload(categoryId,fromDate.getDbDate(), toDate.getDbDate());
        totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());
        dateText.setText(fromDate.getMonthName() + ","    + fromDate.getYear());
        // Brings the arrows back, since Save in the filter dialog hides them.
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        refreshChart();
    }
    /**
     * Mirror of showNextPeriod: fromDate goes to day 1 of the previous month, wrapping from month
     * 0 to month 11 of the previous year, and toDate goes to the last day of the month before its
     * own month.
     */
    public void showPreviousPeriod() {

        if (fromDate.getMonth() >= 1)
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth() - 1, 1);
        else
            fromDate.setDate(fromDate.getYear() - 1, 11, 1);
        toDate = retreatMonth(toDate);
        adapter.reload(categoryId,fromDate.getDbDate(), toDate.getDbDate());
        totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());
        dateText.setText(fromDate.getMonthName() + ","   + fromDate.getYear());
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        refreshChart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the add-income screen launched by the floating button. The range and
        // date label stay as they are, and only the data is reloaded.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                adapter.reload(categoryId,fromDate.getDbDate(), toDate.getDbDate());
                totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());
                refreshChart();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomes_list);
        setupToolbar();
        dateText = (TextView) findViewById(R.id.tvdate);
        final FloatingActionButton addIncome = (FloatingActionButton) findViewById(R.id.ivAdd);
        addIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(IncomesList.this, Add_Income.class), 1);
            }
        });
        // With no "Month" extra the screen opens on the current month. Otherwise it opens on that
        // month of the current year.
        requestedMonth = getIntent().getIntExtra("Month", -1);
        Date date=new Date();
        fromDate = new PersianDate(date.getTime());
        toDate = new PersianDate(date.getTime());
       if (requestedMonth == -1 ) {
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
            toDate = DateUtils.getInstance().toEndOfMonth(toDate);
        } else {
            fromDate.setDate(fromDate.getYear(), requestedMonth, 1);
           // toDate is first moved to day 1 of the requested month so that toEndOfMonth works from
           // the right month.
           toDate.setDate(fromDate.getYear(), requestedMonth, 1);
           toDate = DateUtils.getInstance().toEndOfMonth(toDate);


        }

        dateText.setText(fromDate.getMonthName()  + ","    + fromDate.getYear());
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        expandableList = (AnimatedExpandableListView) findViewById(R.id.list1);

        // The adapter loads the initial range here. categoryId is still -1 at this point, so no
        // category filter applies.
        adapter = new IncomesAdapter(this,fromDate.getDbDate(), toDate.getDbDate());
        expandableList.setAdapter(adapter);


        // The default expand and collapse is replaced by the animated versions.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableList.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list does not also run its own,
                // non-animated expand.
                return true;
            }
        });


        // totalText is needed by the arrows, the filter dialog and onActivityResult. The first
        // total comes from the data the adapter loaded in its constructor.
        totalText = (TextView) findViewById(R.id.tvTotal);
        totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());

        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPeriod();
            }
        });
        prevButton = (ImageView) findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPeriod();
            }
        });
        // Draws the first chart only after the adapter is attached and has loaded its data.
        refreshChart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_filter) {
            // Filter dialog. Each opening reseeds the staging dates and category from the active
            // values, so pending changes from an earlier opening do not carry over (except
            // filterCategoryIndex).
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_filter__expense_income);
            // The window attributes are copied, widened to fill the screen, and applied just
            // before show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity=Gravity.CENTER;
            final EditText edtFromDate= (EditText)dialog.findViewById(R.id.edtFromDate);
            final  EditText edtToDate= (EditText)dialog.findViewById(R.id.edtToDate);
            final EditText edtCategory= (EditText)dialog.findViewById(R.id.edtCategory);
            filterToDate = toDate;
            filterFromDate = fromDate;
            filterCategoryId = categoryId;
      AccountingDbHelper dbHelper = new AccountingDbHelper(this);
            // With no category chosen the field shows placeholder text. Otherwise it shows the
            // chosen category's name, loaded by id.
            if(filterCategoryId==-1)
                    edtCategory.setText("انتخاب گروه");
            else {
                Category c = dbHelper.loadCategory(filterCategoryId);
                edtCategory.setText(c.getName());
            }
            edtFromDate.setText(filterFromDate.getFormattedDate());
            edtToDate.setText(filterToDate.getFormattedDate());
            // The picker opens on the staged start date. Choosing a date only updates
            // filterFromDate and the field, not the active period.
            edtFromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int month, int day) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            filterFromDate = date;
                            edtFromDate.setText(filterFromDate.getFormattedDate());
                        }
                    }, filterFromDate.getYear(), filterFromDate.getMonth(), filterFromDate.getDay()).show(IncomesList.this.getFragmentManager(), "tag");                }
            });
            edtToDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int month, int day) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, month, day);
                            filterToDate = date;
                            edtToDate.setText(filterToDate.getFormattedDate());
                        }
                    }, filterToDate.getYear(), filterToDate.getMonth(), filterToDate.getDay()).show(IncomesList.this.getFragmentManager(), "tag");
                }
            });
            edtCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IncomesList.this);
                    // Categories of type 1 are loaded again on every tap. categoryNames keeps the
                    // same order, so "which" indexes both arrays.
                    final ArrayList<Category> categories = dbHelper.loadCategoriesByType(1);
                    final String[] categoryNames = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++)
                        categoryNames[i] = categories.get(i).getName();
                    builder.setSingleChoiceItems(categoryNames, filterCategoryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            filterCategoryIndex = which;
                            // Both the row index, used to re-check the row later, and the category
                            // id, used for the query, are kept.
                            filterCategoryId = categories.get(which).getId();
                            edtCategory.setText(categoryNames[which]);
                            dialog.dismiss();
                        }
                    });
                    // The negative button clears the category restriction and resets the field to
                    // its placeholder.
                    builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            filterCategoryId = -1;
                            filterCategoryIndex = -1;
                            edtCategory.setText("انتخاب گروه");
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
            Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
            // Save commits the staged values, reloads, and labels the date text with both ends of
            // the range, days included.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromDate = filterFromDate;
                    toDate = filterToDate;
                   categoryId = filterCategoryId;
                 adapter.reload(categoryId,fromDate.getDbDate(), toDate.getDbDate());
                    totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());
                    dateText.setText(fromDate.getDay() + " " + fromDate.getMonthName()  + " , "    + fromDate.getYear()  + " تا " + toDate.getDay() + " " +   toDate.getMonthName() + " , " + toDate.getYear());
                    // The arrows are hidden because a custom range has no single month to step
                    // from. showNextPeriod and showPreviousPeriod bring them back.
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    refreshChart();
                    dialog.dismiss();
                }

            });
            // Cancel does more than close the dialog: it clears any filter and returns to the
            // current calendar month for all categories.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryId = -1;
                    filterCategoryId = -1;
                    filterCategoryIndex = -1;
                    // The two dates are new objects taken from the same instant, so fromDate and
                    // toDate do not share state.
                    Date date=new Date();
                    fromDate = new PersianDate(date.getTime());
                    fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate = new PersianDate(date.getTime());
                    toDate = DateUtils.getInstance().toEndOfMonth(toDate);
                    dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());
                    adapter.reload(categoryId,fromDate.getDbDate(), toDate.getDbDate());
                    totalText.setText(amountFormat.format(adapter.totalAmount)+" "+ AppSettings.getInstance().getBaseCurrency());
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    refreshChart();
                    dialog.dismiss();
                }
            });
            // Attributes are applied only after setContentView, right before show, so the
            // full-screen size takes effect.
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            return  true;
        }
        else if(id == android.R.id.home)
        {
            // The toolbar's up arrow just closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
