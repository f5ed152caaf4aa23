/*
 * Shows one person's income entries for a date range as expandable day groups, with a total and a
 * daily line chart. onCreate starts on one month, taken from the "Month" extra or the current
 * month, and builds the adapter for that range. The previous and next arrows move the range one
 * month at a time. The filter dialog sets any range and an optional category. The shared fields
 * fromDate, toDate and categoryId hold the active filter. Each change calls adapter.reload with
 * them, then refreshes tvTotal and calls drawChart.
 */
package obterel.com.personalaccounting;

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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.IncomePersonAdapter;
import obterel.com.personalaccounting.orm.DayGroup;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class IncomeListPerson extends android.support.v7.app.AppCompatActivity {
    /**
     * The active query range, as PersianDate objects whose getQueryDate values are passed to the
     * adapter. The month-stepping methods change toDate in place.
     */
    PersianDate fromDate, toDate;
    /**
     * Hold the filter dialog's edits until Save copies them into fromDate and toDate.
     */
    PersianDate pendingFromDate, pendingToDate;
    private DecimalFormat formatter;

    AnimatedExpandableListView listView;
    IncomePersonAdapter adapter;

    private int spareInt1 = 0;
    private int spareInt2 = 0;
    /**
     * A category id of -1 means no category filter is applied; the pending copy is edited by the
     * filter dialog.
     */
    private int categoryId =-1,pendingCategoryId = -1;
    private TextView dateText; //TextView for range of date

    private ImageView btnNext;
    private ImageView btnPrev;

   /**
    * Month index read from the "Month" intent extra, or -1 when the extra is absent.
    */
   int month;
    TextView tvTotal;
    int selectedCategoryIndex = -1;//for category list dialog to specify indicator of last selected item

        /**
         * The toolbar
         */
        private void setupToolbar() {

            Toolbar toolbar = (android.support.v7.widget.Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar) ;

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Set the actionbar title.
            getSupportActionBar().setTitle(R.string.title_activity_income_list_person);

            // Set the colour of the app bar.
            getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                           R.color.red)));

            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the colour of the status bar.
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(
                       R.color.red));

            }
        }

        //ffor creating a toolbar and defining time
        @Override
        protected void onCreate(Bundle savedInstanceState) {
		/* initialise variables */
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_income_list_person);

            setupToolbar();

            dateText = (TextView)findViewById(R.id.tvdate);


            FloatingActionButton createButton = (FloatingActionButton) findViewById
                    (R.id.ivAdd);
            // Opens the add screen with "Type" set to false and request code 1, which
            // onActivityResult checks before refreshing.
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IncomeListPerson.this, Add_IncomeExpensePerson.class);
                    intent.putExtra("Type", false);
                    startActivityForResult(intent, 1);
                }
            });



            month =  getIntent().getIntExtra("Month", -1);
            //Current date
            Date date = new Date();
            fromDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());
            toDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());

            //The range starts on day 1 of the month and ends at the end of that month
            if(month != -1 ){
                fromDate.setDate( fromDate.getYear(), month, 1);
                // toDate is first moved to day 1 of the chosen month so that toEndOfMonth works
                // from that month and not from today's month.
                toDate.setDate(fromDate.getYear(), month, 1);
                toDate = obterel.com.personalaccounting.Utils.DateUtils.getInstance().toEndOfMonth(toDate);
            }else{
                fromDate.setDate( fromDate.getYear(), fromDate.getMonth(), 1);
                toDate = obterel.com.personalaccounting.Utils.DateUtils.getInstance().toEndOfMonth(toDate);
            }
            dateText.setText(fromDate.getMonthName() + "," + fromDate.getYear());


            formatter = new DecimalFormat();
            // With this set, whole totals are shown without a trailing decimal separator.
            formatter.setDecimalSeparatorAlwaysShown(false);

            listView = (AnimatedExpandableListView) findViewById(R.id.list1);
            // The adapter loads the first range when it is built; its groups and totalAmount are
            // read just after, by tvTotal and drawChart.
            adapter = new IncomePersonAdapter(this,fromDate.getQueryDate(),toDate.getQueryDate());
            listView.setAdapter(adapter);

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Expansion is toggled here with the animated calls, and returning true stops
                    // the list's own immediate expand or collapse.
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation( groupPosition);
                    }

                    return true;
                }
            });

            tvTotal = (TextView)findViewById(R.id.tvTotal);
            tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                    obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());

            btnNext = (ImageView)findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextMonth();
                }
            });

            btnPrev = (ImageView)findViewById(R.id.btnPrev);
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreviousMonth();
                }
            });


            // The chart is drawn only after the adapter exists, because drawChart reads its
            // groups.
            drawChart();




        }
    //for creating a menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }


    //moves the date to the last day of the next month
    public PersianDate advanceMonth(PersianDate date){
    if(date.getMonth()+1 <=5)
                date.setDate(date.getYear(), date.getMonth()+1, 31);
            else if(date.getMonth()+1 <=10)
                date.setDate(date.getYear(), date.getMonth()+1, 30);
            else if((date.getMonth()+1 == 11) && date.isLeapYear(date.getYear()))
                date.setDate(date.getYear(), date.getMonth()+1, 30);
            else if((date.getMonth()+1 == 11) && !date.isLeapYear(date.getYear()))
                date.setDate(date.getYear(), date.getMonth()+1, 29);
            else if(date.getMonth()+1 > 11)
            date.setDate( date.getYear()+1 , 0, 31);
        return  date;
    }
    //moves the date to the last day of the previous month
    public PersianDate retreatMonth(PersianDate date){
        // The lower bound keeps month 0 out of this branch so that it falls to the year-wrapping
        // cases below.
        if((date.getMonth() - 1 <=5) && (date.getMonth() - 1 >=0) )
           date.setDate(date.getYear(), date.getMonth()-1, 31);
        else if((date.getMonth() - 1 == -1) && date.isLeapYear(date.getYear()-1))
            date.setDate(date.getYear()-1, 11, 30);
        else if((date.getMonth() - 1 == -1) && !date.isLeapYear(date.getYear()-1))
            date.setDate(date.getYear()-1, 11, 29);
        else if(date.getMonth()-1 <=10)
            date.setDate( date.getYear(), date.getMonth()-1, 30);
        return  date;
    }
    /**
     * Rebuilds the line chart from the adapter's current groups, plotting one point per day group.
     * It must run after each adapter.reload, or the chart keeps showing the old range.
     */
    public void drawChart() {
        LineChart chart = (LineChart)findViewById(R.id.chartline);
        chart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(true);
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);

        // Only horizontal scaling is allowed, and both Y axes are hidden, so points are read by
        // their value labels.
        chart.setScaleYEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(2);


        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> values = new ArrayList<Entry>();

        int i = 0;
        // The groups are walked from last to first, so the last group in the adapter's list gets x
        // index 0. Each label is the part of the group's date string from index 8 onward.
        for (int x = adapter.getGroups().size() - 1; x >= 0; x--) {
            DayGroup day = adapter.getGroups().get(x);
            xVals.add(day.getDate().substring(8));
            // The point's x position is the running index i, which must match the position of its
            // label in xVals.
            values.add(new Entry(day.getAmount(), i));
            i++;
        }

         LineDataSet lineDataSet = new LineDataSet(values, "");
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        // Clears any default circle colours before the single colours below are set.
        lineDataSet.resetCircleColors();
        lineDataSet.setCircleColor(getResources().getColor(R.color.ExpenseHeader));
        lineDataSet.setCircleColorHole(getResources().getColor(R.color.Income));
        lineDataSet.setColor(getResources().getColor(R.color.yellow_bar));

        dataSets.add(lineDataSet);

        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextSize(10f);

        chart.setData(lineData);
        chart.invalidate();


    }

    /**
     * Moves both ends of the range forward one month. fromDate goes to day 1 of the next index,
     * wrapping from 11 to 0 of the next year. toDate goes through advanceMonth. For example,
     * fromDate at month 11 becomes month 0, day 1, of the following year.
     */
    public void showNextMonth(){

            if(fromDate.getMonth() <=10)
                fromDate.setDate(fromDate.getYear(), fromDate.getMonth()+1, 1);
            else
                fromDate.setDate(fromDate.getYear()+1, 0, 1);

            toDate = advanceMonth(toDate);
           // The category filter in effect is kept while stepping months.
           adapter.reload(categoryId, fromDate.getQueryDate(),
                    toDate.getQueryDate());

            tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                    obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());

            dateText.setText(fromDate.getMonthName()+","+fromDate.getYear());
            // Both arrows are made visible again because the arrows can be hidden while a custom
            // filter range is shown.
            btnNext.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
            drawChart();

    }


    // display one month back
    public void showPreviousMonth(){
            if(fromDate.getMonth() >=1)
                fromDate.setDate(fromDate.getYear(), fromDate.getMonth()-1, 1);
            else
                fromDate.setDate(fromDate.getYear()-1, 11, 1);


            toDate = retreatMonth(toDate);

            adapter.reload( categoryId, fromDate.getQueryDate(), toDate.getQueryDate());
            tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                    obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());
            dateText.setText(fromDate.getMonthName()+","+fromDate.getYear());
            btnNext.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);

            drawChart();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add screen, started with request code 1, triggers a
        // refresh of the current range.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            //Refresh total income amount and line chart
            adapter.reload(categoryId,fromDate.getQueryDate(), toDate.getQueryDate());

            tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                    obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());
            drawChart();

        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens a full-screen dialog for choosing a date range and category; the
        // home item closes this screen.
        int id = item.getItemId();
        if (id == R.id.menu_filter) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_filter__expense_income);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The layout params are applied at the end, just before show, so the dialog fills the
            // screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            final EditText edtFromDate = (EditText)dialog.findViewById(R.id.edtFromDate),
                edtToDate = (EditText)dialog.findViewById(R.id.edtToDate),
                edtCategory = (EditText)dialog.findViewById(R.id.edtCategory)
                ;
            // These assignments copy references, so the pending dates are the same objects as the
            // active ones. The date pickers below replace them with new PersianDate objects rather
            // than changing them, which leaves fromDate and toDate as they were until Save.
            pendingFromDate = fromDate;
            pendingToDate = toDate;
            pendingCategoryId = categoryId;

            // One helper serves both the category name lookup here and the category list loaded
            // when the category field is tapped.
            final AccountingDbHelper dbh = new AccountingDbHelper(this);
            if(pendingCategoryId == -1)
                edtCategory.setText("انتخاب گروه");
            else
                edtCategory.setText(dbh.loadCategory(pendingCategoryId).getName());

            edtFromDate.setText(pendingFromDate.getDisplayDate());
            edtToDate.setText(pendingToDate.getDisplayDate());

            edtFromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on the pending date, so a second pick starts from the first
                    // pick rather than the active range.
                    PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance
                            (new PersianDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(PersianDatePickerDialog dialoge, int selectedYear, int selectedMonth, int selectedDay){
                                    PersianDate d = new PersianDate();
                                    d.setDate(selectedYear, selectedMonth, selectedDay);
                                    pendingFromDate = d;
                                    edtFromDate.setText(d.getDisplayDate());
                                }
                            }, pendingFromDate.getYear(), pendingFromDate.getMonth(), pendingFromDate.getDay());

                    persianDatePickerDialog.show(getFragmentManager(), "tag");
                }
            });

            edtToDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance
                            (new PersianDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(PersianDatePickerDialog dialoge, int selectedYear, int selectedMonth, int selectedDay){
                                    PersianDate d = new PersianDate();
                                    d.setDate(selectedYear, selectedMonth, selectedDay);
                                    pendingToDate = d;
                                    edtToDate.setText(d.getDisplayDate());
                                }
                            }, pendingToDate.getYear(), pendingToDate.getMonth(), pendingToDate.getDay());
                    persianDatePickerDialog.show(getFragmentManager(), "tag");
                }
            });

            edtCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IncomeListPerson.this);

                    // Categories of type 1 are listed. The names array keeps the same order as the
                    // list, so the picked index maps straight to a category id.
                    final ArrayList<Category> categories  = dbh.loadCategoriesByType(1);
                    final String[] names = new String[categories.size()];
                    for (int i =0; i < categories.size();i++ )
                        names[i] = categories.get(i).getName();
                    // selectedCategoryIndex marks the last chosen row as checked; at -1,
                    // AlertDialog shows no row checked.
                    builder.setSingleChoiceItems(names, selectedCategoryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCategoryIndex = which;
                            pendingCategoryId = categories.get(which).getId();
                            edtCategory.setText(names[which]);
                            dialog.dismiss();
                        }
                    });

                    // This button clears the category filter, setting the id back to -1 and the
                    // checked row to none.
                    builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingCategoryId = -1;
                            selectedCategoryIndex = -1;
                            edtCategory.setText("انتخاب گروه");
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
            });


            Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
            Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
            // Save copies the pending values into the active filter and reloads. It then shows the
            // exact from–to range text and hides the month arrows.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromDate = pendingFromDate;
                    toDate = pendingToDate;
                    categoryId = pendingCategoryId;
                    adapter.reload(categoryId, fromDate.getQueryDate(),
                            toDate.getQueryDate());

                    tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                            obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());

                    dateText.setText(fromDate.getDay()+" "+fromDate.getMonthName()+" , "+fromDate.getYear() +" تا "+toDate.getDay()+" "+toDate.getMonthName()+" , "+toDate.getYear());
                    btnNext.setVisibility(View.GONE);
                    btnPrev.setVisibility(View.GONE);
                    drawChart();

                    dialog.dismiss();
                }
            });
            // Cancel resets the filter rather than only closing the dialog. It clears the category
            // and sets the range to day 1 through day 31 of the current month, taken from a fresh
            // Date. It also restores the month title and the arrows before reloading.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryId = -1;
                    pendingCategoryId = -1;
                    Date dt = new Date();
                    fromDate =  new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(dt.getTime());
                    // A PersianDate built from a timestamp is moved here to day 1 of its month to
                    // form the range start.
                    fromDate.setDate( fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate =  new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(dt.getTime());
                    toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
                        dateText.setText(fromDate.getMonthName()+","+fromDate.getYear());

                    adapter.reload(categoryId, fromDate.getQueryDate(),
                            toDate.getQueryDate());

                    tvTotal.setText(formatter.format(adapter.totalAmount) + " " +
                            obterel.com.personalaccounting.orm.AppSettings.getInstance().getBaseCurrency());
                        btnNext.setVisibility(View.VISIBLE);
                        btnPrev.setVisibility(View.VISIBLE);
                        drawChart();
                    dialog.dismiss();
                }
            });

            // The full-size params replace the dialog window's attributes; they were copied from
            // them earlier.
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            return true;
        }
        else if (id == android.R.id.home) {
            // The up arrow enabled in setupToolbar simply closes this activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
