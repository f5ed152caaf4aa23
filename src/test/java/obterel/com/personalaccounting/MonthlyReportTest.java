/*
 * Checks MonthlyReport's month header, its expense, income and net totals, and its list of income
 * rows, as the previous and next buttons change the month. It also checks the month-stepping
 * arithmetic of moveToNextMonth and moveToPrevMonth, and that the separate report screen opens.
 * Rows are written directly with SQL through AccountingDbHelper before the activity is built, so
 * the report reads them on its first load.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class MonthlyReportTest {

    private static String text(MonthlyReport a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every amount carries the base currency after a space, and the header reads the month name, a
     * comma, then the year.
     */
    private void assertMonth(MonthlyReport a, PersianDate month, String expense, String income, String total) {
        String currency = " " + AppSettings.getInstance().getBaseCurrency();
        assertEquals(month.getMonthName() + "," + month.getYear(), text(a, R.id.tvMonth));
        assertEquals(expense + currency, text(a, R.id.tvTotalExpense));
        assertEquals(income + currency, text(a, R.id.tvTotalIncome));
        assertEquals(total + currency, text(a, R.id.tvTotal));
    }

    @Test
    public void monthTotalsAndIncomeRowsFollowThePrevAndNextButtonsAndTheEmptyReportScreenOpens() {
        PersianDate now = new PersianDate();
        PersianDate before = new PersianDate();
        before.setDate(now.getYear(), now.getMonth() - 1, 10);
        PersianDate after = new PersianDate();
        after.setDate(now.getYear(), now.getMonth() + 1, 1);
        SQLiteDatabase sql = new AccountingDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Every row goes to account 1. Only the table, amount, date and category change between
        // inserts.
        String insert = "INSERT INTO %s(Amount,DateStore,IdAccount,IdCategory) VALUES(?,?,1,?)";
        sql.execSQL(String.format(insert, "Income"), new Object[]{30000, now.getDbDate(), 5});
        sql.execSQL(String.format(insert, "Expense"), new Object[]{12000, now.getDbDate(), 1});
        sql.execSQL(String.format(insert, "Income"), new Object[]{7000, before.getDbDate(), 6});
        // The helper is closed before the activity opens its own connection.
        sql.close();

        MonthlyReport a = Robolectric.buildActivity(MonthlyReport.class).setup().get();
        // The current month has 12,000 of expenses and 30,000 of income, giving a net of 30,000 -
        // 12,000 = 18,000.
        assertMonth(a, now, "12,000", "30,000", "18,000");
        RecyclerView list = a.findViewById(R.id.list1);
        // The list holds income rows only, so the single income row this month, category 5, is the
        // one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("حقوق", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategory)).getText().toString());

        a.findViewById(R.id.btnMonthPrev).performClick();
        // The previous month has only the 7,000 income, so its net total is also 7,000.
        assertMonth(a, before, "0", "7,000", "7,000");
        a.findViewById(R.id.btnMonthNext).performClick();
        // Two forward presses go back to the current month and then on to the next one, which has
        // no rows.
        a.findViewById(R.id.btnMonthNext).performClick();
        // Idles so the list's refresh is applied before the item count is checked.
        ShadowLooper.idleMainLooper();
        assertMonth(a, after, "0", "0", "0");
        assertEquals(0, list.getAdapter().getItemCount());

        report empty = Robolectric.buildActivity(report.class).setup().get();
        assertEquals("گزارش ها", empty.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void monthEndsStepByTheMonthLengthsAndLeapYearsAcrossTheYearEnd() {
        MonthlyReport a = Robolectric.buildActivity(MonthlyReport.class).setup().get();
        // 1403 is a leap year: its Esfand has 30 days; 1402 and 1404 have 29.
        int[][] steps = {{1402, 11, 29, 1, 1403, 0, 31}, {1403, 5, 31, 1, 1403, 6, 30}, {1403, 10, 30, 1, 1403, 11, 30},
                {1404, 10, 30, 1, 1404, 11, 29}, {1404, 0, 31, -1, 1403, 11, 30}, {1403, 0, 31, -1, 1402, 11, 29},
                {1403, 7, 30, -1, 1403, 6, 30}, {1403, 6, 30, -1, 1403, 5, 31}};
        // Each row holds a start year, month and day, a direction (1 for next, -1 for previous),
        // and the expected year, month and day. The month is zero-based. The result always lands
        // on the target month's last day, whatever the start day: month 5 day 31 going forward
        // gives month 6 day 30, and month 0 going back wraps to month 11 of the year before.
        for (int[] s : steps) {
            PersianDate date = new PersianDate();
            date.setDate(s[0], s[1], s[2]);
            date = s[3] > 0 ? a.moveToNextMonth(date) : a.moveToPrevMonth(date);
            assertEquals(s[4] + "/" + s[5] + "/" + s[6], date.getYear() + "/" + date.getMonth() + "/" + date.getDay());
        }
    }
}
