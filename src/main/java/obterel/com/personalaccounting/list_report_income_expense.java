/*
 * Drives a yearly income and expense report screen. MonthlyAdapter supplies both the list rows and
 * the totals that fill the summary tiles, the detail-list header, the net result and two charts.
 * The shared state is reportType, the committed date range and the category filter. Tapping a
 * tile, saving the filter or cancelling it changes that state, reloads the adapter and then calls
 * updateTotals to refresh every view from the new totals. The export menu items check the storage
 * permission and open a folder picker. The picker's tag comes back in onResult, which starts a
 * background Excel or PDF export whose layout depends on reportType.
 */
package obterel.com.personalaccounting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.MonthlyAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;
import obterel.com.personalaccounting.orm.ReportEntry;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

/**
 * Implements both picker listener interfaces from the file picker library, but only the String
 * overload of showListItemDialog and onResult do any work.
 */
public class list_report_income_expense extends AppCompatActivity implements
        com.github.isabsent.filepicker.SimpleFilePickerDialog.InteractionListenerInt, com.github.isabsent.filepicker.SimpleFilePickerDialog.InteractionListenerString {

    /**
     * Shows tvEmptyMsg in place of the rows while the adapter has no items, because onCreate
     * registers that view as its empty view.
     */
    private RecyclerViewEmptySupport recyclerView;
    /**
     * Holds both the rows and every total this screen displays or exports. The totals views are
     * refreshed only by updateTotals, so each reload of this adapter must be followed by a call to
     * it.
     */
    private MonthlyAdapter reportAdapter;
    /**
     * Header total of the open detail list. updateTotals writes it only while reportType is 0 or
     * above, so in the summary view it keeps whatever text it last had.
     */
    TextView reportTotalView;
    TextView installmentView;
    TextView transferView;
    TextView totalExpenseView;
    TextView totalExpensePersonView;
    TextView totalIncomeView;
    TextView totalIncomePersonView;
    /**
     * Label next to the net amount. Its text and colour change only when the net is non-zero, so a
     * net of zero leaves the label from the previous call or from the layout.
     */
    TextView totalLabelView;
    TextView totalView;
    /**
     * Created in onCreate before the first updateTotals call. Every tile, header, net value and
     * summary export cell is formatted through it. The totals are longs, so no decimal separator
     * ever appears.
     */
    private DecimalFormat amountFormat;
    /**
     * Committed category filter passed to every reload; -1 means no category is selected and all
     * categories are included.
     */
    private int categoryId = -1;
    /**
     * Staging copy used while the filter dialog is open. Only the Save button copies it into
     * categoryId, and Cancel resets both to -1.
     */
    private int tempCategoryId = -1;
    /**
     * Position of the checked row in the category chooser, or -1 for none. It is a field, so it
     * survives between openings of the filter dialog until "all categories" or Cancel resets it.
     */
    int selectedCategoryIndex = -1;
    /**
     * -1 is the summary view. The tiles set 0, 1, 3, 4, 5 or 6; the back key and the toolbar home
     * button set -1 again when they return to the summary. Exports pick their layout from this
     * value.
     */
    private int reportType = -1;

    /**
     * Stays null until the folder picker returns a path. onResult sets it just before starting an
     * export, and both export tasks read it on their worker thread.
     */
    String exportPath = null;
    /**
     * Picker tag of the export menu item that asked for the storage permission, so that the
     * picker opened after the grant leads to that export.
     */
    String pendingExportTag = "PICK_DIALOG";

    /**
     * The positive button runs the given listener and the negative button only closes the dialog.
     * The permission rationale is its only caller.
     */
    private void showMessageDialog(String msg, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Must run after setContentView because it looks up the toolbar in the layout. Enabling the up
     * arrow is what routes its taps to the android.R.id.home case of onOptionsItemSelected.
     */
    private void setupToolbar() {

        android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.title_activity_list_report_income_expense);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.red))
        );
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Writes an .xls workbook with jxl on an AsyncTask. reportType decides the sheet: one row per
     * adapter item in a detail view, or a two-row totals block in the summary view. The adapter's
     * items and totals are read as they stand when the background step runs.
     */
    private void exportExcel() {
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(
                    Void... params) {
                // The current time in milliseconds makes each export a new file name, so earlier
                // exports in the same folder are not overwritten.
                String fileName = "ListReport" + (new Date()).getTime() + ".xls";


                File file;

                // Relies on onResult having set exportPath. The folder is created when it is not
                // already a directory. The mkdirs result is not checked, so a folder that cannot
                // be created only shows up as a failure inside the try block below.
                File dir = new File(exportPath);
                if (!dir.isDirectory())
                    dir.mkdirs();

                try {
                    file = new File(dir, fileName);
                    WorkbookSettings wbSettings = new WorkbookSettings();
                    // Fixes the workbook locale to English instead of the device locale.
                    wbSettings.setLocale(new Locale("en", "EN"));
                    WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

                    WritableSheet sheet = workbook.createSheet("userList", 0);


                    Label label;

                    // Detail layout: row 0 holds six headers, and columns 0 to 5 take each entry's
                    // date, amount, account, category, detail and comments, in that order.
                    if (reportType != -1) {
                        label = new Label(0, 0, "تاریخ");
                        sheet.addCell(label);
                        label = new Label(1, 0, "مبلغ");
                        sheet.addCell(label);
                        label = new Label(2, 0, "نام حساب");
                        sheet.addCell(label);
                        label = new Label(3, 0, "دسته بندی");
                        sheet.addCell(label);
                        label = new Label(4, 0, "نام شخص");
                        sheet.addCell(label);
                        label = new Label(5, 0, "توضیحات");
                        sheet.addCell(label);


                        // The item count is re-read on every pass. Entry i goes to row i + 1, so
                        // three entries fill rows 1 to 3.
                        for (int i = 0; i < reportAdapter.summary.getItems().size(); i++) {
                            ReportEntry reportEntry = reportAdapter.summary.getItems().get(i);
                            // One row per entry, below the header row
                            label = new Label(0, i + 1, reportEntry.getDate());
                            sheet.addCell(label);

                            // The amount is written as a raw number, not through amountFormat, so
                            // 1500000 is stored as "1500000" without grouping.
                            label = new Label(1, i + 1, String.valueOf(reportEntry.getAmount()));
                            sheet.addCell(label);

                            label = new Label(2, i + 1, reportEntry.getAccount());
                            sheet.addCell(label);

                            label = new Label(3, i + 1, reportEntry.getCategory());
                            sheet.addCell(label);

                            label = new Label(4, i + 1, reportEntry.getDetail());
                            sheet.addCell(label);

                            label = new Label(5, i + 1, reportEntry.getComments());
                            sheet.addCell(label);

                        }
                    } else {
                        // Summary layout: each column has a label in row 0 and a formatted total
                        // in row 1. Columns 0 to 4 take totalIncome, totalExpense, totalDiscount,
                        // totalInstallment and totalDebt, the same pairing updateTotals uses for
                        // the tiles.
                        label = new Label(0, 0, "هزینه");
                        sheet.addCell(label);
                        label = new Label(0, 1, amountFormat.format(reportAdapter.totalIncome));
                        sheet.addCell(label);
                        label = new Label(1, 0, "درآمد");
                        sheet.addCell(label);
                        label = new Label(1, 1, amountFormat.format(reportAdapter.totalExpense));
                        sheet.addCell(label);
                        label = new Label(2, 0, "پرداخت");
                        sheet.addCell(label);
                        label = new Label(2, 1, amountFormat.format(reportAdapter.totalDiscount));
                        sheet.addCell(label);
                        label = new Label(3, 0, "دریافت");
                        sheet.addCell(label);
                        label = new Label(3, 1, amountFormat.format(reportAdapter.totalInstallment));
                        sheet.addCell(label);
                        label = new Label(4, 0, "قسط");
                        sheet.addCell(label);
                        label = new Label(4, 1, amountFormat
                                .format(reportAdapter.totalDebt));
                        sheet.addCell(label);

                        // The same net formula as updateTotals. For example, expense 500, income
                        // 200, installment 100, discount 0 and debt 50 give 500 - 200 + 100 + 0 -
                        // 50 = 350.
                        long total = reportAdapter.totalExpense -
                                reportAdapter.totalIncome + reportAdapter.totalInstallment + reportAdapter.totalDiscount - reportAdapter.totalDebt;

                        // The sign picks the label and only the magnitude is written. A net of
                        // exactly zero matches neither branch, so column 5 stays empty.
                        if (total < 0) {
                            label = new Label(5, 0, "زیان");
                            sheet.addCell(label);
                            label = new Label(5, 1, amountFormat.format(Math.abs(total)));
                            sheet.addCell(label);
                        } else if (total > 0) {
                            label = new Label(5, 0, "سود");
                            sheet.addCell(label);
                            label = new Label(5, 1, amountFormat.format(Math.abs(total)));
                            sheet.addCell(label);
                        }
                    }


                    // write() produces the file contents and must come before close(). Without it,
                    // close would leave no sheet data in the file.
                    workbook.write();
                    workbook.close();
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread. It is reached only when nothing above threw, so a failed export
                    // shows no message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(list_report_income_expense.this, "با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged. onPostExecute still runs afterwards and removes
                    // the progress dialog.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread. progressDialog was created in onPreExecute, which runs
                // before doInBackground, so it is never null here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                // Shown on the UI thread before the background work starts, and kept until
                // onPostExecute dismisses it.
                progressDialog = new ProgressDialog(list_report_income_expense.this);
                progressDialog.setMessage("در حال آماده سازی. لطفا منتظر بمانید");
                progressDialog.show();
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Same flow as exportExcel, but writes a PDF with the com.lowagie library. A single six-column
     * table holds either the entry list or the totals row, chosen by reportType.
     */
    private void exportPdf() {
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(
                    Void... params) {
                // One timestamp taken here names the file, so the name is fixed before any writing
                // starts.
                Date date = new Date();



                Document document = new Document();
                // Six columns match the six fields per entry. The right-to-left run direction
                // places the first cell of each row at the right and lays out the Persian text
                // right to left.
                com.lowagie.text.pdf.PdfPTable table = new PdfPTable(6);
                table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                try {

                    // Uses exists() where the Excel export uses isDirectory(), so a path that
                    // exists as a plain file is not recreated here.
                    File dir = new File(exportPath);
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(dir, "ListReport" + date.getTime() + ".pdf");
                    // The writer must be attached before document.open(), and open() must come
                    // before any document.add call.
                    PdfWriter.getInstance(document, new FileOutputStream(file));
                    document.open();

                    if (reportType != -1) {
                        // Each cell builds its font from the bundled TTF asset with Identity-H
                        // encoding and embedding turned on. This is what lets Unicode Persian
                        // glyphs render in the PDF. A missing asset throws into the catch below.
                        PdfPCell dateHeaderCell = new PdfPCell(new Phrase("تاریخ", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        // Every cell, header or data, gets the same padding of 10 points at the
                        // bottom and 5 on the right.
                        dateHeaderCell.setPaddingBottom(10);
                        dateHeaderCell.setPaddingRight(5);
                        table.addCell(dateHeaderCell);



                        PdfPCell amountHeaderCell = new PdfPCell(new Phrase("مبلغ", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        amountHeaderCell.setPaddingBottom(10);
                        amountHeaderCell.setPaddingRight(5);
                        table.addCell(amountHeaderCell);



                        PdfPCell accountHeaderCell = new PdfPCell(new Phrase("نام حساب", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        accountHeaderCell.setPaddingBottom(10);
                        accountHeaderCell.setPaddingRight(5);
                        table.addCell(accountHeaderCell);



                        PdfPCell categoryHeaderCell = new PdfPCell(new Phrase("دسته بندی", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        categoryHeaderCell.setPaddingBottom(10);
                        categoryHeaderCell.setPaddingRight(5);
                        table.addCell(categoryHeaderCell);



                        PdfPCell personHeaderCell = new PdfPCell(new Phrase("نام شخص", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        personHeaderCell.setPaddingBottom(10);
                        personHeaderCell.setPaddingRight(5);
                        table.addCell(personHeaderCell);




                        PdfPCell commentsHeaderCell = new PdfPCell(new Phrase("توضیحات", new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        commentsHeaderCell.setPaddingBottom(10);
                        commentsHeaderCell.setPaddingRight(5);
                        table.addCell(commentsHeaderCell);



                        // Each entry adds exactly six cells, one per column, so every row after
                        // the header row is full.
                        for (int i = 0; i < reportAdapter.summary.getItems().size(); i++) {

                            ReportEntry reportEntry = reportAdapter.summary.getItems().get(i);
                            PdfPCell dateCell = new PdfPCell(new Phrase(reportEntry.getDate(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            dateCell.setPaddingBottom(10);
                            dateCell.setPaddingRight(5);
                            table.addCell(dateCell);



                            // As in the Excel export, the raw amount is written without grouping.
                            PdfPCell amountCell = new PdfPCell(new Phrase(String.valueOf(reportEntry.getAmount()), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            amountCell.setPaddingBottom(10);
                            amountCell.setPaddingRight(5);
                            table.addCell(amountCell);



                            PdfPCell accountCell = new PdfPCell(new Phrase(reportEntry.getAccount(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            accountCell.setPaddingBottom(10);
                            accountCell.setPaddingRight(5);
                            table.addCell(accountCell);



                            PdfPCell categoryCell = new PdfPCell(new Phrase(reportEntry.getCategory(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            categoryCell.setPaddingBottom(10);
                            categoryCell.setPaddingRight(5);
                            table.addCell(categoryCell);



                            PdfPCell personCell = new PdfPCell(new Phrase(reportEntry.getDetail(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            personCell.setPaddingBottom(10);
                            personCell.setPaddingRight(5);
                            table.addCell(personCell);




                            PdfPCell commentsCell = new PdfPCell(new Phrase(reportEntry.getComments(), new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            commentsCell.setPaddingBottom(10);
                            commentsCell.setPaddingRight(5);
                            table.addCell(commentsCell);


                        }
                    } else {
                        // Summary mode writes single "label = amount" cells in one row, with the
                        // same total-to-label pairing as the Excel summary columns.
                        String header = "هزینه = " + amountFormat.format(reportAdapter.totalIncome);
                        PdfPCell c1 = new PdfPCell(new Phrase(header, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        c1.setPaddingBottom(10);
                        c1.setPaddingRight(5);
                        // Summary cells drop their borders, while the list cells above keep the
                        // table's default borders.
                        c1.setBorder(Rectangle.NO_BORDER);
                        table.addCell(c1);



                        String header2 = "درآمد = " + amountFormat.format(reportAdapter.totalExpense);
                        PdfPCell c2 = new PdfPCell(new Phrase(header2, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        c2.setPaddingBottom(10);
                        c2.setPaddingRight(5);
                        c2.setBorder(Rectangle.NO_BORDER);

                        table.addCell(c2);



                        String header3 = "پرداخت = " + amountFormat.format(reportAdapter.totalDiscount);
                        PdfPCell c3 = new PdfPCell(new Phrase(header3, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        c3.setPaddingBottom(10);
                        c3.setPaddingRight(5);
                        c3.setBorder(Rectangle.NO_BORDER);

                        table.addCell(c3);



                        String header4 = "دریافت = " + amountFormat.format(reportAdapter.totalInstallment);
                        PdfPCell c4 = new PdfPCell(new Phrase(header4, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        c4.setPaddingBottom(10);
                        c4.setPaddingRight(5);
                        c4.setBorder(Rectangle.NO_BORDER);

                        table.addCell(c4);



                        String header5 = "قسط = " + amountFormat.format(reportAdapter.totalDebt);
                        PdfPCell c5 = new PdfPCell(new Phrase(header5, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                        c5.setPaddingBottom(10);
                        c5.setPaddingRight(5);
                        c5.setBorder(Rectangle.NO_BORDER);

                        table.addCell(c5);



                        // The same net formula as updateTotals and the Excel export. Its sign
                        // selects which sixth cell, if any, is added.
                        long total = reportAdapter.totalExpense -
                                reportAdapter.totalIncome + reportAdapter.totalInstallment + reportAdapter.totalDiscount - reportAdapter.totalDebt;
                        // With a net of zero only five cells are added; completeRow below fills
                        // the row so that it is not dropped.
                        if (total < 0) {
                            String header6 = "زیان = " + amountFormat.format(Math.abs(total));
                            PdfPCell c6 = new PdfPCell(new Phrase(header6, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            c6.setPaddingBottom(10);
                            c6.setPaddingRight(5);
                            c6.setBorder(Rectangle.NO_BORDER);

                            table.addCell(c6);

                        } else if (total > 0) {
                            String header7 = "سود = " + amountFormat.format(Math.abs(total));
                            PdfPCell c7 = new PdfPCell(new Phrase(header7, new Font(BaseFont.createFont("/assets/BNAZANIN.TTF",BaseFont.IDENTITY_H,true))));
                            c7.setPaddingBottom(10);
                            c7.setPaddingRight(5);
                            c7.setBorder(Rectangle.NO_BORDER);

                            table.addCell(c7);

                        }
                    }

                    // In list mode every row already has six cells. Here only the summary row with
                    // a net of zero is short, by one cell.
                    table.completeRow();
                    // The table is added as one block, and closing the document finishes the PDF
                    // and closes the output stream opened above.
                    document.add(table);

                    document.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(list_report_income_expense.this, "با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(list_report_income_expense.this);
                progressDialog.setMessage("در حال آماده سازی. لطفا منتظر بمانید");
                progressDialog.show();
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE through the application context. Both export menu items call
     * it before opening the picker.
     */
    private boolean hasStoragePermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 200 is the case handled in onRequestPermissionsResult. The result arrives
     * later, which is why the callers store pendingExportTag before calling this.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                200);
    }

    /**
     * Does nothing; every picker this activity opens goes through the String overload below.
     */
    @Override
    public void showListItemDialog(int dialogId, String tag, com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode fileMode, String currentPath) {

    }

    /**
     * Opens the folder picker rooted at rootDir. The tag passed to show comes back as dialogTag in
     * onResult, which is how the chosen folder is tied to the Excel or PDF export.
     */
    @Override
    public void showListItemDialog(String dialogTitle, String rootDir, com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode pickType, String tag) {
        com.github.isabsent.filepicker.SimpleFilePickerDialog.build(rootDir, pickType)
                .title(dialogTitle)
                .neut("برگشت")
                .pos("انتخاب")
                .neg("باز کردن پوشه")
                .filterable(true, true)
                .show(list_report_income_expense.this, tag);
    }

    @Override
    public boolean onResult(String dialogTag, int which, Bundle b) {
        switch (dialogTag) {
            case "PICK_DIALOG":
                if (b.containsKey("simpleListDialogselectedSinglePath")) {
                    exportPath = b.getString("simpleListDialogselectedSinglePath");
                    exportExcel();
                }
                break;
            case "PICK_DIALOG_PDF":
                if (b.containsKey("simpleListDialogselectedSinglePath")) {
                    exportPath = b.getString("simpleListDialogselectedSinglePath");
                    exportPdf();
                }
                break;

        }
        return false;
    }

    /**
     * Refreshes the six tiles, the detail header, the net result and both charts from the
     * adapter's current totals. Tile mapping as coded: tvTotalExpense shows totalIncome,
     * tvTotalIncome shows totalExpense, and the other four show the absolute values of discount,
     * installment, debt and credit.
     */
    public void updateTotals() {
        totalExpenseView.setText(amountFormat.format(reportAdapter.totalIncome) + " " + AppSettings.getInstance().getBaseCurrency());
        totalExpensePersonView.setText(amountFormat.format(Math.abs(reportAdapter.totalDiscount))
                + " " + AppSettings.getInstance().getBaseCurrency());
        totalIncomeView.setText(amountFormat.format(reportAdapter.totalExpense) + " " + AppSettings.getInstance().getBaseCurrency());
        totalIncomePersonView.setText(amountFormat.format(Math.abs(reportAdapter
                .totalInstallment)) + " " + AppSettings.getInstance().getBaseCurrency());
        installmentView.setText(amountFormat.format(Math.abs(reportAdapter.totalDebt)) + " " + AppSettings.getInstance().getBaseCurrency());
        transferView.setText(amountFormat.format(Math.abs(reportAdapter.totalCredit)) + " " + AppSettings.getInstance().getBaseCurrency());
        // An open detail list's header shows its report type's total (type 2 has no tile).
        long[] reportTotals = {reportAdapter.totalExpense, reportAdapter.totalIncome, 0, reportAdapter.totalDiscount,
                reportAdapter.totalInstallment, reportAdapter.totalDebt, reportAdapter.totalCredit};
        // The array index matches the tile codes in onCreate, so the header shows the same total
        // as the tile that was tapped. For example, the tvTotalExpensePerson tile sets type 3,
        // which selects totalDiscount. The header shows the signed value, while that tile shows
        // its absolute value.
        if (reportType >= 0)
            reportTotalView.setText(amountFormat.format(reportTotals[reportType]) + " " + AppSettings.getInstance().getBaseCurrency());

        // Worked example: expense 100, income 400, and installment, discount and debt all 0 give
        // 100 - 400 = -300. The net view then shows 300 with the first label in red.
        long total = reportAdapter.totalExpense -
                reportAdapter.totalIncome + reportAdapter.totalInstallment + reportAdapter.totalDiscount - reportAdapter.totalDebt;

        // Only the magnitude is shown; the sign is carried by the label text and colour set below.
        totalView.setText(amountFormat.format(Math.abs(total)) + " " + AppSettings.getInstance().getBaseCurrency());
        if (total < 0) {
            totalView.setTextColor(getResources().getColor(R.color.red_bar));
            totalLabelView.setTextColor(getResources().getColor(R.color.red_bar));
            totalLabelView.setText("زیان:");

        } else if (total > 0) {

            totalView.setTextColor(getResources().getColor(R.color.green_bar));
            totalLabelView.setTextColor(getResources().getColor(R.color.green_bar));
            totalLabelView.setText("سود:");
        }
        // Both charts are rebuilt from the same totals on every call, so they stay in step with
        // the tiles after each reload.
        setupPieChart();
        setupBarChart();
    }

    /**
     * Draws five bars from the absolute values of the expense, income, installment, discount and
     * debt totals. totalCredit is not plotted.
     */
    public void setupBarChart() {
        BarChart mChart = (BarChart) findViewById(R.id.chartline);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        // The library draws value labels only while fewer than 60 entries are visible. With five
        // bars, the labels always show.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        // With touch disabled, the chart cannot be highlighted, dragged or zoomed, so the pinch
        // setting above has no visible effect.
        mChart.setTouchEnabled(false);
        mChart.setDrawGridBackground(false);

        XAxis xLabels = mChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawGridLines(false);
        xLabels.setSpaceBetweenLabels(2);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);

        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // The label list, the entries' x indexes and the colour list all line up by position 0 to
        // 4. Adding or reordering a bar means changing all three together.
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("درآمد");
        xVals.add("هزینه");
        xVals.add("دریافت");
        xVals.add("پرداخت");
        xVals.add("قسط");

        // create an array to store the bar entries
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        // Math.abs draws negative totals as positive bars, so a bar's height does not show the
        // sign.
        barEntries.add(new BarEntry((Math.abs(reportAdapter.totalExpense)), 0));
        barEntries.add(new BarEntry((Math.abs(reportAdapter.totalIncome)), 1));
        barEntries.add(new BarEntry((Math.abs(reportAdapter.totalInstallment)), 2));
        barEntries.add(new BarEntry((Math.abs(reportAdapter.totalDiscount)), 3));
        barEntries.add(new BarEntry((Math.abs(reportAdapter.totalDebt)), 4));


        // create the data set
        BarDataSet barDataSet = new BarDataSet(barEntries, "نمودار ");

        // Leaves 35 percent of each bar's slot as empty space between bars.
        barDataSet.setBarSpacePercent(35f);

        // create an array to put all the data sets
        ArrayList<IBarDataSet> barDataSets = new ArrayList<IBarDataSet>();

        ArrayList<Integer> colors =
                new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.IncomeHeader));
        colors.add(getResources().getColor(R.color.ExpenseHeader));
        colors.add(getResources().getColor(R.color.AccountHeader));
        colors.add(getResources().getColor(R.color.red_bar));
        colors.add(getResources().getColor(R.color.orange));

        barDataSet.setColors(colors);

        // add the current set to the array
        barDataSets.add(barDataSet);


        // This form of BarData takes the x labels separately, and each entry's x index points into
        // xVals.
        BarData barData = new BarData(xVals, barDataSets);
        barData.setValueTextSize(10f);
        // assign the items to the chart and invalidate (refresh)
        mChart.setData(barData);
        mChart.invalidate();
    }

    /**
     * Draws five slices from integer percentages of the totals, with colours and labels in the
     * same order as the bar chart.
     */
    public void setupPieChart() {
        com.github.mikephil.charting.charts.PieChart mChart = (com.github.mikephil.charting.charts.PieChart) findViewById(R.id.chart);

        // With percent values on, each slice is labelled with its share of the sum of the plotted
        // entries, and the PercentFormatter set below appends the percent sign.
        mChart.setUsePercentValues(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        // The hole covers 40 percent of the radius and the translucent ring extends to 50 percent.
        mChart.setHoleRadius(40f);
        mChart.setTransparentCircleRadius(50f);


        // The sum runs over six absolute totals, including totalCredit, so the five plotted
        // percentages can add up to less than 100.
        long totalSum = Math.abs(reportAdapter.totalExpense) + Math.abs(reportAdapter.totalIncome) + Math.abs(reportAdapter.totalInstallment) + Math.
                abs(reportAdapter.totalDiscount) + Math.abs(reportAdapter.totalDebt) + Math.abs(reportAdapter.totalCredit);

        // Each division runs only when its own total is non-zero. totalSum is then at least that
        // total's absolute value, so it is never zero inside a guarded division.
        long transferPercents = 0;
        if (reportAdapter.totalCredit != 0)
            transferPercents = Math.abs(reportAdapter.totalCredit * 100) / totalSum;


        // Example: expense 300 and income 700 with the rest zero give a sum of 1000, so 30000 /
        // 1000 = 30 and 70. Integer division truncates, so three equal totals of 1 give 33 each.
        long expensePercents = 0;
        if (reportAdapter.totalExpense != 0)
            expensePercents = Math.abs(reportAdapter.totalExpense * 100) / totalSum;

        long incomePercents = 0;
        if (reportAdapter.totalIncome != 0)
            incomePercents = Math.abs(reportAdapter.totalIncome * 100) / totalSum;

        long incomePersonPercents = 0;
        if (reportAdapter.totalInstallment != 0)
            incomePersonPercents = Math.abs(reportAdapter.totalInstallment * 100) / totalSum;

        long expensePersonPercents = 0;
        if (reportAdapter.totalDiscount != 0)
            expensePersonPercents = Math.abs(reportAdapter.totalDiscount * 100) / totalSum;

        long installmentPercents = 0;
        if (reportAdapter.totalDebt != 0)
            installmentPercents = Math.abs(reportAdapter.totalDebt * 100) / totalSum;

        ArrayList<Entry> pieEntries = new ArrayList<Entry>();

        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.


        pieEntries.add(new Entry(expensePercents, 0));
        // The x indexes 0 to 4 must stay distinct and follow the order of xVals and colors below.
        pieEntries.add(new Entry(incomePercents, 1));
        pieEntries.add(new Entry(incomePersonPercents, 2));
        pieEntries.add(new Entry(expensePersonPercents, 3));
        pieEntries.add(new Entry(installmentPercents, 4));


        // The labels are listed in the same order and wording as the bar chart's labels.
        ArrayList<String> xVals = new ArrayList<String>();

        xVals.add("درآمد");
        xVals.add("هزینه");
        xVals.add("دریافت");
        xVals.add("پرداخت");
        xVals.add("قسط");


        // One data set holds all five slices, under the label given here.
        PieDataSet dataSet = new PieDataSet(pieEntries, "نمودار خلاصه گردش");

        ArrayList<Integer> colors =
                new ArrayList<Integer>();
        // The colours are assigned by position, matching the bar chart: the first colour goes to
        // slice 0, and so on.
        colors.add(getResources().getColor(R.color.IncomeHeader));
        colors.add(getResources().getColor(R.color.ExpenseHeader));
        colors.add(getResources().getColor(R.color.AccountHeader));
        colors.add(getResources().getColor(R.color.red_bar));
        colors.add(getResources().getColor(R.color.orange));


        dataSet.setColors(colors);


        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        mChart.setData(data);

        // Forces a redraw so the new data appears without waiting for the next layout pass.
        mChart.invalidate();

    }

    /**
     * Back steps down one level at a time: from the detail list or a chart view back to the
     * summary, and only from the summary does the activity close.
     */
    @Override
    public void onBackPressed() {

        // Leaving the detail list resets reportType to -1, so exports use the summary layout and
        // updateTotals stops writing the list header.
        if (findViewById(R.id.RLhide).getVisibility() == View.VISIBLE) {
            findViewById(R.id.RLhide).setVisibility(View.GONE);
            findViewById(R.id.rltop).setVisibility(View.VISIBLE);
            findViewById(R.id.RLchart).setVisibility(View.GONE);
            findViewById(R.id.RLchartline).setVisibility(View.GONE);
            reportType = -1;
        } else if (findViewById(R.id.RLchartline).getVisibility() == View.VISIBLE ||
                findViewById(R.id.RLchart).getVisibility() == View.VISIBLE) {
            // Leaving a chart view restores the summary panel but does not touch reportType.
            findViewById(R.id.RLhide).setVisibility(View.GONE);
            findViewById(R.id.rltop).setVisibility(View.VISIBLE);
            findViewById(R.id.RLchart).setVisibility(View.GONE);
            findViewById(R.id.RLchartline).setVisibility(View.GONE);

        } else
            super.onBackPressed();
    }

    /**
     * Order matters here: the views and amountFormat must exist before updateTotals runs, and the
     * default date range must be set before the adapter is built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_report_income_expense);

        setupToolbar();

        totalExpenseView = (TextView) findViewById(R.id.tvTotalExpense);
        totalExpensePersonView = (TextView) findViewById(R.id.tvTotalExpensePerson);
        totalIncomeView = (TextView) findViewById(R.id.tvTotalIncome);
        transferView = (TextView) findViewById(R.id.tvTotaltransfer);
        installmentView = (TextView) findViewById(R.id.tvInstallment);
        totalIncomePersonView = (TextView) findViewById(R.id.tvTotalIncomePerson);
        reportTotalView = (TextView) findViewById(R.id.tvTotalreport);
        totalLabelView = (TextView) findViewById(R.id.tvTotaltext);
        totalView = (TextView) findViewById(R.id.tvTotal);

        // Default range: the current Persian year from month index 0, day 1 to month index 11, day
        // 30. Both dates are built from the same current time.
        Date date = new Date();

        startDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());

        startDate.setDate(startDate.getYear(), 0, 1);

        endDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());
        endDate.setDate(endDate.getYear(), 11, 30);

        // Built with reportType still -1, so the first load is the summary.
        reportAdapter = new MonthlyAdapter(this, startDate.getDbDate(), endDate.getDbDate(), reportType);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
        // Created before the first updateTotals call below, which formats every total with it.
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);


        // 1. set layout manager
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(findViewById(R.id.tvEmptyMsg));


        recyclerView.setAdapter(reportAdapter);
        // First fill of the tiles, the net result and both charts from the initial load.
        updateTotals();

        // Each tile shows the detail list, sets its own reportType, reloads with the current dates
        // and category, and then updateTotals shows the type's total in the list's header.
        // Mapping: this tile 1, RLInstallment 5, RLincome 0, RLincomePerson 4, RLExpensePerson 3,
        // RLtransfer 6.
        findViewById(R.id.Rlexpense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                // Set before the reload, so the adapter query and the header index in updateTotals
                // use the same code.
                reportType = 1;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

        findViewById(R.id.RLInstallment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                reportType = 5;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

        findViewById(R.id.RLincome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                reportType = 0;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

        findViewById(R.id.RLincomePerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                reportType = 4;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

        findViewById(R.id.RLExpensePerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                reportType = 3;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

        // Uses the same filter as the other tiles, so a categoryId chosen earlier is still passed
        // to the reload for transfers.
        findViewById(R.id.RLtransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.RLhide).setVisibility(View.VISIBLE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                reportType = 6;
                reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                updateTotals();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_report_income_expense, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // With the permission already granted, the picker opens at once in immediate
            // direct-choice mode with the PDF tag. Otherwise the tag is stored so the picker
            // opened after the grant leads to the PDF export.
            case R.id.menu_pdf:
                if (hasStoragePermission()) {

                    showListItemDialog(
                            "انتخاب مسیر",
                            Environment.getExternalStorageDirectory().getAbsolutePath(),
                            com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode.FOLDER_ONLY_DIRECT_CHOICE_IMMEDIATE,
                            "PICK_DIALOG_PDF");
                } else {
                    pendingExportTag = "PICK_DIALOG_PDF";
                    requestStoragePermission();
                }

                return true;

            // Same as the PDF item, but with the Excel tag.
            case R.id.menu_excel:
                if (hasStoragePermission()) {
                    showListItemDialog(
                            "انتخاب مسیر",
                            Environment.getExternalStorageDirectory().getAbsolutePath(),
                            com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode.FOLDER_ONLY_DIRECT_CHOICE_IMMEDIATE,
                            "PICK_DIALOG");

                } else {
                    pendingExportTag = "PICK_DIALOG";
                    requestStoragePermission();
                }

                return true;

            // Hides the list, the summary and the pie panel and shows the bar chart panel.
            // reportType keeps its current value.
            case R.id.menu_bar:
                findViewById(R.id.RLhide).setVisibility(View.GONE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                findViewById(R.id.RLchart).setVisibility(View.GONE);
                findViewById(R.id.RLchartline).setVisibility(View.VISIBLE);
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // Same levels as onBackPressed, including the reset of reportType when closing
                // the detail list.
                if (findViewById(R.id.RLhide).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.RLhide).setVisibility(View.GONE);
                    findViewById(R.id.rltop).setVisibility(View.VISIBLE);
                    findViewById(R.id.RLchart).setVisibility(View.GONE);
                    findViewById(R.id.RLchartline).setVisibility(View.GONE);
                    reportType = -1;
                } else if (findViewById(R.id.RLchartline).getVisibility() == View.VISIBLE ||
                        findViewById(R.id.RLchart).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.RLhide).setVisibility(View.GONE);
                    findViewById(R.id.rltop).setVisibility(View.VISIBLE);
                    findViewById(R.id.RLchart).setVisibility(View.GONE);
                    findViewById(R.id.RLchartline).setVisibility(View.GONE);
                } else {
                    // At the top level the up button closes the activity and reports the item as
                    // handled.
                    finish();
                    return true;
                }
                return super.onOptionsItemSelected(item);

            // Hides the list and the summary and shows the pie panel. RLchartline keeps whatever
            // visibility it had.
            case R.id.menu_chart:
                findViewById(R.id.RLhide).setVisibility(View.GONE);
                findViewById(R.id.rltop).setVisibility(View.GONE);
                findViewById(R.id.RLchart).setVisibility(View.VISIBLE);

                return super.onOptionsItemSelected(item);


            // Builds the filter dialog. Changes go into staging fields, and only Save or Cancel
            // reloads the report.
            case R.id.menu_filter:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_filter__expense_income);
                // The dialog's current window attributes are copied and widened to full screen,
                // and then applied just before the dialog is shown.
                WindowManager.LayoutParams lp = new
                        WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().
                        getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams
                        .MATCH_PARENT;
                lp.gravity = Gravity.CENTER;


                final EditText fromDateEdit = (EditText) dialog.findViewById(R.id
                        .edtFromDate);
                final EditText toDateEdit = (EditText) dialog.findViewById
                        (R.id.edtToDate);
                final EditText categoryEdit = (EditText) dialog.findViewById(R.id.edtCategory);
                Button save = (Button) dialog.findViewById(R.id
                        .btnSave);
                Button cancel = (Button) dialog.findViewById
                        (R.id.btnCancel);

                // The staging dates start as the same objects as the committed ones. The date
                // pickers replace them with new PersianDate objects rather than changing them, so
                // the committed range stays intact until Save.
                tempEndDate = endDate;
                tempStartDate = startDate;
                tempCategoryId = categoryId;

                // Shared by the category name lookup below and the chooser opened from
                // categoryEdit.
                final AccountingDbHelper dbHelper = new AccountingDbHelper(this);
                // -1 shows the placeholder text. Any other id is looked up in the database to show
                // that category's name.
                if (tempCategoryId == -1)
                    categoryEdit.setText("انتخاب گروه");
                else
                    categoryEdit.setText(dbHelper.loadCategory(tempCategoryId).getName());

                fromDateEdit.setText(tempStartDate.getDateString());
                toDateEdit.setText(tempEndDate.getDateString());

                fromDateEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance(
                                new PersianDatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(PersianDatePickerDialog dialog, int jy, int jm, int jd) {
                                        // A fresh object for each pick, filled from the picker's
                                        // year, month and day as they arrive.
                                        obterel.com.personalaccounting.persindatepicker.calendar.PersianDate date = new
                                                PersianDate();
                                        date.setDate(jy, jm, jd);
                                        tempStartDate = date;
                                        fromDateEdit.setText(date.getDateString());
                                    }
                                },
                                tempStartDate.getYear(),
                                tempStartDate.getMonth(),
                                tempStartDate.getDayOfMonth()
                        );

                        // Shown through the framework fragment manager, which the picker dialog is
                        // built for.
                        persianDatePickerDialog.show(getFragmentManager(), "tag");
                    }
                });

                toDateEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance(
                                new PersianDatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(PersianDatePickerDialog dialog, int jy, int jm, int jd) {
                                        obterel.com.personalaccounting.persindatepicker.calendar.PersianDate date = new
                                                PersianDate();
                                        date.setDate(jy, jm, jd);
                                        tempEndDate = date;
                                        toDateEdit.setText(date.getDateString());
                                    }
                                },
                                tempEndDate.getYear(),
                                tempEndDate.getMonth(),
                                tempEndDate.getDayOfMonth()
                        );

                        persianDatePickerDialog.show(getFragmentManager(), "tag");
                    }
                });


                // Transfers have no category
                if (reportType == 6) {
                    // Only hides the field. tempCategoryId is still copied into categoryId when
                    // Save is pressed.
                    categoryEdit.setVisibility(View.GONE);
                    dialog.findViewById(R.id.RLcategory).setVisibility(View.GONE);
                }

                categoryEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(list_report_income_expense.this);
                        ArrayList<Category> categories;
                        // Report types 0 and 4 offer categories of type 1, and every other type
                        // offers categories of type 0.
                        if (reportType == 0 || reportType == 4) {
                            categories = dbHelper.loadCategoriesByType(1);
                        } else {
                            categories = dbHelper.loadCategoriesByType(0);
                        }

                        // The names array stays parallel to the category list, so the index the
                        // chooser returns points into both.
                        String[] array = new String[categories.size()];

                        for (int i = 0; i < categories.size(); i++) {
                            array[i] = categories.get(i).getName();
                        }

                        final String[] finalArray = array;
                        final ArrayList<Category> categoryList = categories;

                        // selectedCategoryIndex marks the checked row, and -1 shows none checked.
                        // A pick only stages the id and closes the chooser; the report changes
                        // when Save is pressed.
                        builder.setSingleChoiceItems(array, selectedCategoryIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedCategoryIndex = which;
                                tempCategoryId = categoryList.get(which).getId();
                                categoryEdit.setText(finalArray[which]);
                                dialog.dismiss();
                            }
                        });
                        // Stages "no category", so Save will reload across all categories.
                        builder.setNegativeButton("همه گروه ها", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tempCategoryId = -1;
                                selectedCategoryIndex = -1;
                                categoryEdit.setText("انتخاب گروه");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });


                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Commits the staged range and category, then reloads with the current
                        // reportType, so the detail list or summary that was open stays open.
                        startDate = tempStartDate;
                        endDate = tempEndDate;
                        categoryId = tempCategoryId;

                        reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);
                        updateTotals();
                        dialog.dismiss();

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        // Cancel does more than close the dialog: it clears the category and
                        // resets the range to the current year, then reloads with those defaults.
                        categoryId = -1;
                        tempCategoryId = -1;
                        selectedCategoryIndex = -1;
                        Date date = new Date();

                        startDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());

                        startDate.setDate(startDate.getYear(), 0, 1);

                        endDate = new obterel.com.personalaccounting.persindatepicker.calendar.PersianDate(date.getTime());
                        // The end date here uses day 31 of month index 11.
                        endDate.setDate(endDate.getYear(), 11, 31);

                        reportAdapter.reload(startDate.getDbDate(), endDate.getDbDate(), reportType, categoryId);

                        updateTotals();
                        dialog.dismiss();
                    }
                });

                // The full-screen attributes are applied before show() so the dialog opens at that
                // size.
                dialog.getWindow().

                        setAttributes(lp);
                dialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Handles the request code used by requestStoragePermission and by the rationale dialog's
     * repeat request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 200:

                // Android returns empty result arrays when the request is interrupted, so nothing
                // happens in that case.
                if (
                        grantResults.length > 0) {

                    // On a grant, the picker opens in single-choice mode with the tag stored by
                    // the menu item that asked for the permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After a grant, the picker opens in single-choice mode with the tag of
                        // the export menu item that asked for the permission.
                        showListItemDialog(
                                "انتخاب مسیر",
                                Environment.getExternalStorageDirectory().getAbsolutePath(),
                                com.github.isabsent.filepicker.SimpleFilePickerDialog.CompositeMode.FOLDER_ONLY_SINGLE_CHOICE,
                                pendingExportTag);
                    } else {
                        // shouldShowRequestPermissionRationale exists from API 23. It returns
                        // false once the user has chosen not to be asked again, and then no dialog
                        // appears.
                        if (
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (shouldShowRequestPermissionRationale(Manifest
                                    .permission.
                                            WRITE_EXTERNAL_STORAGE)) {
                                String message = "You need to allow access to both the permissions";

                                // OK asks again with code 200, which brings the flow back to this
                                // method. Cancel leaves the export unstarted.
                                showMessageDialog(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest
                                                    .permission.
                                                            WRITE_EXTERNAL_STORAGE},
                                                    200);
                                        }
                                    }

                                });
                            }
                        }


                        //not granted
                    }
                }
        }

    }

    /**
     * Committed report range, read by every reload. onCreate sets it first, and the filter's Save
     * and Cancel buttons replace it.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate startDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate endDate;
    /**
     * Staging dates used only while the filter dialog is open. The date pickers replace them, and
     * Save copies them into startDate and endDate.
     */
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate tempStartDate;
    obterel.com.personalaccounting.persindatepicker.calendar.PersianDate tempEndDate;

}
