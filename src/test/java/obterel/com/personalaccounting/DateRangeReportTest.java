/*
 * Drives the income-and-expense summary screen under Robolectric against a real database. Each
 * test inserts rows with raw SQL, opens the screen, and checks its totals tiles, the list behind
 * each tile, the pie and bar charts, the category filter and the Excel and PDF exports. setUp
 * gives every test a writable database and the currency suffix the screen appends to amounts. It
 * also points external storage at a temporary folder and makes AsyncTask work run in line. Export
 * checks go through export and chooseFolder, which open the folder picker by menu item, confirm it
 * and then look for the written file in that temporary folder.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

@RunWith(RobolectricTestRunner.class)
public class DateRangeReportTest {

    /**
     * A new folder is made for each test and serves as the external storage root, so files
     * exported by one test never show up in another test's listing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the current Persian date in its stored form; every seeded row uses it, so all of
     * them fall inside the report's default range.
     */
    private final String today = new PersianDate().getDbDate();
    private SQLiteDatabase sql;
    private String currency;

    @Before
    public void setUp() {
        sql = new AccountingDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Amounts on screen end with a space and the base currency, so the assertions append this
        // suffix to the expected digits.
        currency = " " + AppSettings.getInstance().getBaseCurrency();
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        // AsyncTask work then runs on the calling thread, so lists and totals are already filled
        // when the activity's setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        sql.close();
    }

    /**
     * Builds an INSERT with one bound placeholder per value, so three values give "?,?,?". At
     * least one value is needed, because repeat with a count of -1 throws. Table and column names
     * are spliced into the text as given.
     */
    private void row(String table, String columns, Object... values) {
        sql.execSQL("INSERT INTO " + table + "(" + columns + ") VALUES(?" + ",?".repeat(values.length - 1) + ")", values);
    }

    /** Seeded data: account 1 "شما", expense categories 1-4 (1 "خوراک"), income categories 5-6. */
    private void seedOneOfEach() {
        // This row becomes account 2, next to the seeded account 1, and the income below is booked
        // on it.
        row("Accounts", "name", "ملت");
        row("Person", "name", "علی");
        row("Expense", "Amount,DateStore,IdAccount,IdCategory", 12000, today, 1, 1);
        row("Income", "Amount,DateStore,IdAccount,IdCategory", 30000, today, 2, 5);
        // A negative amount is a payment to the person, and its tile shows the absolute value,
        // 2,000; the 5000 row below is a receipt.
        row("IncomeExpensePerson", "Amount,DateStore,IdAccount,IdCategory,IdPerson", -2000, today, 1, 1, 1);
        row("IncomeExpensePerson", "Amount,DateStore,IdAccount,IdCategory,IdPerson", 5000, today, 1, 5, 1);
        row("Loan", "name,IdCategory,IdAccount", "وام", 1, 1);
        // Only status 1 is counted, so the installment tile shows the 4,000 row and never the
        // 9,000 one.
        row("Installment", "IdLoan,IdAccount,Amount,Status,DateExport", 1, 1, 4000, 1, today);
        row("Installment", "IdLoan,IdAccount,Amount,Status,DateExport", 1, 1, 9000, 0, today);
        // The transfer tile adds the wage to the amount, so 1,000 plus 50 shows as 1,050.
        row("TransferAccount", "FromAccount,ToAccount,Amount,Wage,DateStore", 1, 2, 1000, 50, today);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the tiles hold
     * their totals when it returns.
     */
    private list_report_income_expense open() {
        return Robolectric.buildActivity(list_report_income_expense.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<Float> values(List<? extends Entry> entries) {
        List<Float> result = new ArrayList<>();
        for (Entry e : entries) {
            result.add(e.getVal());
        }
        return result;
    }

    /**
     * The expected strings follow the order of ids: expense, income, payment, receipt,
     * installment, transfer and net. Each one is compared with the currency suffix added.
     */
    private void assertTotals(list_report_income_expense a, String... expected) {
        int[] ids = {R.id.tvTotalExpense, R.id.tvTotalIncome, R.id.tvTotalExpensePerson, R.id.tvTotalIncomePerson,
                R.id.tvInstallment, R.id.tvTotaltransfer, R.id.tvTotal};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i] + currency, text(a.getWindow().getDecorView(), ids[i]));
        }
    }

    /** Picks a folder in the picker that the given export menu item opens, and returns the written file. */
    private File export(list_report_income_expense a, int menuItem, String tag, String extension) {
        // The menu item opens a folder picker fragment, and idling the main looper lets that
        // transaction run so the picker can then be found by its tag.
        shadowOf(a).clickMenuItem(menuItem);
        ShadowLooper.idleMainLooper();
        chooseFolder(a, tag);
        // Only files named ListReport with this extension count, so an earlier export in the other
        // format within the same test does not break the one-file check.
        File[] files = folder.getRoot().listFiles((dir, name) -> name.startsWith("ListReport") && name.endsWith(extension));
        assertEquals(1, files.length);
        // The toast confirms that the write finished.
        assertEquals("با موفقیت ذخیره شد", ShadowToast.getTextOfLatestToast());
        return files[0];
    }

    private void chooseFolder(list_report_income_expense a, String tag) {
        // The fragment is looked up by the tag its export menu item used, so a null here means the
        // picker was never shown.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button posted before the caller inspects the folder.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the PDF's first page without white space, since narrow cells wrap their text. */
    private static String pdfText(File file) throws Exception {
        return new PdfTextExtractor(new PdfReader(file.getPath())).getTextFromPage(1).replaceAll("\\s", "");
    }

    /**
     * The net of 17,000 is 30,000 + 5,000 − 12,000 − 2,000 − 4,000, and the transfer tile is left
     * out of it. A positive net is shown under the label checked here.
     */
    @Test
    public void tilesShowTheYearsTotalsATileListsItsRowsAndTheChartsGetTheTotals() {
        seedOneOfEach();
        list_report_income_expense a = open();
        assertTotals(a, "12,000", "30,000", "2,000", "5,000", "4,000", "1,050", "17,000");
        assertEquals("سود:", text(a.getWindow().getDecorView(), R.id.tvTotaltext));

        a.findViewById(R.id.Rlexpense).performClick();
        ShadowLooper.idleMainLooper();
        // Opening a tile swaps the summary block for the detail block.
        assertEquals(View.VISIBLE, a.findViewById(R.id.RLhide).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rltop).getVisibility());
        // The detail header shows that tile's own total.
        assertEquals("12,000" + currency, text(a.getWindow().getDecorView(), R.id.tvTotalreport));
        RecyclerView list = a.findViewById(R.id.list1);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("خوراک", text(row, R.id.tvCategory));
        // The expense is booked on account 1, and the name shown is that account's seeded name.
        assertEquals("شما", text(row, R.id.tvAccount));
        assertEquals(today, text(row, R.id.tvDate));

        shadowOf(a).clickMenuItem(R.id.menu_chart);
        assertEquals(View.VISIBLE, a.findViewById(R.id.RLchart).getVisibility());
        PieData pie = ((PieChart) a.findViewById(R.id.chart)).getData();
        // The pie has five slices in this order and no transfer slice, even though transfers count
        // toward the percentages. The fraction is dropped: 30,000 of 54,050 is 55.5% and shows as
        // 55, and 2,000 is 3.7% and shows as 3.
        assertEquals(Arrays.asList("درآمد", "هزینه", "دریافت", "پرداخت", "قسط"), pie.getXVals());
        // Whole percents of the sum of all six totals (54,050), transfers included.
        assertEquals(Arrays.asList(55f, 22f, 9f, 3f, 7f), values(pie.getDataSet().getYVals()));

        // The bar chart reuses the pie's labels but plots the raw totals rather than percents.
        shadowOf(a).clickMenuItem(R.id.menu_bar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.RLchartline).getVisibility());
        BarChart bar = a.findViewById(R.id.chartline);
        assertEquals(pie.getXVals(), bar.getData().getXVals());
        assertEquals(Arrays.asList(30000f, 12000f, 5000f, 2000f, 4000f), values(bar.getData().getDataSets().get(0).getYVals()));
    }

    @Test
    public void filterByCategoryKeepsItsRowsOnlyAndCancelGoesBackToAllOfThem() {
        seedOneOfEach();
        list_report_income_expense a = open();
        // The filter is a plain Dialog, and tapping its category field opens a list AlertDialog on
        // top of it, which is why the two are fetched separately.
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        // The summary lists the expense categories; the first is "خوراک".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("خوراک", ((TextView) filter.findViewById(R.id.edtCategory)).getText().toString());
        filter.findViewById(R.id.btnSave).performClick();
        // Category 1 has the expense, the payment to the person and the paid installment; transfers have no category.
        assertTotals(a, "12,000", "0", "2,000", "0", "4,000", "1,050", "18,000");
        // A negative net is shown without its sign: 0 + 0 − 12,000 − 2,000 − 4,000 is −18,000,
        // displayed as 18,000 under the other label.
        assertEquals("زیان:", text(a.getWindow().getDecorView(), R.id.tvTotaltext));

        // Cancel drops the filter and brings back all seven unfiltered totals.
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTotals(a, "12,000", "30,000", "2,000", "5,000", "4,000", "1,050", "17,000");

        // On an open list the header total follows the filter: no income in "سایر درآمد ها".
        a.findViewById(R.id.RLincome).performClick();
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals("0" + currency, text(a.getWindow().getDecorView(), R.id.tvTotalreport));
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancelling also brings the open list's header back to the unfiltered 30,000.
        assertEquals("30,000" + currency, text(a.getWindow().getDecorView(), R.id.tvTotalreport));
    }

    /**
     * The receipts list export holds one header row plus one row per list entry. Amounts are
     * written as plain digits (5000), while the summary export in the next test uses grouped ones.
     */
    @Test
    public void detailListIsExportedRowByRowToExcelAndToPdf() throws Exception {
        seedOneOfEach();
        // Granting the permission first keeps the export from stopping at a permission request,
        // which the last test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list_report_income_expense a = open();
        a.findViewById(R.id.RLincomePerson).performClick();

        // Sheet cells are addressed column first, so getCell(0, 1) is the first column of the
        // second row.
        Sheet sheet = Workbook.getWorkbook(export(a, R.id.menu_excel, "PICK_DIALOG", ".xls")).getSheet(0);
        assertEquals(2, sheet.getRows());
        assertEquals("تاریخ", sheet.getCell(0, 0).getContents());
        assertEquals(today, sheet.getCell(0, 1).getContents());
        assertEquals("5000", sheet.getCell(1, 1).getContents());
        assertEquals("شما", sheet.getCell(2, 1).getContents());
        // This is the name of category 5, the receipt's category.
        assertEquals("حقوق", sheet.getCell(3, 1).getContents());
        assertEquals("علی", sheet.getCell(4, 1).getContents());

        // The same list is exported in the second format, and the name filter in export tells this
        // PDF apart from the .xls written just before.
        String pdf = pdfText(export(a, R.id.menu_pdf, "PICK_DIALOG_PDF", ".pdf"));
        // The message argument prints the extracted text when the check fails.
        assertTrue(pdf, pdf.contains(today) && pdf.contains("5000"));
    }

    /**
     * The transfer list is opened first so that its rows are bound before the income list reuses
     * their holders.
     */
    @Test
    public void homeFromAListGoesBackToTheSummaryWhichIsExportedAsTotalsAndTheNextListShowsItsArrows() throws Exception {
        seedOneOfEach();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list_report_income_expense a = open();
        a.findViewById(R.id.RLtransfer).performClick();
        ShadowLooper.idleMainLooper();
        // The home item on an open list goes back to the summary instead of leaving the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rltop).getVisibility());

        // From the summary, Excel gets the tile totals, with the expense label and its grouped
        // total in the first column.
        Sheet sheet = Workbook.getWorkbook(export(a, R.id.menu_excel, "PICK_DIALOG", ".xls")).getSheet(0);
        assertEquals("هزینه", sheet.getCell(0, 0).getContents());
        assertEquals("12,000", sheet.getCell(0, 1).getContents());

        // The income row is bound to the holder the transfer row had, which hid its arrow.
        a.findViewById(R.id.RLincome).performClick();
        // Idling binds the income rows before the first one is checked.
        ShadowLooper.idleMainLooper();
        View row = ((RecyclerView) a.findViewById(R.id.list1)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.arrow).getVisibility());
    }

    /**
     * Only an expense and an income of 7,000 each are seeded, so the net is zero.
     */
    @Test
    public void pdfAskedBeforeTheStoragePermissionIsWrittenAfterTheGrantEvenWithANetOfZero() throws Exception {
        row("Expense", "Amount,DateStore,IdAccount,IdCategory", 7000, today, 1, 1);
        row("Income", "Amount,DateStore,IdAccount,IdCategory", 7000, today, 1, 5);
        list_report_income_expense a = open();
        // Without the permission, the PDF menu item asks for storage access instead of opening the
        // picker.
        shadowOf(a).clickMenuItem(R.id.menu_pdf);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set in the shadow first and then reported through the activity's callback,
        // so the callback sees a real grant and goes on to the picker.
        a.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        chooseFolder(a, "PICK_DIALOG_PDF");
        // No name filter is needed here, because this test wrote nothing else and the PDF must be
        // the folder's only file.
        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        String pdf = pdfText(files[0]);
        // This needs "7,000" to appear at least twice, for the expense and for the income. If it
        // is missing, both calls return -1 and the check fails as well.
        assertTrue(pdf, pdf.indexOf("7,000") != pdf.lastIndexOf("7,000"));
    }
}
