/*
 * Robolectric tests that drive the loan, installment and reminder-alarm screens the way a user
 * would and then check the database rows, account balances and on-screen totals. Each test seeds
 * data through AccountingDbHelper with the loan, row and markPaid builders, then works the screens
 * through small gesture helpers (open, pickAccount, calculate, pickDate, choose, type). Every
 * screen's result is handed back with back() so the parent screen refreshes. The helpers share the
 * db field, and formIntent is set by newLoanForm so back() can later return that form's result to
 * the loan list.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import obterel.com.personalaccounting.fragments.LoanInstallmentFragment;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Installment;
import obterel.com.personalaccounting.orm.TransactionRecord;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/** Loans (J35-J37), their installments (J38-J42) and the installment alarm (J43). */
@RunWith(RobolectricTestRunner.class)
public class LoanInstallmentTest {

    /**
     * Maps each digit to its calculator key, so calculate() can use c - '0' as an index; only the
     * characters 0 to 9 may be used.
     */
    private static final int[] KEYS = {R.id.buttonKeyNum0, R.id.buttonKeyNum1, R.id.buttonKeyNum2,
            R.id.buttonKeyNum3, R.id.buttonKeyNum4, R.id.buttonKeyNum5, R.id.buttonKeyNum6,
            R.id.buttonKeyNum7, R.id.buttonKeyNum8, R.id.buttonKeyNum9};

    private AccountingDbHelper db;
    /**
     * Set by newLoanForm() so a test can later pass the same Intent to back().
     */
    private Intent formIntent;

