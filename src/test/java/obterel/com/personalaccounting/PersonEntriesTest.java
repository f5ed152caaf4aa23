/*
 * Covers recording a payment to a person or a receipt from one, editing and deleting such an
 * entry, and the monthly person payment and receipt lists with their totals, chart and filter.
 * Database access, person creation, activity opening and text reading come from PersonsTest's
 * static helpers. The helpers here fill the add form the way a user would: typing the amount on
 * the calculator dialog, faking picker results, and confirming alert dialogs. addEntry writes an
 * entry directly, keeping the row, the cash account and the person's balance in step, so the list
 * and edit tests start from consistent data.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.PersonsTest.addPerson;
import static obterel.com.personalaccounting.PersonsTest.db;
import static obterel.com.personalaccounting.PersonsTest.intent;
import static obterel.com.personalaccounting.PersonsTest.open;
import static obterel.com.personalaccounting.PersonsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CategoryGroup2;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.Transaction2;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

/** J24 record a payment or receipt, J25 edit or delete one, J26 the person payment and receipt lists. */
@RunWith(RobolectricTestRunner.class)
public class PersonEntriesTest {

    /** Today's date as stored, or the given day of this month. */
    static String day(int d) {
        // With d of 0 or below, the date stays today. Otherwise it moves to day d of the current
        // month, so day(1) is the first of this month.
        PersianDate date = new PersianDate(System.currentTimeMillis());
        if (d > 0)
            date.setDate(date.getYear(), date.getMonth(), d);
        return date.getDbDate();
    }

    /** An entry made the way the add screen makes it: the row, the account and the person move. */
    static void addEntry(int personId, int categoryId, long amount, String date) {
        // The tests pass negative amounts for payments and positive amounts for receipts. The
        // entry is always on account 1.
        Transaction2 t = new Transaction2();
        t.setPersonId(personId);
        t.setAccountId(1);
        t.setCategoryId(categoryId);
        t.setAmount(amount);
        t.setDate(date);
        t.setNote("");
        db().insertIncomeExpensePerson(t);
        // The row insert is followed by the two balance updates, and both add the amount as given.
        // For example, -1,000 lowers the account and the person by 1,000 each.
        Bank cash = db().loadAccount(1);
        cash.setBalance(cash.getBalance() + amount);
        db().updateAccount(cash);
        PersonLedger pl = db().loadPerson(personId);
        pl.getPerson().setBalance(pl.getPerson().getBalance() + amount);
        db().updatePersonDetail(pl);
    }

    static void enterAmount(Activity form, String... keys) {
        form.findViewById(R.id.edtAmount).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        // Keys are given by resource name and resolved with getIdentifier. An unknown name
        // resolves to 0, finds no view and throws.
        for (String key : keys)
            calculator.findViewById(form.getResources().getIdentifier(key, "id", form.getPackageName())).performClick();
        calculator.findViewById(R.id.ok).performClick();
    }

    static void pick(Activity form, int field, String key, int id) {
        form.findViewById(field).performClick();
        // The picker's intent is only taken off the queue. Its result is faked with the extra key
        // and id the form reads, so the picker screen never runs.
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(key, id));
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after confirming so that work posted by the button has run before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static String error(Activity form, int field) {
        CharSequence e = ((EditText) form.findViewById(field)).getError();
        // Returns null when the field shows no error.
        return e == null ? null : e.toString();
    }

    @Test
    public void paymentToAPersonFromThePaymentsList() {
        // A person stored the way every reader reads one: the note in Comments, the email in Email.
        ContentValues row = new ContentValues();
        row.put("name", "علی");
        row.put("Comments", "همکار");
        row.put("Email", "ali@example.com");
        row.put("IdGroupPerson", 1);
        row.put("Amount", 0);
        // The insert returns the new row id, which becomes the person's id.
        int ali = (int) db().getWritableDatabase().insert("Person", null, row);
        ExpenseListPerson list = open(ExpenseListPerson.class, intent(ExpenseListPerson.class));
        list.findViewById(R.id.ivAdd).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        // The add intent from the payments list carries Type set to true.
        assertTrue(addIntent.getBooleanExtra("Type", false));
        Add_IncomeExpensePerson form = open(Add_IncomeExpensePerson.class, addIntent);
        assertEquals("به شخص", text(form, R.id.txtnameperson));

        // The checks run amount, account, category, person, and stop at the first gap.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("مقدار را وارد کنید.", error(form, R.id.edtAmount));
        enterAmount(form, "buttonKeyNum5", "buttonKeyNum000");
        assertEquals("5,000", text(form, R.id.edtAmount));
        form.findViewById(R.id.btnSave).performClick();
        // A missing account is flagged with an error of a single space rather than a message.
        assertEquals(" ", error(form, R.id.edtAccount));
        pick(form, R.id.edtAccount, "IdAccount", 1);
        // The category is picked along with the account, so the next save stops at the person
        // field.
        pick(form, R.id.edtCategory, "idcategory", 1);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(" ", error(form, R.id.edtName));
        pick(form, R.id.edtName, "IdPerson", ali);
        assertEquals("علی", text(form, R.id.edtName));

        // The cash account holds 0, so the payment asks before the account goes negative.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("حساب موجودی ندارد!!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertTrue(form.isFinishing());
        // The cash account and the person both go from 0 to 0 - 5,000 = -5,000. The note and email
        // columns survive the person's balance update.
        assertEquals(-5000, db().loadAccount(1).getBalance());
        Person person = db().loadPerson(ali).getPerson();
        assertEquals(-5000, person.getBalance());
        assertEquals("همکار", person.getNote());
        assertEquals("ali@example.com", person.getEmail());
        CategoryGroup2 group = db().loadPersonExpenseGroups(-1, day(1), day(31)).get(0);
        // Payments are grouped by date, so the single group is named with today's stored date and
        // holds the -5,000 item.
        assertEquals(day(0), group.getName());
        assertEquals(-5000, group.getItems().get(0).getAmount());

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        // The list reloads when the result comes in and shows the total without its sign.
        assertEquals("5,000 ریال", text(list, R.id.tvTotal));
    }

