/*
 * Tests of the received-check flow: the list activity with its status tabs and person filter, and
 * the Add_check_in form that registers, edits and deletes checks. Checks are inserted directly
 * through insertCheckIn or through the form, then read back from the CzechIN table and person and
 * account balances. Row menus cash, place and deposit checks, and the tests follow how each action
 * moves the check between tabs and moves money, with worked amounts. Screen actions come from
 * CheckScreens, and the tests use the person and account ids those helpers return.
 */
package obterel.com.personalaccounting.Checks;

import static obterel.com.personalaccounting.Checks.CheckScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import obterel.com.personalaccounting.Add_check_in;
import obterel.com.personalaccounting.CheckFragment;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.CheckListAdapter;
import obterel.com.personalaccounting.orm.Transaction;

@RunWith(RobolectricTestRunner.class)
public class ReceivedChecksTest {

    /**
     * Fills a Transaction the way insertCheckIn reads it: the person id goes through setBankId,
     * the amount through setDate, the status through setCategoryId and the receive date through
     * setTag. Status 0 lists the check as on hand and 3 as cashed, as the first test's tab counts
     * confirm.
     */
    private static void receive(int personId, long amount, int status, String received) {
        Transaction t = new Transaction();
        t.setTag(received);
        t.setAmountText("1403/08/01");
        t.setHeading("");
        t.setBankId(personId);
        t.setTypeId(2);
        t.setNote("مرکزی");
        t.setDescription("111");
        t.setDate(amount);
        t.setCategoryId(status);
        db().insertCheckIn(t);
    }

    /**
     * Counts checks over every group, ignoring the group header rows.
     */
    private static int count(CheckFragment tab) {
        int n = 0;
        for (int g = 0; g < tab.adapter.getGroupCount(); g++) n += tab.adapter.getChildrenCount(g);
        return n;
    }