    /**
     * Runs before each test: it opens the database helper on the Robolectric application and sets
     * the base currency, whose name is the suffix on every formatted amount the tests compare, as
     * in "1,500,000 ریال".
     */
    @Before
    public void setUp() {
        db = new AccountingDbHelper(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().setBaseCurrency("ریال");
    }

    // ---- data a test starts from ----

    private int account(long balance) {
        // Inserts an account with the given starting balance and returns its id; the balance
        // checks later in each test count from this value.
        Bank bank = new Bank();
        bank.setName("ملت");
        bank.setAccountNumber("1403/01/01");
        bank.setBalance(balance);
        db.insertAccount(bank);
        // The id is read back from the last loaded account, so this expects loadAccounts() to list
        // the newest insert last.
        ArrayList<Bank> all = db.loadAccounts();
        return all.get(all.size() - 1).getId();
    }

    /** A loan on the seeded account 1 and category 1, with unpaid installments of these amounts. */
    private int loan(String name, long amount, long... installments) {
        // TransactionRecord fields hold loan data here, going by the asserts in
        // addLoanSpreadsAmountAndFeeOverMonthlyInstallments: title is the name, date the code
        // number, category the start date, type the account id and status the category id.
        TransactionRecord loan = new TransactionRecord();
        loan.setTitle(name);
        loan.setAmount(amount);
        loan.setDate("L-" + name);
        loan.setCategory("1403/02/15");
        loan.setType(1);
        loan.setStatus(1);
        int id = db.insertLoan(loan);
        // Installment i is due on the 10th of month i + 3 of 1403, so the first three fall on
        // 1403/03/10, 1403/04/10 and 1403/05/10; the month text has two digits only for up to
        // seven installments.
        for (int i = 0; i < installments.length; i++) {
            Installment in = new Installment();
            in.setLoanId(id);
            in.setAmount(installments[i]);
            in.setDate("1403/0" + (i + 3) + "/10");
            in.setDescription("");
            db.insertInstallment(in);
        }
        return id;
    }

    /**
     * Status -1 loads the loan's installments of every status, and index counts in the order the
     * database returns them.
     */
    private Installment row(int loanId, int index) {
        return db.loadInstallmentsByLoanAndStatus(loanId, -1).getInstallments().get(index);
    }

    /**
     * Marks an installment paid by writing the row straight to the database. The tests expect the
     * account balance not to move here: in the undo test 500,000 stays 500,000 until the undo adds
     * 105,000.
     */
    private void markPaid(Installment in, int accountId, long penalty) {
        in.setStatus(1);
        in.setAccountId(accountId);
        in.setPenalty(penalty);
        db.updateInstallment(in);
    }

    // ---- what a user does ----

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails fast if the started Intent targets another screen, before Robolectric builds and
        // resumes that screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity parent, Intent started, Activity child) {
        // The child must have called finish(). Idling the main looper afterwards lets the parent's
        // result handling and any list refresh it posts run before the test reads the screen.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * A click on the field must start the account picker; the test then answers it as if the user
     * chose accountId, passing it in the "IdAccount" extra.
     */
    private void pickAccount(Activity activity, int viewId, int accountId) {
        activity.findViewById(viewId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(acounts.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("IdAccount", accountId));
    }

    /**
     * Opens the calculator dialog on the field, types each digit on its keys and presses OK, so
     * the amount reaches the field the same way a user's input does.
     */
    private void calculate(Activity activity, int viewId, String digits) {
        activity.findViewById(viewId).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            calculator.findViewById(KEYS[c - '0']).performClick();
        }
        calculator.findViewById(R.id.ok).performClick();
    }

    /**
     * month0 is zero-based, so (1405, 10, 30) becomes 1405/11/30. Executing pending transactions
     * first is what lets the date picker fragment be found under the "tag" tag.
     */
    private void pickDate(Activity activity, int viewId, int year, int month0, int day) {
        activity.findViewById(viewId).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((PersianDatePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("tag")).getDialog();
        spin((NumberPicker) dialog.findViewById(R.id.mdtp_year), year);
        spin((NumberPicker) dialog.findViewById(R.id.mdtp_month), month0);
        spin((NumberPicker) dialog.findViewById(R.id.mdtp_day), day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Turns a picker the way a user's scroll does, firing its change listener. */
    private static void spin(NumberPicker picker, int value) {
        // setValue alone does not fire the value-change listener, so the private notifyChange is
        // called through reflection with the old and new values, as a user's scroll would.
        int old = picker.getValue();
        picker.setValue(value);
        ReflectionHelpers.callInstanceMethod(picker, "notifyChange",
                ClassParameter.from(int.class, old), ClassParameter.from(int.class, value));
    }

    /**
     * With confirm false the list click itself is the choice, which suits a dialog that closes on
     * a click; with true the positive button then applies it and the looper runs what it posts.
     */
    private void choose(Activity activity, int viewId, int item, boolean confirm) {
        activity.findViewById(viewId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        if (confirm) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /**
     * Reads a TextView's text under any view, for example a RecyclerView row or a fragment page.
     */
    private static String text(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    private static String text(Activity activity, int viewId) {
        return text(activity.getWindow().getDecorView(), viewId);
    }

    /**
     * Idling first lets the RecyclerView lay out after data changes; a position that isn't laid
     * out gives no view holder, and this then throws.
     */
    private static View item(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the positive button of the newest alert dialog and runs whatever the click posts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the looper so the fragment's pending reloads finish, then returns its root view.
     */
    private static View tab(InstallmentList list, LoanInstallmentFragment fragment) {
        ShadowLooper.idleMainLooper();
        return fragment.getView();
    }

    /**
     * Builds "count / total" from the page's two summary views, for example "2 / 200,000ریال" for
     * two unpaid 100,000 installments.
     */
    private static String tabSummary(InstallmentList list, LoanInstallmentFragment fragment) {
        View page = tab(list, fragment);
        return text(page, R.id.tvTotal) + " / " + text(page, R.id.tvTotalpayment);
    }

    /**
     * Opens the add form from the loan list and fills every required field: name, code number,
     * account, an amount of 1,200,000 through the calculator and category 2 through the category
     * picker. The fee, installment count, dates and reminder are left for the test to set.
     */
    private Add_loan newLoanForm(loanList loans, int accountId) {
        loans.findViewById(R.id.ivAdd).performClick();
        formIntent = shadowOf(loans).getNextStartedActivity();
        Add_loan form = open(formIntent, Add_loan.class);
        type(form, R.id.edtName, "خودرو");
        type(form, R.id.edtCodenumber, "88-1");
        pickAccount(form, R.id.edtFromAccount, accountId);
        calculate(form, R.id.edtAmount, "1200000");
        form.findViewById(R.id.edtCategory).performClick();
        Intent categories = shadowOf(form).getNextStartedActivity();
        assertEquals(list_category.class.getName(), categories.getComponent().getClassName());
        shadowOf(form).receiveResult(categories, Activity.RESULT_OK, new Intent().putExtra("idcategory", 2));
        return form;
    }

    // ---- J35-J37 loans ----

    @Test
    public void loanListShowsTotalExpandsRowsAndDeletesALoanWithItsInstallments() {
        // Car loan: 400,000 and 600,000 installments; house loan: two of 250,000. Paying car's
        // first with a 10,000 penalty makes its paid total 410,000.
        int car = loan("خودرو", 1000000, 400000, 600000);
        int house = loan("خانه", 500000, 250000, 250000);
        markPaid(row(car, 0), 1, 10000);
        // The loans' category can't be deleted from under them.
        assertEquals(-1, db.deleteCategoryIfUnused(1));
        // The list total is the sum of the loan amounts: 1,000,000 + 500,000 = 1,500,000.
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        assertEquals("1,500,000 ریال", text(loans, R.id.tvTotal));
        RecyclerView list = loans.findViewById(R.id.list1);

        View first = item(list, 0);
        assertEquals("خودرو", text(first, R.id.txtName));
        assertEquals("1403/02/15", text(first, R.id.txtdate));
        assertEquals("خوراک", text(first, R.id.tvCategory));
        // A click expands the row's details: installment count 2, paid count 1, and a paid sum of
        // 400,000 + 10,000 = 410,000.
        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.lldetails).getVisibility());
        assertEquals("2", text(first, R.id.tvTotal));
        assertEquals("1", text(first, R.id.tvTotalpayment));
        assertEquals("410,000 ریال", text(first, R.id.tvtotalinstallment));

        // Position 1 is the house loan, which has no paid installment, so it is deleted after the
        // confirm, with its installments, and the total falls to 1,000,000.
        item(list, 1).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(1, db.loadLoans().size());
        assertEquals(0, db.loadInstallmentsByLoanAndStatus(house, -1).getInstallments().size());
        assertEquals("1,000,000 ریال", text(loans, R.id.tvTotal));

        // A loan with a paid installment is refused.
        item(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals("وام دارای اقساط تسویه شده می باشد.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the refusal must leave the car loan and both of its installments in the
        // database.
        confirm();
        assertNotNull(db.loadLoan(car));
        assertEquals(2, db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments().size());
    }

    @Test
    public void addLoanSpreadsAmountAndFeeOverMonthlyInstallments() {
        // The account starts at 0 and must still be 0 after the save, so creating a loan moves no
        // money.
        int bank = account(0);
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        Add_loan form = newLoanForm(loans, bank);
        type(form, R.id.edtWage, "12");
        type(form, R.id.edtnumber, "3");
        // Picks item 1 of the fee-timing list without a confirm button; the split this gives is
        // what the 432,000 per installment below checks.
        choose(form, R.id.whenwage, 1, false);
        // First due date 1405/11/30, since month0 10 is month 11.
        pickDate(form, R.id.edtDateExport, 1405, 10, 30);
        form.findViewById(R.id.btnSave).performClick();
        back(loans, formIntent, form);

        // Reads the saved loan back; its start date must be today, because the test never picks
        // one.
        TransactionRecord loan = db.loadLoans().get(0);
        assertEquals("خودرو", loan.getTitle());
        assertEquals("88-1", loan.getDate());
        assertEquals(1200000, loan.getAmount());
        assertEquals(bank, loan.getType());
        assertEquals(2, loan.getStatus());
        assertEquals(new PersianDate().getDbDate(), loan.getCategory());
        // 12% of 1,200,000 over 3 installments: (1,200,000 + 2 x 48,000) / 3.
        List<Installment> rows = db.loadInstallmentsByLoanAndStatus(loan.getId(), -1).getInstallments();
        assertEquals(3, rows.size());
        // 1405 is a common year: Esfand has 29 days, and Farvardin has the 30th again.
        String[] due = {"1405/11/30", "1405/12/29", "1406/01/30"};
        for (int i = 0; i < 3; i++) {
            assertEquals(432000, rows.get(i).getAmount());
            assertEquals(due[i], rows.get(i).getDate());
            assertEquals(0, rows.get(i).getStatus());
        }
        assertEquals(0, db.loadAccount(bank).getBalance());
        assertEquals("1,200,000 ریال", text(loans, R.id.tvTotal));
    }

    @Test
    public void addLoanRefusesMissingFieldsAndTakesAnEmptyFeeAsNone() {
        // Saving the blank form must stop at the name field's error and save nothing.
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        loans.findViewById(R.id.ivAdd).performClick();
        Add_loan empty = open(shadowOf(loans).getNextStartedActivity(), Add_loan.class);
        empty.findViewById(R.id.btnSave).performClick();
        assertEquals("نام را وارد کنید.", ((EditText) empty.findViewById(R.id.edtName)).getError().toString());

        Add_loan form = newLoanForm(loans, 1);
        // A fee of 120 lies outside 0 to 100 and is refused on the fee field.
        type(form, R.id.edtWage, "120");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("بین 0 تا 100", ((EditText) form.findViewById(R.id.edtWage)).getError().toString());
        // An empty fee passes, so the next check, a missing or zero installment count, is reached.
        type(form, R.id.edtWage, "");
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtnumber)).getError());
        type(form, R.id.edtnumber, "0");
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtnumber)).getError());
        assertEquals(0, db.loadLoans().size());

        // With five installments and no fee each one is 1,200,000 / 5 = 240,000.
        type(form, R.id.edtnumber, "5");
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(form.isFinishing());
        List<Installment> rows = db.loadInstallmentsByLoanAndStatus(db.loadLoans().get(0).getId(), -1).getInstallments();
        assertEquals(5, rows.size());
        assertEquals(240000, rows.get(4).getAmount());
    }

    @Test
    public void editLoanKeepsAmountAndStartDate() {
        // Seeded on account 1, which is why that account can't be deleted below.
        int car = loan("خودرو", 1000000, 500000, 500000);
        // The loan's account can't be deleted from under it.
        assertEquals(-2, db.deleteAccountIfUnused(1));
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        item((RecyclerView) loans.findViewById(R.id.list1), 0).findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(loans).getNextStartedActivity();
        Add_loan form = open(started, Add_loan.class);
        assertEquals("ویرایش وام", form.getSupportActionBar().getTitle().toString());
        // When editing, the fee section is hidden and the start date is shown but kept, so the
        // save must leave the amount, the start date and both installments unchanged.
        assertEquals(View.GONE, form.findViewById(R.id.karmozd).getVisibility());
        assertEquals("1403/02/15", text(form, R.id.edtFromDate));
        type(form, R.id.edtName, "خودروی نو");
        form.findViewById(R.id.btnSave).performClick();
        back(loans, started, form);

        TransactionRecord loan = db.loadLoan(car);
        assertEquals("خودروی نو", loan.getTitle());
        assertEquals(1000000, loan.getAmount());
        assertEquals("1403/02/15", loan.getCategory());
        assertEquals("خودروی نو", text(item((RecyclerView) loans.findViewById(R.id.list1), 0), R.id.txtName));
        assertEquals(2, db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments().size());
    }

    // ---- J38-J42 installments ----

    private InstallmentList installmentsOf(int loanId) {
        // Clicks the installment button on the row whose name matches the loan, then opens the
        // screen it started; if no row matches, nothing is started and open() fails.
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        RecyclerView list = loans.findViewById(R.id.list1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (db.loadLoan(loanId).getTitle().equals(text(row, R.id.txtName))) {
                row.findViewById(R.id.btnInstallment).performClick();
            }
        }
        return open(shadowOf(loans).getNextStartedActivity(), InstallmentList.class);
    }

    /**
     * Clicks the row before returning it so its detail buttons are laid out before the test checks
     * them.
     */
    private View installmentRow(InstallmentList list, LoanInstallmentFragment fragment, int position) {
        View row = item((RecyclerView) tab(list, fragment).findViewById(R.id.list1), position);
        row.performClick();
        return row;
    }

    @Test
    public void installmentTabsCountAndSumOneLoanOrAllLoans() {
        // Car: three installments of 100,000, the first paid with a 5,000 penalty; house: one of
        // 70,000, which must not appear in car's tabs.
        int car = loan("خودرو", 300000, 100000, 100000, 100000);
        loan("خانه", 70000, 70000);
        markPaid(row(car, 0), 1, 5000);
        InstallmentList list = installmentsOf(car);
        // Unpaid 2 x 100,000; paid 100,000 + 5,000 = 105,000; all 305,000. The paid total includes
        // the penalty.
        assertEquals("2 / 200,000ریال", tabSummary(list, list.unpaidList));
        assertEquals("1 / 105,000ریال", tabSummary(list, list.paidList));
        assertEquals("3 / 305,000ریال", tabSummary(list, list.allList));
        View paid = installmentRow(list, list.paidList, 0);
        assertEquals("105,000 ریال", text(paid, R.id.txtamount));
        assertEquals("1403/03/10", text(paid, R.id.txtdate));
        assertEquals("شما", text(paid, R.id.tvAccount));
        // A paid row offers neither edit nor pay.
        assertEquals(View.GONE, paid.findViewById(R.id.btnEdit).getVisibility());
        assertFalse(paid.findViewById(R.id.btnSave).isShown());
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.Add_installment).isVisible());

        // From the reports there is no loan: every installment, and nothing to add to.
        InstallmentList all = Robolectric.buildActivity(InstallmentList.class).setup().get();
        // Built with no loan id, the screen lists every loan's installments: 305,000 + 70,000 =
        // 375,000 over four rows, and it hides the add menu item.
        assertEquals("4 / 375,000ریال", tabSummary(all, all.allList));
        ShadowLooper.idleMainLooper();
        assertFalse(((Toolbar) all.findViewById(R.id.toolbar)).getMenu().findItem(R.id.Add_installment).isVisible());
    }

