/*
 * Shows one stored installment, loaded by the id in the launching intent, and either records its
 * payment or edits its amount and due date. When the intent extra "edit" is 1, the payment views
 * are hidden and the edit button rewrites only amount and date. Otherwise the user picks a source
 * account in a second activity, whose id comes back through onActivityResult, may add an extra
 * amount with the calculator dialog and picks a payment date; saving then debits that account and
 * marks the installment paid. Click handlers share state through fields, so onCreate must set
 * every field they read before any click can fire. RESULT_OK tells the caller that the database
 * changed.
 */
package obterel.com.personalaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AmountListener;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.CalculatorDialog;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Installment;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;

public class payment_installment extends AppCompatActivity {

    private EditText editTextNotes;

    private int installmentId;

    private TextView editTextfromAccount;
    private TextView editTextAmount;
    private TextView editTextAmountWise;

    private AccountingDbHelper db;

    /**
     * -1 means no account has been chosen yet; the save handler refuses to pay until
     * onActivityResult replaces it.
     */
    private int accountId = -1;
    /**
     * Payment date parts used on save, defaulting to today. The month is in the same form setDate
     * takes, which is the stored month minus 1.
     */
    private int selectedYear;
    private int selectedDay;
    private int selectedMonth;
    /**
     * Working due date; the edit-mode picker starts from it and writes back into it, and the edit
     * button saves its date string.
     */
    private PersianDate persianDate;
    /**
     * Created in onCreate after the click handlers that use it are wired; this is safe only
     * because no click can arrive before onCreate returns.
     */
    private DecimalFormat amountFormat;

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout and
     * getSupportActionBar only returns it after setSupportActionBar.
     */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_payment_installment);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the account picker opened from the source-account field; a cancelled
        // pick leaves accountId unchanged.
        if (requestCode==1 && resultCode==Activity.RESULT_OK)
        {
            accountId = data.getIntExtra("IdAccount", -1);
            // The account name is shown only when the returned id resolves to a stored account.
            Bank acc = db.loadAccount(accountId);
            if (acc!=null)
            {
                editTextfromAccount.setText(acc.getName());
            }
        }
    }

    /**
     * Due amount being edited; it starts from the stored installment and is written back only by
     * the edit button.
     */
    private long installmentAmount = 0;

    /**
     * Extra amount entered with the calculator on the payment screen. It is saved as the
     * installment's penalty and debited together with the installment amount, and stays 0 if never
     * entered.
     */
    private long paymentAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_installment);

        initToolbar();

        db = new AccountingDbHelper(this);
        installmentId  = getIntent().getIntExtra("IdInstallment", -1);

        // All view wiring below sits inside the null check, so an unknown id, including the -1
        // default, leaves a form with no handlers.
        final Installment inst = db.loadInstallment(installmentId);

        editTextAmountWise = (TextView)findViewById(R.id.edtAmountwise);
        editTextNotes = (EditText)findViewById(R.id.edtNotes);

        if(inst != null) {
            final EditText editTextDateInstallment = (EditText) findViewById(R.id.edtDateInstallment);
            editTextfromAccount = (TextView)findViewById(R.id.edtFromAccount);
            editTextfromAccount.setError("");
            editTextAmount = (TextView)findViewById(R.id.edtAmount);
            editTextAmountWise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The calculator opens with the current extra amount and reports the new one
                    // through the listener, which updates the field and the shown text together.
                    CalculatorDialog dialog = new CalculatorDialog(payment_installment.this, paymentAmount);
                    dialog.setListener(new AmountListener() {
                        @Override
                        public void onAmountChanged(long pAmount) {
                            paymentAmount = pAmount;
                            editTextAmountWise.setText(amountFormat.format(pAmount));
                        }
                    });
                    dialog.show();
                }
            });
            installmentAmount = inst.getAmount();
            // Edit mode: amount and due date become editable, and everything tied to payment is
            // hidden.
            if(getIntent().getIntExtra("edit", 0) == 1) {
                editTextAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CalculatorDialog dialog = new CalculatorDialog(payment_installment.this, installmentAmount);
                        dialog.setListener(new AmountListener() {
                            @Override
                            public void onAmountChanged(long pAmount) {
                                installmentAmount = pAmount;
                                editTextAmount.setText(amountFormat.format(pAmount));
                            }
                        });
                        dialog.show();
                    }
                });

                editTextDateInstallment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The picker opens at the working due date and stores the choice in
                        // persianDate, which the edit button later saves.
                        PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                persianDate.setDate(year, monthOfYear, dayOfMonth);
                                editTextDateInstallment.setText(persianDate.getDisplayDate());
                            }

                        }, persianDate.getYear(), persianDate.getMonth(), persianDate.getDay());
                        picker.show(getFragmentManager(), "tag");
                    }
                });
                FButton btn = (FButton) findViewById(R.id.btnSave);
                FButton btnedit = (FButton) findViewById(R.id.btnEdit);
                // The save button is swapped for the edit button, and every payment-only label and
                // field is hidden.
                btn.setVisibility(View.GONE);
                btnedit.setVisibility(View.VISIBLE);
                editTextfromAccount.setVisibility(View.GONE);
                findViewById(R.id.txtaccount).setVisibility(View.GONE);
                findViewById(R.id.edtDateExport).setVisibility(View.GONE);
                findViewById(R.id.txtdateexport).setVisibility(View.GONE);
                findViewById(R.id.Rlpayment).setVisibility(View.GONE);
                findViewById(R.id.txtwise).setVisibility(View.GONE);
                findViewById(R.id.rlexport).setVisibility(View.GONE);
                findViewById(R.id.RlAccount).setVisibility(View.GONE);
                findViewById(R.id.edtAmountwise).setVisibility(View.GONE);
                findViewById(R.id.txtcomment).setVisibility(View.GONE);
                findViewById(R.id.edtNotes).setVisibility(View.GONE);

                btnedit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only amount and due date change; account, status, penalty and note keep
                        // their stored values.
                        inst.setAmount(installmentAmount);
                        inst.setDate(persianDate.getDateString());
                        db.updateInstallment(inst);
                        setResult(Activity.RESULT_OK);

                        finish();

                    }
                });

            }



            final EditText editTextDateExport = (EditText) findViewById(R.id.edtDateExport);
            final EditText editTextInstallmentAmount = (EditText) findViewById(R.id.edtAmount);

            // The lines below run in both modes, so they also fill the amount and date fields that
            // edit mode keeps visible.
            editTextDateInstallment.setText(inst.getDate());
            persianDate = new PersianDate();
            // The stored date is read by fixed positions: characters 0–3 are the year, 5–6 the
            // month and 8–9 the day. For example, month "07" becomes 6, the form setDate takes.
            persianDate.setDate(Integer.valueOf(inst.getDate().substring(0, 4)),
                    Integer.valueOf(inst.getDate().substring(5, 7)) - 1,
                    Integer.valueOf(inst.getDate().substring(8, 10))
                    );

            // Grouping follows the default locale and no decimal separator is shown, so 1500000
            // appears as 1,500,000 in an English locale.
            amountFormat = new DecimalFormat();
            amountFormat.setDecimalSeparatorAlwaysShown(false);

            editTextInstallmentAmount.setText(amountFormat.format(inst.getAmount()));

            editTextfromAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // typereq 2 is passed to the accounts screen; its answer arrives in
                    // onActivityResult under request code 1 with the id in IdAccount.
                    Intent intent = new Intent(payment_installment.this, acounts.class);
                    intent.putExtra("typereq", 2);


                    startActivityForResult(intent, 1);
                }
            });

            // The payment date defaults to today. This local persianDate hides the field for the
            // rest of onCreate, so the export picker and the lines below use it, not the working
            // due date.
            Date nowDate = new Date();
            final PersianDate persianDate = new PersianDate(nowDate.getTime());
            selectedYear = persianDate.getYear();
            selectedMonth = persianDate.getMonth();
            selectedDay = persianDate.getDay();

            editTextDateExport.setText(persianDate.getDisplayDate().toString());

            editTextDateExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                            selectedYear = year;
                            selectedMonth = monthOfYear;
                            selectedDay = dayOfMonth;
                            PersianDate persianDate = new PersianDate();
                            persianDate.setDate(selectedYear, selectedMonth, selectedDay);
                            editTextDateExport.setText(persianDate.getDisplayDate());
                        }

                    }, persianDate.getYear(), persianDate.getMonth(), persianDate.getDay());
                    picker.show(getFragmentManager(), "tag");
                }
            });
            // This resets the local date, not the field, to the due date for display.
            // selectedYear, selectedMonth and selectedDay still hold today, so today is saved as
            // the payment date unless the export picker changes it.
            persianDate.setDate(Integer.valueOf(inst.getDate().substring(0, 4)),
                    Integer.valueOf(inst.getDate().substring(5, 7)) - 1,
                    Integer.valueOf(inst.getDate().substring(8, 10))
            );
            editTextDateInstallment.setText(persianDate.getDisplayDate());


            FButton btn = (FButton) findViewById(R.id.btnSave);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no account picked, the field gets an error marker and nothing is saved.
                    if(accountId==-1) {
                        editTextfromAccount.setError(" ");
                    } else {
                        editTextfromAccount.setError(null);

                        inst.setAccountId(accountId);
                        inst.setStatus(1);
                        // The extra amount is saved as the penalty, so the total debited equals
                        // amount plus penalty.
                        inst.setPenalty(paymentAmount);
                        inst.setNote(editTextNotes.getText().toString());


                        final PersianDate persianDate = new PersianDate();
                        persianDate.setDate(selectedYear, selectedMonth, selectedDay);
                        // The payment date string is built from the selected parts, not from the
                        // local date shown in the field.
                        inst.setPaymentDate(persianDate.getDateString());

                        final Bank acc = db.loadAccount(accountId);
                        // The balance must be strictly greater than the total. For example, with
                        // an amount of 500, an extra of 100 and a balance of 600, the sum is not
                        // below 600, so the confirmation dialog appears; confirming leaves a
                        // balance of 0.
                        if(inst.getAmount() + paymentAmount < acc.getBalance()){
                            acc.setBalance(acc.getBalance() - inst.getAmount() - paymentAmount);
                            db.updateAccount(acc);
                            db.updateInstallment(inst);

                            setResult(Activity.RESULT_OK);

                            finish();
                        } else {
                            // The positive button applies the same debit and saves both records.
                            // The negative button only closes the dialog, leaving the screen open
                            // with nothing saved.
                            AlertDialog.Builder builder = new AlertDialog.Builder(payment_installment.this);
                            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    acc.setBalance(acc.getBalance() - inst.getAmount() - paymentAmount);
                                    db.updateAccount(acc);
                                    db.updateInstallment(inst);

                                    setResult(Activity.RESULT_OK);

                                    finish();
                                }
                            });
                            builder.setNegativeButton("خیر", null);
                            builder.setTitle("حساب موجودی ندارد!!!");
                            builder.setMessage("آیا می خواهید حساب منفی شود؟");
                            builder.show();
                        }
                    }
                }
            });

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_installment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // The up arrow closes the screen without setting a result, so the caller sees no
            // change.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