    /**
     * Tests compare only the start of this text, such as "3,000", so anything after the grouped
     * number does not matter.
     */
    private static String total(CheckFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.tvTotal)).getText().toString();
    }

    private static Add_check_in open(Intent intent) {
        return Robolectric.buildActivity(Add_check_in.class, intent).setup().get();
    }

    /**
     * Clicking a row in the All tab queues the edit form's intent, which is then built as its own
     * activity.
     */
    private static Add_check_in openRow(checkinlist list, int group, int child) {
        childRow(list.allFragment, group, child).performClick();
        return open(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void listShowsChecksUnderTheirStatusFiltersByPersonAndReloadsAfterAnAdd() {
        int ali = addPerson("علی");
        int sara = addPerson("سارا");
        receive(ali, 1000, 0, "1403/05/01");
        receive(sara, 2000, 3, "1403/05/02");
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().get();
        assertEquals(2, count(list.allFragment));
        assertTrue(total(list.allFragment).startsWith("3,000"));
        assertEquals(1, count(list.onHandFragment));
        assertEquals(1, count(list.cashedFragment));
        assertEquals(0, count(list.returnedFragment));

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.chperson)).setChecked(true);
        filter.findViewById(R.id.edtCategoryperson).performClick();
        // Row 1 of the person list is the second person added, so only that person's 2000 check
        // stays.
        chooseItem(1);
        click(filter, R.id.btnSave);
        assertEquals(1, count(list.allFragment));
        assertEquals("سارا", text(childRow(list.allFragment, 0, 0), R.id.tvCategory));

        // A check added through the FAB: the tabs reload with the filter kept, and the total is
        // the sum of what is listed, not added onto the old one.
        list.allFragment.getView().findViewById(R.id.ivAdd).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(Add_check_in.class.getName(), add.getComponent().getClassName());
        // The new check is written straight to the database before the OK result is handed back.
        // The reload keeps the filter and recomputes the total from the listed rows: 2000 + 500 =
        // 2,500, not the old total plus 500.
        receive(sara, 500, 0, "1403/05/03");
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(2, count(list.allFragment));
        assertTrue(total(list.allFragment), total(list.allFragment).startsWith("2,500"));
        assertEquals(1, count(list.onHandFragment));

        // Cancel clears the filter, so all three checks come back.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);
        assertEquals(3, count(list.allFragment));
    }

    @Test
    public void aRecreatedListStillFilters() {
        receive(addPerson("علی"), 500, 0, "1403/05/03");
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().recreate().get();
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        click(ShadowDialog.getLatestDialog(), R.id.btnSave);
        assertEquals(1, count(list.allFragment));
    }

    @Test
    public void registeringACheckStoresItAndCreditsThePerson() {
        int ali = addPerson("علی");
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().get();
        list.allFragment.getView().findViewById(R.id.ivAdd).performClick();
        Add_check_in form = open(shadowOf(list).getNextStartedActivity());

        pickDate(form, form.findViewById(R.id.edtDate), 1403, 6, 15);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("مبلغ چک؟", ((EditText) form.findViewById(R.id.edtAmount)).getError());
        typeAmount(form.findViewById(R.id.edtAmount), "2500");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("بانک را مشخص کنید.", ((EditText) form.findViewById(R.id.edtFromAccount)).getError());
        // The bank picker's answer, id 2, is stored as IdTypeBank.
        answer(form, form.findViewById(R.id.edtFromAccount), "idBank", 2);
        ((EditText) form.findViewById(R.id.edtbranch)).setText("مرکزی");
        ((EditText) form.findViewById(R.id.edtcheckNumber)).setText("123456");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("از چه کسی؟", ((EditText) form.findViewById(R.id.edtPerson)).getError());
        assertEquals(0, longOf("SELECT count(*) FROM CzechIN"));

        answer(form, form.findViewById(R.id.edtPerson), "IdPerson", ali);
        // A complete form finishes with RESULT_OK, stores the check with status 0, credits the
        // person 2500 and saves month index 6 as month 07.
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2500, longOf("SELECT Amount FROM CzechIN WHERE IdPerson=" + ali + " AND Status=0 AND IdTypeBank=2"));
        assertEquals("1403/07/15", textOf("SELECT DateStore FROM CzechIN"));
        assertEquals(2500, personBalance(ali));
    }

    @Test
    public void editingMovesTheAmountBetweenPersonsAndDeletingTakesItBack() {
        int ali = addPerson("علی");
        int sara = addPerson("سارا");
        receive(ali, 1000, 0, "1403/05/01");
        db().getWritableDatabase().execSQL("UPDATE Person SET Amount=1000 WHERE IdPerson=" + ali);
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().get();

        Add_check_in form = openRow(list, 0, 0);
        assertEquals("علی", ((EditText) form.findViewById(R.id.edtPerson)).getText().toString());
        // Editing both amount and person reverses the old credit (1000 back to 0) and credits the
        // new person with the new amount, 1500.
        typeAmount(form.findViewById(R.id.edtAmount), "1500");
        answer(form, form.findViewById(R.id.edtPerson), "IdPerson", sara);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(1500, longOf("SELECT Amount FROM CzechIN WHERE IdPerson=" + sara));
        assertEquals(0, personBalance(ali));
        assertEquals(1500, personBalance(sara));

        form = openRow(list, 0, 0);
        // Deleting from the form asks for confirmation; after it the row is gone and the 1500
        // credit is reversed.
        form.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(0, longOf("SELECT count(*) FROM CzechIN"));
        assertEquals(0, personBalance(sara));
    }

    @Test
    public void cashingACheckPaysTheCashAccountAndMovesItToItsTab() {
        int ali = addPerson("علی");
        receive(ali, 1000, 0, "1403/05/01");
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().get();

        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        popupItem("دریافت نقدی");
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("شما", ((EditText) status.findViewById(R.id.edtaccount)).getText().toString());
        pickDate(list, status.findViewById(R.id.edtDate), 1403, 7, 2);
        click(status, R.id.btnSave);

        assertEquals(1000, accountBalance(1));
        // Cashing sets status 3 and stores the picked month index 7 as month 08, which moves the
        // check from the on-hand tab to the cashed tab.
        assertEquals(3, longOf("SELECT Status FROM CzechIN"));
        assertEquals("1403/08/02", textOf("SELECT DateReceipt FROM CzechIN"));
        assertEquals(1, count(list.cashedFragment));
        assertEquals(0, count(list.onHandFragment));
        assertEquals("دریافت نقدی", text(childRow(list.allFragment, 0, 0), R.id.tvNote));
    }

    @Test
    public void placedCheckOffersOnlyDepositAndDeleteAndDeleteReversesEveryBalance() {
        int ali = addPerson("علی");
        int bank = addAccount("ملت", 0);
        receive(ali, 1000, 0, "1403/05/01");
        db().getWritableDatabase().execSQL("UPDATE Person SET Amount=1000 WHERE IdPerson=" + ali);
        checkinlist list = Robolectric.buildActivity(checkinlist.class).setup().get();

        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        popupItem("خواباندن به حساب");
        Dialog status = ShadowDialog.getLatestDialog();
        // Saving without an account only sets an error on the account field. Row 1 of the chooser
        // is the account added here, after account 1.
        click(status, R.id.btnSave);
        assertEquals(" ", ((EditText) status.findViewById(R.id.edtaccount)).getError());
        status.findViewById(R.id.edtaccount).performClick();
        chooseItem(1);
        click(status, R.id.btnSave);
        // Placing the check moves it to the deposited tab but leaves the bank balance at 0.
        assertEquals(0, accountBalance(bank));
        assertEquals(1, count(list.depositedFragment));

        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        assertEquals(Arrays.asList("واریز به حساب", "حذف چک"), popupTitles());
        // Depositing credits the chosen account with 1000 and moves the check to the passed tab.
        popupItem("واریز به حساب");
        click(ShadowDialog.getLatestDialog(), R.id.btnSave);
        assertEquals(1000, accountBalance(bank));
        assertEquals(1, count(list.passedFragment));

        // Once deposited, only delete is offered, and deleting reverses every effect: the bank
        // back to 0, the person back to 0 and no CzechIN row left.
        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        assertEquals(Arrays.asList("حذف چک"), popupTitles());
        popupItem("حذف چک");
        confirm();
        assertEquals(0, accountBalance(bank));
        assertEquals(0, personBalance(ali));
        assertEquals(0, count(list.allFragment));
        assertNull(textOf("SELECT IdCheck FROM CzechIN"));
    }
}