    @Test
    public void addInstallmentsEveryTenDays() {
        int car = loan("خودرو", 300000, 100000);
        InstallmentList list = installmentsOf(car);
        // The add item is selected straight through onOptionsItemSelected rather than a toolbar
        // click.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.Add_installment));
        Intent started = shadowOf(list).getNextStartedActivity();
        Add_Installment form = open(started, Add_Installment.class);
        type(form, R.id.edtName, "قسط اضافه");
        type(form, R.id.edtAmount, "150000");
        // First new due date 1403/09/25 (month0 8).
        pickDate(form, R.id.edtDate, 1403, 8, 25);
        type(form, R.id.edtnumber, "2");
        form.findViewById(R.id.edtbewteen).performClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        ((NumberPicker) interval.findViewById(R.id.yearNumberPicker)).setValue(0);
        ((NumberPicker) interval.findViewById(R.id.monthNumberPicker)).setValue(10);
        interval.findViewById(R.id.btnSave).performClick();
        assertEquals("10 روز", text(form, R.id.edtbewteen));
        form.findViewById(R.id.btnSave).performClick();
        back(list, started, form);

        // The seeded row stays at index 0; the two new rows fall 10 days apart, 1403/09/25 and
        // then 1403/10/05, as month 9 has 30 days. Unpaid total: 100,000 + 2 x 150,000 = 400,000.
        List<Installment> rows = db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments();
        assertEquals(3, rows.size());
        assertEquals("1403/09/25", rows.get(1).getDate());
        assertEquals("1403/10/05", rows.get(2).getDate());
        assertEquals(150000, rows.get(2).getAmount());
        assertEquals("3 / 400,000ریال", tabSummary(list, list.unpaidList));
    }

