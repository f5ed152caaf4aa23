/*
 * Drives the transfer list and the transfer form: adding a transfer with its checks, filtering the
 * list by date and account, editing and deleting a transfer, and the balances each step leaves.
 * Accounts and transfer rows are seeded through Screens, whose transfer stores a row without
 * touching balances. The edit and delete tests therefore seed balances that already include the
 * seeded transfer. The list loads in a background task, so openList waits for its adapter before
 * anything reads rows.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.account;
import static obterel.com.personalaccounting.Screens.balance;
import static obterel.com.personalaccounting.Screens.calc;
import static obterel.com.personalaccounting.Screens.count;
import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.pick;
import static obterel.com.personalaccounting.Screens.today;
import static obterel.com.personalaccounting.Screens.transfer;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    private static Tranfers openList() {
        Tranfers list = Robolectric.buildActivity(Tranfers.class).setup().get();
        // Polls up to 500 times at 20 ms, about 10 seconds in all. It returns even if the adapter
        // never arrives, which leaves count and row to fail.
        for (int i = 0; i < 500 && Screens.list(list).getAdapter() == null; i++) {
            LockSupport.parkNanos(20_000_000); // the list is loaded by a background task
        }
        return list;
    }

    private static TransforAccount openEdit(Tranfers list) {
        // The row's menu icon opens a popup whose first item starts the edit form for a result.
        Screens.row(list, 0).findViewById(R.id.imgaccountwise).performClick();
        Screens.popupItem(0);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TransforAccount.class, started).setup().get();
    }

    @Test
    public void transferFromTheListRefusesBadInputThenMovesMoneyAndShowsTheRow() {
        int from = account("ملت", 5000);
        int to = account("سپه", 100);
        Tranfers list = openList();
        list.findViewById(R.id.ivAdd).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        TransforAccount form = Robolectric.buildActivity(TransforAccount.class, started).setup().get();
        EditText target = (EditText) form.findViewById(R.id.edtAccount);
        form.findViewById(R.id.edtFromAccount).performClick();
        // Row 1 of the picker is chosen for both sides, and the save must refuse this.
        pick(form, acounts.class, 1);
        target.performClick();
        pick(form, acounts.class, 1);
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(target.getError()); // the same account on both sides
        target.performClick();
        // Row 2 gives a different target account.
        pick(form, acounts.class, 2);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("مقدار را وارد کنید", Screens.error(form, R.id.edtAmount).toString());
        // 6000 is more than the 5000 source balance, so save asks before overdrawing.
        calc(form.findViewById(R.id.edtAmount), 6000);
        form.findViewById(R.id.btnSave).performClick();
        Screens.answer(DialogInterface.BUTTON_NEGATIVE); // declines to overdraw
        // Declining stores no transfer.
        assertTrue(db().loadTransfersInRange("0", "9", -1).isEmpty());

        calc(form.findViewById(R.id.edtAmount), 1500);
        calc(form.findViewById(R.id.edtWage), 20);
        // For 1500 with a wage of 20, the source pays both, 5000 − 1500 − 20 = 3480, and the
        // target gains only the amount, 100 + 1500 = 1600.
        form.findViewById(R.id.btnSave).performClick();

        assertEquals(3480, balance(from));
        assertEquals(1600, balance(to));
        // The form's result is handed to the list, which then shows the new row first.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), null);
        assertEquals("از حساب: ملت", Screens.text(Screens.row(list, 0), R.id.tvAccount));
    }

    @Test
    public void filterPicksDatesAndAnAccountAndCancelGoesBackToThisMonth() {
        int a = account("ملت", 0);
        int b = account("سپه", 0);
        int c = account("ملی", 0);
        transfer(a, b, 10, 0, today());
        transfer(b, c, 20, 0, today());
        transfer(b, a, 40, 0, today());
        // The year is taken as the first four characters of the stored date and lowered by one,
        // with the rest kept, so this transfer falls a year back.
        String lastYear = (Integer.parseInt(today().substring(0, 4)) - 1) + today().substring(4);
        transfer(c, a, 30, 0, lastYear);
        Tranfers list = openList();
        // The list opens on the current month, so last year's row is not counted.
        assertEquals(3, count(list));

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtFromDate).performClick();
        // Pending transactions are executed so that the date picker's DialogFragment, shown under
        // the tag "tag", can be found.
        list.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ((DialogFragment) list.getFragmentManager().findFragmentByTag("tag")).getDialog();
        NumberPicker year = (NumberPicker) picker.findViewById(R.id.mdtp_year);
        // Moving the year back by one makes the from-date cover last year's transfer.
        year.setValue(year.getValue() - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        filter.findViewById(R.id.edtCategory).performClick();
        // Item 3 of the account list narrows the rows to one account.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals(2, count(list));
        // Two rows remain, and the second is last year's transfer into ملت, which is visible only
        // because of the widened from-date.
        assertEquals("به حساب: ملت", Screens.text(Screens.row(list, 1), R.id.tvAmount));

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        // Cancel resets the filter to this month and its three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(3, count(list));
    }

    @Test
    public void filterSavedWhileTheListIsStillLoadingIsApplied() {
        int a = account("ملت", 0);
        int b = account("سپه", 0);
        transfer(a, b, 10, 0, today());
        transfer(b, 1, 20, 0, today());
        ArrayList<Runnable> loading = new ArrayList<>();
        // Tasks are collected instead of run, so the list is still unloaded while the filter is
        // chosen and saved.
        ShadowPausedAsyncTask.overrideExecutor(loading::add); // a slow phone: the list is not loaded yet
        Tranfers list = Robolectric.buildActivity(Tranfers.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        filter.findViewById(R.id.btnSave).performClick();
        // The load runs only after the filter is saved and must apply it: only one row matches
        // account item 1.
        for (Runnable task : loading) task.run();
        assertEquals(1, count(list));
    }

    @Test
    public void editFromTheRowMenuMovesTheDifferenceAndUndoesAChangedSource() {
        int a = account("ملت", 3990);
        int b = account("سپه", 1100);
        int c = account("ملی", 0);
        // The seeded balances already include this 1000 transfer and its 10 wage.
        transfer(a, b, 1000, 10, today());
        TransforAccount form = openEdit(openList());
        calc(form.findViewById(R.id.edtAmount), 1500);
        // Raising the amount to 1500 moves only the 500 difference: 3990 − 500 = 3490 and 1100 +
        // 500 = 1600.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(3490, balance(a));
        assertEquals(1600, balance(b));

        form = openEdit(openList());
        form.findViewById(R.id.edtFromAccount).performClick();
        // The source is changed to the account at row 3.
        pick(form, acounts.class, 3);
        form.findViewById(R.id.btnSave).performClick();
        yes(); // c has nothing, so the overdraft question comes first
        // The old source gets amount and wage back, 3490 + 1510 = 5000, the new source pays them,
        // 0 − 1510 = −1510, and the target is unchanged.
        assertEquals(5000, balance(a));
        assertEquals(1600, balance(b));
        assertEquals(-1510, balance(c));
    }

    @Test
    public void deleteGivesTheSourceAmountAndWageBackAndTakesTheAmountFromTheTarget() {
        int a = account("ملت", 3990);
        int b = account("سپه", 1100);
        transfer(a, b, 1000, 10, today());
        TransforAccount form = openEdit(openList());
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        // Delete returns amount plus wage to the source, 3990 + 1010 = 5000, and takes the 1000
        // back from the target, 1100 − 1000 = 100.
        assertEquals(5000, balance(a));
        assertEquals(100, balance(b));
        assertTrue(db().loadTransfersInRange("0", "9", -1).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
