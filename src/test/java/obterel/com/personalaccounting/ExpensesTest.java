/*
 * Exercises the expense screens through the UI: the month list, the add and edit form, its
 * validation, the low-balance question, deletion, moving an expense between accounts, and forms
 * prefilled from a top-up or an SMS. FormTestBase supplies the database, a 50,000 account and the
 * gestures. addExpense seeds rows directly and lowers the account balance the way a save through
 * the form does, so later balance checks start from consistent numbers. Each test checks both the
 * stored rows and the account balances after the form finishes.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Transaction2;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest extends FormTestBase {

    /**
     * Expense ids start at 1 in a fresh database, so finding no row with id 2 proves exactly one
     * row was saved.
     */
    private Transaction2 onlyExpense() {
        assertNull(db.loadExpense(2));
        return db.loadExpense(1);
    }

    private int addExpense(Bank account, int category, long amount, String date) {
        Transaction2 t = new Transaction2();
        t.setAccountId(account.getId());
        t.setCategoryId(category);
        t.setAmount(amount);
        t.setDate(date);
        t.setNote("خرید " + amount);
        // The insert is paired with the balance change the form makes on save, so a 5,000 expense
        // takes 50,000 down to 45,000.
        setBalance(account, db.loadAccount(account.getId()).getBalance() - amount);
        return db.insertExpense(t);
    }

    @Test
    public void recordAnExpenseFromTheList() {
        ExpensesList list = open(ExpensesList.class, null);
        list.findViewById(R.id.ivAdd).performClick();
        Add_Expense form = next(list, Add_Expense.class);
        tap(form, R.id.rvCategory, 1);
        // Position 1 of the account strip is the account created in the base class, as the account
        // id check below confirms.
        tap(form, R.id.rvAccount, 1);
        // The keys 1, 2 and 000 give 12000.
        calculator(form, R.id.buttonKeyNum1, R.id.buttonKeyNum2, R.id.buttonKeyNum000);
        ((EditText) form.findViewById(R.id.edtNotes)).setText("ناهار");
        form.findViewById(R.id.btnSave).performClick();

        Transaction2 saved = onlyExpense();
        assertEquals(12000, saved.getAmount());
        assertEquals(expenseCategories().get(1).getId(), saved.getCategoryId());
        assertEquals(bank.getId(), saved.getAccountId());
        assertEquals("ناهار", saved.getNote());
        assertEquals(new PersianDate().getDbDate(), saved.getDate());
        // This is 50,000 − 12,000.
        assertEquals(38000, balanceOf(bank));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The list refreshes its total only when the form's result is handed back to it.
        backTo(list, form);
        assertEquals(money(12000), text(list, R.id.tvTotal));
    }

    @Test
    public void editAnExpenseFromItsRow() {
        int id = addExpense(bank, 1, 5000, day(4));
        ExpensesList list = open(ExpensesList.class, null);
        tapRow(list, 0, 0);
        Add_Expense form = next(list, Add_Expense.class);
        assertEquals(id, form.getIntent().getIntExtra("IdExpense", 0));
        assertEquals("5,000", text(form, R.id.edtAmount));
        // Pressing 7 and 000 replaces the shown 5,000 with 7,000 rather than appending to it.
        calculator(form, R.id.buttonKeyNum7, R.id.buttonKeyNum000);
        form.findViewById(R.id.btnSave).performClick();

        assertEquals(7000, db.loadExpense(id).getAmount());
        assertEquals(day(4), db.loadExpense(id).getDate());
        // The edit gives back the old 5,000 and charges the new 7,000: 45,000 + 5,000 − 7,000 =
        // 43,000.
        assertEquals(43000, balanceOf(bank));
        backTo(list, form);
        assertEquals(money(7000), text(list, R.id.tvTotal));
    }

    /**
     * The three rows this month total 7,000, and the 8,000 row in the previous month stays out
     * until btnPrev is pressed.
     */
    @Test
    public void expensesListShowsTheMonthByDayWithChartAndSteps() {
        addExpense(bank, 1, 1000, day(3));
        addExpense(bank, 2, 2000, day(3));
        addExpense(bank, 1, 4000, day(5));
        PersianDate before = new PersianDate();
        // This is day 10 of the previous month.
        before.setDate(before.getYear(), before.getMonth() - 1, 10);
        addExpense(bank, 1, 8000, before.getDbDate());

        ExpensesList list = open(ExpensesList.class, null);
        assertEquals(money(7000), text(list, R.id.tvTotal));
        // There is one group per day with expenses, newest day first, so group 0 is day 5 and
        // group 1 holds the two day-3 rows.
        assertEquals(2, list.expenseAdapter.getGroupCount());
        TextView firstDay = (TextView) list.expenseAdapter.getGroupView(0, false, null, null).findViewById(R.id.tvDate);
        PersianDate fifth = new PersianDate();
        fifth.parse(day(5));
        // The day header shows the stored date followed by the weekday name.
        assertEquals(day(5) + " " + fifth.getDayName(), firstDay.getText().toString());
        assertEquals(2, list.expenseAdapter.getChildrenCount(1));
        LineData chart = ((LineChart) list.findViewById(R.id.chartline)).getData();
        // Chart labels are two-digit days in ascending order, and a day's point sums its rows:
        // 1,000 + 2,000 = 3,000 on day 3.
        assertEquals(Arrays.asList("03", "05"), chart.getXVals());
        assertEquals(3000f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0);

        list.findViewById(R.id.btnPrev).performClick();
        assertEquals(money(8000), text(list, R.id.tvTotal));
        // The header shows the month name and the year separated by a comma.
        assertEquals(before.getMonthName() + "," + before.getYear(), text(list, R.id.tvdate));
        list.findViewById(R.id.btnNext).performClick();
        assertEquals(money(7000), text(list, R.id.tvTotal));
    }

    @Test
    public void aFormWithoutAmountCategoryOrAccountIsRefused() {
        // Both forms use the same checks and field ids, so one loop covers them both.
        for (Class<? extends Activity> screen : Arrays.asList(Add_Expense.class, Add_Income.class)) {
            Activity form = open(screen, null);
            form.findViewById(R.id.btnSave).performClick();
            // The checks run in the order amount, category, account, and each save stops at the
            // first empty field.
            assertEquals("مقدار را وارد کنید.", error(form, R.id.edtAmount));
            calculator(form, R.id.buttonKeyNum5);
            form.findViewById(R.id.btnSave).performClick();
            // The category and account errors are a single space, which marks the field without
            // any message text.
            assertEquals(" ", error(form, R.id.edtCategory));
            tap(form, R.id.rvCategory, 0);
            form.findViewById(R.id.btnSave).performClick();
            // Choosing a category clears its error on the next save.
            assertNull(error(form, R.id.edtCategory));
            assertEquals(" ", error(form, R.id.edtAccount));
            assertFalse(form.isFinishing());
        }
        // No refused attempt saved anything, and the balance is untouched.
        assertNull(db.loadExpense(1));
        assertNull(db.loadIncome(1));
        assertEquals(50000, balanceOf(bank));
    }

    /**
     * An amount equal to the balance, 50,000, already triggers the question, and answering no
     * saves nothing.
     */
    @Test
    public void anExpenseAsLargeAsTheBalanceAsksBeforeTheAccountGoesNegative() {
        Add_Expense form = open(Add_Expense.class, null);
        tap(form, R.id.rvCategory, 0);
        tap(form, R.id.rvAccount, 1);
        calculator(form, R.id.buttonKeyNum5, R.id.buttonKeyNum0, R.id.buttonKeyNum000);
        form.findViewById(R.id.btnSave).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("حساب موجودی ندارد!!!", shadowOf(ask).getTitle().toString());
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertNull(db.loadExpense(1));
        assertEquals(50000, balanceOf(bank));

        // The new keys replace 50,000 with 60,000, and answering yes saves it and lets the balance
        // fall to −10,000.
        calculator(form, R.id.buttonKeyNum6, R.id.buttonKeyNum0, R.id.buttonKeyNum000);
        form.findViewById(R.id.btnSave).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(60000, db.loadExpense(1).getAmount());
        assertEquals(-10000, balanceOf(bank));
    }

    /**
     * The balance goes 50,000 − 3,000 − 4,000 = 43,000, and deleting returns 4,000 for 47,000.
     * Moving the 3,000 row returns it to the bank (50,000) and takes it from the other account
     * (20,000 − 3,000 = 17,000).
     */
    @Test
    public void deletingAnExpenseGivesItsAmountBackAndMovingItChargesTheNewAccount() {
        Bank other = account("ملی", 20000);
        int moved = addExpense(bank, 1, 3000, day(2));
        int deleted = addExpense(bank, 1, 4000, day(2));
        assertEquals(43000, balanceOf(bank));

        Add_Expense form = open(Add_Expense.class, new Intent().putExtra("IdExpense", deleted));
        form.findViewById(R.id.btnDelete).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.loadExpense(deleted));
        assertEquals(47000, balanceOf(bank));

        form = open(Add_Expense.class, new Intent().putExtra("IdExpense", moved));
        // Only the account changes here, while amount and date keep their stored values.
        tap(form, R.id.rvAccount, accountPosition(other));
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(other.getId(), db.loadExpense(moved).getAccountId());
        assertEquals(50000, balanceOf(bank));
        assertEquals(17000, balanceOf(other));
    }

    @Test
    public void aTopUpPriceAndAnSmsPrefillAreWhatIsSaved() {
        // The Price extra is a double and is saved as a whole number, so 1234.6 becomes 1235. The
        // account comes from the id and name extras and appears in the field before any tap.
        Intent topUp = new Intent().putExtra("Price", 1234.6).putExtra("Id_Account", bank.getId())
                .putExtra("Name_Account", bank.getName());
        Add_Expense form = open(Add_Expense.class, topUp);
        assertEquals(bank.getName(), text(form, R.id.edtAccount));
        tap(form, R.id.rvCategory, 0);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(1235, db.loadExpense(1).getAmount());

        // The SMS prefill passes IdExpense -2, a date, an amount text with a thousands comma, the
        // note under the key Commnent, the SMS id, and the branch text the form uses to find the
        // account. Saving records the SMS id, which hasSmsRecord checks.
        Intent sms = new Intent().putExtra("IdExpense", -2).putExtra("date", "1403/02/09")
                .putExtra("Amount", "2,500").putExtra("Commnent", "برداشت").putExtra("idSMS", 77)
                .putExtra("AccountNumber", bank.getBranch());
        form = open(Add_Expense.class, sms);
        tap(form, R.id.rvCategory, 0);
        form.findViewById(R.id.btnSave).performClick();
        Transaction2 saved = db.loadExpense(2);
        assertEquals(2500, saved.getAmount());
        assertEquals("1403/02/09", saved.getDate());
        assertEquals("برداشت", saved.getNote());
        assertEquals(bank.getId(), saved.getAccountId());
        assertTrue(db.hasSmsRecord(77));
        // Both prefilled expenses are charged: 50,000 − 1,235 − 2,500 = 46,265.
        assertEquals(50000 - 1235 - 2500, balanceOf(bank));
    }
}
