/*
 * Robolectric tests for the AccountWise report. They seed one account through the shared Screens
 * helpers and raw SQL, then open the report either from the accounts list or through its own
 * account picker. They check the totals, the row count, the category filter and the Excel and PDF
 * exports. Exported files are read back from external storage with jxl and the lowagie PdfReader.
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class AccountWiseTest {

    /**
     * One date string for every seeded entry, so all rows share a single day; the PDF check looks
     * for its first eight characters.
     */
    private final String today = Screens.today();

    /**
     * Inserts straight into the Expense or Income table, skipping the entry screens; the table
     * name is concatenated into the SQL and the values are bound.
     */
    private void entry(String table, int account, int category, long amount, String note) {
        db().getWritableDatabase().execSQL("insert into " + table + "(Amount,DateStore,IdAccount,IdCategory,Comments)"
                + " values (?,?,?,?,?)", new Object[]{amount, today, account, category, note});
    }

    /** An account with expenses of 300 and 40, an income of 1000, 200 sent to cash and 50 received. */
    private void accountWithEntries() {
        int id = Screens.account("ملت", 0);
        entry("Expense", id, db().loadCategoriesByType(0).get(0).getId(), 300, "نان");
        entry("Expense", id, db().loadCategoriesByType(0).get(1).getId(), 40, "تاکسی");
        entry("Income", id, db().loadCategoriesByType(1).get(0).getId(), 1000, "حقوق");
        // Screens.transfer moves money between this account and account 1, the cash account, in
        // both directions.
        Screens.transfer(id, 1, 200, 0, today);
        Screens.transfer(1, id, 50, 0, today);
    }

    /** Chooses the folder the picker shows first; waits for the toast. */
    private static File export(AccountWise report, boolean pdf) throws Exception {
        // Picks the Excel or the PDF menu entry; the picker's fragment tag differs by format, so
        // one helper serves both.
        shadowOf(report).clickMenuItem(pdf ? R.id.menu_pdf : R.id.menu_excel);
        // Runs the pending fragment commit and the queued main-thread work so the picker dialog
        // exists before it is looked up.
        report.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag(pdf ? "PICK_DIALOG_PDF" : "PICK_DIALOG");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export result arrives later as a toast; the loop polls up to 400 times 50 ms, about
        // 20 seconds, until one more toast has been shown.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("با موفقیت ذخیره شد", ShadowToast.getTextOfLatestToast());
        // Takes the file with the wanted extension from the external storage root, the folder the
        // picker starts in; Excel and PDF use different extensions, so each lookup finds the file
        // just written.
        return Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(pdf ? ".pdf" : ".xls"))[0];
    }

    @Test
    public void reportFromTheAccountRowShowsTotalsAndExportsTheRowsToExcelAndPdf() throws Exception {
        accountWithEntries();
        acounts list = Robolectric.buildActivity(acounts.class).setup().get();
        Screens.row(list, 1).findViewById(R.id.imgaccountwise).performClick();
        Screens.popupItem(1);
        AccountWise report = Robolectric.buildActivity(AccountWise.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // 340 is the two expenses, 300 + 40; income is shown with a grouping separator.
        assertEquals("340", text(report, R.id.tvTotalExpense));
        assertEquals("1,000", text(report, R.id.tvTotalIncome));
        assertEquals("200", text(report, R.id.tvFromtransfer));
        // 510 = 1000 income + 50 received − 340 expense − 200 sent, followed by the currency.
        assertTrue(text(report, R.id.tvTotal).startsWith("510 "));
        // Five rows: two expenses, one income and the two transfers.
        assertEquals(5, Screens.count(report));

        // Granting storage access first skips the permission request, so the menu click goes
        // straight to the folder picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Sheet sheet = Workbook.getWorkbook(export(report, false)).getSheet(0);
        // Cell (0,1) holds the expense total; entry rows start at row index 4, with the amount in
        // column 1 without grouping and the note in column 5.
        assertEquals("340", sheet.getCell(0, 1).getContents());
        String rows = "";
        for (int row = 4; row < sheet.getRows(); row++) {
            rows += sheet.getCell(1, row).getContents() + "," + sheet.getCell(5, row).getContents() + ";";
        }
        assertTrue(rows, rows.contains("300,نان;") && rows.contains("1000,حقوق;") && rows.contains("40,تاکسی;"));

        String page = new PdfTextExtractor(new PdfReader(
                export(report, true).getPath())).getTextFromPage(1);
        assertTrue(page, page.contains(" 1000 ") && page.contains(" 300 ") && page.contains(today.substring(0, 8)));
    }

    @Test
    public void pickerComesFirstFilterKeepsACategoryAndAGrantOpensThePdfPicker() {
        accountWithEntries();
        AccountWise report = Robolectric.buildActivity(AccountWise.class).setup().get();
        // Opened without an account, the report starts the account picker first; row 1 is the
        // seeded account and row 0 the cash account.
        Screens.pick(report, acounts.class, 1);
        assertEquals("ملت", report.getSupportActionBar().getTitle().toString());

        shadowOf(report).clickMenuItem(R.id.menu_filter_account);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.edtCategory).performClick();
        // Item 1 of the category list is chosen, which leaves the 40 expense as the expense total
        // and cuts the list from five rows to three.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        filter.findViewById(R.id.btnSave).performClick();
        assertEquals("40", text(report, R.id.tvTotalExpense));
        assertEquals(3, Screens.count(report));

        AccountWise closed = Robolectric.buildActivity(AccountWise.class).setup().get();
        // Cancelling the picker without a choice closes the report, which has no account to show.
        shadowOf(closed).receiveResult(shadowOf(closed).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(closed.isFinishing());

        // No storage access yet: a grant must open the picker for the PDF.
        shadowOf(report).clickMenuItem(R.id.menu_pdf);
        assertNotNull(shadowOf(report).getLastRequestedPermission());
        // The grant is delivered with request code 200, and that alone must open the PDF picker,
        // found by its tag.
        report.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        report.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(report.getSupportFragmentManager().findFragmentByTag("PICK_DIALOG_PDF"));
    }
}
