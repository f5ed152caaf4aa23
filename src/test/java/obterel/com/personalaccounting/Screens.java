package obterel.com.personalaccounting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;

/** Steps a user takes on the shared screen parts, used by the issue-4 screen tests. */
final class Screens {

    private static final int[] DIGITS = {R.id.buttonKeyNum0, R.id.buttonKeyNum1, R.id.buttonKeyNum2,
            R.id.buttonKeyNum3, R.id.buttonKeyNum4, R.id.buttonKeyNum5, R.id.buttonKeyNum6,
            R.id.buttonKeyNum7, R.id.buttonKeyNum8, R.id.buttonKeyNum9};

    private Screens() {
    }

    static AccountingDbHelper db() {
        return new AccountingDbHelper(RuntimeEnvironment.getApplication());
    }

    /** Adds an account of bank type 1 and returns its id. */
    static int account(String name, long balance) {
        Bank bank = new Bank();
        bank.setName(name);
        bank.setBalance(balance);
        bank.setRank(1);
        bank.setAccountNumber("1403/01/01");
        bank.setAddress("");
        db().insertAccount(bank);
        ArrayList<Bank> all = db().loadAccounts();
        return all.get(all.size() - 1).getId();
    }

    static long balance(int id) {
        return db().loadAccount(id).getBalance();
    }

    /** Taps a calculator field, types the amount and presses OK. */
    static void calc(View field, long amount) {
        field.performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (char c : String.valueOf(amount).toCharArray()) {
            calculator.findViewById(DIGITS[c - '0']).performClick();
        }
        calculator.findViewById(R.id.ok).performClick();
    }

    /** Presses a button of the AlertDialog on top. */
    static void answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list1);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at position of the popup menu on top. */
    static void popupItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView());
        ShadowLooper.idleMainLooper();
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the screen the host started for a result, lets the user tap its row at position, and
     * hands the result back to the host.
     */
    static <T extends Activity> T pick(Activity host, Class<T> picker, int position) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        row(screen, position).performClick();
        Intent data = shadowOf(screen).getResultIntent();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), data);
        return screen;
    }
}
