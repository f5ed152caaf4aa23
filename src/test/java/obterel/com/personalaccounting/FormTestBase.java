/*
 * Before each test, builds the database helper and one account. Offers helpers that read or change
 * stored accounts and that act like a user on quick-pick strips, the calculator dialog, alert
 * buttons and grouped lists. open, next and backTo chain a list and its form: next opens the
 * activity the list started, with the same intent, and backTo hands back the form's result so the
 * list refreshes. money formats amounts the way the screens show them.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/** What the expense and income screen tests share: a bank account with 50,000 and user gestures. */
public abstract class FormTestBase {

    /**
     * This is created for each test in createAccount, and subclasses query and seed through it
     * directly.
     */
    protected AccountingDbHelper db;
    /**
     * This holds the id and values read back after the insert, but its balance is never refreshed,
     * so read balances through balanceOf.
     */
    protected Bank bank;

    @Before
    public void createAccount() {
        // The forms fill their quick-pick strips in an AsyncTask; run it in line, so a strip is
        // full before the form is first laid out.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new AccountingDbHelper(RuntimeEnvironment.getApplication());
        bank = account("ملت", 50000);
    }

    protected Bank account(String name, long balance) {
        Bank account = new Bank();
        account.setName(name);
        account.setAccountNumber("1403/01/01");
        // The branch text ends with the balance, so accounts with different balances get different
        // branches; the SMS prefill test finds an account by this text.
        account.setBranch("6104337" + balance);
        account.setBalance(balance);
        db.insertAccount(account);
        // The new account is taken as the last one loaded, which returns it with the id the
        // database assigned.
        ArrayList<Bank> all = db.loadAccounts();
        return all.get(all.size() - 1);
    }

    protected long balanceOf(Bank account) {
        return db.loadAccount(account.getId()).getBalance();
    }

    /**
     * Loads the stored row first, so only the balance changes and every other field keeps its
     * stored value.
     */
    protected void setBalance(Bank account, long balance) {
        Bank stored = db.loadAccount(account.getId());
        stored.setBalance(balance);
        db.updateAccount(stored);
    }

    /**
     * Returns the account's index in loadAccounts, which the account strips follow; an account
     * that is not found fails the test with its name.
     */
    protected int accountPosition(Bank account) {
        ArrayList<Bank> all = db.loadAccounts();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId() == account.getId()) {
                return i;
            }
        }
        throw new AssertionError(account.getName());
    }

    protected ArrayList<Category> expenseCategories() {
        // Type 0 lists the expense categories and type 1 the income ones.
        return db.loadCategoriesByType(0);
    }

    protected ArrayList<Category> incomeCategories() {
        return db.loadCategoriesByType(1);
    }

    /** The stored text of a day of the current Persian month. */
    protected static String day(int day) {
        PersianDate date = new PersianDate();
        date.setDate(date.getYear(), date.getMonth(), day);
        return date.getDbDate();
    }

    protected static String money(long amount) {
        // %,d groups thousands in the default locale, so 12000 gives "12,000", followed by a space
        // and the base currency, as the list totals show it.
        return String.format("%,d", amount) + " " + AppSettings.getInstance().getBaseCurrency();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent is allowed, and setup() takes the activity through create, start, resume
        // and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} has just started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails if the list started some other screen; otherwise the form is built from the
        // started intent, extras included.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** Hands the result of a finished form back to the screen that started it. */
    protected static void backTo(Activity list, Activity form) {
        // The form's own intent stands in as the request that started it.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** Taps the item at a position of a horizontal quick-pick strip. */
    protected static void tap(Activity screen, int stripId, int position) {
        RecyclerView strip = screen.findViewById(stripId);
        // The item must already be laid out, because a position that is off screen has no view
        // holder.
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the item's centre, 50 ms apart, go through the strip's touch
        // handling as a tap rather than as a click on the item view.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the calculator from the amount field, presses the keys and then OK. */
    protected static void calculator(Activity screen, int... keys) {
        screen.findViewById(R.id.edtAmount).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (int key : keys) {
            calculator.findViewById(key).performClick();
        }
        // OK writes the keyed value into the amount field.
        calculator.findViewById(R.id.ok).performClick();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button posted, such as the dialog's dismissal and the work it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day's header in a grouped list to open it, then taps one of its rows. */
    protected static void tapRow(Activity list, int group, int child) {
        ExpandableListView rows = list.findViewById(R.id.list1);
        // Clicking the header's flat position expands the group, and idling lets the list lay out
        // its children before their position is looked up.
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The child's flat position is only valid once the group is expanded, and the row view's
        // own click handler is used rather than the list's item click.
        int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        rows.getAdapter().getView(flat, null, rows).performClick();
    }
}
