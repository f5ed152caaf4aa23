/*
 * Exercises the income screens through the UI: the month list with its chart and category filter,
 * and adding an income through the category picker activity and the date dialog. It also covers
 * deleting an income from its row and moving an income to another account. addIncome inserts rows
 * and raises the account balance the way a save through the form does. Assertions check both the
 * stored rows and the balances of both accounts.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Income;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class IncomesTest extends FormTestBase {

    private int addIncome(Bank account, int category, long amount, String date) {
        Income income = new Income();
        income.setAccountId(account.getId());
        income.setCategoryId(category);
        income.setAmount(amount);
        income.setDate(date);
        // The insert is paired with the balance rise a save through the form makes, so 50,000 plus
        // 6,000 gives 56,000.
        setBalance(account, balanceOf(account) + amount);
        return db.insertIncome(income);
    }

    @Test
    public void recordAnIncomeFromTheList() {
        IncomesList list = open(IncomesList.class, null);
        list.findViewById(R.id.ivAdd).performClick();
        Add_Income form = next(list, Add_Income.class);

        form.findViewById(R.id.edtCategory).performClick();
        // The category field starts list_category with typecategory 1 for income, and the reply
        // carries the chosen id in idcategory.
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(list_category.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("typecategory", -1));
        int salary = incomeCategories().get(0).getId();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("idcategory", salary));
        assertEquals(incomeCategories().get(0).getName(), ((EditText) form.findViewById(R.id.edtCategory)).getText().toString());

        tap(form, R.id.rvAccount, accountPosition(bank));
        // The keys 3, 000 and 000 give 3,000,000.
        calculator(form, R.id.buttonKeyNum3, R.id.buttonKeyNum000, R.id.buttonKeyNum000);
        form.findViewById(R.id.edtDate).performClick();
        // The date picker is a dialog fragment, so pending transactions must run before it can be
        // found as the latest alert dialog.
        form.getFragmentManager().executePendingTransactions();
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dates.findViewById(R.id.mdtp_day)).setValue(1);
        // The day was set to 1 before OK, so the field now holds day 1 of the current month.
        click(dates, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day(1), ((EditText) form.findViewById(R.id.edtDate)).getText().toString());
        ((EditText) form.findViewById(R.id.edtNotes)).setText("حقوق مهر");
        form.findViewById(R.id.btnSave).performClick();

        Income saved = db.loadIncome(1);
        assertEquals(3000000, saved.getAmount());
        assertEquals(salary, saved.getCategoryId());
        assertEquals(bank.getId(), saved.getAccountId());
        assertEquals(day(1), saved.getDate());
        // The notes are stored as the income's comments.
        assertEquals("حقوق مهر", saved.getComments());
        // This is 50,000 + 3,000,000.
        assertEquals(3050000, balanceOf(bank));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        backTo(list, form);
        assertEquals(money(3000000), text(list, R.id.tvTotal));
    }

    @Test
    public void deleteAnIncomeFromItsRowTakesItOffItsOwnAccount() {
        Bank other = account("ملی", 20000);
        int id = addIncome(bank, incomeCategories().get(0).getId(), 6000, day(2));
        IncomesList list = open(IncomesList.class, null);
        tapRow(list, 0, 0);
        Add_Income form = next(list, Add_Income.class);
        assertEquals(id, form.getIntent().getIntExtra("IdIncome", 0));
        // The account is changed on screen before deleting, yet the amount leaves the stored
        // account: the bank drops from 56,000 back to 50,000 and the other account stays at
        // 20,000.
        tap(form, R.id.rvAccount, accountPosition(other));
        form.findViewById(R.id.btnDelete).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertNull(db.loadIncome(id));
        assertEquals(50000, balanceOf(bank));
        assertEquals(20000, balanceOf(other));
        backTo(list, form);
        // Once the result is handed back, the list is empty, with a total of 0 and no day groups.
        assertEquals(money(0), text(list, R.id.tvTotal));
        assertEquals(0, list.adapter.getGroupCount());
    }

    @Test
    public void incomesListShowsTheMonthByDayWithChartAndFilter() {
        int salary = incomeCategories().get(0).getId();
        int other = incomeCategories().get(1).getId();
        addIncome(bank, salary, 1000, day(3));
        addIncome(bank, other, 2000, day(3));
        // Days 3, 3 and 6 total 7,000 in two groups. Group 1 is day 3 with two rows, and the
        // second chart point is day 6's 4,000.
        addIncome(bank, salary, 4000, day(6));

        IncomesList list = open(IncomesList.class, null);
        PersianDate now = new PersianDate();
        assertEquals(now.getMonthName() + "," + now.getYear(), text(list, R.id.tvdate));
        assertEquals(money(7000), text(list, R.id.tvTotal));
        assertEquals(2, list.adapter.getGroupCount());
        assertEquals(2, list.adapter.getChildrenCount(1));
        LineData chart = ((LineChart) list.findViewById(R.id.chartline)).getData();
        assertEquals(Arrays.asList("03", "06"), chart.getXVals());
        assertEquals(4000f, chart.getDataSets().get(0).getYVals().get(1).getVal(), 0);

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        // Item 1 filters down to the second income category, which holds only the 2,000 row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals(money(2000), text(list, R.id.tvTotal));
        // While the filter is on, btnNext is hidden, and cancelling shows it again.
        assertEquals(View.GONE, list.findViewById(R.id.btnNext).getVisibility());

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(money(7000), text(list, R.id.tvTotal));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void editingAnIncomeOntoAnotherAccountMovesItsAmountAcross() {
        Bank other = account("ملی", 20000);
        int id = addIncome(bank, incomeCategories().get(0).getId(), 6000, day(2));
        Add_Income form = open(Add_Income.class, new Intent().putExtra("IdIncome", id));
        // The amount moves and grows at once: the bank loses the old 6,000 (56,000 to 50,000) and
        // the other account gains the new 9,000 (20,000 to 29,000).
        tap(form, R.id.rvAccount, accountPosition(other));
        calculator(form, R.id.buttonKeyNum9, R.id.buttonKeyNum000);
        form.findViewById(R.id.btnSave).performClick();

        assertEquals(9000, db.loadIncome(id).getAmount());
        assertEquals(other.getId(), db.loadIncome(id).getAccountId());
        assertEquals(50000, balanceOf(bank));
        assertEquals(29000, balanceOf(other));
    }
}
