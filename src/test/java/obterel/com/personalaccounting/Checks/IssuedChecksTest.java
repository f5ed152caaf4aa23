/*
 * Tests of the issued-check flow: the list activity with its All, issued, passed and returned
 * tabs, its person and account filters, and the Add_check form. Checks are either stored directly
 * through insertCheckOut or created through the form, then read back from the CzechOut table and
 * the person and account balances. The row menus pass, return or delete checks, and the tests
 * track how each action moves money, traced with concrete amounts. Helpers from CheckScreens do
 * the taps, and every test builds its own people and accounts and uses the ids they return.
 */
package obterel.com.personalaccounting.Checks;

import static obterel.com.personalaccounting.Checks.CheckScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obterel.com.personalaccounting.R;

@RunWith(RobolectricTestRunner.class)
public class IssuedChecksTest {

    /** A check as Add_check stores it; payeeType 0 is a person, 1 an account. */
    private static void issue(int fromAccount, int payeeType, int payee, long amount, String issued) {
        // The payee type is also written as the status. A check to a person starts in status 0
        // (issued tab) and one to an account in status 1 (passed tab), which the first test's tab
        // counts confirm.
        CheckItem check = new CheckItem();
        check.setIssueDate(issued);
        check.setDueDate("1403/09/01");
        check.setReminderDate("");
        check.setSerial("1");
        check.setAccountId(fromAccount);
        check.setPayeeType(payeeType);
        check.setPayeeId(payee);
        check.setStatus(payeeType);
        check.setAmount(amount);
        db().insertCheckOut(check);
    }

    /**
     * Adds up the children of every group, so it counts checks and not the date group headers.
     */
    private static int count(CheckFragment tab) {
        int n = 0;
        for (int g = 0; g < tab.adapter.getGroupCount(); g++) n += tab.adapter.getChildrenCount(g);
        return n;
    }

    /**
     * With null the dialog is reopened and saved untouched, to check that it keeps the person
     * chosen before. Otherwise the person box is ticked and the given row of the person list is
     * picked.
     */
    private static void filterByPerson(checkoutlist list, Integer which) {
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        if (which != null) {
            ((CheckBox) filter.findViewById(R.id.chperson)).setChecked(true);
            filter.findViewById(R.id.edtCategoryperson).performClick();
            chooseItem(which);
        }
        click(filter, R.id.btnSave);
    }

    /**
     * Opens the filter dialog, sets one box and saves, without choosing anything in the list
     * behind the box.
     */
    private static void tickAndSave(checkoutlist list, int box, boolean ticked) {
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(box)).setChecked(ticked);
        click(filter, R.id.btnSave);
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist when the test
     * touches them.
     */
    private static Add_check open(Intent intent) {
        return Robolectric.buildActivity(Add_check.class, intent).setup().get();
    }

    @Test
    public void listShowsIssuedChecksByStatusAndFiltersByPersonAndAccount() {
        int ali = addPerson("علی");
        int sara = addPerson("سارا");
        int bank = addAccount("ملت", 0);
        int other = addAccount("تجارت", 0);
        issue(bank, 0, ali, 1000, "1403/05/01");
        issue(bank, 1, other, 2000, "1403/05/02");
        issue(bank, 0, sara, 400, "1403/05/02");
        checkoutlist list = Robolectric.buildActivity(checkoutlist.class).setup().get();
        assertEquals(3, count(list.allFragment));
        assertTrue(((TextView) list.allFragment.getView().findViewById(R.id.tvTotal)).getText().toString().startsWith("3,400"));
        assertEquals(2, count(list.issuedFragment));
        assertEquals(1, count(list.passedFragment));
        assertEquals(0, count(list.returnedFragment));
        // The passed tab's single row names the receiving account as its category.
        View row = childRow(list.passedFragment, 0, 0);
        assertEquals("تجارت", text(row, R.id.tvCategory));
        assertTrue(text(row, R.id.tvNote).contains("پاس شده"));

        // Row 0 of the person list is the first person added, so only that person's 1000 check
        // stays.
        filterByPerson(list, 0);
        assertEquals(1, count(list.allFragment));
        assertEquals("علی", text(childRow(list.allFragment, 0, 0), R.id.tvCategory));
        // Saving the reopened dialog keeps the person it shows.
        filterByPerson(list, null);
        assertEquals("علی", text(childRow(list.allFragment, 0, 0), R.id.tvCategory));

        // Unticked, the filter is gone; ticked again with nothing chosen, it filters nothing.
        tickAndSave(list, R.id.chperson, false);
        assertEquals(3, count(list.allFragment));
        tickAndSave(list, R.id.chperson, true);
        assertEquals(3, count(list.allFragment));

        // Row 2 of the account list is the account that received 2000, as the filtered total
        // shows.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.RLcategoryAccount).getVisibility());
        ((CheckBox) filter.findViewById(R.id.chAccount)).setChecked(true);
        filter.findViewById(R.id.edtCategoryAccount).performClick();
        chooseItem(2);
        click(filter, R.id.btnSave);
        assertEquals(1, count(list.allFragment));
        assertEquals(2000, list.allFragment.adapter.total);
        tickAndSave(list, R.id.chAccount, false);
        assertEquals(3, count(list.allFragment));
        tickAndSave(list, R.id.chAccount, true);
        assertEquals(3, count(list.allFragment));
        // Cancel drops every filter, bringing the list back to all 3 checks.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);
        assertEquals(3, count(list.allFragment));
    }

