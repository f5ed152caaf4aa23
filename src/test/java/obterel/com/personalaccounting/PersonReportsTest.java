/*
 * Robolectric tests for the person balance report and the per-person statement. Each test seeds
 * persons and entries straight into the database through static helpers imported from PersonsTest
 * and PersonEntriesTest, then builds the screen and reads what it displays. The first test checks
 * the total on each balance page, narrows the totals with the toolbar search, and repeats the
 * search after the activity is recreated. The second opens a statement from the persons list and
 * drives its filter dialog through a category, a date range and Cancel. Totals are compared as
 * displayed text, so the assertions depend on the currency suffix, the thousands separator and the
 * unsigned amount.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.PersonEntriesTest.addEntry;
import static obterel.com.personalaccounting.PersonEntriesTest.day;
import static obterel.com.personalaccounting.PersonsTest.addPerson;
import static obterel.com.personalaccounting.PersonsTest.db;
import static obterel.com.personalaccounting.PersonsTest.intent;
import static obterel.com.personalaccounting.PersonsTest.laidOut;
import static obterel.com.personalaccounting.PersonsTest.open;
import static obterel.com.personalaccounting.PersonsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import obterel.com.personalaccounting.fragments.PersonBalanceFragment;
import obterel.com.personalaccounting.orm.Transaction;

/** J27 person balances by status, J28 the person statement. */
@RunWith(RobolectricTestRunner.class)
public class PersonReportsTest {

    /**
     * Reads a balance page's total label from its fragment view, so the fragment must already be
     * created and attached when this is called.
     */
    static String total(PersonBalanceFragment page) {
        return ((TextView) page.getView().findViewById(R.id.tvTotal)).getText().toString();
    }

    @Test
    public void balancesBySettledCreditorAndDebtorWithSearch() {
        // One person at zero, one at +300 and two debtors at -200 and -100, so the pages are
        // expected to total 0, 300 and 300 (200 + 100, shown without a sign).
        addPerson("علی", 0);
        addPerson("رضا", 300);
        addPerson("مریم", -200);
        addPerson("رضوان", -100);
        ActivityController<IncomeExpenseListPerson> screen =
                Robolectric.buildActivity(IncomeExpenseListPerson.class, intent(IncomeExpenseListPerson.class)).setup();
        IncomeExpenseListPerson report = screen.get();
        // Runs posted main-thread work so the pager's pages have loaded before their totals are
        // read.
        ShadowLooper.idleMainLooper();
        android.support.design.widget.TabLayout tabs = report.findViewById(R.id.tabs);
        assertEquals("بی حساب", tabs.getTabAt(0).getText().toString());
        // The screen opens on index 2, the debtor page, which the check after recreation also
        // reads from the adapter.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("0 ریال", total(report.settledFragment));
        assertEquals("300 ریال", total(report.creditorFragment));
        assertEquals("300 ریال", total(report.debtorFragment));
        RecyclerView debtors = report.debtorFragment.getView().findViewById(R.id.list1);
        // Robolectric does not lay views out by itself; without measure and layout the
        // RecyclerView has no child rows to count.
        debtors.measure(0, 0);
        debtors.layout(0, 0, 480, 1600);
        assertEquals(2, debtors.getChildCount());

        Toolbar toolbar = report.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The query matches the 300 creditor and only the 100 debtor, so the creditor total stays
        // 300 and the debtor total drops from 300 to 100.
        search.setQuery("رض", false);
        assertEquals("300 ریال", total(report.creditorFragment));
        assertEquals("100 ریال", total(report.debtorFragment));
        // Clearing the query brings back the full debtor total of 200 + 100.
        search.setQuery("", false);
        assertEquals("300 ریال", total(report.debtorFragment));

        // Recreated, as on rotation: the search filters the pages on show.
        report = screen.recreate().get();
        // Runs the recreated activity's posted work before its toolbar and pages are used.
        ShadowLooper.idleMainLooper();
        toolbar = report.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("رض", false);
        // After recreation the debtor page is taken from the pager adapter, and 100 shows that the
        // search reached the page on show.
        assertEquals("100 ریال", total((PersonBalanceFragment) report.pagerAdapter.getItem(2)));
    }

    @Test
    public void statementFromThePersonsListWithItsFilter() {
        // The person starts at zero, so the statement total comes from the entries and the check
        // alone.
        int ali = addPerson("علی", 0);
        // Two entries of -5000 and +2000 on successive days; with the check added below they give
        // the -1500 the statement shows.
        addEntry(ali, 1, -5000, day(1));
        addEntry(ali, 5, 2000, day(2));
        // A received check for the same person, inserted directly through insertCheckIn; it adds
        // 1500 and appears as the third row.
        Transaction check = new Transaction();
        check.setBankId(ali);
        check.setDate(1500);
        check.setAmountText(day(3));
        check.setTag(day(3));
        check.setCategoryId(0);
        db().insertCheckIn(check);

        listPerson list = open(listPerson.class, intent(listPerson.class));
        // The row's statement icon starts ReportPerson, and the test builds the report from that
        // started intent so the person arrives exactly as the list passes it.
        laidOut(list).getChildAt(0).findViewById(R.id.imgpersonwise).performClick();
        Intent reportIntent = shadowOf(list).getNextStartedActivity();
        ReportPerson report = open(ReportPerson.class, reportIntent);
        assertEquals("علی", report.getSupportActionBar().getTitle().toString());
        // -5000 + 2000 + 1500: the person owes 1500.
        assertEquals("1,500 ریال", text(report, R.id.tvTotal));
        // A negative total is labelled as a debtor while the amount itself is shown unsigned.
        assertEquals("بدهکار", text(report, R.id.tvTotaltxt));
        RecyclerView rows = laidOut(report);
        // Three rows: the two person entries and the check.
        assertEquals(3, rows.getChildCount());
        assertEquals("چک دریافتی", ((TextView) rows.getChildAt(2).findViewById(R.id.tvCategory)).getText());
        assertEquals("خوراک", ((TextView) rows.getChildAt(1).findViewById(R.id.tvCategory)).getText());

        // The category keeps the income entry and, as it filters only person entries, the check:
        // the person is owed 3500, under the same labels as before the filter.
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        // The filter opens as a plain dialog, so it is fetched as the latest dialog shown.
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        // Item 4 of the category chooser keeps the +2000 entry and drops the -5000 one; with the
        // 1500 check the total becomes 2000 + 1500 = 3500.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals("3,500 ریال", text(report, R.id.tvTotal));
        assertEquals("بستانکار", text(report, R.id.tvTotaltxt));

        // A range that ends before the entries leaves nothing; Cancel shows everything again.
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtToDate).performClick();
        // The date picker is shown as a dialog fragment, so pending transactions are run before
        // the latest dialog is fetched.
        report.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) picker.findViewById(R.id.mdtp_year);
        // Moves the end date one year back from the picker's preset year.
        year.setValue(year.getValue() - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's chosen date reach the filter dialog before Save reads it.
        ShadowLooper.idleMainLooper();
        filter.findViewById(R.id.btnSave).performClick();
        // With no rows left the total is labelled settled.
        assertEquals("بی حساب", text(report, R.id.tvTotaltxt));
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        // Cancel in the filter dialog drops the filter, so the unfiltered debtor total of 1500
        // comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("1,500 ریال", text(report, R.id.tvTotal));
        assertEquals("بدهکار", text(report, R.id.tvTotaltxt));
    }
}
