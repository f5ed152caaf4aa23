/*
 * Shows the report entries and totals for one account over a Persian date range, with an optional
 * category filter, and writes the same report to an Excel or PDF file. onCreate builds the views,
 * sets a default range and creates the MonthlyReportAdapter. It then either takes the account id
 * from the launching intent or starts the account chooser, whose result reloads the adapter and
 * calls refreshTotals. The filter dialog edits pending copies of the range and category and copies
 * them into the committed fields only on Save. Each export menu item records exportTag, checks the
 * storage permission and opens a folder picker; onResult stores the chosen folder in exportFolder
 * and starts a background task. That task reads the adapter's totals and items, so those must
 * already be loaded.
 */
package obterel.com.personalaccounting;

import jxl.WorkbookSettings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.isabsent.filepicker.SimpleFilePickerDialog;
import com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.MonthlyReportAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.orm.ReportEntry;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class AccountWise extends AppCompatActivity implements SimpleFilePickerDialog.InteractionListenerInt, SimpleFilePickerDialog.InteractionListenerString {
    /**
     * Each TextView shows one total from reportAdapter. refreshTotals is the only method that
     * writes them, so new totals appear on screen only through it.
     */
    TextView totalExpenseView, totalIncomeView, totalExpensePersonView, totalIncomePersonView, installmentView, fromTransferView, checkIncomeView, checkExpenseView, toTransferView, totalView;
    /**
     * onCreate gives this list a one-column grid layout, tvEmptyMsg as its empty view and
     * reportAdapter as its adapter.
     */
    private RecyclerViewEmptySupport recyclerList;

    /**
     * Holds the report rows and the totals fields that refreshTotals and both exports read. Every
     * reload(from, to, account, category) must be followed by refreshTotals, or the labels keep
     * showing the previous figures.
     */
    private MonthlyReportAdapter reportAdapter;

    /**
     * fromDate and toDate are the committed range passed to every reload. The pending pair is the
     * filter dialog's working copy and is copied back only by Save. The dialog first points the
     * pending fields at the same objects, but the date callbacks assign new PersianDate instances
     * rather than changing those objects, so the committed range stays untouched until Save.
     */
    PersianDate pendingFromDate, pendingToDate, toDate, fromDate;
    /**
     * Created in onCreate before the first refreshTotals call, because refreshTotals and both
     * exports format every figure through it.
     */
    private DecimalFormat numberFormat;
    private ArrayList<Bank> accounts;
    private AccountingDbHelper database;
    /**
     * A value of -1 means no category filter and is passed to reload as is. categoryId is the
     * committed value; pendingCategoryId is the value being edited in the filter dialog.
     */
    private int categoryId = -1, pendingCategoryId = -1;
    /**
     * pendingCategoryIndex is the checked row in the category list and keeps its value between
     * dialog openings. accountId starts at 0, becomes the intent extra in onCreate (or -1 if the
     * extra is absent), and is then replaced by each account chosen in the chooser.
     */
    int pendingCategoryIndex = -1, accountId = 0;
    /**
     * Stays null until onResult stores the folder picked by the user. Both export tasks build
     * their output File from it, so they run only after that assignment.
     */
    String exportFolder = null;
    /**
     * The picker tag of the export last asked for, so a storage grant opens the picker for it.
     */
    String exportTag = "PICK_DIALOG";
    /**
     * Cancel has a null listener, so it only closes the dialog. OK runs the caller's listener,
     * which the permission flow uses to ask for storage access again.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    /**
     * Must run after setContentView, because the toolbar is looked up by id in the inflated
     * layout. The status bar colour is set only on API 21 and later, where
     * Window.setStatusBarColor exists.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_account_wise);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
    }

    /**
     * The value 2 is used both as the typereq extra and as the request code. onActivityResult
     * matches requestCode 2 to handle the chosen account.
     */
    private void openAccountPicker() {
        Intent i = new Intent(this, acounts.class);

        int flag = 2;

        i.putExtra("typereq", flag);
        startActivityForResult(i, flag);
    }

    /**
     * Writes the Excel file on an AsyncTask. onPreExecute shows a progress dialog on the UI
     * thread, doInBackground builds the workbook on a worker thread, and onPostExecute closes the
     * dialog on the UI thread again.
     */
    private void exportExcel() {
        AsyncTask<Void, Void, Void> exportAsync = new AsyncTask<Void, Void, Void>() {


            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... params) {
                // The name is AccountWise followed by the current epoch milliseconds, so each
                // export creates a new file instead of overwriting an earlier one.
                String fileName = "AccountWise" + new Date().getTime() + ".xls";

                File folder = new File(exportFolder);
                // mkdirs also creates missing parent folders, and its result is not checked. If
                // the folder still does not exist, createWorkbook throws, the catch below prints
                // the trace, and no success toast is shown.
                if (!folder.isDirectory()) {
                    folder.mkdirs();
                }

                try {

                    File file = new File(folder, fileName);

                    WorkbookSettings wbSettings = new WorkbookSettings();
                    wbSettings.setLocale(new Locale("en", "EN"));
                    jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(file,  wbSettings);
                    // Layout of the sheet: row 0 holds ten labels in columns 0 to 9 and row 1
                    // holds their values. Row 2 is left blank, row 3 holds the six column headers,
                    // and entries start at row 4. jxl Label takes its arguments as (column, row,
                    // text).
                    jxl.write.WritableSheet sheet = wb.createSheet("userList", 0);

                    sheet.addCell(new jxl.write.Label(0, 0, "هزینه"));
                    sheet.addCell(new jxl.write.Label(0, 1, numberFormat.format(reportAdapter.totalExpense)));

                    sheet.addCell(new jxl.write.Label(1, 0, "درآمد"));
                    sheet.addCell(new jxl.write.Label(1, 1, numberFormat.format(reportAdapter.totalIncome)));

                    sheet.addCell(new jxl.write.Label(2, 0, "پرداخت"));
                    sheet.addCell(new jxl.write.Label(2, 1, numberFormat.format(reportAdapter.totalPersonPayments)));

                    sheet.addCell(new jxl.write.Label(3, 0, "دریافت"));
                    sheet.addCell(new jxl.write.Label(3, 1, numberFormat.format(reportAdapter.totalPersonReceipts)));

                    sheet.addCell(new jxl.write.Label(4, 0, "قسط"));
                    sheet.addCell(new jxl.write.Label(4, 1, numberFormat.format(reportAdapter.totalInstallments)));
                    sheet.addCell(new jxl.write.Label(5, 0, "انتقال به"));
                    sheet.addCell(new jxl.write.Label(5, 1, numberFormat.format(reportAdapter.totalTransfersIn)));
                    sheet.addCell(new jxl.write.Label(6, 0, "انتقال از"));
                    sheet.addCell(new jxl.write.Label(6, 1, numberFormat.format(reportAdapter.totalTransfersOut)));
                    sheet.addCell(new jxl.write.Label(7, 0, "چک پرداختی"));
                    sheet.addCell(new jxl.write.Label(7, 1, numberFormat.format(reportAdapter.totalChecksOut)));
                    sheet.addCell(new jxl.write.Label(8, 0, "چک دریافتی"));
                    sheet.addCell(new jxl.write.Label(8, 1, numberFormat.format(reportAdapter.totalChecksIn)));

                    // This is the same net formula used by the PDF export and refreshTotals, so
                    // all three must change together. Example: person receipts 500, income 300,
                    // expense 200, person payments 100, installments 50, transfers in 40, transfers
                    // out 10, checks in 20, checks out 5 gives 800 - 300 - 50 + 30 + 20 - 5 = 495.
                    String total = numberFormat.format((reportAdapter.totalPersonReceipts + reportAdapter.totalIncome) -
                            (reportAdapter.totalExpense + reportAdapter.totalPersonPayments) - reportAdapter.totalInstallments + (reportAdapter.totalTransfersIn - reportAdapter.totalTransfersOut) + reportAdapter.totalChecksIn - reportAdapter.totalChecksOut
                    ) + " " + AppSettings.getInstance().getBaseCurrency();

                    sheet.addCell(new jxl.write.Label(9, 0, "مجموع"));
                    sheet.addCell(new jxl.write.Label(9, 1, total));

                    sheet.addCell(new jxl.write.Label(0, 3, "تاریخ"));
                    sheet.addCell(new jxl.write.Label(1, 3, "مبلغ"));
                    sheet.addCell(new jxl.write.Label(2, 3, "نام حساب"));
                    sheet.addCell(new jxl.write.Label(3, 3, "دسته بندی"));
                    sheet.addCell(new jxl.write.Label(4, 3, "نام شخص"));
                    sheet.addCell(new jxl.write.Label(5, 3, "توضیحات"));
                    // Entries start at 4, after the blank row 2 and the header row 3. With three
                    // report items they fill rows 4, 5 and 6.
                    int row = 4;
                    for (int i = 0; i < reportAdapter.report.getItems().size(); i++) {
                        ReportEntry entry = reportAdapter.report.getItems().get(i);
                        sheet.addCell(new jxl.write.Label(0, row, entry.getDate()));
                        // The amount is written as unformatted text through String.valueOf, while
                        // the totals above go through numberFormat.
                        sheet.addCell(new jxl.write.Label(1, row, String.valueOf(entry.getAmount())));
                        sheet.addCell(new jxl.write.Label(2, row, entry.getAccount()));
                        sheet.addCell(new jxl.write.Label(3, row, entry.getCategory()));
                        sheet.addCell(new jxl.write.Label(4, row, entry.getDetail()));
                        sheet.addCell(new jxl.write.Label(5, row, entry.getComments()));
                        row++;
                    }
                    // write() serialises the workbook to the file and close() releases it. If any
                    // addCell throws first, neither call runs and the catch handles the exception.
                    wb.write();
                    wb.close();
                    // Toast must be shown on the UI thread, while doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AccountWise.this, "با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // progressDialog is set in onPreExecute, which AsyncTask always runs before
                // doInBackground and onPostExecute, so it is not null here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(AccountWise.this);
                progressDialog.setMessage("در حال آماده سازی. لطفا منتظر بمانید");
                progressDialog.show();
                super.onPreExecute();
            }
        };
        exportAsync.execute();
    }

    /**
     * Builds a six-column PDF table on an AsyncTask with the same progress-dialog pattern as
     * exportExcel. The first two rows hold twelve summary cells: five totals, a blank cell, four
     * more totals, the net total and a blank cell. After them come six headers and one row per
     * report entry.
     */
    private void exportPdf() {
        AsyncTask<Void, Void, Void> exportAsync = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... params) {
                Date time = new Date();
                Document document = new Document();

                // The right-to-left run direction makes the columns read from the right and lets
                // the PdfPTable lay out the Persian text in the correct order.
                PdfPTable table = new PdfPTable(6);
                table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                try {
                    File dir = new File(exportFolder);
                    if (!dir.exists())
                        dir.mkdirs();

                    File file = new File(dir, "AccountWise" + time.getTime() + ".pdf");

                    // The writer must be bound to the document before open(), and content can be
                    // added only after open().
                    PdfWriter.getInstance(document, new FileOutputStream(file));
                    document.open();

                    String str = "هزینه = " + numberFormat.format(reportAdapter.totalExpense);
                    // Every cell creates its own Font from the same font file with IDENTITY_H
                    // encoding and embedding turned on. IDENTITY_H allows Unicode glyphs, which
                    // the Persian text needs.
                    PdfPCell cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    // Summary cells have no border. The header and entry cells below leave out
                    // setBorder and so keep the default cell border.
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "درآمد = " + numberFormat.format(reportAdapter.totalIncome);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "پرداخت = " + numberFormat.format(reportAdapter.totalPersonPayments);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "دریافت = " + numberFormat.format(reportAdapter.totalPersonReceipts);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "قسط = " + numberFormat.format(reportAdapter.totalInstallments);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);


                    // An empty filler that completes the first row of six, so the transfer and
                    // cheque totals start the second row.
                    str = "";
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "انتقال به = " + numberFormat.format(reportAdapter.totalTransfersIn);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "انتقال از = " + numberFormat.format(reportAdapter.totalTransfersOut);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "چک پرداختی = " + numberFormat.format(reportAdapter.totalChecksOut);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    str = "چک دریافتی = " + numberFormat.format(reportAdapter.totalChecksIn);
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // Uses the same net formula as the Excel export and refreshTotals, followed by
                    // the base currency.
                    String total = numberFormat.format((reportAdapter.totalPersonReceipts + reportAdapter.totalIncome) -
                            (reportAdapter.totalExpense + reportAdapter.totalPersonPayments) - reportAdapter.totalInstallments + (reportAdapter.totalTransfersIn - reportAdapter.totalTransfersOut) + reportAdapter.totalChecksIn - reportAdapter.totalChecksOut
                    ) + " " + AppSettings.getInstance().getBaseCurrency();

                    str = "مجموع = " + total;
                    cell = new PdfPCell(new Phrase(str, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // The second filler completes the second summary row, so the six header cells
                    // below form a row of their own.
                    cell = new PdfPCell(new Phrase("", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                    // The header order is date, amount, account, category, person and comments. It
                    // must match the order of the six cells added for each entry below.
                    cell = new PdfPCell(new Phrase("تاریخ", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase("مبلغ", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase("نام حساب", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase("دسته بندی", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase("نام شخص", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase("توضیحات", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                    cell.setPaddingBottom(10);
                    cell.setPaddingRight(5);
                    table.addCell(cell);

                    // Adds six cells per entry in header order. Because the table has six columns,
                    // every entry fills exactly one row.
                    for (int i = 0; i < reportAdapter.report.getItems().size(); i++) {
                        ReportEntry entry = reportAdapter.report.getItems().get(i);


                        cell = new PdfPCell(new Phrase(entry.getDate(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(String.valueOf(entry.getAmount()), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(entry.getAccount(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(entry.getCategory(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(entry.getDetail(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);
                        cell = new PdfPCell(new Phrase(entry.getComments(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF", BaseFont.IDENTITY_H, true))));
                        cell.setPaddingBottom(10);
                        cell.setPaddingRight(5);
                        table.addCell(cell);

                    }

                    // The table is added in one piece after all cells exist, and document.close()
                    // finishes writing the file. An exception before this point skips both calls
                    // and the toast.
                    document.add(table);


                    document.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AccountWise.this, "با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(AccountWise.this);
                progressDialog.setMessage("در حال آماده سازی. لطفا منتظر بمانید");
                progressDialog.show();
                super.onPreExecute();
            }
        };
        exportAsync.execute();
    }

    private boolean hasStoragePermission() {
        // Compares the runtime grant state of the write-storage permission. Both export menu items
        // call this before opening the folder picker.
        return ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 200 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
    }

    @Override
    public void showListItemDialog(int titleResId, String folderPath, CompositeMode mode, String dialogTag) {

    }

    /**
     * Opens the folder picker at folderPath with the given title. dialogTag is the value the result
     * callback below switches on to choose Excel or PDF.
     */
    @Override
    public void showListItemDialog(String title, String folderPath, CompositeMode mode, String dialogTag) {
        SimpleFilePickerDialog.build(folderPath, mode)
                .title(title)
                .neut("برگشت")
                .pos("انتخاب")
                .neg("باز کردن پوشه")
                .filterable(true, true)
                .show(this, dialogTag);
    }

    @Override
    public boolean onResult(String dialogTag, int id, Bundle bundle) {
        switch (dialogTag) {
            case "PICK_DIALOG": {
                if (bundle.containsKey("simpleListDialogselectedSinglePath")) {
                    // The path must be stored before the export starts, because the background
                    // task reads exportFolder when it builds the output file.
                    exportFolder = bundle.getString("simpleListDialogselectedSinglePath");
                    exportExcel();
                }
                break;
            }
            case "PICK_DIALOG_PDF": {
                if (bundle.containsKey("simpleListDialogselectedSinglePath")) {
                    exportFolder = bundle.getString("simpleListDialogselectedSinglePath");
                    exportPdf();
                }
                break;
            }
        }

        return false;
    }

    /**
     * Copies each adapter total into its label and computes the net balance. With a default
     * DecimalFormat in a locale that groups by commas, 1234567 is shown as 1,234,567. The method
     * must run after each reload and after numberFormat has been created.
     */
    public void refreshTotals() {

        totalExpenseView.setText(numberFormat.format(reportAdapter.totalExpense));
        totalIncomeView.setText(numberFormat.format(reportAdapter.totalIncome));
        totalExpensePersonView.setText(numberFormat.format(reportAdapter.totalPersonPayments));
        totalIncomePersonView.setText(numberFormat.format(reportAdapter.totalPersonReceipts));
        toTransferView.setText(numberFormat.format(reportAdapter.totalTransfersIn));
        fromTransferView.setText(numberFormat.format(reportAdapter.totalTransfersOut));
        installmentView.setText(numberFormat.format(reportAdapter.totalInstallments));
        // Net balance of all movements in the selected range, followed by the base currency
        totalView.setText(numberFormat.format((reportAdapter.totalPersonReceipts + reportAdapter.totalIncome) -
                (reportAdapter.totalExpense + reportAdapter.totalPersonPayments) - reportAdapter.totalInstallments + (reportAdapter.totalTransfersIn - reportAdapter.totalTransfersOut) + reportAdapter.totalChecksIn - reportAdapter.totalChecksOut
        ) + " " + AppSettings.getInstance().getBaseCurrency());
        checkIncomeView.setText(numberFormat.format(reportAdapter.totalChecksIn));
        checkExpenseView.setText(numberFormat.format(reportAdapter.totalChecksOut));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here, the code openAccountPicker uses.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen id replaces accountId even if loadAccount finds nothing for it. In
                // that case the title is left unchanged but the reload below still uses the new
                // id.
                int id = data.getIntExtra("IdAccount", -1);
                accountId = id;
                Bank acc = database.loadAccount(id);
                if (acc != null)
                    getSupportActionBar().setTitle(acc.getName());
                // Reloads with the committed range and category, so a new account keeps the
                // current filter.
                reportAdapter.reload(fromDate.getDateValue(), toDate.getDateValue(), accountId, categoryId);
                refreshTotals();
            } else {
                // A cancelled chooser closes the activity only while no account has been set,
                // which happens when the intent carried no IdAccount. If an account is already
                // shown, cancelling keeps the current report.
                if (accountId == -1) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The views must be found before refreshTotals, numberFormat
        // must exist before refreshTotals, and the intent's account is read only after the adapter
        // has been created.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_account_wise);


        setupToolbar();
        totalExpenseView = (TextView) findViewById(R.id.tvTotalExpense);
        totalIncomeView = (TextView) findViewById(R.id.tvTotalIncome);
        totalExpensePersonView = (TextView) findViewById(R.id.tvTotalExpensePerson);
        totalIncomePersonView = (TextView) findViewById(R.id.tvTotalIncomePerson);
        installmentView = (TextView) findViewById(R.id.tvInstallment);
        toTransferView = (TextView) findViewById(R.id.tvTotransfer);
        fromTransferView = (TextView) findViewById(R.id.tvFromtransfer);
        checkIncomeView = (TextView) findViewById(R.id.tvcheckIncome);
        checkExpenseView = (TextView) findViewById(R.id.tvcheckExpense);
        totalView = (TextView) findViewById(R.id.tvTotal);
        database = new AccountingDbHelper(this);
        accounts = database.loadAccounts();

        // The default range runs from month 0 day 1 to month 11 day 10 of the current Persian
        // year, and the end date is passed through toEndOfMonth.
        Date date = new Date();
        fromDate = new PersianDate(date.getTime());
        fromDate.setDate(fromDate.getYear(), 0, 1);
        toDate = new PersianDate(date.getTime());
        toDate.setDate(toDate.getYear(), 11, 10);
        toDate = DateUtils.getInstance().toEndOfMonth(toDate);

        // At this point accountId still holds its field value of 0, because the intent extra is
        // read further down. The first refreshTotals therefore shows the totals this constructor
        // loads.
        reportAdapter = new MonthlyReportAdapter(this, fromDate.getDateValue(), toDate.getDateValue(), accountId);

        GridLayoutManager gridlayoutmanager = new GridLayoutManager(this, 1);
        recyclerList = (RecyclerViewEmptySupport) findViewById(R.id.list1);

        numberFormat = new DecimalFormat();
        // With this setting, whole numbers are shown without a trailing decimal separator.
        numberFormat.setDecimalSeparatorAlwaysShown(false);

        recyclerList.setLayoutManager(gridlayoutmanager);
        recyclerList.setItemAnimator(new DefaultItemAnimator());
        recyclerList.setEmptyView(findViewById(R.id.tvEmptyMsg));
        recyclerList.setAdapter(reportAdapter);

        refreshTotals();

        // If the extra is missing, accountId becomes -1, which sends control to the account
        // chooser below.
        accountId = getIntent().getIntExtra("IdAccount", -1);

        if (accountId != -1) {
            reportAdapter.reload(fromDate.getDateValue(), toDate.getDateValue(), accountId, categoryId);
            refreshTotals();
        } else {

            // With no account given, the chooser opens. If it is cancelled, onActivityResult sees
            // accountId as -1 and closes the activity.
            openAccountPicker();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_wise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else if (id == R.id.menu_filter) {
            //show filter
            openAccountPicker();
            result = true;
        } else if (id == R.id.menu_pdf) {
            // exportTag is set before the permission check, so a grant that arrives later in
            // onRequestPermissionsResult opens the picker for this export.
            exportTag = "PICK_DIALOG_PDF";
            if (hasStoragePermission()) {
                // The tag passed here must match a case in onResult, or the chosen folder is
                // ignored.
                showListItemDialog("انتخاب مسیر", Environment.getExternalStorageDirectory().getAbsolutePath(), CompositeMode.FOLDER_ONLY_DIRECT_CHOICE_IMMEDIATE, "PICK_DIALOG_PDF");
            } else
                requestStoragePermission();
            result = true;
        } else if (id == R.id.menu_excel) {
            exportTag = "PICK_DIALOG";
            if (hasStoragePermission()) {
                showListItemDialog("انتخاب مسیر", Environment.getExternalStorageDirectory().getAbsolutePath(), CompositeMode.FOLDER_ONLY_DIRECT_CHOICE_IMMEDIATE, "PICK_DIALOG");
            } else
                requestStoragePermission();

            result = true;
        } else if (item.getItemId() == R.id.menu_filter_account) {
            // A new dialog is built each time the item is chosen. The full-screen layout params
            // prepared here are applied just before show.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_filter__expense_income);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            final EditText fromDateField = (EditText) dialog.findViewById(R.id.edtFromDate);
            final EditText toDateField = (EditText) dialog.findViewById(R.id.edtToDate);
            final EditText categoryField = (EditText) dialog.findViewById(R.id.edtCategory);

            // Seeds the pending values from the committed ones, so the dialog opens showing the
            // current filter.
            pendingToDate = toDate;
            pendingFromDate = fromDate;
            pendingCategoryId = categoryId;
            // A separate helper, captured by the category listeners for their lookups.
            final AccountingDbHelper db = new AccountingDbHelper(this);

            // A value of -1 shows the placeholder text; any other id shows that category's name.
            if (pendingCategoryId == -1) {
                categoryField.setText("انتخاب گروه");
            } else {
                Category c = db.loadCategory(pendingCategoryId);
                categoryField.setText(c.getName());
            }
            fromDateField.setText(pendingFromDate.getFormattedDate());
            toDateField.setText(pendingToDate.getFormattedDate());
            fromDateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the pending date. onDateSet builds a new PersianDate, so
                    // choosing a date changes only pendingFromDate and the field text.
                    final PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {
                            PersianDate persianDate = new PersianDate();
                            persianDate.setDate(year, month, day);
                            pendingFromDate = persianDate;
                            fromDateField.setText(persianDate.getFormattedDate());
                        }
                    }, pendingFromDate.getYear(),
                            pendingFromDate.getMonth(),
                            pendingFromDate.getDay());

                    picker.show(getFragmentManager(), "tag");
                }
            });
            toDateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the from-date picker, but for the end of the range.
                    final PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(PersianDatePickerDialog dialog, int year, int month, int day) {
                            PersianDate persianDate = new PersianDate();
                            persianDate.setDate(year, month, day);
                            pendingToDate = persianDate;
                            toDateField.setText(persianDate.getFormattedDate());
                        }
                    }, pendingToDate.getYear(),
                            pendingToDate.getMonth(),
                            pendingToDate.getDay());

                    picker.show(getFragmentManager(), "tag");
                }
            });
            categoryField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountWise.this);
                    // Categories of type 0 are reloaded on each click. strings is filled index by
                    // index from items, so one which value selects both the name and the id.
                    final ArrayList<Category> items = db.loadCategoriesByType(0);

                    final String[] strings = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        strings[i] = items.get(i).getName();
                    }
                    // The list opens with pendingCategoryIndex checked. Because it is a field, the
                    // checked row stays the same between dialog openings.
                    builder.setSingleChoiceItems(strings, pendingCategoryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingCategoryIndex = which;
                            pendingCategoryId = items.get(which).getId();
                            categoryField.setText(strings[which]);
                            dialog.dismiss();
                        }
                    });
                    // This button removes the category filter by setting both the id and the index
                    // back to -1.
                    builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingCategoryId = -1;
                            pendingCategoryIndex = -1;
                            categoryField.setText("انتخاب گروه");
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
            Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

            // Save copies all three pending values into the committed fields, then reloads with
            // the current accountId and refreshes the labels.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromDate = pendingFromDate;
                    toDate = pendingToDate;
                    categoryId = pendingCategoryId;
                    reportAdapter.reload(fromDate.getDateValue(), toDate.getDateValue(), accountId, categoryId);
                    refreshTotals();
                    dialog.dismiss();
                }
            });
            // Cancel resets rather than discards: it clears the category filter and sets the range
            // to the current Persian month, from day 1 to the value 31 passed to setDate. It then
            // reloads and refreshes before closing the dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryId = -1;
                    pendingCategoryId = -1;

                    Date time = new Date();
                    fromDate = new PersianDate(time.getTime());
                    fromDate.setDate(fromDate.getYear(), fromDate.getMonth(), 1);
                    toDate = new PersianDate(time.getTime());
                    toDate.setDate(toDate.getYear(), toDate.getMonth(), 31);
                    reportAdapter.reload(fromDate.getDateValue(), toDate.getDateValue(), accountId, categoryId);
                    refreshTotals();
                    dialog.dismiss();
                }
            });

            // Applied after setContentView and before show, so the dialog opens full screen.
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            result = true;
        } else result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (writeStorage) {
                        // After a grant the picker opens for the export that was asked for, in
                        // single-choice folder mode.
                        showListItemDialog("انتخاب مسیر", Environment.getExternalStorageDirectory().getAbsolutePath(), CompositeMode.FOLDER_ONLY_SINGLE_CHOICE, exportTag);

                    } else {
                        // The rationale check exists only on API 23 and later. It returns false
                        // when the user chose not to be asked again, and in that case nothing more
                        // happens. OK in the confirm dialog asks again with code 200, so the
                        // answer returns to this method.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showConfirmDialog("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            200);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }
}