    @Test
    public void aRecreatedListStillFilters() {
        int bank = addAccount("ملت", 0);
        issue(bank, 0, addPerson("علی"), 1000, "1403/05/01");
        checkoutlist list = Robolectric.buildActivity(checkoutlist.class).setup().recreate().get();
        tickAndSave(list, R.id.chperson, false);
        assertEquals(1, count(list.allFragment));
    }

    @Test
    public void issuingACheckToAPersonStoresItAmongIssuedChecksAndEditingRebalances() {
        int ali = addPerson("علی");
        int bank = addAccount("ملت", 10000);
        checkoutlist list = Robolectric.buildActivity(checkoutlist.class).setup().get();
        list.issuedFragment.getView().findViewById(R.id.ivAdd).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        Add_check form = open(add);

        pickDate(form, form.findViewById(R.id.edtDate), 1403, 8, 10);
        answer(form, form.findViewById(R.id.edtFromAccount), "IdAccount", 1);
        assertEquals("امکان انتخاب حساب نقدی نمی باشد.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("از کدام حساب؟", ((TextView) form.findViewById(R.id.edtFromAccount)).getError());
        answer(form, form.findViewById(R.id.edtFromAccount), "IdAccount", bank);
        typeAmount(form.findViewById(R.id.edtAmount), "3000");
        ((EditText) form.findViewById(R.id.edtcheckNumber)).setText("777");
        form.findViewById(R.id.edtPerson).performClick();
        // Row 0 of the payee chooser means a person. The person picker that then starts is
        // answered with the person's id.
        chooseItem(0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("IdPerson", ali));
        form.findViewById(R.id.btnSave).performClick();

        // A check to a person is stored with status 0 and type 0 and debits only the person
        // (-3000). The bank keeps 10000 until the check is passed, and CzechIN stays empty.
        assertTrue(form.isFinishing());
        assertEquals(0, longOf("SELECT count(*) FROM CzechIN"));
        assertEquals(3000, longOf("SELECT Amount FROM CzechOut WHERE Status=0 AND TypeCategory=0 AND idva=" + ali
                + " AND IdAccount=" + bank + " AND CheckNumber='777'"));
        // The picked month index 8 is stored as month 09.
        assertEquals("1403/09/10", textOf("SELECT DateStore FROM CzechOut"));
        assertEquals(-3000, personBalance(ali));
        assertEquals(10000, accountBalance(bank));
        // Handing the add result back to the list makes it reload, so the new check appears in the
        // issued tab.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(1, count(list.issuedFragment));

        // Clicking the row opens the same form in edit mode. Saving 5000 updates the one row, and
        // the person's balance moves from -3000 to -5000 rather than adding another debit.
        childRow(list.issuedFragment, 0, 0).performClick();
        form = open(shadowOf(list).getNextStartedActivity());
        assertEquals("ویرایش چک", form.getSupportActionBar().getTitle().toString());
        assertEquals("علی", ((TextView) form.findViewById(R.id.edtPerson)).getText().toString());
        typeAmount(form.findViewById(R.id.edtAmount), "5000");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(5000, longOf("SELECT Amount FROM CzechOut"));
        assertEquals(1, longOf("SELECT count(*) FROM CzechOut"));
        assertEquals(-5000, personBalance(ali));
    }

    @Test
    public void aCheckToAnotherAccountMovesTheMoneyIsPassedAndLocked() {
        int bank = addAccount("ملت", 10000);
        int other = addAccount("تجارت", 0);
        Add_check form = open(new Intent());
        pickDate(form, form.findViewById(R.id.edtDate), 1403, 8, 10);
        answer(form, form.findViewById(R.id.edtFromAccount), "IdAccount", bank);
        typeAmount(form.findViewById(R.id.edtAmount), "4000");
        form.findViewById(R.id.edtPerson).performClick();
        chooseItem(1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("IdAccount", other));
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(6000, accountBalance(bank));
        assertEquals(4000, accountBalance(other));
        assertEquals(1, longOf("SELECT Status FROM CzechOut WHERE TypeCategory=1 AND idva=" + other));

        form = open(new Intent().putExtra("idcheck", (int) longOf("SELECT IdCheck FROM CzechOut")));
        assertEquals(View.GONE, form.findViewById(R.id.btnSave).getVisibility());
        assertFalse(form.findViewById(R.id.edtAmount).isEnabled());
    }

    @Test
    public void deletingAnIssuedCheckGivesItsAmountBack() {
        int ali = addPerson("علی");
        int bank = addAccount("ملت", 6000);
        int other = addAccount("تجارت", 4000);
        issue(bank, 0, ali, 1000, "1403/05/01");
        issue(bank, 1, other, 4000, "1403/05/02");
        db().getWritableDatabase().execSQL("UPDATE Person SET Amount=-1000 WHERE IdPerson=" + ali);
        checkoutlist list = Robolectric.buildActivity(checkoutlist.class).setup().get();

        childRow(list.issuedFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        popupItem("حذف چک");
        confirm();
        assertEquals(0, personBalance(ali));
        assertEquals(0, count(list.issuedFragment));
        // Once the person check is gone, the only row left is the account check. Its menu offers
        // delete alone, and deleting it returns 4000 to the source and takes it from the receiver.
        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        assertEquals(Arrays.asList("حذف چک"), popupTitles());
        popupItem("حذف چک");
        confirm();
        assertEquals(10000, accountBalance(bank));
        assertEquals(0, accountBalance(other));
        assertEquals(0, longOf("SELECT count(*) FROM CzechOut"));
        assertEquals(0, count(list.allFragment));
    }

    @Test
    public void passingAndReturningIssuedChecksMoveThemToTheirTabsAndTakeFromTheSourceAccount() {
        int ali = addPerson("علی");
        int bank = addAccount("ملت", 10000);
        issue(bank, 0, ali, 2000, "1403/05/01");
        issue(bank, 0, ali, 3000, "1403/05/02");
        checkoutlist list = Robolectric.buildActivity(checkoutlist.class).setup().get();

        childRow(list.allFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        assertEquals(Arrays.asList("پاس شده", "برگشتی", "برگشت از مشتری", "حذف چک"), popupTitles());
        popupItem("پاس شده");
        Dialog status = ShadowDialog.getLatestDialog();
        // The pass dialog starts filled with the source account's name, and the picked month index
        // 8 is stored as month 09 in DateReceipt.
        assertEquals("ملت", ((EditText) status.findViewById(R.id.edtaccount)).getText().toString());
        pickDate(list, status.findViewById(R.id.edtDate), 1403, 8, 2);
        click(status, R.id.btnSave);
        assertEquals(7000, accountBalance(bank));
        assertEquals(1, count(list.passedFragment));
        assertEquals("1403/09/02", textOf("SELECT DateReceipt FROM CzechOut WHERE Status=1"));

        childRow(list.issuedFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        popupItem("برگشتی");
        status = ShadowDialog.getLatestDialog();
        ((EditText) status.findViewById(R.id.edtWage)).setText("150");
        click(status, R.id.btnSave);
        // Returning the remaining 2000 check charges only the 150 fee: 7000 - 150 = 6850, and the
        // fee is stored in BackCheckWage.
        assertEquals(6850, accountBalance(bank));
        assertEquals(1, count(list.returnedFragment));
        assertEquals(0, count(list.issuedFragment));
        assertEquals(150, longOf("SELECT BackCheckWage FROM CzechOut WHERE Status=2"));
        // The account report reads the pass and the fee as checks paid from the account.
        assertEquals(3150, db().loadAccountReportWithComments("1403/01/01", "1403/12/30", bank, -1, -1).getTotalRemaining());
        // A returned check offers only two actions in its menu.
        childRow(list.returnedFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        assertEquals(Arrays.asList("برگشت از مشتری", "حذف چک"), popupTitles());

        // Deleting the passed check gives its 3000 back: 6850 + 3000 = 9850, while the 150 fee
        // stays charged.
        childRow(list.passedFragment, 0, 0).findViewById(R.id.ibAction).performClick();
        popupItem("حذف چک");
        confirm();
        assertEquals(9850, accountBalance(bank));
    }
}
