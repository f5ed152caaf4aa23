/*
 * Robolectric tests for the acounts list and the Add_Account form. They seed accounts through
 * Screens.account, then drive the list, its picker modes chosen by intent extras, and the form.
 * Both the screen text and the rows read back through db() are checked. The database always holds
 * account 1, the cash account, as the first row, so row counts are one higher than the accounts a
 * test adds.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.account;
import static obterel.com.personalaccounting.Screens.calc;
import static obterel.com.personalaccounting.Screens.count;
import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.text;
import static obterel.com.personalaccounting.Screens.type;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Builds the balance text the screens show: the sum with the default locale's grouping, a
     * space and the base currency; in an English locale 4000 gives 4,000 followed by the currency.
     */
    private static String total(long sum) {
        return new DecimalFormat().format(sum) + " " + AppSettings.getInstance().getBaseCurrency();
    }

    /**
     * The newest account is the last one loadAccounts returns, which the save tests read back.
     */
    private static Bank last() {
        ArrayList<Bank> all = db().loadAccounts();
        return all.get(all.size() - 1);
    }

    /**
     * A row below 0 means a button on the list itself rather than on a row; the form is built from
     * the intent the list started for a result, so the extras the list passed are kept.
     */
    private static Add_Account openForm(acounts list, int row, int button) {
        View target = row < 0 ? list.findViewById(button) : Screens.row(list, row).findViewById(button);
        target.performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Add_Account.class, started).setup().get();
    }

    /**
     * Opens the form for an existing account id without going through the list.
     */
    private static Add_Account openForm(int id) {
        return Robolectric.buildActivity(Add_Account.class, new Intent().putExtra("IdAccount", id)).setup().get();
    }

    @Test
    public void listShowsTheAccountsWithTheirTotalAndSearchNarrowsThem() {
        account("ملت", 1500);
        account("سپه", 2500);
        acounts screen = Robolectric.buildActivity(acounts.class).setup().get();
        // 4000 = 1500 + 2500; the cash account adds nothing because it starts at 0.
        assertEquals(total(4000), text(screen, R.id.tvBalance));
        assertEquals(3, count(screen));
        assertEquals(total(2500), text(Screens.row(screen, 2), R.id.tvAmount));
        // Search matches part of a name: the start of one account's name narrows three rows to
        // one, and an empty search brings all three back.
        Screens.search(screen, "سپ");
        assertEquals(1, count(screen));
        Screens.search(screen, "");
        assertEquals(3, count(screen));
        assertNull(((ImageView) Screens.row(screen, 0).findViewById(R.id.imgbank)).getDrawable()); // the cash account
    }

    @Test
    public void pickerReturnsTheTappedAccountAndTheCardPickerWantsACardNumber() {
        int id = account("ملت", 0);
        TransforAccount host = Robolectric.buildActivity(TransforAccount.class).setup().get();
        host.findViewById(R.id.edtFromAccount).performClick();
        acounts picker = Screens.pick(host, acounts.class, 1);
        // Opened as a picker, the list hides its top bar and returns the tapped account's id.
        assertEquals(View.GONE, picker.findViewById(R.id.Rltop).getVisibility());
        assertEquals(id, shadowOf(picker).getResultIntent().getIntExtra("IdAccount", -1));

        // typereq 4 asks for an account with a card number; the cash account has none, so tapping
        // it only shows a toast and the list stays open.
        acounts cards = Robolectric.buildActivity(acounts.class, new Intent().putExtra("typereq", 4)).setup().get();
        Screens.row(cards, 0).performClick();
        assertFalse(cards.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void addFromTheListNeedsANameAndABankThenSavesAndTheTotalFollows() {
        acounts list = Robolectric.buildActivity(acounts.class).setup().get();
        Add_Account form = openForm(list, -1, R.id.ivAdd);
        // An empty form stops at the name error and a named form without a bank stops at the bank
        // error; neither writes an account, leaving only the cash account.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("نام را وارد کنید", Screens.error(form, R.id.edtAccountName).toString());
        type(form, R.id.edtAccountName, "حقوق");
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(Screens.error(form, R.id.edtBank));
        assertEquals(1, db().loadAccounts().size());
        form.findViewById(R.id.edtBank).performClick();
        Screens.pick(form, list_category.class, 1);
        assertEquals("ملت", text(form, R.id.edtBank));
        calc(form.findViewById(R.id.edtAmount), 2000);
        type(form, R.id.edtCartNumber, "6037991234567890");
        type(form, R.id.edtShebaNumber, "IR12");
        form.findViewById(R.id.btnSave).performClick();

        Bank saved = last();
        assertEquals("حقوق", saved.getName());
        assertEquals(2000, saved.getBalance());
        assertEquals(2, saved.getRank());
        // The form stores the card number through setAddress and the Sheba number through setLogo,
        // so they are read back with those getters.
        assertEquals("6037991234567890", saved.getAddress());
        assertEquals("IR12", saved.getLogo());
        // Hands the form's result to the list by hand, and the list then refreshes its total.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        assertEquals(total(2000), text(list, R.id.tvBalance));
        shadowOf(list).clickMenuItem(android.R.id.home);
        // Leaving the list after a change returns RESULT_OK to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void editFromTheRowChangesThatAccountAndTheCashAccountKeepsItsShape() {
        // The Sheba number is set on the stored row first, to check that the form loads it into
        // its field.
        Bank bank = db().loadAccount(account("ملت", 0));
        bank.setLogo("IR12");
        db().updateAccount(bank);
        Add_Account form = openForm(Robolectric.buildActivity(acounts.class).setup().get(), 1, R.id.imgaccountedit);
        assertEquals("IR12", text(form, R.id.edtShebaNumber));
        type(form, R.id.edtAccountName, "ملت جاری");
        type(form, R.id.edtShebaNumber, "IR34");
        form.findViewById(R.id.btnSave).performClick();
        Bank saved = last();
        assertEquals("ملت جاری", saved.getName());
        assertEquals("IR34", saved.getLogo());

        Add_Account cash = openForm(1);
        calc(cash.findViewById(R.id.edtAmount), 700);
        cash.findViewById(R.id.btnSave).performClick();
        Bank you = db().loadAccount(1);
        assertEquals(700, you.getBalance());
        // After an edit the cash account keeps rank -1 and an empty account number; only its
        // balance changes.
        assertEquals(-1, you.getRank());
        assertEquals("", you.getAccountNumber());
    }

    @Test
    public void deleteRemovesAnUnusedAccountAndRefusesOneATransferUses() {
        int used = account("ملت", 0);
        // A transfer that references the account makes it undeletable: the refusal toast shows and
        // the row remains.
        Screens.transfer(1, used, 10, 0, "1403/01/01");
        Add_Account form = openForm(used);
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals("این حساب قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        assertNotNull(db().loadAccount(used));

        int unused = account("سپه", 0);
        form = openForm(unused);
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        assertNull(db().loadAccount(unused));
    }
}
