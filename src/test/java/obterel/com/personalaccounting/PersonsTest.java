/*
 * Robolectric tests for the persons list, adding, editing and deleting a person, plus static
 * helpers that other test classes import. The helpers write to the database through a fresh
 * AccountingDbHelper over the test application, lay out a list so its rows exist, read or type
 * text, and build activities from intents. Each test seeds data, drives the screens with clicks
 * and results, then checks both the screen and the stored rows. Screens pass data through intent
 * extras (idreq, IdPerson, idPerson, typecategory, idGroupPerson), so the tests depend on those
 * keys being read as the activities read them.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.PersonTransaction;
import obterel.com.personalaccounting.orm.Transaction2;

/** J21 list and pick persons, J22 add a person, J23 edit or delete a person. */
@RunWith(RobolectricTestRunner.class)
public class PersonsTest {

    /**
     * Returns a new helper on every call; the tests rely on every instance opening the same
     * application database, because a write through one is read back through another.
     */
    static AccountingDbHelper db() {
        return new AccountingDbHelper(RuntimeEnvironment.getApplication());
    }

    /** A person in the seeded group 1, with the given balance; returns the new id. */
    static int addPerson(String name, long balance) {
        Person p = new Person();
        p.setName(name);
        p.setBalance(balance);
        p.setRank(1);
        PersonLedger pl = new PersonLedger();
        pl.setPerson(p);
        // An empty transaction list, so the person is stored with no ledger entries.
        pl.setTransactions(new ArrayList<PersonTransaction>());
        db().insertPersonDetail(pl);
        // The insert returns no id, so the id is read back as the last person from
        // loadPersons(-1); this assumes the newest person is listed last.
        ArrayList<PersonLedger> all = db().loadPersons(-1);
        return all.get(all.size() - 1).getPerson().getId();
    }

