/*
 * Drives the app's launch splash, the tabbed main screen with its action bar, footer and
 * notification, the exit and rating flow, and the about screen under Robolectric. Each test opens
 * fresh activities and reads what they leave behind: intents started, dialogs shown, permission
 * requests, notifications and totals drawn from the database. Database fixtures and form helpers
 * come from FormTestBase. Background AsyncTasks are dropped by default, and the one test that
 * needs a form's saving work switches them to run inline.
 */
package obterel.com.personalaccounting;

import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import obterel.com.personalaccounting.Checks.checkinlist;
import obterel.com.personalaccounting.Checks.checkoutlist;
import obterel.com.personalaccounting.SMS.SmsActivity;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Income;
import obterel.com.personalaccounting.orm.Transaction2;

/** The start, the main screen with its tabs and action bar, home, exit and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends FormTestBase {

    /** The main screen's SMS count runs in the background, after its tabs are laid out; here it is left out. */
    @Before
    public void holdBackgroundWork() {
        // The executor swallows every submitted task, so paused AsyncTasks never run. It is set
        // again before each test so that one test's switch to Runnable::run cannot carry into the
        // next.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    static main2layout mainScreen() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        return open(main2layout.class, null);
    }

    /**
     * Grants go through the shadow application, so the app's own permission checks then report
     * them as held; grants add up over a test and are never revoked here.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The bar's buttons live in the action bar's custom view, so this only works after main2layout
     * has installed that view during setup.
     */
    static View bar(main2layout main, int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Takes the next started intent off the queue, so successive calls read successive starts.
     * Explicit intents give the target class name; implicit ones give action and data joined by a
     * space. If nothing was started, the intent is null and this throws.
     */
    private static String started(main2layout main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Returns the most recent AlertDialog shown by any code, or null if none has been shown.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startAsksForPermissionsThenOpensTheMainScreenOnHome() {
        // The package manager's launch intent starts the splash the same way the launcher does.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Splash splash = open(Splash.class, launcher);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // All three permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_SMS, RECEIVE_SMS), Arrays.asList(asked.requestedPermissions));
        // Four idle seconds with no answer leave the splash open, so it waits for the permission
        // result rather than leaving on a timer alone.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        grant(asked.requestedPermissions);
        // A new int[3] holds three zeros, which equal PERMISSION_GRANTED. The grant above is
        // needed too, so that later checkSelfPermission calls also see the permissions as held.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        main2layout main = next(splash, main2layout.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Home is tab index 3 and is selected on open. The warning button stays hidden because
        // every permission is granted.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("خانه", ((TextView) tabs.getTabAt(3).getCustomView()).getText().toString());
        assertEquals(View.GONE, bar(main, R.id.btnWarning).getVisibility());
    }

    @Test
    public void startGoesOnWhenThePermissionsAreRefusedAndAsksNothingOnceGranted() {
        Splash denied = open(Splash.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // Refusing all three permissions still leads on to the main screen once the splash
        // finishes.
        int[] no = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, no);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(denied.isFinishing());
        assertEquals(main2layout.class.getName(), shadowOf(denied).getNextStartedActivity().getComponent().getClassName());

        grant(WRITE_EXTERNAL_STORAGE, READ_SMS, RECEIVE_SMS);
        // The earlier start is cleared so that the check below can only see the second splash's
        // start.
        shadowOf(denied).clearNextStartedActivities();
        Splash granted = open(Splash.class, null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // With everything granted beforehand, the splash requests nothing and simply moves on
        // after its delay.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(main2layout.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpenedToExitCloses() {
        // The EXIT extra makes the splash finish as soon as it is created, without starting
        // anything.
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), Splash.class).putExtra("EXIT", true);
        assertTrue(open(Splash.class, exit).isFinishing());
    }

    @Test
    public void actionBarAndFooterLinksOpenTelegramTheSiteTheDialerSettingsAndHelp() {
        // Each click is followed by its own started() call, so every assertion reads the start
        // made by the click just before it.
        main2layout main = open(main2layout.class, null);
        bar(main, R.id.imgtelegram).performClick();
        assertEquals("android.intent.action.VIEW http://telegram.me/ExampleSupport", started(main));
        bar(main, R.id.imageView4).performClick();
        assertEquals("android.intent.action.VIEW http://www.accounting.example", started(main));
        main.findViewById(R.id.llweb).performClick();
        assertEquals("android.intent.action.VIEW http://www.accounting.example", started(main));
        main.findViewById(R.id.llphone).performClick();
        assertEquals("android.intent.action.DIAL tel:0123456789", started(main));
        bar(main, R.id.txtsetting).performClick();
        // Settings is opened for a result, and the test checks its request code of 20.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(setting.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(20, settings.requestCode);
    }

    @Test
    public void permissionWarningNamesWhatIsMissingAndGoesAwayOnceGranted() {
        // Only READ_SMS is held, so two permissions are missing. The warning shows, and its dialog
        // message starts by naming the two that are missing.
        grant(READ_SMS);
        main2layout main = open(main2layout.class, null);
        View warning = bar(main, R.id.btnWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message, message.startsWith("شما دسترسی دریافت پیامک ،نوشتن روی حافظه ، "));
        // Confirming the warning asks again for permissions.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // All three are requested again, including the one already held.
        assertEquals(3, asked.requestedPermissions.length);
        grant(asked.requestedPermissions);
        // Once all three are granted and the result comes in, the warning button hides at once.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void homeShowsTheMonthTotalsAndItsAddButtonRecordsAnExpense() {
        // The fixture rows are one 12,000 expense on day 1 and one 3,000 income on day 2 of this
        // month, both on the fixture bank account.
        Transaction2 lunch = new Transaction2();
        lunch.setAccountId(bank.getId());
        lunch.setCategoryId(1);
        lunch.setAmount(12000);
        lunch.setDate(day(1));
        db.insertExpense(lunch);
        Income salary = new Income();
        salary.setAccountId(bank.getId());
        salary.setCategoryId(5);
        salary.setAmount(3000);
        salary.setDate(day(2));
        db.insertIncome(salary);
        // The controller is kept so that pause and resume can make the screen reload its totals
        // later.
        ActivityController<main2layout> screen = Robolectric.buildActivity(main2layout.class).setup();
        main2layout main = screen.get();
        assertEquals(money(12000), text(main, R.id.tvExpenseBal));
        assertEquals(money(3000), text(main, R.id.tvIncomeBal));
        assertEquals(money(50000), text(main, R.id.tvAccountBal));

        main.findViewById(R.id.addExpense).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // The form's background saving work has to run inline, so that the new row exists before
        // the result is handed back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Add_Expense form = open(Add_Expense.class, add.intent);
        tap(form, R.id.rvCategory, 0);
        tap(form, R.id.rvAccount, 1);
        // The 5 key followed by the 000 key enters 5,000.
        calculator(form, R.id.buttonKeyNum5, R.id.buttonKeyNum000);
        form.findViewById(R.id.btnSave).performClick();
        // The form's result code is delivered to the main screen by hand, because Robolectric does
        // not route results between activities on its own.
        shadowOf(main).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
        screen.pause().resume();
        // After resuming, the expense total goes from 12,000 to 12,000 + 5,000 = 17,000, and the
        // account goes from 50,000 to 45,000.
        assertEquals(money(17000), text(main, R.id.tvExpenseBal));
        assertEquals(money(45000), text(main, R.id.tvAccountBal));

        // The month index runs from 0 to 11. The test steps to a neighbouring month without
        // crossing a year: forward with imgLeft, or back with imgRight in the last month. For
        // example, month 4 goes to month 5, which has no rows, so its expense total reads 0.
        int month = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(System.currentTimeMillis()).getMonth();
        main.findViewById(month < 11 ? R.id.imgLeft : R.id.imgRight).performClick();
        assertEquals(money(0), text(main, R.id.tvExpenseBal));
        main.findViewById(R.id.ivExpense).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpensesList.class.getName(), list.getComponent().getClassName());
        // The expense list is opened for the month now on show, not the current month.
        assertEquals(month < 11 ? month + 1 : month - 1, list.getIntExtra("Month", -1));
    }

    @Test
    public void balanceNotificationShowsTheTotalAndOpensTheMainScreen() {
        // The notification setting is turned on before the screen opens, so the balance
        // notification is posted while the screen is set up.
        AppSettings.getInstance().setShowNotification(true);
        open(main2layout.class, null);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification balance = shadowOf(manager).getNotification(1128);
        // The RemoteViews are inflated so the amount text can be read from them.
        View shown = balance.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(money(50000), ((TextView) shown.findViewById(R.id.txtamount)).getText().toString());
        assertEquals(main2layout.class.getName(), shadowOf(balance.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void switchedOffTheBalanceNotificationGoesAndTheOthersStay() {
        AppSettings.getInstance().setShowNotification(true);
        ActivityController<main2layout> screen = Robolectric.buildActivity(main2layout.class).setup();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A notification under another id is posted by the test itself. Turning the setting off
        // and resuming must cancel only the balance notification and leave this one.
        manager.notify(1339, new Notification());
        AppSettings.getInstance().setShowNotification(false);
        screen.pause().resume();
        assertNull(shadowOf(manager).getNotification(1128));
        assertNotNull(shadowOf(manager).getNotification(1339));
    }

    @Test
    public void exitFromHomeBacksUpTheDatabaseAndCloses() {
        // With storage granted, exiting writes the backup.
        grant(WRITE_EXTERNAL_STORAGE);
        main2layout main = open(main2layout.class, null);
        main.onBackPressed();
        assertEquals("خروج از برنامه", shadowOf(dialog()).getTitle().toString());
        // The negative button exits straight away, while the positive one goes to rating, as the
        // next test shows.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // The backup is named by getPrefCreate inside setting.backupFolder(), and it must not be
        // empty.
        File backup = new File(setting.backupFolder(), AppSettings.getInstance().getPrefCreate());
        assertTrue(backup.getName(), backup.length() > 0);
    }

    @Test
    public void ratingOpensTheStoreAndTheExitGoesOnWhenItReturns() {
        grant(WRITE_EXTERNAL_STORAGE);
        main2layout main = open(main2layout.class, null);
        main.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        // The store is opened for a result and pinned to the store's package.
        assertEquals("bazaar://details?id=obterel.com.personalaccounting", store.intent.getDataString());
        assertEquals("com.farsitel.bazaar", store.intent.getPackage());
        assertFalse(main.isFinishing());
        // Any result, even RESULT_CANCELED, finishes the screen and still writes the backup.
        shadowOf(main).receiveResult(store.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertTrue(new File(setting.backupFolder(), AppSettings.getInstance().getPrefCreate()).isFile());
    }

    @Test
    public void backStepsToHomeClosesTheAddMenuAndWithoutStorageOnlyAsksForIt() {
        // With ShowNazar off, the exit asks a different question from the titled dialog seen in
        // the two exit tests above.
        AppSettings.getInstance().setShowNazar(false);
        main2layout main = open(main2layout.class, null);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Back moves one tab at a time toward home: from tab 0 it goes to 1, and two more presses
        // reach 3.
        tabs.getTabAt(0).select();
        main.onBackPressed();
        assertEquals(1, tabs.getSelectedTabPosition());
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(3, tabs.getSelectedTabPosition());

        ViewGroup menu = main.findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                menu.getChildAt(i).performClick(); // the menu's own "+" button
            }
        }
        // Idles for one second so the menu's animation and any posted state changes land before
        // menuOpen is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.homeFragment.menuOpen);
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(main.homeFragment.menuOpen);
        // While the menu is open, back only closes the menu and shows no dialog.
        assertNull(dialog());

        main.onBackPressed();
        assertEquals("آیا می خواهید خارج شوید؟", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Without storage permission, confirming the exit only requests permission, with request
        // code 100, and the screen stays open instead of backing up and finishing.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(main.isFinishing());
    }

    @Test
    public void helpShowsTheVersionAndOpensSupportChannelDialerAndSite() {
        main2layout main = open(main2layout.class, null);
        // Help is opened for a result with the same request code, 20, that settings uses.
        bar(main, R.id.btnhelp).performClick();
        ShadowActivity.IntentForResult help = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, help.requestCode);
        About_me about = open(About_me.class, help.intent);
        assertEquals("ver: 2.2.8", text(about, R.id.txtVersion));
        int[] rows = {R.id.support_click, R.id.telegram_click, R.id.phone_click, R.id.website_click};
        String[] opened = {"http://telegram.me/examplesupport", "http://telegram.me/examplechannel", "tel:05550100200", "https://www.accounting.example"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            // Index 2 is the phone row, which starts a DIAL; every other row starts a VIEW.
            assertEquals(i == 2 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, intent.getAction());
            assertEquals(opened[i], intent.getDataString());
        }
    }

    @Test
    public void operationsTabOpensEachOfItsScreens() {
        main2layout main = open(main2layout.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2's page belongs to settingsFragment, so the icons are looked up in that fragment's
        // view.
        View page = main.settingsFragment.getView();
        int[] icons = {R.id.ivPerson, R.id.ivGroupPerson, R.id.ivLoan, R.id.ivGroupExpense, R.id.ivGroupIncome,
                R.id.ivCheckout, R.id.ivCheck, R.id.ivSMS, R.id.ivTransfors, R.id.ivreminder};
        Class<?>[] screens = {listPerson.class, list_category.class, loanList.class, list_category.class, list_category.class,
                checkoutlist.class, checkinlist.class, SmsActivity.class, Tranfers.class, Reminder.class};
        // The three list_category icons differ only by typecategory: 4 for person groups, 0 for
        // expense groups and 1 for income groups. A value of -1 is getIntExtra's default here,
        // meaning that screen gets no usable category type.
        int[] types = {-1, 4, -1, 0, 1, -1, -1, -1, -1, -1};
        for (int i = 0; i < icons.length; i++) {
            page.findViewById(icons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("typecategory", -1));
        }
    }

    @Test
    public void reportsTabOpensEachReport() {
        main2layout main = open(main2layout.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Tab 0 holds the reports. Its buttons are found through the activity because the
        // fragment's views are part of the activity's view tree.
        int[] buttons = {R.id.btnDatewise, R.id.btnAccountwise, R.id.btnPersonwise, R.id.btnInstallment};
        Class<?>[] screens = {list_report_income_expense.class, AccountWise.class, IncomeExpenseListPerson.class, InstallmentList.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
    }
}
