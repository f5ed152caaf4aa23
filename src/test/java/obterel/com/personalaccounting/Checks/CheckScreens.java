/*
 * Test helpers that drive the check screens the way a user would, so the tests stay short. Data
 * setup goes straight to the database through AccountingDbHelper, and rows are read back with raw
 * SQL. Screen actions tap a view, then answer whatever it opened: a date dialog, the calculator, a
 * picker activity, an alert list or a popup menu. Most actions end by idling the main looper, so
 * posted callbacks have run before the next assertion. Each action reads the dialog or started
 * activity that was added last, so it must run right after the tap that opened it.
 */
package obterel.com.personalaccounting.Checks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.PersonTransaction;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/** What a user does on the check screens: pick dates, type amounts, answer pickers, read rows. */
public final class CheckScreens {

    /**
     * Builds a new helper on every call. Each read or write goes to whatever the application's
     * database holds at that moment.
     */
    static AccountingDbHelper db() {
        return new AccountingDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps the person in a ledger with an empty transaction list. It returns the largest
     * IdPerson, which assumes the row just inserted has the highest id.
     */
    static int addPerson(String name) {
        PersonLedger ledger = new PersonLedger();
        Person person = new Person();
        person.setName(name);
        ledger.setPerson(person);
        ledger.setTransactions(new ArrayList<PersonTransaction>());
        db().insertPersonDetail(ledger);
        return (int) longOf("SELECT max(IdPerson) FROM Person");
    }

    /**
     * The account number is stored as an empty string. The id comes back as the largest IdAccount,
     * the same way addPerson finds its id.
     */
    static int addAccount(String name, long balance) {
        Bank bank = new Bank();
        bank.setName(name);
        bank.setBalance(balance);
        bank.setAccountNumber("");
        db().insertAccount(bank);
        return (int) longOf("SELECT max(IdAccount) FROM Accounts");
    }

    static long personBalance(int id) {
        return db().loadPerson(id).getPerson().getBalance();
    }

    static long accountBalance(int id) {
        return db().loadAccount(id).getBalance();
    }

    /**
     * Meant for single-value queries such as count or max. A NULL in the first column, for example
     * max over an empty table, comes back as -1.
     */
    static long longOf(String sql) {
        Cursor c = db().getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long value = c.isNull(0) ? -1 : c.getLong(0);
        c.close();
        return value;
    }

    /**
     * Returns null when the query yields no rows, which is how the tests assert that a row is
     * gone.
     */
    static String textOf(String sql) {
        Cursor c = db().getReadableDatabase().rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * month0 is zero-based: passing 8 stores the month as 09 in the saved date text. The first
     * executePendingTransactions makes the dialog fragment, found under the tag "tag", exist
     * before the lookup; otherwise the fragment is still pending and the lookup fails.
     */
    static void pickDate(Activity activity, View field, int year, int month0, int day) {
        field.performClick();
        activity.getFragmentManager().executePendingTransactions();
        PersianDatePickerDialog picker = (PersianDatePickerDialog) activity.getFragmentManager().findFragmentByTag("tag");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.mdtp_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.mdtp_month)).setValue(month0);
        ((NumberPicker) dialog.findViewById(R.id.mdtp_day)).setValue(day);
        // After the OK button, the looper is idled and transactions are flushed again so the field
        // shows the picked date before the caller continues.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Each character is mapped to a key id named "buttonKeyNum" plus the character, so the string
     * may only hold characters that have such a key. The typed value is accepted with the
     * calculator's ok button.
     */
    static void typeAmount(View field, String digits) {
        field.performClick();
        CalculatorDialog calculator = (CalculatorDialog) ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            int id = field.getResources().getIdentifier("buttonKeyNum" + c, "id", field.getContext().getPackageName());
            calculator.findViewById(id).performClick();
        }
        calculator.findViewById(R.id.ok).performClick();
    }

    /** Taps a field that opens a picker screen and answers it with one id. */
    static Intent answer(Activity activity, View field, String key, int id) {
        // The picker is never really shown. Its queued intent is taken and answered at once with
        // RESULT_OK and one extra, key to id. The intent is returned so callers can inspect it.
        field.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(key, id));
        return started;
    }

    /**
     * which is the zero-based row of the list in the latest alert dialog.
     */
    static void chooseItem(int which) {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the latest alert dialog, such as a delete confirmation, then
     * lets the resulting work run.
     */
    static void confirm() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the group in a tab's list and returns the row it shows for one check. */
    static View childRow(android.support.v4.app.Fragment tab, int group, int child) {
        // A collapsed group is expanded by clicking its header's flat position. Once expanded, the
        // child's flat position counts the header and any rows above it.
        ExpandableListView list = (ExpandableListView) tab.getView().findViewById(R.id.list1);
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
        ShadowLooper.idleMainLooper();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt works on laid-out rows only, so the offset from the first visible position is
        // subtracted and the row must be on screen.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the item with that title in the popup menu that is showing. */
    public static void popupItem(String title) {
        // The title's index in the adapter is used as the clicked position. A missing title fails
        // the test with AssertionError rather than clicking the wrong row.
        ListView list = popupList();
        int i = popupTitles().indexOf(title);
        if (i < 0) throw new AssertionError("no popup item " + title);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Titles are the toString of each adapter item, listed in menu order so tests can compare the
     * whole list.
     */
    public static List<String> popupTitles() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** The list of the window added last: the popup menu's. */
    private static ListView popupList() {
        // Reaches the window manager's list of root views by reflection and takes the last one,
        // which is the popup that just opened. The looper is idled first so the popup window has
        // been added.
        ShadowLooper.idleMainLooper();
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(RuntimeEnvironment.getApplication().getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        return findList(views.get(views.size() - 1));
    }

    /**
     * Depth-first search through child views in order. It returns the first ListView found, or
     * null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only static helpers; no instances.
     */
    private CheckScreens() {
    }
}