    /**
     * Measures and lays the list out at 480 by 1600 so its rows exist as child views; rows beyond
     * that height would not be counted.
     */
    static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void listShowsTotalSearchesAndPicksAPerson() {
        addPerson("علی", -250);
        int reza = addPerson("رضا", 100);
        // With idreq 1 the list works as a picker: tapping a row returns that person to the
        // caller.
        listPerson list = open(listPerson.class, intent(listPerson.class).putExtra("idreq", 1));
        TextView total = list.findViewById(R.id.tvTotal);
        // -150 in all: shown unsigned, in the rows' colour for a debtor.
        assertEquals("150 ریال", total.getText().toString());
        // The overall -150 (-250 + 100) uses the debtor colour green_bar.
        assertEquals(list.getResources().getColor(R.color.green_bar), total.getCurrentTextColor());
        RecyclerView rows = laidOut(list);
        assertEquals(2, rows.getChildCount());
        // The only debtor, at -250, is the first row.
        assertEquals("بدهکار", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStatus)).getText());

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("رضا", false);
        // With only the +100 creditor left, the total turns to the creditor colour red_bar.
        assertEquals("100 ریال", total.getText().toString());
        assertEquals(list.getResources().getColor(R.color.red_bar), total.getCurrentTextColor());
        rows = laidOut(list);
        assertEquals(1, rows.getChildCount());
        // In picking mode a row tap sets RESULT_OK, puts the person's id under IdPerson and
        // finishes the list.
        rows.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(reza, shadowOf(list).getResultIntent().getIntExtra("IdPerson", -1));
        assertTrue(list.isFinishing());
    }

    @Test
    public void addPersonFromTheListNeedsAGroupAndANameAndKeepsTheNotes() {
        // Opened without idreq, so a row tap does not return a person.
        listPerson list = open(listPerson.class, intent(listPerson.class));
        list.findViewById(R.id.ivAdd).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        Add_Person add = open(Add_Person.class, addIntent);
        // Picking a contact asks to read the contacts first; the grant opens the picker.
        shadowOf(add).clickMenuItem(R.id.menu_add_contact);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The grant is simulated by calling onRequestPermissionsResult directly; new int[1] holds
        // a single 0, which is PERMISSION_GRANTED.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // Notes, mobile and card number are typed before the refused saves, to show they survive
        // them.
        type(add, R.id.edtNotes, "دوست قدیمی");
        type(add, R.id.edtMobile, "09120000000");
        type(add, R.id.edtCartnumber, "6037");

        add.findViewById(R.id.btnSave).performClick();
        // Saving without a group marks the group field with a single-space error and stores
        // nothing.
        assertEquals(" ", ((EditText) add.findViewById(R.id.edtCategory)).getError().toString());
        add.findViewById(R.id.edtCategory).performClick();
        Intent groupPick = shadowOf(add).getNextStartedActivity();
        assertEquals(list_category.class.getName(), groupPick.getComponent().getClassName());
        // The group picker is list_category started with typecategory 4.
        assertEquals(4, groupPick.getIntExtra("typecategory", -1));
        // Returning group 1, the group addPerson also uses, fills the field with that group's
        // name.
        shadowOf(add).receiveResult(groupPick, Activity.RESULT_OK, new Intent().putExtra("idGroupPerson", 1));
        assertEquals("عمومی", text(add, R.id.edtCategory));

        add.findViewById(R.id.btnSave).performClick();
        // With a group but no name the save is refused with a name error, and the database is
        // still empty.
        assertEquals("نام را وارد کنید.", ((EditText) add.findViewById(R.id.edtName)).getError().toString());
        assertEquals(0, db().loadPersons(-1).size());

        type(add, R.id.edtName, "مریم");
        add.findViewById(R.id.btnSave).performClick();
        // With a group and a name the save stores the person and finishes; the stored rank equals
        // the chosen group id 1 and the balance starts at 0.
        assertTrue(add.isFinishing());
        PersonLedger saved = db().loadPersons(-1).get(0);
        assertEquals("مریم", saved.getPerson().getName());
        assertEquals(1, saved.getPerson().getRank());
        assertEquals(0, saved.getPerson().getBalance());
        // The card number is kept as the title of the person's first ledger transaction.
        assertEquals("6037", saved.getTransactions().get(0).getTitle());

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        // Sending RESULT_OK back to the list reloads it, so the new person's row appears.
        assertEquals(1, laidOut(list).getChildCount());
        // Leaving by the up button tells the caller that a person was added.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The notes come back as typed when the person is opened again.
        Add_Person edit = open(Add_Person.class,
                intent(Add_Person.class).putExtra("idPerson", saved.getPerson().getId()));
        assertEquals("دوست قدیمی", text(edit, R.id.edtNotes));
        assertEquals("09120000000", text(edit, R.id.edtMobile));
        assertEquals("عمومی", text(edit, R.id.edtCategory));
    }

    @Test
    public void editPersonFromTheListKeepsTheDebtAndDeleteRemovesThePerson() {
        // A debtor at -500 to check that editing keeps the sign.
        int id = addPerson("علی", -500);
        listPerson list = open(listPerson.class, intent(listPerson.class));
        laidOut(list).getChildAt(0).findViewById(R.id.imgpersonedit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        // The row's edit icon starts Add_Person with the person's id under idPerson.
        assertEquals(id, editIntent.getIntExtra("idPerson", -1));
        Add_Person edit = open(Add_Person.class, editIntent);
        // A debtor opens as a debtor, and saving keeps the balance negative.
        assertEquals("بدهکار", text(edit, R.id.edtStatus));
        type(edit, R.id.edtName, "علی رضایی");
        edit.findViewById(R.id.btnSave).performClick();
        Person saved = db().loadPerson(id).getPerson();
        assertEquals("علی رضایی", saved.getName());
        // Renaming and saving leaves the balance at -500.
        assertEquals(-500, saved.getBalance());

        // Choosing the other status turns the debt into a credit.
        edit = open(Add_Person.class, editIntent);
        edit.findViewById(R.id.edtStatus).performClick();
        AlertDialog statusDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the status dialog is the creditor status, so saving turns -500 into +500.
        shadowOf(statusDialog).clickOnItem(1);
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(500, db().loadPerson(id).getPerson().getBalance());

        // Reopening from the same intent loads the person as now stored.
        edit = open(Add_Person.class, editIntent);
        edit.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the confirmation before the result is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        // loadPerson returns null once the person is deleted.
        assertNull(db().loadPerson(id));
    }

    @Test
    public void personWithEntriesCannotBeDeleted() {
        int id = addPerson("علی", -500);
        // A single entry that refers to the person is enough to block deletion.
        Transaction2 entry = new Transaction2();
        entry.setPersonId(id);
        entry.setAccountId(1);
        entry.setCategoryId(1);
        entry.setAmount(-500);
        entry.setDate("1403/01/10");
        db().insertIncomeExpensePerson(entry);
        Add_Person edit = open(Add_Person.class, intent(Add_Person.class).putExtra("idPerson", id));
        edit.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("شخص به دلیل داشتن تراکنش قابل حذف نیست.", ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast and disables the delete button, while the screen stays open
        // and the person stays stored.
        assertFalse(edit.findViewById(R.id.btnDelete).isEnabled());
        assertFalse(edit.isFinishing());
        assertEquals("علی", db().loadPerson(id).getPerson().getName());
    }
}
