/*
 * Shows a form that creates or edits one reminder, saves it through AccountingDbHelper, and
 * schedules, reschedules or cancels the alarm broadcast to AlaramReminder. onCreate reads the
 * reminder id, binds the fields, then either initNewReminder or loadReminderForEdit fills them and
 * installs the save and delete handlers for that mode. The picker listeners share state with those
 * handlers. reminderDate, registerDate, hour, minute and personId hold the user's choices, and
 * each save handler reads them to build a ReminderItem. A person is chosen by starting listPerson
 * for a result, which onActivityResult reads.
 */
package obterel.com.personalaccounting.Reminders;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.listPerson;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.time.RadialPickerLayout;
import obterel.com.personalaccounting.persindatepicker.time.TimePickerDialog;

public class Add_reminder extends AppCompatActivity {
    /**
     * Chosen reminder day; the save handlers copy hour and minute into it before computing the
     * alarm instant.
     */
    PersianDate reminderDate;
    /**
     * Chosen time of day, kept apart from the date and stored in the item as separate hour and
     * minute values.
     */
    int hour;
    int minute;
    EditText dateEdit;
    EditText timeEdit;
    EditText personEdit;
    EditText titleEdit;
    EditText notesEdit;
    EditText registerDateEdit;
    /**
     * Registration date; saving is refused while it is later than reminderDate.
     */
    PersianDate registerDate;
    private AccountingDbHelper dbHelper;
    private int reminderId = -1; // id==-1 => new reminder else id == id of there record for edit
    /**
     * Linked person's id, -1 when none; taken from the loaded item or the listPerson reply and
     * written unchanged into the saved item.
     */
    private int personId = -1;

