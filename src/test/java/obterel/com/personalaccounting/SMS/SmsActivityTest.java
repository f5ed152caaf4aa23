/*
 * Robolectric tests of the SMS list screen and of the main screen's SMS badge, all driven by
 * messages put into the SmsInbox provider. Each test fills the inbox, grants or withholds
 * READ_SMS, opens an activity, and then reads the two pages through page(), rows() and text():
 * page 0 holds messages not yet recorded and page 1 those already recorded. Background loads
 * either run in place, as setUp arranges, or are collected in a list and run by hand, so a test
 * can choose when a load finishes relative to the activity's lifecycle. record() and tap() perform
 * the clicks a user makes to turn a message into a record.
 */
package obterel.com.personalaccounting.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import obterel.com.personalaccounting.Add_Account;
import obterel.com.personalaccounting.Add_Expense;
import obterel.com.personalaccounting.Add_Income;
import obterel.com.personalaccounting.Add_IncomeExpensePerson;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.fragments.SettingsFragment;
import obterel.com.personalaccounting.main2layout;
import obterel.com.personalaccounting.TransforAccount;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppController;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Transaction2;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

    /**
     * Sender number the tests give to bank messages that are expected to be listed.
     */
    private static final String MELLAT = "+98300020202";
    private AppController app;
    private SmsActivity activity;

    @Before
    public void setUp() {
        // Shared application used as the context for both the inbox and the accounting database.
        app = AppController.getInstance();
        // Registers the inbox provider under the "sms" authority before any activity queries it.
        SmsInbox.install();
        // The pages load in AsyncTasks; run them in place so the test sees their result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper then
     * delivers posted load results to the views before any assertion reads them.
     */
    private void open() {
        activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The page fragment is found by its boolean "type" argument, not by its index: position 1
     * matches type true and position 0 matches type false. If no fragment matches, the test fails
     * with an AssertionError.
     */
    private View page(int position) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getBoolean("type") == (position == 1)) {
                return f.getView();
            }
        }
        throw new AssertionError();
    }

    /**
     * Throws NullPointerException while the list has no adapter, which is why the permission test
     * checks getAdapter() directly.
     */
    private int rows(int position) {
        return ((RecyclerView) page(position).findViewById(R.id.list1)).getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    /** Taps a row of a RecyclerView strip the way a finger does. */
    private static void tap(RecyclerView strip, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must already be on screen.
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the centre of the item in the strip's coordinates: an item with left
        // 0 and width 200 gives x = 100.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, form a short press with no
        // movement in between.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a message of the new page and picks a record kind; returns the screen it starts. */
    private Intent record(int row, int choice) {
        RecyclerView list = (RecyclerView) page(0).findViewById(R.id.list1);
        // Scrolling and then idling lays the row out, so it has a view holder that can be clicked.
        list.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        // Clicking the row is expected to open a list dialog of record kinds, and choice is the
        // index of an item in that list.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        // Each call takes the next intent from the shadow's queue of for-result starts, so
        // repeated calls each get their own start.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void newAndRecordedBankSmsAreBrowsedByMonthAndSearched() {
        // One timestamp is shared by the messages and the expected header, so they fall in the
        // same month.
        long now = System.currentTimeMillis();
        PersianDate lastMonth = new PersianDate(now);
        // Day 15 of the previous Persian month is used for one message that should appear only
        // after stepping back a month.
        lastMonth.setDate(lastMonth.getYear(), lastMonth.getMonth() - 1, 15);
        SmsInbox.add(app, MELLAT, SmsInbox.deposit("ملت"), now);
        SmsInbox.add(app, MELLAT, SmsInbox.withdrawal("ملت"), now);
        SmsInbox.add(app, MELLAT, SmsInbox.withdrawal("ملت"), lastMonth.getTimeInMillis());
        // The same deposit body from a personal number, which is expected to be left out of the
        // count.
        SmsInbox.add(app, "+989121234567", SmsInbox.deposit("ملت"), now);
        int recorded = SmsInbox.add(app, "+98300050505", SmsInbox.deposit("سپه"), now);
        // Marks the inbox _id of the second bank's message as recorded in the app database, so it
        // belongs on page 1 only.
        new AccountingDbHelper(app).insertSmsRecord(recorded, 2, 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        open();

        PersianDate today = new PersianDate(now);
        // The header is expected to show the month name, a comma, and then the year.
        assertEquals(today.getMonthName() + "," + today.getYear(), text(0, R.id.tvdate));
        assertEquals(2, rows(0));
        // Only the two current messages from MELLAT are new, so the total is 2,500,000 + 1,200,000
        // = 3,700,000. Only the prefix is compared, leaving room for any text after the number.
        assertTrue(text(0, R.id.tvTotal).startsWith("3,700,000"));
        assertEquals(1, rows(1));

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("برداشت", true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(0));
        assertEquals(View.GONE, page(0).findViewById(R.id.btnNext).getVisibility());
        // Collapsing the search brings back the whole month of two rows.
        search.collapseActionView();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows(0));

        // Stepping back loads the previous month, where only the message dated the 15th falls.
        page(0).findViewById(R.id.btnPrev).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(lastMonth.getMonthName() + "," + lastMonth.getYear(), text(0, R.id.tvdate));
        assertEquals(1, rows(0));
    }

    @Test
    public void leavingTheListWhileAMonthLoadsClosesItWithoutACrash() {
        SmsInbox.add(app, MELLAT, SmsInbox.deposit("ملت"), System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so they can be run after the activity is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The first screen is destroyed before its load runs, and running that load afterwards
        // must not throw.
        Robolectric.buildActivity(SmsActivity.class).setup().pause().stop().destroy();
        background.forEach(Runnable::run);
        background.clear();

        // On the second screen the collected load is run before idling, so the month's single
        // message is shown.
        ActivityController<SmsActivity> screen = Robolectric.buildActivity(SmsActivity.class).setup();
        activity = screen.get();
        background.forEach(Runnable::run);
        background.clear();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(0));
        // The click queues another load, which runs only after this screen is destroyed; the test
        // passes if nothing throws.
        page(0).findViewById(R.id.btnPrev).performClick();
        screen.pause().stop().destroy();
        background.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutReadSmsTheListAsksForItAndLoadsOnceGranted() {
        SmsInbox.add(app, MELLAT, SmsInbox.deposit("ملت"), System.currentTimeMillis());
        open();
        // Without the permission, the screen is expected to request it with request code 500 and
        // to leave the list without an adapter.
        assertEquals(500, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, ((RecyclerView) page(0).findViewById(R.id.list1)).getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // Simulates the user granting the permission by calling the result callback with the same
        // request code, after which the list loads and shows the message.
        activity.onRequestPermissionsResult(500, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(0));
    }

    @Test
    public void aWithdrawalSmsBecomesAnExpenseAndMovesToTheRecordedPage() {
        AccountingDbHelper db = new AccountingDbHelper(app);
        Bank account = new Bank();
        account.setName("ملت");
        // The branch field holds the account number that the SMS body carries, so the saved
        // expense can be matched to this account.
        account.setBranch("1234567890");
        account.setBalance(15000000);
        db.insertAccount(account);
        int sms = SmsInbox.add(app, MELLAT, SmsInbox.withdrawal("ملت"), System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        open();

        // Row 0 with the first dialog choice starts the expense screen for the withdrawal.
        Intent started = record(0, 0);
        Add_Expense form = Robolectric.buildActivity(Add_Expense.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // Picks the first category before saving.
        tap((RecyclerView) form.findViewById(R.id.rvCategory), 0);
        form.findViewById(R.id.btnSave).performClick();

        Transaction2 expense = db.loadExpense(1);
        assertEquals(1200000, expense.getAmount());
        // The expense takes its date from the SMS body, not from the current day.
        assertEquals("1403/05/14", expense.getDate());
        Bank stored = db.findAccountByNumber("1234567890");
        assertEquals(stored.getId(), expense.getAccountId());
        // The balance drops by the SMS amount: 15,000,000 − 1,200,000 = 13,800,000.
        assertEquals(13800000, stored.getBalance());
        assertTrue(db.hasSmsRecord(sms));

        // Returning RESULT_OK to the list reloads it, and the message moves from page 0 to page 1.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(0));
        assertEquals(1, rows(1));
    }

    @Test
    public void theMainScreenBadgeCountsTheMonthsBankSmsFromMidnightOfItsFirstDay() {
        PersianDate first = new PersianDate(System.currentTimeMillis());
        first.setDate(first.getYear(), first.getMonth(), 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 30);
        // The message time is midnight of day 1 of the current Persian month plus 30 seconds.
        first.set(Calendar.MILLISECOND, 0);
        SmsInbox.add(app, MELLAT, SmsInbox.deposit("ملت"), first.getTimeInMillis());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // The count is let run once the tabs are laid out, as it does in the background.
        List<Runnable> background = new ArrayList<>();
        // Loads are held while the main screen is built and laid out, and are released only
        // afterwards.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        main2layout main = Robolectric.buildActivity(main2layout.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The executor switches to run-in-place before the held tasks are released, so any load
        // they start also finishes before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        TextView badge = main.findViewById(R.id.newSms);
        assertEquals("1", badge.getText().toString());

        // Back from the SMS list, the tab that opened it counts again.
        SmsInbox.add(app, MELLAT, SmsInbox.withdrawal("ملت"), first.getTimeInMillis() - 20000);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Request code 10 with RESULT_CANCELED is expected to trigger the recount even though
            // the SMS screen returned without a record.
            if (f instanceof SettingsFragment) f.onActivityResult(10, Activity.RESULT_CANCELED, null);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void aDepositAndAWithdrawalOfferTheirOwnRecordScreensFilledFromTheSms() {
        long now = System.currentTimeMillis();
        SmsInbox.add(app, MELLAT, SmsInbox.deposit("ملت"), now);
        // The withdrawal is one second older than the deposit; the rows below expect the deposit
        // at row 0 and the withdrawal at row 1.
        SmsInbox.add(app, MELLAT, SmsInbox.withdrawal("ملت"), now - 1000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        open();
        // Each row gives a list position, a dialog choice, the expected screen, the extra expected
        // to hold -2, and the amount expected in that form's edtAmount.
        Object[][] offers = {
                {0, 0, Add_Income.class, "IdIncome", "2,500,000"},
                {0, 1, Add_IncomeExpensePerson.class, "idIncpomeExpensePerson", "2,500,000"},
                {1, 1, Add_IncomeExpensePerson.class, "idIncpomeExpensePerson", "1,200,000"},
                {1, 2, TransforAccount.class, "IdTrasnfer", "1,200,000"},
                {1, 3, Add_Account.class, "IdAccount", "12,750,000"}};
        for (Object[] offer : offers) {
            // Every record() call runs on the same open list and takes the next intent it starts.
            Intent started = record((Integer) offer[0], (Integer) offer[1]);
            Class<? extends Activity> screen = (Class<? extends Activity>) offer[2];
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(-2, started.getIntExtra((String) offer[3], 0));
            if (screen == Add_IncomeExpensePerson.class) {
                // For the person screen, the "Type" extra is expected to be true only for row 1,
                // the withdrawal.
                assertEquals(offer[0].equals(1), started.getBooleanExtra("Type", false));
            }
            Activity form = Robolectric.buildActivity(screen, started).setup().get();
            assertEquals(offer[4], ((TextView) form.findViewById(R.id.edtAmount)).getText().toString());
        }
    }
}
