package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.balance;
import static obterel.com.personalaccounting.Screens.calc;
import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.pick;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import obterel.com.personalaccounting.orm.Account;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    private Tranfers openList() {
        Tranfers list = Robolectric.buildActivity(Tranfers.class).setup().get();
        for (int i = 0; i < 50 && Screens.list(list).getAdapter() == null; i++) {
            Thread.yield();
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void transferFromTheListMovesMoneyAndShowsTheRow() throws Exception {
        int from = Screens.account("ملت", 5000);
        int to = Screens.account("سپه", 100);
        Tranfers list = openList();
        list.findViewById(R.id.ivAdd).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        TransforAccount form = Robolectric.buildActivity(TransforAccount.class, started).setup().get();
        form.findViewById(R.id.edtFromAccount).performClick();
        pick(form, acounts.class, 1);
        form.findViewById(R.id.edtAccount).performClick();
        pick(form, acounts.class, 2);
        calc(form.findViewById(R.id.edtAmount), 1500);
        calc(form.findViewById(R.id.edtWage), 20);
        ((EditText) form.findViewById(R.id.edtNotes)).setText("اجاره");
        form.findViewById(R.id.btnSave).performClick();

        assertEquals(3480, balance(from));
        assertEquals(1600, balance(to));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        TextView fromText = (TextView) Screens.row(list, 0).findViewById(R.id.tvAccount);
        assertEquals("از حساب: ملت", fromText.getText().toString());
    }

    /** Stores a transfer the way the form does: the source pays amount and wage. */
    private int transfer(int from, int to, long amount, long wage, String date) {
        Account t = new Account();
        t.setFromAccount(from);
        t.setToAccount(to);
        t.setAmount(amount);
        t.setBalance(wage);
        t.setTitle(date);
        t.setNote("");
        for (int[] side : new int[][]{{from, (int) -(amount + wage)}, {to, (int) amount}}) {
            obterel.com.personalaccounting.orm.Bank bank = db().loadAccount(side[0]);
            bank.setBalance(bank.getBalance() + side[1]);
            db().updateAccount(bank);
        }
        return db().insertTransfer(t);
    }

    private static String today() {
        return new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(System.currentTimeMillis()).getDbDate();
    }

    private TransforAccount openEdit(Tranfers list) {
        Screens.row(list, 0).findViewById(R.id.imgaccountwise).performClick();
        Screens.popupItem(0);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TransforAccount.class, started).setup().get();
    }

    @Test
    public void editFromTheRowMenuMovesTheDifferenceAndAChangedSourceGetsItsMoneyBack() {
        int a = Screens.account("ملت", 5000);
        int b = Screens.account("سپه", 100);
        int c = Screens.account("ملی", 0);
        transfer(a, b, 1000, 10, today());
        TransforAccount form = openEdit(openList());
        assertEquals("ویرایش", ((TextView) form.findViewById(R.id.btnSave)).getText().toString());
        calc(form.findViewById(R.id.edtAmount), 1500);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(5000 - 1510, balance(a));
        assertEquals(1600, balance(b));

        int id = db().loadTransfersInRange(today(), today(), -1).get(0).getId();
        form = Robolectric.buildActivity(TransforAccount.class,
                new Intent().putExtra("IdTrasnfer", id)).setup().get();
        form.findViewById(R.id.edtFromAccount).performClick();
        pick(form, acounts.class, 3);
        form.findViewById(R.id.btnSave).performClick();
        // c has nothing, so the overdraft question comes first.
        yes();
        assertEquals(5000, balance(a));
        assertEquals(1600, balance(b));
        assertEquals(-1510, balance(c));
    }

    @Test
    public void deleteGivesTheSourceAmountAndWageBackAndTakesTheAmountFromTheTarget() {
        int a = Screens.account("ملت", 5000);
        int b = Screens.account("سپه", 100);
        transfer(a, b, 1000, 10, today());
        TransforAccount form = openEdit(openList());
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals(5000, balance(a));
        assertEquals(100, balance(b));
        assertTrue(db().loadTransfersInRange("0000", "9999", -1).isEmpty());
        assertTrue(form.isFinishing());
    }

    @Test
    public void filterPicksDatesAndAnAccountAndCancelGoesBackToThisMonth() {
        int a = Screens.account("ملت", 5000);
        int b = Screens.account("سپه", 100);
        int c = Screens.account("ملی", 100);
        transfer(a, b, 10, 0, today());
        transfer(b, c, 20, 0, today());
        String lastYear = (Integer.parseInt(today().substring(0, 4)) - 1) + today().substring(4);
        transfer(c, a, 30, 0, lastYear);
        Tranfers list = openList();
        assertEquals(2, Screens.list(list).getAdapter().getItemCount());

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtFromDate).performClick();
        list.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ((DialogFragment) list.getFragmentManager().findFragmentByTag("tag")).getDialog();
        NumberPicker year = (NumberPicker) picker.findViewById(R.id.mdtp_year);
        year.setValue(year.getValue() - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(lastYear.substring(0, 4), ((EditText) filter.findViewById(R.id.edtFromDate)).getText().toString().substring(0, 4));
        filter.findViewById(R.id.edtCategory).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("سپه", ((EditText) filter.findViewById(R.id.edtCategory)).getText().toString());
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals(2, Screens.list(list).getAdapter().getItemCount());

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals(2, Screens.list(list).getAdapter().getItemCount());
        TextView to = (TextView) Screens.row(list, 1).findViewById(R.id.tvAmount);
        assertEquals("به حساب: ملت", to.getText().toString());

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(2, Screens.list(list).getAdapter().getItemCount());
    }

    @Test
    public void sameAccountNoAmountAndADeclinedOverdraftSaveNothing() {
        int a = Screens.account("ملت", 500);
        Screens.account("سپه", 0);
        TransforAccount form = Robolectric.buildActivity(TransforAccount.class).setup().get();
        EditText to = (EditText) form.findViewById(R.id.edtAccount);
        form.findViewById(R.id.edtFromAccount).performClick();
        pick(form, acounts.class, 1);
        to.performClick();
        pick(form, acounts.class, 1);
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(to.getError());

        to.performClick();
        pick(form, acounts.class, 2);
        form.findViewById(R.id.btnSave).performClick();
        assertNull(to.getError());
        assertEquals("مقدار را وارد کنید", ((EditText) form.findViewById(R.id.edtAmount)).getError().toString());

        calc(form.findViewById(R.id.edtAmount), 600);
        form.findViewById(R.id.btnSave).performClick();
        Screens.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db().loadTransfersInRange("0000", "9999", -1).isEmpty());
        assertEquals(500, balance(a));
        assertTrue(!form.isFinishing());
    }
}
