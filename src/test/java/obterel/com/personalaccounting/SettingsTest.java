/*
 * Drives the settings screen opened from the main screen and checks the effects of its buttons.
 * These are the limits and reminder time saved in AppSettings, a reset to a single default
 * account, backup and restore of the database file, and the move of old backups into the backup
 * folder. The last test builds a version-8 database by hand and lets AccountingDbHelper upgrade
 * it. A main screen is built before each test with its AsyncTask work discarded. Results from the
 * settings screen are passed back to it by hand, as the system would on return.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.MainScreenTest.bar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Category;

/** The settings screen, backup and restore of the database, and its upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends FormTestBase {

    private ActivityController<main2layout> main;

    @Before
    public void openMainScreen() {
        // Background tasks are dropped rather than run, so AsyncTask work started by the main
        // screen never completes in these tests.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        main = Robolectric.buildActivity(main2layout.class).setup();
    }

    private setting openSettings() {
        // The settings item is started for a result, so the main screen's pending request supplies
        // the intent the settings screen is opened with.
        bar(main.get(), R.id.txtsetting).performClick();
        return open(setting.class, shadowOf(main.get()).getNextStartedActivityForResult().intent);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void backTo(ActivityController<main2layout> main, Activity screen) {
        // Only the result code is delivered, with no data. The pause and resume cycle makes the
        // main screen run onResume again before the home-screen text is read.
        shadowOf(main.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        main.pause().resume();
    }

    @Test
    public void settingsSaveCurrencyLimitsNotificationAndReminderTimeForTheHomeScreen() {
        setting screen = openSettings();
        // The defaults are read before any edit: a limit of 10000000 and a reminder hour of 8.
        assertEquals("10000000", text(screen, R.id.edtExpenseMax));
        assertEquals("8", text(screen, R.id.edtNoteHour));
        ((Spinner) screen.findViewById(R.id.spCurrency)).setSelection(1);
        type(screen, R.id.edtExpenseMax, "5000000");
        type(screen, R.id.edtIncomeMax, "4000000");
        type(screen, R.id.edtExpensePersonMax, "3000000");
        type(screen, R.id.edtIncomePersonMax, "2000000");
        // The click toggles the notification checkbox from its default, and the notification check
        // at the end depends on that toggle.
        screen.findViewById(R.id.chkNotification).performClick();
        type(screen, R.id.edtNoteHour, "21");
        type(screen, R.id.edtNoteMinute, "30");
        screen.findViewById(R.id.btnSave).performClick();

        // A valid save finishes the screen.
        assertTrue(screen.isFinishing());
        AppSettings saved = AppSettings.getInstance();
        assertEquals("تومان", saved.getBaseCurrency());
        assertEquals(5000000, saved.getExpenseMax());
        assertEquals(4000000, saved.getIncomeMax());
        assertEquals(3000000, saved.getExpensePersonMax());
        assertEquals(2000000, saved.getIncomePersonMax());
        assertEquals(21, saved.getNoteHour());
        assertEquals(30, saved.getNoteMinute());
        backTo(main, screen);
        // After returning, the home balance is shown with thousands separators in the newly chosen
        // currency.
        assertEquals("50,000 تومان", text(main.get(), R.id.tvAccountBal));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotification returns null when nothing was posted under that id.
        assertNotNull(shadowOf(manager).getNotification(1128));
    }

    @Test
    public void settingsRefuseAnEmptyLimitAndAnHourOutOfTheDay() {
        setting screen = openSettings();
        type(screen, R.id.edtExpenseMax, "");
        // An empty limit is refused with a toast instead of being parsed.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("لطفا مقادیر را به درستی وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edtExpenseMax, "7");
        // Hour 24 lies outside 0 to 23, so the save is refused even with a valid limit. The screen
        // stays open and the stored hour keeps its default of 8.
        type(screen, R.id.edtNoteHour, "24");
        screen.findViewById(R.id.btnSave).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(8, AppSettings.getInstance().getNoteHour());
    }

    @Test
    public void resetDeletesEverythingAndStartsTheAppAgain() {
        // A non-default currency is set first so the reset's return to the default currency can be
        // seen.
        AppSettings.getInstance().setBaseCurrency("تومان");
        setting screen = openSettings();
        screen.findViewById(R.id.btnReset).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Starts queued earlier are cleared, so the next started activity is the one triggered by
        // the reset result.
        shadowOf(main.get()).clearNextStartedActivities();
        shadowOf(main.get()).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);

        assertTrue(main.get().isFinishing());
        assertEquals(Splash.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Everything is deleted except one recreated account, which takes id 1.
        assertEquals(1, db.loadAccounts().size());
        assertEquals("شما", db.loadAccount(1).getName());
        assertEquals("ریال", AppSettings.getInstance().getBaseCurrency());
    }

    @Test
    public void backupAndRestoreBringBackTheDataOfTheChosenBackup() {
        setting screen = openSettings();
        screen.findViewById(R.id.btnBackup).performClick();
        // The backup file is named by the value stored in AppSettings when the backup was made.
        // The same name appears in the toast and as the first restore choice.
        String name = AppSettings.getInstance().getPrefCreate();
        assertEquals("پشتیبان ذخیره شد: " + name, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(setting.backupFolder(), name).isFile());
        // The data is changed after the backup, with one balance set to 1 and one account added,
        // so the restore can be seen to undo both changes.
        setBalance(bank, 1);
        account("بعدی", 5);

        screen.findViewById(R.id.btnRestore).performClick();
        AlertDialog backups = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, backups.getListView().getAdapter().getItem(0));
        shadowOf(backups).clickOnItem(0);
        assertEquals("اطلاعات بازیابی شد", ShadowToast.getTextOfLatestToast());
        // A new helper reads the restored file. The balance is back at 50000 and the account count
        // at 2, one fewer than after the added account.
        AccountingDbHelper restarted = new AccountingDbHelper(RuntimeEnvironment.getApplication());
        assertEquals(50000, restarted.loadAccount(bank.getId()).getBalance());
        assertEquals(2, restarted.loadAccounts().size());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no screen built on the old data stays on the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void oldBackupsMoveIntoTheFolderAndAFolderThatCannotBeMadeFailsTheBackup() throws Exception {
        // A backup file left directly in external storage is in the old location.
        File old = new File(Environment.getExternalStorageDirectory(), "backup_1.db");
        assertTrue(old.createNewFile());
        // Setting up a main screen moves that file into the backup folder.
        Robolectric.buildActivity(main2layout.class).setup();
        assertFalse(old.exists());
        assertTrue(new File(setting.backupFolder(), "backup_1.db").isFile());

        setting screen = openSettings();
        // The only backup is moved out, then the folder is replaced by a plain file at the same
        // path, so no backup can be listed and none can be written.
        assertTrue(new File(setting.backupFolder(), "backup_1.db").renameTo(new File(Environment.getExternalStorageDirectory(), "x.db")));
        assertTrue(setting.backupFolder().delete());
        assertTrue(setting.backupFolder().createNewFile());
        screen.findViewById(R.id.btnRestore).performClick();
        assertEquals("فایل پشتیبان یافت نشد", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnBackup).performClick();
        assertEquals("خطا در پشتیبان گیری اطلاعات", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateFromVersion8KeepsTheCategoriesAndAddsTheirNewColumns() {
        // The file name must match the one AccountingDbHelper opens, so that the hand-made table
        // is the one it upgrades.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("sazehesabPersonalAccounting.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("DROP TABLE Category");
        // Category is recreated with only the version-8 columns and one row of type 0. The stored
        // version is set to 8, so opening the helper runs its upgrade.
        old.execSQL("CREATE TABLE Category(IdCategory INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, TypeCategory INTEGER)");
        old.execSQL("INSERT INTO Category(name, TypeCategory) VALUES ('کرایه', 0)");
        old.setVersion(8);
        old.close();

        // Opening the helper upgrades the file in place.
        AccountingDbHelper updated = new AccountingDbHelper(RuntimeEnvironment.getApplication());
        assertEquals("کرایه", updated.loadCategoriesByType(0).get(0).getName());
        Category fuel = new Category();
        fuel.setName("سوخت");
        // A title key can be stored only if the upgrade added its column. The test expects the new
        // row to be listed second in type 0, after the kept row.
        fuel.setTitleKey("fa_car");
        updated.insertCategory(fuel);
        assertEquals("fa_car", updated.loadCategoriesByType(0).get(1).getTitleKey());
        // The upgrade ends at version 10.
        assertEquals(10, updated.getReadableDatabase().getVersion());
    }
}
