/*
 * Robolectric tests for reminders: the list with its date filter, the add and edit screen with
 * date and time pickers and a person pick, the alarm that screen schedules, and the notification
 * the alarm posts. Data is seeded straight through AccountingDbHelper, alarms are read from the
 * shadow AlarmManager, and pickers are driven by setting their NumberPicker fields and pressing
 * OK. Dates are Persian calendar dates from PersianDate, and expected rows and trigger times are
 * built from today's date, so the tests hold on any day.
 */
package obterel.com.personalaccounting.Reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import obterel.com.personalaccounting.Checks.CheckScreens;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Reminder;
import obterel.com.personalaccounting.listPerson;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.PersonTransaction;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * JUnit makes a new instance for each test, so these fields are built afresh every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AccountingDbHelper db = new AccountingDbHelper(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Unlike PersonsTest.addPerson this sets no balance or rank; the new id is again read back as
     * the last person listed.
     */
    private int addPerson(String name) {
        Person p = new Person();
        p.setName(name);
        PersonLedger ledger = new PersonLedger();
        ledger.setPerson(p);
        ledger.setTransactions(new ArrayList<PersonTransaction>());
        db.insertPersonDetail(ledger);
        List<PersonLedger> all = db.loadPersons(-1);
        return all.get(all.size() - 1).getPerson().getId();
    }

    /**
     * The register date is fixed at 1400/01/01, which is why expected rows end with it;
     * insertReminder returns the new id.
     */
    private int addReminder(String title, String date, int hour, int minute, int personId) {
        ReminderItem item = new ReminderItem();
        item.setTitle(title);
        item.setDate(date);
        item.setHour(hour);
        item.setMinute(minute);
        item.setPersonId(personId);
        item.setNotes("");
        item.setRegisterDate("1400/01/01");
        return db.insertReminder(item);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out at 480 by 2000 so rows exist, and flattens each row into its three texts
     * joined by spaces for whole-row comparison.
     */
    private static List<String> rows(Reminder activity) {
        RecyclerView list = activity.findViewById(R.id.list1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(text(row, R.id.tvAccount) + " " + text(row, R.id.tvAmount) + " " + text(row, R.id.tvDate));
        }
        return out;
    }

    private static AlertDialog picker(Activity activity, String tag) {
        // The pickers are dialog fragments, so pending transactions must run before
        // findFragmentByTag can find the one just shown.
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the picked value or the confirmed action reaches the screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The date picker is shown under the tag "tag"; year, month and day are set straight on its
     * NumberPickers.
     */
    private static void pickDate(Activity activity, View field, PersianDate date) {
        field.performClick();
        AlertDialog dialog = picker(activity, "tag");
        ((NumberPicker) dialog.findViewById(R.id.mdtp_year)).setValue(date.getYear());
        ((NumberPicker) dialog.findViewById(R.id.mdtp_month)).setValue(date.getMonth());
        ((NumberPicker) dialog.findViewById(R.id.mdtp_day)).setValue(date.getDay());
        confirm(dialog);
    }

    private static void pickTime(Add_reminder activity, int hour, int minute) {
        activity.findViewById(R.id.edtTime).performClick();
        // The time picker is shown under the tag "AddReminder".
        AlertDialog dialog = picker(activity, "AddReminder");
        ((NumberPicker) dialog.findViewById(R.id.mdtp_hour)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.mdtp_minute)).setValue(minute);
        confirm(dialog);
    }

    private static Add_reminder open(Intent intent) {
        return Robolectric.buildActivity(Add_reminder.class, intent).setup().get();
    }

    /** The instant an alarm set for that day and time fires at, to the second. */
    private static long firesAt(PersianDate day, int hour, int minute) {
        // Seconds are set to 2 and the value is cut to whole seconds, so milliseconds never
        // matter; 14:30 today gives 14:30:02.
        Calendar c = Calendar.getInstance();
        c.setTime(day.getTime());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 2);
        return c.getTimeInMillis() / 1000;
    }

    /** Opens a row's popup menu and taps its first entry. */
    private static void tapRowMenu(Reminder activity, int row) {
        // Called first only to lay the list out so the row views exist.
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.list1);
        list.getChildAt(row).findViewById(R.id.imgaccountwise).performClick();
        // Taps the first title returned by CheckScreens.popupTitles in the open popup.
        CheckScreens.popupItem(CheckScreens.popupTitles().get(0));
    }

    @Test
    public void listShowsThisYearsRemindersAndTheFilterWidensTheRange() {
        PersianDate today = new PersianDate();
        int ali = addPerson("علی");
        int gone = addPerson("رضا");
        addReminder("قسط", today.getDbDate(), 9, 5, ali);
        addReminder("تماس", today.getDbDate(), 8, 0, gone);
        // The person can still be deleted while a reminder points at them, so that reminder is
        // left with a missing person.
        assertTrue(db.deletePersonIfUnused(gone));
        PersianDate lastYear = new PersianDate();
        // A reminder from last year with no person (-1), outside the list's default range.
        lastYear.setDate(today.getYear() - 1, 2, 10);
        addReminder("قدیمی", lastYear.getDbDate(), 7, 0, -1);

        Reminder activity = Robolectric.buildActivity(Reminder.class).setup().get();
        // Expected rows put the person's name in brackets after the title, and show hours and
        // minutes unpadded, as 9:5.
        String day = today.getDbDate();
        // The reminder of a deleted person keeps its row, without a name.
        assertEquals(Arrays.asList("قسط(علی) یادآوری :" + day + " | 9:5 ثبت در 1400/01/01",
                "تماس یادآوری :" + day + " | 8:0 ثبت در 1400/01/01"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // The reminders filter hides the category row.
        assertEquals(View.GONE, filter.findViewById(R.id.RLcategory).getVisibility());
        // Moving the start date back to last year's reminder brings it in as the third row.
        pickDate(activity, filter.findViewById(R.id.edtFromDate), lastYear);
        assertEquals(lastYear.getDbDate(), text(filter.getWindow().getDecorView(), R.id.edtFromDate));
        filter.findViewById(R.id.btnSave).performClick();
        List<String> widened = rows(activity);
        assertEquals(3, widened.size());
        assertEquals("قدیمی یادآوری :" + lastYear.getDbDate() + " | 7:0 ثبت در 1400/01/01", widened.get(2));
    }

    @Test
    public void addFromTheListSavesTheReminderSchedulesItsAlarmAndListsIt() {
        int ali = addPerson("علی");
        Reminder list = Robolectric.buildActivity(Reminder.class).setup().get();
        list.findViewById(R.id.ivAdd).performClick();
        // ivAdd starts Add_reminder for a result; the same intent builds the screen and later
        // carries the result back to the list.
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        Add_reminder add = open(start.intent);

        ((EditText) add.findViewById(R.id.edtTitle)).setText("اجاره");
        ((EditText) add.findViewById(R.id.edtNotes)).setText("ماهانه");
        pickTime(add, 14, 30);
        assertEquals("14:30", text(add.getWindow().getDecorView(), R.id.edtTime));
        add.findViewById(R.id.edtPerson).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(listPerson.class.getName(), pick.getComponent().getClassName());
        // The person picker is listPerson in picking mode (idreq 1), and its returned IdPerson
        // fills the field.
        assertEquals(1, pick.getIntExtra("idreq", -1));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IdPerson", ali));
        // The date is left untouched, so it defaults to today, which is also the register date.
        add.findViewById(R.id.btnSave).performClick();

        PersianDate today = new PersianDate();
        // The range "0000" to "9999" is wide enough to include every stored reminder.
        ReminderItem saved = db.loadRemindersInRange("0000", "9999").get(0);
        assertEquals(Arrays.asList("اجاره", "ماهانه", today.getDbDate(), today.getDbDate(), 14, 30, ali),
                Arrays.<Object>asList(saved.getTitle(), saved.getNotes(), saved.getDate(), saved.getRegisterDate(),
                        saved.getHour(), saved.getMinute(), saved.getPersonId()));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at 14:30 today and targets AlaramReminder with the reminder id under
        // idReminder.
        assertEquals(firesAt(today, 14, 30), alarm.getTriggerAtMs() / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlaramReminder.class.getName(), fired.getComponent().getClassName());
        assertEquals(saved.getId(), fired.getIntExtra("idReminder", -1));

        // Sending RESULT_OK back to the list reloads it with the new reminder.
        shadowOf(list).receiveResult(start.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("اجاره(علی) یادآوری :" + today.getDbDate() + " | 14:30 ثبت در " + today.getDbDate()),
                rows(list));
    }

    @Test
    public void editFromTheRowMenuMovesTheAlarmAndDeleteCancelsIt() {
        TimeZone zone = TimeZone.getDefault();
        // Local afternoon: an hour set on the 12-hour field would push a 23:15 alarm into the next day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour offset that makes local time about 18:00; with UTC hour 4,
        // floorMod(18 - 4 + 12, 24) - 12 = 2 - 12 = -10, so GMT-10 and 4 - 10 = 18 o'clock, always
        // within -12 to +11.
        int offset = Math.floorMod(18 - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset)));
        // The finally block restores the default time zone, since the change would otherwise carry
        // into later tests.
        try {
            PersianDate today = new PersianDate();
            int id = addReminder("جلسه", today.getDbDate(), 9, 0, -1);
            Reminder list = Robolectric.buildActivity(Reminder.class).setup().get();
            tapRowMenu(list, 0);
            Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
            // The row menu's first entry opens the editor for a result with the reminder id under
            // IdReminder.
            assertEquals(id, edit.getIntExtra("IdReminder", -1));

            Add_reminder add = open(edit);
            assertEquals("ویرایش یادآوری", add.getSupportActionBar().getTitle().toString());
            View screen = add.getWindow().getDecorView();
            // The editor shows the stored values, with the hour padded as 09:00.
            assertEquals(Arrays.asList("جلسه", "09:00", today.getDbDate()),
                    Arrays.asList(text(screen, R.id.edtTitle), text(screen, R.id.edtTime), text(screen, R.id.edtDate)));
            pickTime(add, 23, 15);
            add.findViewById(R.id.btnSave).performClick();
            assertEquals(Arrays.asList(23, 15), Arrays.asList(db.loadReminder(id).getHour(), db.loadReminder(id).getMinute()));
            // Saving the new time moves the one alarm instead of adding a second.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(firesAt(today, 23, 15), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

            Add_reminder again = open(edit);
            again.findViewById(R.id.btnDelete).performClick();
            confirm(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(db.loadReminder(id));
            assertTrue(again.isFinishing());
            // Confirming delete removes the reminder, finishes the screen and cancels its alarm.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anEmptyTitleOrARegisterDateAfterTheReminderDateIsRefused() {
        Add_reminder add = open(new Intent(app, Add_reminder.class));
        add.findViewById(R.id.btnSave).performClick();
        // Saving with an empty title sets an empty error on the title field.
        assertEquals("", ((EditText) add.findViewById(R.id.edtTitle)).getError().toString());

        ((EditText) add.findViewById(R.id.edtTitle)).setText("خرید");
        // Exactly 24 hours ago, which gives a reminder date before today's register date.
        PersianDate yesterday = new PersianDate(System.currentTimeMillis() - 24 * 3600 * 1000L);
        EditText date = add.findViewById(R.id.edtDate);
        pickDate(add, date, yesterday);
        add.findViewById(R.id.btnSave).performClick();
        // The date field carries the refusal, and neither a reminder nor an alarm is created.
        assertEquals("تاریخ ثبت از تاریخ یادآوری بزرگتر است", date.getError().toString());

        assertTrue(db.loadRemindersInRange("0000", "9999").isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void theScheduledAlarmPostsTheReminderNotificationThatOpensTheList() throws Exception {
        Add_reminder add = open(new Intent(app, Add_reminder.class));
        ((EditText) add.findViewById(R.id.edtTitle)).setText("تمدید بیمه");
        // Only the title is typed, so the date and time stay at the screen's defaults.
        add.findViewById(R.id.btnSave).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm, then idling, runs its receiver, which posts notification 1339.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(manager).getNotification(1339);
        assertEquals("یادآوری!!", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("تمدید بیمه", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Reminder.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A reminder removed behind its alarm's back posts nothing, and the app does not crash.
        manager.cancelAll();
        // The reminder is deleted using the id read from the alarm's own intent.
        db.deleteReminder(shadowOf(alarm.operation).getSavedIntent().getIntExtra("idReminder", -1));
        // Sending the alarm's PendingIntent directly triggers the receiver for a reminder that no
        // longer exists.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(manager).size());
    }
}
