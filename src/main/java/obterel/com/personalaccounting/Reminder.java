/*
 * Lists reminders in a Persian-calendar date range, which starts as the whole current year: month
 * 0 day 1 to month 11 day 31. The range in force lives in startDate and endDate. The filter dialog
 * edits pendingStart and pendingEnd and copies them back only on save, while cancel rebuilds the
 * current-year range. Every change of range, and every reminder added through Add_reminder, ends
 * in ReminderAdapter.reloadReminders with the committed bounds in database form.
 */
package obterel.com.personalaccounting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Date;

import obterel.com.personalaccounting.Reminders.Add_reminder;
import obterel.com.personalaccounting.Reminders.ReminderAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

public class Reminder extends android.support.v7.app.AppCompatActivity {

    private RecyclerViewEmptySupport recyclerView;
    ReminderAdapter reminderAdapter;
    PersianDate startDate;
    /**
     * Draft bounds edited by the filter dialog. They start as the same objects as startDate and
     * endDate, but the date pickers replace them with new PersianDate instances instead of
     * changing them. The committed range therefore stays untouched until save.
     */
    PersianDate pendingStart;
    PersianDate endDate;
    PersianDate pendingEnd;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // use the toolbar as the action bar: up button, title and red background
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_reminder);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
    }

    /**
     * Request code 1 is the one used when launching Add_reminder. Only a RESULT_OK return reloads,
     * using the range now in force, so a cancelled add leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if((requestCode==1) && (resultCode == RESULT_OK)) {
            reminderAdapter.reloadReminders(startDate.getDbDate(), endDate.getDbDate());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        setupToolbar();

        findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Reminder.this, Add_reminder.class);
                Reminder.this.startActivityForResult(intent,1);
            }
        });


        // The initial range is the current Persian year, day 1 of month 0 through day 31 of month
        // 11, both built from today's date.
        Date dt = new Date();
        startDate = new PersianDate(dt.getTime());
        startDate.setDate(startDate.getYear(),0,01);
        endDate = new PersianDate(dt.getTime());
        endDate.setDate(endDate.getYear(),11,31);

        reminderAdapter = new ReminderAdapter(this, startDate.getDbDate(), endDate.getDbDate());

        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
        GridLayoutManager layoutManager = new GridLayoutManager(this,1);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(reminderAdapter);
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
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if(id==R.id.menu_filter) {
            final Dialog dialog = new Dialog(Reminder.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_filter__expense_income);
            // The dialog's own window attributes are copied and widened to fill the screen in both
            // directions; they are applied just before show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            final EditText fromDateEdit = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText toDateEdit = (EditText) dialog.findViewById(R.id.edtToDate);
            dialog.findViewById(R.id.RLcategory).setVisibility(View.GONE);
            // Both pending bounds restart from the committed range each time the dialog opens,
            // dropping choices made in a dialog closed without saving.
            pendingEnd = endDate;
            pendingStart = startDate;
            fromDateEdit.setText(pendingStart.getDisplayDate());
            toDateEdit.setText(pendingEnd.getDisplayDate());

            fromDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the current pending start. The chosen date builds a new
                    // PersianDate, so startDate, which pendingStart may still point to, is not
                    // altered.
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, monthOfYear, dayOfMonth);
                            pendingStart = date;
                            fromDateEdit.setText(date.getDisplayDate());
                        }
                    },pendingStart.getYear(), pendingStart.getMonth(), pendingStart.getDay())
                            .show(getFragmentManager(), "tag");
                }
            });
            toDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the start field, but for pendingEnd, so endDate keeps its value
                    // until save.
                    PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                            PersianDate date = new PersianDate();
                            date.setDate(year, monthOfYear, dayOfMonth);
                            pendingEnd = date;
                            toDateEdit.setText(date.getDisplayDate());
                        }
                    }, pendingEnd.getYear(), pendingEnd.getMonth(), pendingEnd.getDay())
                            .show(getFragmentManager(), "tag");
                }
            });

            // Cancel does more than close the dialog. It resets both committed and pending bounds
            // to the current year and reloads the list, dropping any filter saved earlier.
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Date dt = new Date();
                    startDate = new PersianDate(dt.getTime());
                    startDate.setDate(startDate.getYear(), 0, 01);
                    endDate = new PersianDate(dt.getTime());
                    endDate.setDate(endDate.getYear(), 11, 31);
                    pendingStart = startDate;
                    pendingEnd = endDate;
                    reminderAdapter.reloadReminders(startDate.getDbDate(), endDate.getDbDate());
                    dialog.dismiss();
                }
            });

            // Save commits both pending bounds, including any the user left unchanged, and reloads
            // with them.
            dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startDate = pendingStart;
                    endDate = pendingEnd;
                    reminderAdapter.reloadReminders(startDate.getDbDate(), endDate.getDbDate());
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