    @Test
    public void addMonthlyInstallmentsKeepTheDayAndEachHasItsOwnReminder() {
        int car = loan("خودرو", 300000);
        // Started directly with the loan id extra instead of from the installment list.
        Add_Installment form = Robolectric.buildActivity(Add_Installment.class,
                new Intent().putExtra("IdLoan", car)).setup().get();
        type(form, R.id.edtAmount, "250000");
        pickDate(form, R.id.edtDate, 1405, 10, 30);
        type(form, R.id.edtnumber, "3");
        // Reminder item 2 sets each installment's reminder date, kept in its description, one day
        // before the due date.
        choose(form, R.id.edtReminder, 2, true);
        form.findViewById(R.id.btnSave).performClick();

        List<Installment> rows = db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments();
        String[] due = {"1405/11/30", "1405/12/29", "1406/01/30"};
        String[] remind = {"1405/11/29", "1405/12/28", "1406/01/29"};
        // One alarm per installment. Each alarm's saved intent names its installment, and its
        // trigger time turned back into a Persian date must equal that row's reminder date.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) form.getSystemService(Context.ALARM_SERVICE));
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(due[i], rows.get(i).getDate());
            assertEquals(remind[i], rows.get(i).getDescription());
            Intent alarm = shadowOf(alarms.getScheduledAlarms().get(i).operation).getSavedIntent();
            Installment target = db.loadInstallment(alarm.getIntExtra("IdInstallment", -1));
            assertEquals(target.getDescription(), new PersianDate(alarms.getScheduledAlarms().get(i).getTriggerAtMs()).getDbDate());
        }
    }

    @Test
    public void addInstallmentRefusesMissingFieldsThenAddsPaidRowsFromTheAccount() {
        int bank = account(10000);
        int car = loan("خودرو", 300000);
        Add_Installment form = Robolectric.buildActivity(Add_Installment.class,
                new Intent().putExtra("IdLoan", car)).setup().get();
        // Required fields are checked one at a time per save: amount, then due date, then count.
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtAmount)).getError());
        type(form, R.id.edtAmount, "1000");
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtDate)).getError());
        pickDate(form, R.id.edtDate, 1403, 0, 1);
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtnumber)).getError());
        type(form, R.id.edtnumber, "2");
        // Status item 2 makes the payment section appear; from then on an account is required, and
        // without one nothing is saved and the form stays open.
        choose(form, R.id.edtStatus, 2, true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llpayment).getVisibility());
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextView) form.findViewById(R.id.edtFromAccount)).getError());
        assertFalse(form.isFinishing());
        assertEquals(0, db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments().size());

        pickAccount(form, R.id.edtFromAccount, bank);
        // Payment date 1403/02/05 (month0 1); both rows are written as paid from the chosen
        // account on that date.
        pickDate(form, R.id.edtDateExport, 1403, 1, 5);
        form.findViewById(R.id.btnSave).performClick();
        List<Installment> rows = db.loadInstallmentsByLoanAndStatus(car, 1).getInstallments();
        assertEquals(2, rows.size());
        for (Installment paid : rows) {
            assertEquals(bank, paid.getAccountId());
            assertEquals("1403/02/05", paid.getPaymentDate());
        }
        // Two paid installments of 1,000 are taken from the 10,000 balance: 10,000 - 2 x 1,000 =
        // 8,000.
        assertEquals(8000, db.loadAccount(bank).getBalance());
    }

    @Test
    public void editInstallmentKeepsItsDueDateAndReminderThenDropsTheReminder() {
        int car = loan("خودرو", 100000, 100000);
        // Gives the installment a reminder seven days before its 1403/03/10 due date, so the form
        // must open showing reminder entry 5.
        Installment due = row(car, 0);
        due.setDescription("1403/03/03");
        db.updateInstallment(due);
        Intent edit = new Intent().putExtra("IdInstallment", due.getId());
        Add_Installment form = Robolectric.buildActivity(Add_Installment.class, edit).setup().get();
        assertEquals("1403/03/10", text(form, R.id.edtDate));
        String[] reminders = form.getResources().getStringArray(R.array.Reminder);
        assertEquals(reminders[5], text(form, R.id.edtReminder));
        // Opening the reminder dialog and confirming with no new pick must keep both the due date
        // and the stored reminder date.
        form.findViewById(R.id.edtReminder).performClick();
        confirm();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("1403/03/10", row(car, 0).getDate());
        assertEquals("1403/03/03", row(car, 0).getDescription());

        // Without a reminder the alarm set before posts nothing.
        form = Robolectric.buildActivity(Add_Installment.class, edit).setup().get();
        // Item 0 removes the reminder and empties the description. The alarm scheduled earlier
        // then finds no reminder, and firing it posts no notification 1338.
        choose(form, R.id.edtReminder, 0, true);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("", row(car, 0).getDescription());
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new Alarm().onReceive(app, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1338));
    }

    @Test
    public void installmentsAddedAfterTheScreenTurnsShowInItsTabs() {
        int car = loan("خودرو", 300000, 100000);
        // recreate() rebuilds the screen as after a configuration change; the page is then read
        // from the new screen's pager adapter.
        ActivityController<InstallmentList> screen = Robolectric.buildActivity(InstallmentList.class,
                new Intent().putExtra("IdLoan", car)).setup();
        InstallmentList list = screen.recreate().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.Add_installment));
        Intent started = shadowOf(list).getNextStartedActivity();
        Add_Installment form = open(started, Add_Installment.class);
        type(form, R.id.edtAmount, "150000");
        pickDate(form, R.id.edtDate, 1403, 8, 25);
        type(form, R.id.edtnumber, "1");
        form.findViewById(R.id.btnSave).performClick();
        back(list, started, form);
        // The unpaid page of the rebuilt screen must list both rows: 100,000 + 150,000 = 250,000.
        assertEquals("2 / 250,000ریال", tabSummary(list, (LoanInstallmentFragment) list.pagerAdapter.getItem(0)));
    }

    @Test
    public void payInstallmentFromAnAccountWithPenalty() {
        int bank = account(1000000);
        int car = loan("خودرو", 200000, 100000, 100000);
        InstallmentList list = installmentsOf(car);
        // The pay button of the first unpaid row opens the payment screen with that row's due date
        // and amount filled in.
        installmentRow(list, list.unpaidList, 0).findViewById(R.id.btnSave).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        payment_installment pay = open(started, payment_installment.class);
        assertEquals("1403/03/10", text(pay, R.id.edtDateInstallment));
        assertEquals("100,000", text(pay, R.id.edtAmount));
        pickAccount(pay, R.id.edtFromAccount, bank);
        // A 5,000 penalty through the calculator; the account pays installment plus penalty,
        // 1,000,000 - 105,000 = 895,000.
        calculate(pay, R.id.edtAmountwise, "5000");
        type(pay, R.id.edtNotes, "با تاخیر");
        pay.findViewById(R.id.btnSave).performClick();
        back(list, started, pay);

        Installment paid = row(car, 0);
        assertEquals(1, paid.getStatus());
        assertEquals(bank, paid.getAccountId());
        assertEquals(5000, paid.getPenalty());
        assertEquals("با تاخیر", paid.getNote());
        // The payment date is today, because the test picks none.
        assertEquals(new PersianDate().getDbDate(), paid.getPaymentDate());
        assertEquals(895000, db.loadAccount(bank).getBalance());
        assertEquals("1 / 100,000ریال", tabSummary(list, list.unpaidList));
        assertEquals("1 / 105,000ریال", tabSummary(list, list.paidList));
    }

    @Test
    public void payingMoreThanTheBalanceWithThePenaltyAsksFirst() {
        int bank = account(102000);
        int car = loan("خودرو", 100000, 100000);
        // Opened straight with edit 0 and the installment id, the payment screen first refuses a
        // save with no account.
        payment_installment pay = Robolectric.buildActivity(payment_installment.class, new Intent()
                .putExtra("edit", 0).putExtra("IdInstallment", row(car, 0).getId())).setup().get();
        pay.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextView) pay.findViewById(R.id.edtFromAccount)).getError());
        pickAccount(pay, R.id.edtFromAccount, bank);
        calculate(pay, R.id.edtAmountwise, "5000");
        // 100,000 + 5,000 is more than the 102,000 balance, so a warning appears and nothing is
        // paid until it is confirmed. The balance may then go negative: 102,000 - 105,000 =
        // -3,000.
        pay.findViewById(R.id.btnSave).performClick();
        assertEquals("حساب موجودی ندارد!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, row(car, 0).getStatus());
        confirm();
        assertEquals(1, row(car, 0).getStatus());
        assertEquals(-3000, db.loadAccount(bank).getBalance());
    }

    @Test
    public void editUnpaidInstallmentAmountAndDueDate() {
        int car = loan("خودرو", 200000, 100000, 100000);
        InstallmentList list = installmentsOf(car);
        // The edit button of the second unpaid row opens the same payment screen in edit mode,
        // with the account field and the pay button hidden.
        installmentRow(list, list.unpaidList, 1).findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        payment_installment edit = open(started, payment_installment.class);
        assertEquals(View.GONE, edit.findViewById(R.id.edtFromAccount).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnSave).getVisibility());
        assertEquals("1403/04/10", text(edit, R.id.edtDateInstallment));
        calculate(edit, R.id.edtAmount, "120000");
        // New due date 1403/05/20 (month0 4); its own edit button saves amount and date and keeps
        // the row unpaid, so the unpaid total is 100,000 + 120,000 = 220,000.
        pickDate(edit, R.id.edtDateInstallment, 1403, 4, 20);
        edit.findViewById(R.id.btnEdit).performClick();
        back(list, started, edit);

        Installment changed = row(car, 1);
        assertEquals(120000, changed.getAmount());
        assertEquals("1403/05/20", changed.getDate());
        assertEquals(0, changed.getStatus());
        assertEquals("2 / 220,000ریال", tabSummary(list, list.unpaidList));
    }

    @Test
    public void undoAPaymentAndDeleteAPaidInstallmentGiveTheMoneyBack() {
        int bank = account(500000);
        int car = loan("خودرو", 300000, 100000, 100000, 100000);
        // Two paid rows on the account: the first with a 5,000 penalty, the second with none; the
        // 500,000 balance is left as it is.
        markPaid(row(car, 0), bank, 5000);
        markPaid(row(car, 1), bank, 0);
        InstallmentList list = installmentsOf(car);

        // Undoing the first payment clears its status, account and penalty and returns 100,000 +
        // 5,000 to the account: 605,000.
        installmentRow(list, list.paidList, 0).findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper();
        Installment undone = row(car, 0);
        assertEquals(0, undone.getStatus());
        assertEquals(0, undone.getAccountId());
        assertEquals(0, undone.getPenalty());
        assertEquals(605000, db.loadAccount(bank).getBalance());
        assertEquals("2 / 200,000ریال", tabSummary(list, list.unpaidList));
        // An unpaid row has no payment to undo, so it offers no undo.
        assertFalse(installmentRow(list, list.unpaidList, 0).findViewById(R.id.btnBack).isShown());

        // In the all tab, position 1 is the second installment, the one still paid. Deleting it
        // refunds its 100,000, giving 705,000, and leaves the paid tab empty.
        installmentRow(list, list.allList, 1).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(2, db.loadInstallmentsByLoanAndStatus(car, -1).getInstallments().size());
        assertEquals(705000, db.loadAccount(bank).getBalance());
        assertEquals("2 / 200,000ریال", tabSummary(list, list.unpaidList));
        assertEquals("0 / 0ریال", tabSummary(list, list.paidList));
        assertEquals("2 / 200,000ریال", tabSummary(list, list.allList));
    }

    // ---- J43 the alarm ----

    @Test
    public void reminderAlarmOfANewLoanPostsTheInstallmentNotification() {
        // Sets the notification time to midnight before the loan is saved, for the reminder alarms
        // scheduled from it.
        AppSettings.getInstance().setNoteHour(0);
        AppSettings.getInstance().setNoteMinute(0);
        loanList loans = Robolectric.buildActivity(loanList.class).setup().get();
        Add_loan form = newLoanForm(loans, 1);
        type(form, R.id.edtnumber, "2");
        // Reminder item 1 gives the first installment today's date as its reminder.
        choose(form, R.id.edtReminder, 1, true);
        form.findViewById(R.id.btnSave).performClick();
        Installment first = row(db.loadLoans().get(0).getId(), 0);
        assertEquals(new PersianDate().getDbDate(), first.getDescription());

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One alarm per installment, each carrying its own row.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Checks every alarm's target and trigger date, and keeps the first installment's intent
        // to fire by hand.
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Alarm.class.getName(), intent.getComponent().getClassName());
            Installment target = db.loadInstallment(intent.getIntExtra("IdInstallment", -1));
            assertEquals(target.getDescription(), new PersianDate(alarm.getTriggerAtMs()).getDbDate());
            if (target.getId() == first.getId()) {
                fired = intent;
            }
        }

        // Firing it posts notification 1338 with the loan's name; tapping it opens the installment
        // list for that loan.
        new Alarm().onReceive(app, fired);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1338);
        assertEquals("قسط دارید!", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("خودرو", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(InstallmentList.class.getName(), tap.getComponent().getClassName());
        assertEquals(first.getLoanId(), tap.getIntExtra("IdLoan", -1));

        // A paid installment, or one deleted since, posts nothing.
        markPaid(first, 1, 0);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new Alarm().onReceive(app, fired);
        db.deleteLoan(first.getLoanId());
        new Alarm().onReceive(app, fired);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1338));
    }
}
