/*
 * Static helpers shared by the screen tests: they seed accounts and transfers straight into the
 * database and drive Robolectric screens, dialogs, lists and popups the way a user would. Each
 * database helper call opens a fresh AccountingDbHelper on the application, so all state lives in
 * the database itself. The view helpers idle the main looper before or after acting so that posted
 * UI work has run. pick chains several steps: it consumes the host's pending request, runs the
 * picker and hands the result back.
 */
package obterel.com.personalaccounting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import obterel.com.personalaccounting.orm.Account;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

/** Data and user steps shared by the issue-4 screen tests. */
final class Screens {

    static AccountingDbHelper db() {
        return new AccountingDbHelper(RuntimeEnvironment.getApplication());
    }

    static String today() {
        return new PersianDate(System.currentTimeMillis()).getDbDate();
    }

    static int account(String name, long balance) {
        Bank bank = new Bank();
        bank.setName(name);
        bank.setBalance(balance);
        bank.setRank(1);
        bank.setAddress("");
        db().insertAccount(bank);
        // The id is read back as the last element of loadAccounts, so this relies on a new account
        // being listed last.
        ArrayList<Bank> all = db().loadAccounts();
        return all.get(all.size() - 1).getId();
    }

    static long balance(int id) {
        return db().loadAccount(id).getBalance();
    }

    /** Stores a transfer row only; balances stay as they are. */
    static int transfer(int from, int to, long amount, long wage, String date) {
        Account t = new Account();
        t.setFromAccount(from);
        t.setToAccount(to);
        t.setAmount(amount);
        t.setWage(wage);
        t.setDate(date);
        // Returns whatever insertTransfer returns for the stored row.
        return db().insertTransfer(t);
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window, not only the content layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity screen, int id) {
        // Returns null when no error is set on the field.
        return ((TextView) screen.findViewById(id)).getError();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps a calculator field, types the amount and presses OK. */
    static void calc(View field, long amount) {
        // The click must open the calculator dialog, which is then taken as the latest dialog
        // shown.
        field.performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        // Each digit presses the button whose id name is buttonKeyNum followed by that digit, so
        // 1500 presses 1, 5, 0, 0. Only non-negative amounts have matching buttons.
        for (char c : String.valueOf(amount).toCharArray()) {
            calculator.findViewById(field.getResources().getIdentifier("buttonKeyNum" + c, "id", field.getContext().getPackageName())).performClick();
        }
        calculator.findViewById(R.id.ok).performClick();
    }

    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets work posted by the dialog's listener run before the caller asserts anything.
        ShadowLooper.idleMainLooper();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void search(Activity screen, String text) {
        // The toolbar menu is built by posted work, so the looper is idled before the search item
        // is looked up.
        ShadowLooper.idleMainLooper();
        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    static RecyclerView list(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list1);
        // Idling first lets a posted adapter change land before the layout pass.
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        // A fixed 480 by 4000 pixel layout makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can return them. Rows placed below 4000 pixels stay
        // unbound.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static int count(Activity screen) {
        // Throws NullPointerException before the adapter is set, which is why TransfersTest polls
        // for the adapter first.
        return list(screen).getAdapter().getItemCount();
    }

    static View row(Activity screen, int position) {
        // Throws when the row at position is not laid out, because
        // findViewHolderForAdapterPosition then returns null.
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at position of the popup menu on top. */
    static void popupItem(int position) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the popup's list lay out its rows so that getChildAt can find them.
        ShadowLooper.idleMainLooper();
        // getChildAt takes a visible child index, which equals position only while the list is
        // scrolled to the top. position also serves as the row id.
        items.performItemClick(items.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the screen host started for a result, taps a row, hands the result back. */
    static <T extends Activity> T pick(Activity host, Class<T> picker, int position) {
        // Taking the request consumes it, so a second pick in a row uses the next request the host
        // starts.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        row(screen, position).performClick();
        // The result is delivered under the intent the host started, so the host can match it to
        // its own request code. The picker is returned so a caller can check whether it stayed
        // open.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }
}
