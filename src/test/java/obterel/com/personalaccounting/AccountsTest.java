package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.calc;
import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.pick;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.orm.Account;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static String total(long sum) {
        return new DecimalFormat().format(sum) + " " + AppSettings.getInstance().getBaseCurrency();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Bank last() {
        ArrayList<Bank> all = db().loadAccounts();
        return all.get(all.size() - 1);
    }

    @Test
    public void listShowsTheAccountsWithTheirTotalAndSearchNarrowsThem() {
        Screens.account("ملت", 1500);
        Screens.account("سپه", 2500);
        acounts screen = Robolectric.buildActivity(acounts.class).setup().get();
        assertEquals(total(4000), text(screen, R.id.tvBalance));
        assertEquals(3, Screens.list(screen).getAdapter().getItemCount());
        View row = Screens.row(screen, 2);
        assertEquals("سپه", ((TextView) row.findViewById(R.id.tvAccount)).getText().toString());
        assertEquals(total(2500), ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());

        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("سپ", false);
        assertEquals(1, Screens.list(screen).getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, Screens.list(screen).getAdapter().getItemCount());
    }

    @Test
    public void pickerReturnsTheTappedAccountAndTheCardPickerWantsACardNumber() {
        Screens.account("ملت", 0);
        acounts picker = pickAccount(Robolectric.buildActivity(Activity.class).setup().get(), 1);
        assertEquals(View.GONE, picker.findViewById(R.id.Rltop).getVisibility());

        Intent cards = new Intent().putExtra("typereq", 4);
        acounts cardPicker = Robolectric.buildActivity(acounts.class, cards).setup().get();
        Screens.row(cardPicker, 0).performClick();
        assertFalse(cardPicker.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static acounts pickAccount(Activity host, int position) {
        host.startActivityForResult(new Intent(host, acounts.class).putExtra("typereq", 2), 2);
        acounts picker = Screens.pick(host, acounts.class, position);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(last().getId(), shadowOf(picker).getResultIntent().getIntExtra("IdAccount", -1));
        return picker;
    }

    @Test
    public void addFromTheListStoresTheAccountAndTheTotalFollows() {
        acounts list = Robolectric.buildActivity(acounts.class).setup().get();
        list.findViewById(R.id.ivAdd).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        Add_Account form = Robolectric.buildActivity(Add_Account.class, started).setup().get();
        type(form, R.id.edtAccountName, "حقوق");
        form.findViewById(R.id.edtBank).performClick();
        pick(form, list_category.class, 1);
        assertEquals("ملت", text(form, R.id.edtBank));
        calc(form.findViewById(R.id.edtAmount), 2000);
        type(form, R.id.edtAccountNumber, "123");
        type(form, R.id.edtCartNumber, "6037991234567890");
        type(form, R.id.edtShebaNumber, "IR12");
        form.findViewById(R.id.btnSave).performClick();

        Bank saved = last();
        assertEquals("حقوق", saved.getName());
        assertEquals(2000, saved.getBalance());
        assertEquals(2, saved.getRank());
        assertEquals("123", saved.getBranch());
        assertEquals("6037991234567890", saved.getAddress());
        assertEquals("IR12", saved.getLogo());
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), null);
        assertEquals(total(2000), text(list, R.id.tvBalance));
        assertEquals(2, Screens.list(list).getAdapter().getItemCount());
    }

    @Test
    public void anAccountNeedsANameAndABank() {
        Add_Account form = Robolectric.buildActivity(Add_Account.class).setup().get();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("نام را وارد کنید", ((EditText) form.findViewById(R.id.edtAccountName)).getError().toString());
        type(form, R.id.edtAccountName, "حقوق");
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtBank)).getError());
        assertEquals(1, db().loadAccounts().size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editFromTheRowChangesThatAccountAndTheCashAccountKeepsItsShape() {
        Bank bank = new Bank();
        bank.setName("ملت");
        bank.setRank(2);
        bank.setAccountNumber("1402/05/09");
        bank.setAddress("6037");
        bank.setLogo("IR12");
        db().insertAccount(bank);
        acounts list = Robolectric.buildActivity(acounts.class).setup().get();
        Screens.row(list, 1).findViewById(R.id.imgaccountedit).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        Add_Account form = Robolectric.buildActivity(Add_Account.class, started).setup().get();
        assertEquals("IR12", text(form, R.id.edtShebaNumber));
        assertEquals("1402/05/09", text(form, R.id.edtDate));
        type(form, R.id.edtAccountName, "ملت جاری");
        type(form, R.id.edtShebaNumber, "IR34");
        form.findViewById(R.id.btnSave).performClick();
        Bank saved = last();
        assertEquals("ملت جاری", saved.getName());
        assertEquals("IR34", saved.getLogo());
        assertEquals("6037", saved.getAddress());
        assertEquals(2, db().loadAccounts().size());

        Add_Account cash = Robolectric.buildActivity(Add_Account.class,
                new Intent().putExtra("IdAccount", 1)).setup().get();
        assertEquals(View.GONE, cash.findViewById(R.id.rlbank).getVisibility());
        calc(cash.findViewById(R.id.edtAmount), 700);
        cash.findViewById(R.id.btnSave).performClick();
        Bank you = db().loadAccount(1);
        assertEquals(700, you.getBalance());
        assertEquals(-1, you.getRank());
        assertEquals("", you.getAccountNumber());
    }

    @Test
    public void deleteRemovesAnUnusedAccountAndRefusesOneATransferUses() {
        int used = Screens.account("ملت", 0);
        Account transfer = new Account();
        transfer.setFromAccount(1);
        transfer.setToAccount(used);
        transfer.setTitle("1403/01/01");
        db().insertTransfer(transfer);
        Add_Account form = Robolectric.buildActivity(Add_Account.class,
                new Intent().putExtra("IdAccount", used)).setup().get();
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals("این حساب قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        assertNotNull(db().loadAccount(used));

        int unused = Screens.account("سپه", 0);
        form = Robolectric.buildActivity(Add_Account.class,
                new Intent().putExtra("IdAccount", unused)).setup().get();
        form.findViewById(R.id.btnDelete).performClick();
        yes();
        assertNull(db().loadAccount(unused));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }
}