    @Test
    public void editedPaymentMovesToTheNewPersonAndDeleteGivesItBack() {
        int ali = addPerson("علی", 0);
        int reza = addPerson("رضا", 0);
        addEntry(ali, 1, -5000, day(1));
        ExpenseListPerson list = open(ExpenseListPerson.class, intent(ExpenseListPerson.class));
        ExpandableListView rows = list.findViewById(R.id.list1);
        // The first child row of the first group is clicked, which opens the edit form for that
        // entry.
        rows.getExpandableListAdapter().getChildView(0, 0, false, null, rows).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        Add_IncomeExpensePerson form = open(Add_IncomeExpensePerson.class, editIntent);
        assertEquals("5,000", text(form, R.id.edtAmount));
        assertEquals("علی", text(form, R.id.edtName));
        assertEquals("به شخص", text(form, R.id.txtnameperson));

        pick(form, R.id.edtName, "IdPerson", reza);
        enterAmount(form, "buttonKeyNum7", "buttonKeyNum000");
        form.findViewById(R.id.btnSave).performClick();
        // The account is already negative, so saving asks again, and that dialog is confirmed
        // here.
        confirm();
        // The edit takes the old -5,000 back from the first person and applies -7,000 to the
        // second. The account goes from -5,000 back to 0 and then down to -7,000.
        assertEquals(0, db().loadPerson(ali).getPerson().getBalance());
        assertEquals(-7000, db().loadPerson(reza).getPerson().getBalance());
        assertEquals(-7000, db().loadAccount(1).getBalance());
        int id = editIntent.getIntExtra("idIncpomeExpensePerson", -1);
        assertEquals(reza, db().loadIncomeExpensePerson(id).getPersonId());

        // The same edit intent reopens the entry, which now belongs to the second person.
        form = open(Add_IncomeExpensePerson.class, editIntent);
        form.findViewById(R.id.btnDelete).performClick();
        confirm();
        // Deleting gives the 7,000 back to both balances and leaves no payment groups for the
        // month.
        assertEquals(0, db().loadPerson(reza).getPerson().getBalance());
        assertEquals(0, db().loadAccount(1).getBalance());
        assertEquals(0, db().loadPersonExpenseGroups(-1, day(1), day(31)).size());
    }

    @Test
    public void paymentAndReceiptListsByMonthAndFilter() {
        int ali = addPerson("علی", 0);
        // This month holds payments of 1,000 on day 1 and 2,000 plus 500 on day 2, along with one
        // receipt of 3,000. Last month holds a single 400 payment.
        addEntry(ali, 1, -1000, day(1));
        addEntry(ali, 2, -2000, day(2));
        addEntry(ali, 2, -500, day(2));
        addEntry(ali, 5, 3000, day(2));
        PersianDate lastMonth = new PersianDate(System.currentTimeMillis());
        lastMonth.setDate(lastMonth.getYear(), lastMonth.getMonth() - 1, 3);
        addEntry(ali, 1, -400, lastMonth.getDbDate());

        ExpenseListPerson payments = open(ExpenseListPerson.class,
                intent(ExpenseListPerson.class).putExtra("Month", new PersianDate(System.currentTimeMillis()).getMonth()));
        // Payments this month add up to 1,000 + 2,000 + 500 = 3,500, spread over two date groups,
        // day 1 and day 2. The chart has one x value per group.
        assertEquals("3,500 ریال", text(payments, R.id.tvTotal));
        assertEquals(2, ((ExpandableListView) payments.findViewById(R.id.list1)).getExpandableListAdapter().getGroupCount());
        com.github.mikephil.charting.charts.LineChart chart = payments.findViewById(R.id.chartline);
        assertEquals(2, chart.getData().getXVals().size());
        payments.findViewById(R.id.btnPrev).performClick();
        assertEquals("400 ریال", text(payments, R.id.tvTotal));
        assertEquals(lastMonth.getMonthName() + "," + lastMonth.getYear(), text(payments, R.id.tvdate));
        // Steps back to the current month, so the filter below works on this month's entries.
        payments.findViewById(R.id.btnNext).performClick();

        // The filter keeps the chosen category over the chosen range.
        shadowOf(payments).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.findViewById(R.id.btnSave).performClick();
        // The category chosen as item 1 keeps the two day-2 payments, 2,000 + 500 = 2,500.
        assertEquals("2,500 ریال", text(payments, R.id.tvTotal));

        IncomeListPerson receipts = open(IncomeListPerson.class, intent(IncomeListPerson.class));
        // The receipts list counts only the positive entry, 3,000, and ignores the payments.
        assertEquals("3,000 ریال", text(receipts, R.id.tvTotal));
        // A receipt row names the person's group and the category.
        ExpandableListView receiptRows = receipts.findViewById(R.id.list1);
        android.view.View row = receiptRows.getExpandableListAdapter().getChildView(0, 0, false, null, receiptRows);
        assertEquals("عمومی", ((TextView) row.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals("حقوق", ((TextView) row.findViewById(R.id.tvNote)).getText().toString());
        receipts.findViewById(R.id.btnPrev).performClick();
        // Last month holds no receipts, so its total is 0.
        assertEquals("0 ریال", text(receipts, R.id.tvTotal));
    }
}
