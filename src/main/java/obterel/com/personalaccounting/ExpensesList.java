/*
 * Shows expenses for a date range and an optional category as an expandable list, a formatted
 * total and a line chart, starting from the current Persian month or from the month given in the
 * "Month" intent extra. The committed filter lives in fromDate, toDate and categoryId. Each change
 * to them runs the same sequence: reload the ExpenseAdapter, rewrite the total from its total
 * field, update the date label, then redraw the chart from its items. The arrow buttons step one
 * whole month at a time. The filter dialog edits temp copies, which Save commits and Cancel resets
 * to the current month with all categories. A custom range hides the arrows, because month
 * stepping assumes fromDate and toDate lie in the same month.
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.CategoryGroup2;
import obterel.com.personalaccounting.orm.ExpenseAdapter;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class ExpensesList extends android.support.v7.app.AppCompatActivity {
    /**
     * Header label; it shows "month,year" for a whole month, or both full dates after a custom
     * filter is saved.
     */
    private TextView dateText;

    TextView totalText;

    /**
     * Formats the adapter total; built in onCreate with the default locale, before any total is
     * written.
     */
    private DecimalFormat numberFormat;

    AnimatedExpandableListView expensesListView;
    ExpenseAdapter expenseAdapter;

    /**
     * Month index read from the "Month" extra, or -1 when the extra is absent, which means the
     * current month.
     */
    int requestedMonth;

    /**
     * Request code matched in onActivityResult; a RESULT_OK for it reloads the list with the
     * unchanged filter.
     */
    private final static int REQUEST_ADD_EXPENSE = 1;
    private final static int REQUEST_SELECT_CATEGORY = 2;

    /**
     * Committed category filter passed to every reload; -1 stands for all categories.
     */
    private int categoryId = -1;
    /**
     * Category picked in the filter dialog but not yet committed; Save copies it into categoryId.
     */
    private int tempCategoryId = -1;

    /**
     * Position in the category chooser list to show as checked when it reopens; -1 leaves no item
     * checked.
     */
    int categoryPosition = -1;
    /**
     * Start of the committed range. The arrow buttons mutate it in place, so any other reference
     * to this object sees the change.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate fromDate;
    /**
     * End of the committed range. addMonth and subtractMonth rewrite this same object in place.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate toDate;
    /**
     * Pending dialog range. It starts as the same objects as fromDate and toDate, and a date
     * picker replaces it with a fresh PersianDate, so the committed dates stay untouched until
     * Save.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate tempFromDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate tempToDate;
    private Menu optionsMenu;
    private ImageView nextButton;
    private ImageView prevButton;

    private int pendingIndex = 0;
    private int pendingOffset = 0;

    LineChart lineChart;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show menu icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.title_activity_expenses_list);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));


        // Change notification bar color in Lollipop or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Moves pdate in place to the last day of the following month and returns the same object.
     * Month indexes 0 to 5 have 31 days, 6 to 10 have 30, and 11 has 30 in a leap year or 29
     * otherwise. The incoming day is ignored.
     */
    public obterel.com.personalaccounting.persindatepicker.calendar.PersianDate addMonth(obterel.com.personalaccounting.persindatepicker.calendar.PersianDate pdate) {
        // Index 4 becomes 5 with day 31; index 5 becomes 6 and falls through to the 30-day branch
        // below.
        if ((pdate.getMonth() + 1) <= 5) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() + 1, 31);
        } else if ((pdate.getMonth() + 1) <= 10) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() + 1, 30);
        } else if ((pdate.getMonth() + 1) == 11 && pdate.isLeapYear(pdate.getYear())) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() + 1, 30);
        } else if ((pdate.getMonth() + 1) == 11 && !pdate.isLeapYear(pdate.getYear())) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() + 1, 29);
        } else if ((pdate.getMonth() + 1) > 11) {
            pdate.setDate(pdate.getYear()+1, 0, 31);
        }
        return pdate;
    }

    /**
     * Moves pdate in place to the last day of the preceding month and returns it. Months 1 to 6
     * step back into 31-day months, and months 7 to 11 step back into 30-day months.
     */
    public obterel.com.personalaccounting.persindatepicker.calendar.PersianDate subtractMonth(obterel.com.personalaccounting.persindatepicker.calendar.PersianDate pdate) {

        if ((pdate.getMonth() - 1) <= 5 && ((pdate.getMonth() - 1) >= 0)) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() - 1, 31);
        } else if ((pdate.getMonth() - 1) == -1 && pdate.isLeapYear((pdate.getYear() - 1))) {
            pdate.setDate(pdate.getYear()-1,11,30);
        } else if ((pdate.getMonth() - 1) == -1 && (!pdate.isLeapYear(pdate.getYear()-1))) {
            pdate.setDate(pdate.getYear()-1,11,29);
        } else if ((pdate.getMonth() - 1) <= 10) {
            pdate.setDate(pdate.getYear(), pdate.getMonth() - 1, 30);
        }
        return pdate;
    }
    /**
     * Rebuilds the line chart from the adapter's current groups. It must run after every reload,
     * because it reads expenseAdapter.getItems() as they stand.
     */
    public void drawChart()
    {
        lineChart = (LineChart) findViewById(R.id.chartline);
        lineChart.setDescription("");
        // Value labels are drawn only while fewer than this many entries are visible.
        lineChart.setMaxVisibleValueCount(60);
        lineChart.setPinchZoom(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDrawGridBackground(false);
        // Zoom works horizontally only, and both Y axes are hidden, so the chart shows the shape
        // of the series without a value scale.
        lineChart.setScaleYEnabled(false);
        com.github.mikephil.charting.components.XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(2);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<Entry> entries = new ArrayList<Entry>();



        int index = 0;
        // Walks the groups from last to first, so the last adapter group gets x index 0 and the
        // first one is plotted rightmost. For example, with three groups, group 2 goes to x 0 and
        // group 0 goes to x 2.
        for (int n = expenseAdapter.getItems().size() - 1; n >= 0; n--) {
            CategoryGroup2 item = expenseAdapter.getItems().get(n);
            // The x label is the group name from character 8 onward, so every group name must be
            // at least 8 characters long or substring throws.
            String day = item.getName().substring(8);
            xVals.add(day);
            // The group's getId() supplies the plotted y value, paired with the running x index
            // that also matches xVals.
            entries.add(new Entry(item.getId(),index));

            index += 1;
        }


        LineDataSet set1 = new LineDataSet(entries, "");
        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> datasets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>();



        set1.resetCircleColors();
        set1.setCircleColor(getResources().getColor(R.color.ExpenseHeader));
        set1.setCircleColorHole(getResources().getColor(R.color.Income));
        set1.setColor(getResources().getColor(R.color.yellow_bar));
        datasets.add(set1);

        // This LineData constructor takes the x labels and the datasets together, so xVals and
        // entries must stay the same length and in the same order.
        com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(xVals,datasets);
        data.setValueTextSize(10f);


        lineChart.setData(data);
        lineChart.invalidate();



    }

    /**
     * Advances the committed range by one month: fromDate goes to day 1 of the next month and
     * toDate goes to that month's last day, then everything that shows the range is refreshed.
     */
    public void goToNextMonth() {
        // Month indexes 0 to 10 just increment; month 11 wraps to month 0 of the next year.
        if (fromDate.getMonth() <= 10) {
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth() + 1, 1);
        } else {
            fromDate.setDate(fromDate.getYear() + 1, 0,  1);
        }
        // addMonth works from toDate's own month, so this step stays in line with fromDate only
        // while both dates sit in the same month. The arrows are hidden whenever a custom range
        // could break that.
        toDate = this.addMonth(toDate);
        // The reload must come first, because the total text and drawChart both read the adapter's
        // refreshed state.
        expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
        totalText.setText(numberFormat.format(expenseAdapter.total) + " " + AppSettings.getInstance().getBaseCurrency());
        dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        drawChart();
    }

    /**
     * Mirror of goToNextMonth: fromDate goes back to day 1 of the previous month, with month 0
     * wrapping to month 11 of the year before, and toDate goes to that month's last day.
     */
    public void goToPreviousMonth() {
        if (fromDate.getMonth() >= 1) {
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth() - 1, 1);
        } else {
            fromDate.setDate(fromDate.getYear() -1, 11, 1);
        }
        toDate = this.subtractMonth(toDate);
        expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
        totalText.setText(numberFormat.format(expenseAdapter.total) + " " + AppSettings.getInstance().getBaseCurrency());
        dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        drawChart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an expense is added, the list is rebuilt with the unchanged filter, so the new
        // entry appears if it falls inside the range.
        if (requestCode == REQUEST_ADD_EXPENSE) {
            if (resultCode == Activity.RESULT_OK) {
                expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
                totalText.setText(numberFormat.format(expenseAdapter.total)+" "+ AppSettings.getInstance().getBaseCurrency());
                drawChart();

            }
        }
        if (requestCode == REQUEST_SELECT_CATEGORY) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing "idcategory" extra yields -1, which reloads with all categories.
                categoryId = data.getIntExtra("idcategory", -1);
                expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
                totalText.setText(numberFormat.format(expenseAdapter.total)+" "+ AppSettings.getInstance().getBaseCurrency());
                drawChart();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_list);

        setupToolbar();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ivAdd);

        dateText = (TextView) findViewById(R.id.tvdate);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExpensesList.this, Add_Expense.class);
                startActivityForResult(i, REQUEST_ADD_EXPENSE);
            }
        });

        // -1 is the default when the extra is absent, which selects the current month below.
        requestedMonth = getIntent().getIntExtra("Month", -1);

        Date todayDate = new Date();
        // Both ends start at the current instant; the branches below then set the range to day 1
        // through the end of the chosen month.
        fromDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(todayDate.getTime());
        toDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(todayDate.getTime());

        if (requestedMonth != -1)
        {
            // Both dates come from the same instant, so fromDate's year is also toDate's year. The
            // range runs from day 1 to whatever toEndOfMonth returns for toDate.
            fromDate.setDate(fromDate.getYear(), requestedMonth,  1);
            toDate.setDate(fromDate.getYear(), requestedMonth, 1);
            toDate=obterel.com.personalaccounting.Utils.DateUtils.getInstance().toEndOfMonth(toDate);
        }
        else {
            // Current month: fromDate moves to day 1, while toDate keeps today's date until
            // toEndOfMonth sets it.
            fromDate.setDate(fromDate.getYear(), fromDate.getMonth(),  1);
            toDate=obterel.com.personalaccounting.Utils.DateUtils.getInstance().toEndOfMonth(toDate);
        }
        dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());

        numberFormat = new DecimalFormat();
        // The decimal separator appears only when the total has a fraction; a whole number prints
        // without one.
        numberFormat.setDecimalSeparatorAlwaysShown(false);

        expensesListView= (AnimatedExpandableListView) findViewById(R.id.list1);
        // The adapter gets the initial range at construction, and its total is read right after,
        // so this must come before totalText is filled.
        expenseAdapter = new ExpenseAdapter(this,fromDate.getQueryDate(), toDate.getQueryDate());
        expensesListView.setAdapter(expenseAdapter);
        expensesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group clicks toggle with animation. Returning true consumes the click, so the
                // list's own expand or collapse does not run as well.
                if (expensesListView.isGroupExpanded(groupPosition)) {
                    expensesListView.collapseGroupWithAnimation(groupPosition);
                }
                else {
                    expensesListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        totalText = (TextView) findViewById(R.id.tvTotal);
        totalText.setText(numberFormat.format(expenseAdapter.total)+" "+AppSettings.getInstance().getBaseCurrency());

        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextMonth();
            }
        });

        prevButton = (ImageView) findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPreviousMonth();
            }
        });



        // Placed last because drawChart needs expenseAdapter to exist already.
        drawChart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The home arrow enabled in setupToolbar closes this screen.
        if (id == android.R.id.home) {
            finish();

            return true;
        } else if (id == R.id.menu_filter) {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_filter__expense_income);

            // The dialog is made full screen; these params are applied just before show, after
            // every view is wired.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            final EditText fromDateEdit = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText toDateEdit = (EditText) dialog.findViewById(R.id.edtToDate);
            final EditText categoryEdit = (EditText) dialog.findViewById(R.id.edtCategory);

            // The temp fields begin as the committed values, so Save without changes reapplies the
            // same filter.
            tempToDate = toDate;
            tempFromDate = fromDate;
            tempCategoryId = categoryId;

            final AccountingDbHelper dbh = new AccountingDbHelper(this);

            // -1 shows the same placeholder text that the chooser's negative button restores; any
            // other id is looked up by name through the database helper.
            if (tempCategoryId == -1) {
                categoryEdit.setText("انتخاب گروه");
            }
            else{
                categoryEdit.setText(dbh.loadCategory(tempCategoryId).getName());
            }

            fromDateEdit.setText(tempFromDate.getDateString());
            toDateEdit.setText(tempToDate.getDateString());

            fromDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            // Each pick builds a new PersianDate, so tempFromDate stops sharing
                            // the committed fromDate object.
                            obterel.com.personalaccounting.persindatepicker.calendar.PersianDate pdate =
                                    new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            tempFromDate = pdate;
                            fromDateEdit.setText(tempFromDate.getDateString());
                        }
                    }, tempFromDate.getYear(), tempFromDate.getMonth(), tempFromDate.getDay());
                    datePickerDialog.show(getFragmentManager(),"tag");
                }
            });


            toDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                            // A new object here keeps the committed toDate from changing until
                            // Save.
                            obterel.com.personalaccounting.persindatepicker.calendar.PersianDate pdate =
                                    new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate();
                            pdate.setDate(year, monthOfYear, dayOfMonth);
                            tempToDate = pdate;
                            toDateEdit.setText(tempToDate.getDateString());
                        }
                    }, tempToDate.getYear(), tempToDate.getMonth(), tempToDate.getDay());
                    datePickerDialog.show(getFragmentManager(),"tag");
                }
            });

            categoryEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ExpensesList.this);

                    // The chooser lists the categories loaded with type 0, and their names fill
                    // the array in the same order, so which indexes both categories and
                    // categoryNames.
                    final ArrayList<Category> categories = dbh.loadCategoriesByType(0);
                    final String[] categoryNames = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++) {
                        categoryNames[i] = categories.get(i).getName();
                    }

                    // categoryPosition pre-checks the last picked row. It is changed right away,
                    // while only tempCategoryId waits for Save.
                    builder.setSingleChoiceItems(categoryNames, categoryPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            categoryPosition = which;
                            tempCategoryId = categories.get(which).getId();
                            categoryEdit.setText(categoryNames[which]);
                            dialog.dismiss();
                        }
                    });

                    // The negative button clears the category choice back to all categories, with
                    // no row checked.
                    builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempCategoryId = -1;
                            categoryPosition = -1;
                            categoryEdit.setText("انتخاب گروه");
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });

            Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save commits the pending range and category, then runs the usual reload,
                    // total, label and chart refresh.
                    fromDate = tempFromDate;
                    toDate = tempToDate;
                    categoryId = tempCategoryId;
                    expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
                    totalText.setText(numberFormat.format(expenseAdapter.total)+" "+AppSettings.getInstance().getBaseCurrency());
                    dateText.setText(fromDate.getDay() + " " + fromDate.getMonthName() + " , " + fromDate.getYear() + " تا " + toDate.getDay() + " " + toDate.getMonthName() + " , " + toDate.getYear());
                    // The arrows are hidden because a custom range need not span exactly one
                    // month, and month stepping assumes it does.
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    drawChart();
                    dialog.dismiss();
                }
            });

            // Cancel resets the filter rather than discarding edits: all categories and the
            // current month from day 1 to its last day.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryId = -1;
                    tempCategoryId = -1;
                    categoryPosition = -1;
                    Date date = new Date();
                    fromDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());
                    fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());
                    toDate=obterel.com.personalaccounting.Utils.DateUtils.getInstance().toEndOfMonth(toDate);
                    dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());
                    expenseAdapter.reload(categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
                    totalText.setText(numberFormat.format(expenseAdapter.total)+" "+ AppSettings.getInstance().getBaseCurrency());
                    // The reset range is again a whole month, so the arrows come back.
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    drawChart();
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setAttributes(lp);
            dialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