    /**
     * Titles the action bar by whether reminderId is -1 and colours it red; the status bar is
     * coloured only on API 21 or later, since setStatusBarColor does not exist earlier.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (reminderId == -1)
            getSupportActionBar().setTitle(R.string.title_activity_add_reminder);
        else
            getSupportActionBar().setTitle(R.string.title_update_reminder);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Fills the form from the stored reminder and installs the edit-mode handlers. Delete removes
     * the row and its alarm, and save updates the row and reschedules the alarm. Stored dates are
     * parsed by character position: 0–3 year, 5–6 month, 8–9 day. Digits 1395, 03 and 12 give year
     * 1395, month index 2 and day 12. The month is lowered by one because setDate takes the
     * zero-based month the pickers also use.
     */
    private void loadReminderForEdit() {
        ReminderItem item = dbHelper.loadReminder(reminderId);
        reminderDate = new PersianDate();
        // Writes the class-level year, month and dayOfMonth fields, so after loading they describe
        // the reminder date.
        year = Integer.valueOf(item.getDate().substring(0, 4));
        month = Integer.valueOf(item.getDate().substring(5, 7)) - 1;
        dayOfMonth = Integer.valueOf(item.getDate().substring(8, 10));
        reminderDate.setDate(year, month, dayOfMonth);
        dateEdit.setText(reminderDate.formatDisplay());

        registerDate = new PersianDate();
        // An empty stored register date falls back to today; otherwise the same positional parse
        // is used.
        if (!item.getRegisterDate().equals("")) {
            // These locals shadow the fields of the same names, so parsing the register date
            // leaves the fields holding the reminder date.
            int year = Integer.valueOf(item.getRegisterDate().substring(0, 4));
            int month = Integer.valueOf(item.getRegisterDate().substring(5, 7)) - 1;
            int dayOfMonth = Integer.valueOf(item.getRegisterDate().substring(8, 10));
            registerDate.setDate(year, month, dayOfMonth);
        } else {
            Date today = new Date();
            registerDate.setTimeInMillis(today.getTime());
        }
        registerDateEdit.setText(registerDate.formatDisplay());


        personId = item.getPersonId();
        if (item != null) {
            titleEdit.setText(item.getTitle());
            notesEdit.setText(item.getNotes());
            hour = item.getHour();
            minute = item.getMinute();

            String hourStr;
            String minuteStr;

            // Pads single digits, so 7 hours and 5 minutes show as 07:05.
            if (hour < 10) hourStr = "0" + hour;
            else hourStr = "" + hour;
            if (minute < 10) minuteStr = "0" + minute;
            else minuteStr = "" + minute;

            timeEdit.setText(hourStr + ":" + minuteStr);

            // A name is looked up only for a real person id; if that person row is gone the field
            // stays empty and personId keeps the stored value.
            if (item.getPersonId() != -1 && dbHelper.loadPerson(item.getPersonId()) != null) {
                personEdit.setText(dbHelper.loadPerson(item.getPersonId()).getPerson().getName());

            }


            ((FButton) findViewById(R.id.btnDelete)).setText("حذف");
            findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // Asks for confirmation; the negative button has no listener, so it only
                    // closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_reminder.this);

                    builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // deleteReminder returns -1 on failure; only a success closes the
                            // screen and cancels the alarm.
                            int res = dbHelper.deleteReminder(reminderId);
                            dialog.dismiss();

                            if (res != -1) {


                                // setResult and finish only mark the activity for closing; the
                                // statements below still run in this handler.
                                Add_reminder.this.setResult(RESULT_OK);
                                Add_reminder.this.finish();

                                //cansel reminder

                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                Intent intent = new Intent(Add_reminder.this, AlaramReminder.class);
                                intent.putExtra("idReminder", reminderId);
                                reminderDate.set(Calendar.HOUR_OF_DAY, hour);
                                reminderDate.set(Calendar.MINUTE, minute);


                                // Uses the same target class and request code, reminderId, as when
                                // the alarm was scheduled, so AlarmManager can match it; extras
                                // take no part in that match.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(Add_reminder.this, reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                // Removes any pending alarm for this reminder, then cancels the
                                // PendingIntent itself so it cannot be sent later.
                                alarmManager.cancel(pendingIntent);
                                pendingIntent.cancel();


                            }
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("خیر", null);

                    builder.setTitle("حذف یادآوری");
                    builder.setMessage("آیا می خواهید حذف کنید");
                    builder.show();
                }
            });

            ((FButton) findViewById(R.id.btnSave)).setText("ویرایش");
            findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A register date later than the reminder date blocks the save; equal instants
                    // pass.
                    if (registerDate.getTimeInMillis() > reminderDate.getTimeInMillis())
                        dateEdit.setError("تاریخ ثبت از تاریخ یادآوری بزرگتر است");
                    else {
                        dateEdit.setError(null);
                        // An empty title sets an error on titleEdit and stops without saving.
                        if (titleEdit.getText().length() == 0) titleEdit.setError("");
                        else {
                            titleEdit.setError(null);

                            ReminderItem item = new ReminderItem();
                            // The id selects the row that updateReminder changes; the other values
                            // come from the form and the picker-held fields.
                            item.setId(reminderId);
                            item.setDate(reminderDate.formatStorage());
                            item.setNotes(notesEdit.getText().toString());
                            item.setHour(hour);
                            item.setMinute(minute);
                            item.setPersonId(personId);
                            item.setTitle(titleEdit.getText().toString());
                            item.setRegisterDate(registerDate.formatStorage());

                            // A return of -1 means the update failed; a toast is shown and the
                            // screen stays open.
                            if (dbHelper.updateReminder(item) != -1) {


                                Add_reminder.this.setResult(RESULT_OK);
                                Add_reminder.this.finish();

                                //set alramReminder
                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                Intent intent = new Intent(Add_reminder.this, AlaramReminder.class);
                                intent.putExtra("idReminder", reminderId);
                                reminderDate.set(Calendar.HOUR_OF_DAY, hour);
                                reminderDate.set(Calendar.MINUTE, minute);

                                // Takes the reminder day, applies the chosen hour and minute and
                                // fixes the seconds at 2, giving the alarm's wall-clock instant;
                                // the Date setters work in the device's local time zone.
                                Date date = reminderDate.getTime();
                                date.setHours(hour);
                                date.setMinutes(minute);
                                date.setSeconds(2);


                                // Same target and request code as at creation. AlarmManager.set
                                // replaces an alarm already scheduled for an equal PendingIntent,
                                // so an edit moves the alarm rather than adding a second one.
                                // RTC_WAKEUP fires at that wall-clock time and wakes the device.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(Add_reminder.this, reminderId, intent, 0);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);

                            } else {
                                //eror
                                Toast.makeText(Add_reminder.this, "خطا در ثبت اطلاعات", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                }
            });


        }
    }

    /**
     * Prepares a blank form. Both dates start at this instant and the time at the current hour and
     * minute. Save inserts a row and schedules its alarm, while the delete button only closes the
     * screen, with no result set.
     */
    private void initNewReminder() {
        Date today = new Date();
        reminderDate = new PersianDate(today.getTime());
        registerDate = new PersianDate(today.getTime());

        year = reminderDate.getYear();
        month = reminderDate.getMonth();
        dayOfMonth = reminderDate.getDayOfMonth();

        dateEdit.setText(reminderDate.formatDisplay().toString());
        // Both dates come from the same instant here, so reminderDate's text equals
        // registerDate's.
        registerDateEdit.setText(reminderDate.formatDisplay().toString());
        hour = today.getHours();
        minute = today.getMinutes();

        String hourStr;
        String minuteStr;

        if (hour < 10) hourStr = "0" + hour;
        else hourStr = "" + hour;
        if (minute < 10) minuteStr = "0" + minute;
        else minuteStr = "" + minute;

        timeEdit.setText(hourStr + ":" + minuteStr);


        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_reminder.this.finish();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerDate.getTimeInMillis() > reminderDate.getTimeInMillis())
                    dateEdit.setError("تاریخ ثبت از تاریخ یادآوری بزرگتر است");
                else {
                    dateEdit.setError(null);
                    if (titleEdit.getText().length() == 0) titleEdit.setError("");
                    else {
                        titleEdit.setError(null);

                        ReminderItem item = new ReminderItem();
                        // No id is set; the database assigns one and insertReminder returns it.
                        item.setDate(reminderDate.formatStorage());
                        item.setNotes(notesEdit.getText().toString());
                        item.setHour(hour);
                        item.setMinute(minute);
                        item.setPersonId(personId);
                        item.setTitle(titleEdit.getText().toString());
                        item.setRegisterDate(registerDate.formatStorage());

                        // -1 means the insert failed; any other value is the new row's id.
                        int id = dbHelper.insertReminder(item);
                        if (id != -1) {

                            Add_reminder.this.setResult(RESULT_OK);
                            Add_reminder.this.finish();

                            //set alramReminder
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent intent = new Intent(Add_reminder.this, AlaramReminder.class);
                            // The new id, not reminderId, which is still -1, becomes the extra and
                            // the request code. AlaramReminder can then load the row, and later
                            // edits and deletes match this alarm by the same code.
                            intent.putExtra("idReminder", id);
                            reminderDate.set(Calendar.HOUR_OF_DAY, hour);
                            reminderDate.set(Calendar.MINUTE, minute);

                            Date date = reminderDate.getTime();
                            date.setHours(hour);
                            date.setMinutes(minute);
                            date.setSeconds(2);

                            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this
                            // request code before creating a new one.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(Add_reminder.this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);

                        } else {
                            //eror
                            Toast.makeText(Add_reminder.this, "خطا در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the listPerson reply for request code 1, the code personEdit starts it with; the
     * chosen id arrives under IdPerson.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {

            personId = data.getIntExtra("IdPerson", -1);
            Person p = dbHelper.loadPerson(personId).getPerson();
            if (p != null) {
                personEdit.setText(p.getName());
            }
        }
    }

    /**
     * Zero-based month, as given by the date picker; set on load and on each reminder-date pick,
     * but untouched by register-date picks.
     */
    int year;
    int month;
    int dayOfMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        dbHelper = new AccountingDbHelper(this);
        // This must be read before setupToolbar, which titles the screen by it, and before the
        // branch below, because the branch decides which save and delete handlers are installed.
        // The key is "IdReminder", which ReminderAdapter sends; the alarm extra uses the separate
        // key "idReminder".
        reminderId = getIntent().getIntExtra("IdReminder", -1);
        setupToolbar();
        timeEdit = (EditText) findViewById(R.id.edtTime);
        registerDateEdit = (EditText) findViewById(R.id.edtDateExport);
        dateEdit = (EditText) findViewById(R.id.edtDate);
        registerDateEdit = (EditText) findViewById(R.id.edtDateStore);
        personEdit = (EditText) findViewById(R.id.edtPerson);
        titleEdit = (EditText) findViewById(R.id.edtTitle);
        notesEdit = (EditText) findViewById(R.id.edtNotes);
        if (reminderId == -1)
            initNewReminder();
        else
            loadReminderForEdit();


        // Opens the date picker on reminderDate's current day; the picked day replaces that date
        // and the field text.
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersianDatePickerDialog pickerDialog = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        Add_reminder.this.year = year;
                        Add_reminder.this.month = monthOfYear;
                        Add_reminder.this.dayOfMonth = dayOfMonth;
                        reminderDate.setDate(Add_reminder.this.year, Add_reminder.this.month, Add_reminder.this.dayOfMonth);
                        dateEdit.setText(reminderDate.formatDisplay());
                    }
                }, reminderDate.getYear(), reminderDate.getMonth(), reminderDate.getDayOfMonth());

                pickerDialog.show(getFragmentManager(), "tag");
            }
        });

        // Same for the register date, which leaves the year, month and dayOfMonth fields
        // unchanged.
        registerDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersianDatePickerDialog pickerDialog = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(PersianDatePickerDialog persianDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        registerDate.setDate(year, monthOfYear, dayOfMonth);
                        registerDateEdit.setText(registerDate.formatDisplay());
                    }
                }, registerDate.getYear(), registerDate.getMonth(), registerDate.getDayOfMonth());

                pickerDialog.show(getFragmentManager(), "tag");
            }
        });
        // Opens the time picker at the current hour and minute; the result updates the values the
        // save handlers read and the padded text.
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
                        Add_reminder.this.hour = hour;
                        Add_reminder.this.minute = minute;

                        String hourStr;
                        String minuteStr;

                        if (hour < 10) hourStr = "0" + hour;
                        else hourStr = "" + hour;
                        if (minute < 10) minuteStr = "0" + minute;
                        else minuteStr = "" + minute;

                        timeEdit.setText(hourStr + ":" + minuteStr);

                    }
                }, hour, minute, false);


                timePickerDialog.show(Add_reminder.this.getFragmentManager(), "AddReminder");
            }
        });
        // Starts listPerson with request code 1; its reply is handled in onActivityResult.
        personEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_reminder.this, listPerson.class);
                intent.putExtra("idreq", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow closes the screen without setResult, so the caller receives
        // RESULT_CANCELED; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

}
