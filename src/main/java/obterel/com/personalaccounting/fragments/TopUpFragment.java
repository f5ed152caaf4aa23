/*
 * Runs a mobile top-up screen. The user enters a mobile number, typed or picked from contacts, and
 * a 16-digit card number, picked from the accounts screen. The user then chooses between apRadio
 * and hafHashtadRadio and picks an amount, and the pay button dials a USSD string through
 * ACTION_CALL. The first three digits of the number decide which indicator views and which amount
 * table are visible. Results come back through onActivityResult by request code: 20 for the
 * contact, 2 for the account, 200 after the call. The same codes 20 and 200 are reused for the
 * READ_CONTACTS and CALL_PHONE permission requests.
 */
package obterel.com.personalaccounting.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import obterel.com.personalaccounting.Add_Expense;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.acounts;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.Bank;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;

/**
 * Acts as the single click listener for every radio, amount label, image, the pay button and the
 * card field, and onClick tells them apart by view id.
 */
public class TopUpFragment extends Fragment implements View.OnClickListener {
    Button payButton;
    EditText mobileNumberField, cardNumberField;
    /**
     * Two exclusive groups whose checked state is kept by checkAmountRadio: apRadio with
     * hafHashtadRadio, and the six amount radios.
     */
    RadioButton hafHashtadRadio, apRadio, oneThousandRadio, twoThousandRadio, fiveThousandRadio, tenThousandRadio, twentyThousandRadio, fiftyThousandRadio;
    TextView txtOneThousand,
            txtTwoThousand,
            txtFiveThousand,
            txtTenThousand,
            txtTwentyThousand,
            txtFiftyThousand, cardErrorText;
    ImageView contactImage, apImage, hafHashtadImage, hamrahAvalImage, irancelImage, rightelImage;
    /**
     * Position of the checked amount within the visible table, from 1 to 5, or 0 when none
     * matches. dialCharge stores it and the success dialog reads it back after the call, so it
     * must be set before the call result arrives.
     */
    int amountOption;
    /**
     * These views are shown or hidden by the mobile number watcher according to the number's first
     * three digits.
     */
    View hamrahAvalView, irancelView, rightelView;
    /**
     * Written by the card watcher's onTextChanged and read by its afterTextChanged for the same
     * edit. It is true when the edit replaced or removed at least one character.
     */
    boolean isDeleting;
    /**
     * The mobile watcher and onClick keep at most one of these visible, and that visibility
     * decides which amount table getAmountOption and getAmountValue use.
     */
    LinearLayout fiftyThousandLayout, oneThousandLayout;
    /**
     * Stays -1 until the account picker returns; -1 is also the fallback when the result has no
     * "IdAccount" extra.
     */
    private int selectedAccountId = -1;
    /**
     * Set only by the account picker result and read by the success dialog to prefill the expense
     * form.
     */
    Bank selectedAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.shortcut, container, false);
    }

    /**
     * Handles the three request codes started by this fragment, and any other code is ignored. For
     * codes 20 and 2 a result other than RESULT_OK leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check for the request code, we might be usign multiple startActivityForReslut

        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getActivity().getContentResolver();
                // The picked contact's URI returns that contact's row, from which the display
                // name, id and phone flag are read.
                Cursor cur = cr.query(contactData, null, null, null,
                        null);
                String phone = "";
                // An empty cursor leaves the mobile field untouched.
                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the
                    // phone lookup, so contacts without numbers change nothing.
                    if ((Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)) {
                        // Only the first phone row of the contact is used, so a contact with
                        // several numbers always gives the first one returned.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (pCur.moveToFirst()) {
                            // Separators such as spaces and dashes are dropped first.
                            phone = PhoneNumberUtils.stripSeparators(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            // Replaces the "+98" prefix with "0". "+98 912 123-4567" becomes
                            // "09121234567", whose 11 characters match the length check on the pay
                            // button.
                            if (phone.startsWith("+98"))
                                phone = phone.replace("+98", "0");
                            // setText fires the mobile watcher, so the operator views and amount
                            // table update as if the number had been typed.
                            mobileNumberField.setText(phone);
                        }
                        pCur.close();
                    }
                }
                cur.close();

            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                selectedAccountId = data.getIntExtra("IdAccount", -1);
                AccountingDbHelper accountingDbHelper = new AccountingDbHelper(getActivity());
                // A null account leaves the card field empty, because onClick cleared it before
                // opening the picker, and leaves cardErrorText as it was.
                selectedAccount = accountingDbHelper.loadAccount(selectedAccountId);
                if (selectedAccount != null) {
                    if (selectedAccount.getAddress() != null) {
                        // Only an address of exactly 16 characters is accepted; anything else
                        // shows an error and keeps the card field empty.
                        if (selectedAccount.getAddress().length() != 16) {
                            cardErrorText.setVisibility(View.VISIBLE);
                            cardErrorText.setText("شماره کارت به درستی ثبت نشده است");
                        } else {
                            // The 16 characters arrive in one edit from an empty field, and 16 is
                            // not a multiple of 5, so the card watcher adds no spaces here.
                            cardNumberField.setText(selectedAccount.getAddress());
                            cardErrorText.setVisibility(View.GONE);

                        }
                    } else {
                        cardErrorText.setVisibility(View.VISIBLE);
                        cardErrorText.setText("شماره کارت وارد نشده است");
                    }
                }
            }
        } else if (requestCode == 200) {
            // get return operation result
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            // resultCode is not checked for code 200; the user reports the payment outcome, and
            // only "success" saves anything.
            builder.setTitle("نتیجه تراکنش")
                    .setMessage("لطفا نتیجه پرداخت خود را جهت ذخیره تراکنش مشخص نمایید")
                    .setPositiveButton("موفقیت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), Add_Expense.class);
                            // selectedAccount is only set by the request code 2 result, when an
                            // account is picked for the card field; without it the expense form
                            // asks for the account.
                            if (selectedAccount != null) {
                                intent.putExtra("Name_Account", selectedAccount.getName());
                                intent.putExtra("Id_Account", selectedAccount.getId());
                            }
                            // The stored amountOption is mapped with the layout visibility at this
                            // moment. For example, option 3 gives 5000 when oneThousandLayout is
                            // visible and 10000 when fiftyThousandLayout is visible.
                            double amount = getAmountValue(amountOption);

                            // Adds 9% to the amount as a double; 10000 becomes 10900.0, and an
                            // unmatched option gives 0.0.
                            intent.putExtra("Price", amount + (amount * 0.09));

                            intent.putExtra("Precent", "مبلغ با احتساب 9% مالیات بر ارزش افزوده می باشد");
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("عدم موفقیت", new DialogInterface.OnClickListener() {
                        // Failure closes the dialog and saves no transaction.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Handles the answers to the two permission requests, sorted by the same codes used when
     * requesting them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200: {
                // An empty result array, as when the request is interrupted, does nothing.
                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        dialCharge();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog only appears when the system would still show
                            // the request again. Its OK button asks again with code 200 and comes
                            // back to this case, and a denial with no rationale does nothing.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                                showConfirmDialog("You need to allow access permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{CALL_PHONE},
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
            case 20:
                // A granted contacts permission starts the picker right away; a denial leaves the
                // screen as is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickContact();
                break;
        }
    }

    private void pickContact() {
        // The chosen contact returns through onActivityResult with code 20.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run before any listener is attached, because every field below is null
        // until it is bound.
        bindViews(view);
        // Recomputes the visible operator views and amount table on each change of the mobile
        // number.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change first restores the defaults: all three views are shown and the 1000
                // table is used. A checked 50000, which is hidden in that table, moves to 5000.
                hamrahAvalView.setVisibility(View.VISIBLE);
                irancelView.setVisibility(View.VISIBLE);
                rightelView.setVisibility(View.VISIBLE);
                fiftyThousandLayout.setVisibility(View.GONE);
                oneThousandLayout.setVisibility(View.VISIBLE);
                if (fiftyThousandRadio.isChecked())
                    checkAmountRadio(5);
                // With fewer than three characters only the defaults apply. Otherwise at most one
                // prefix branch below matches, and each hides one view.
                if (s.toString().length() >= 3) {
                    // A "092" number hides rightelView and, when apRadio is checked, switches to
                    // the 50000 table and moves a checked 1000 to 5000.
                    if (s.toString().substring(0, 3).equals("092")) {
                        rightelView.setVisibility(View.GONE);
                        if (apRadio.isChecked()) {
                            fiftyThousandLayout.setVisibility(View.VISIBLE);
                            oneThousandLayout.setVisibility(View.GONE);
                            if (oneThousandRadio.isChecked())
                                checkAmountRadio(5);
                        }
                    }
                    // For example, "0912345" hides hamrahAvalView and keeps the 1000 table.
                    if (s.toString().substring(0, 3).equals("091")) {
                        hamrahAvalView.setVisibility(View.GONE);
                        fiftyThousandLayout.setVisibility(View.GONE);
                        oneThousandLayout.setVisibility(View.VISIBLE);
                        if (fiftyThousandRadio.isChecked())
                            checkAmountRadio(5);
                    }
                    // "090", "093" and "094" all hide irancelView and keep the 1000 table.
                    if (s.toString().substring(0, 3).equals("093") || s.toString().substring(0, 3).equals("090") || s.toString().substring(0, 3).equals("094")) {
                        irancelView.setVisibility(View.GONE);
                        fiftyThousandLayout.setVisibility(View.GONE);
                        oneThousandLayout.setVisibility(View.VISIBLE);
                        if (fiftyThousandRadio.isChecked())
                            checkAmountRadio(5);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Groups the card digits in fours by inserting a space whenever the text reaches a length
        // that is a multiple of 5.
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before counts the characters replaced by this edit, so any nonzero value counts
                // as deleting.
                if (before == 0)
                    isDeleting = false;
                else
                    isDeleting = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String source = editable.toString();
                int length = source.length();
                StringBuilder result = new StringBuilder();
                result.append(source);

                // Typing the fifth character of "12345" gives length 5, and a space is inserted
                // before it to give "1234 5". The same happens at lengths 10 and 15, so a full
                // card reads "1234 5678 9012 3456". Deleting back to "1234 " drops the trailing
                // space instead.
                if (length > 0) {
                    if (length % 5 == 0) {
                        if (isDeleting)
                            result.deleteCharAt(length - 1);
                        else
                            result.insert(length - 1, " ");
                        // setText runs this watcher again, but the new length (6, 11, 16 or 4 in
                        // the cases above) is not a multiple of 5, so the nested call stops there.
                        cardNumberField.setText(result);
                        // setText puts the cursor at the start, so it is moved back to the end for
                        // continued typing.
                        cardNumberField.setSelection(cardNumberField.getText().length());
                    }
                }
            }
        });
        // Every one of these is routed to onClick, where the view id selects the action.
        apRadio.setOnClickListener(this);
        fiveThousandRadio.setOnClickListener(this);
        hafHashtadRadio.setOnClickListener(this);
        oneThousandRadio.setOnClickListener(this);
        tenThousandRadio.setOnClickListener(this);
        twentyThousandRadio.setOnClickListener(this);
        twoThousandRadio.setOnClickListener(this);
        fiftyThousandRadio.setOnClickListener(this);
        payButton.setOnClickListener(this);
        txtOneThousand.setOnClickListener(this);
        txtTwoThousand.setOnClickListener(this);
        txtFiveThousand.setOnClickListener(this);
        txtTenThousand.setOnClickListener(this);
        txtTwentyThousand.setOnClickListener(this);
        txtFiftyThousand.setOnClickListener(this);
        contactImage.setOnClickListener(this);
        apImage.setOnClickListener(this);
        hafHashtadImage.setOnClickListener(this);
        // A click on the card field opens the account picker instead of direct entry.
        cardNumberField.setOnClickListener(this);
    }

    /**
     * Looks up every widget in the inflated R.layout.shortcut and stores it in its field; the
     * watchers and onClick rely on all of them.
     */
    private void bindViews(View view) {
        mobileNumberField = (EditText) view.findViewById(R.id.edtGetNumberMobile);
        cardNumberField = (EditText) view.findViewById(R.id.edtGetNumberCart);
        hafHashtadRadio = (RadioButton) view.findViewById(R.id.rdbHaftHashtad);
        apRadio = (RadioButton) view.findViewById(R.id.rdbAp);
        oneThousandRadio = (RadioButton) view.findViewById(R.id.rdbOneThousand);
        twoThousandRadio = (RadioButton) view.findViewById(R.id.rdbTwoThousand);
        fiveThousandRadio = (RadioButton) view.findViewById(R.id.rdbFiveThousand);
        tenThousandRadio = (RadioButton) view.findViewById(R.id.rdbTenThousand);
        twentyThousandRadio = (RadioButton) view.findViewById(R.id.rdbTwentyThousand);
        fiftyThousandRadio = (RadioButton) view.findViewById(R.id.rdbFiftyThousand);
        txtOneThousand = (TextView) view.findViewById(R.id.txtOneThousand);
        txtTwoThousand = (TextView) view.findViewById(R.id.txtTwoThousand);
        txtFiveThousand = (TextView) view.findViewById(R.id.txtFiveThousand);
        txtTenThousand = (TextView) view.findViewById(R.id.txtTenThousand);
        txtTwentyThousand = (TextView) view.findViewById(R.id.txtTwentyThousand);
        txtFiftyThousand = (TextView) view.findViewById(R.id.txtFiftyThousand);
        cardErrorText = (TextView) view.findViewById(R.id.txtErrorCartNumber);
        contactImage = (ImageView) view.findViewById(R.id.imgGetContact);
        apImage = (ImageView) view.findViewById(R.id.imgAp);
        hafHashtadImage = (ImageView) view.findViewById(R.id.imgHafHashtad);
        hamrahAvalImage = (ImageView) view.findViewById(R.id.imgHamrahAval);
        irancelImage = (ImageView) view.findViewById(R.id.imgIrancel);
        rightelImage = (ImageView) view.findViewById(R.id.imgRightel);
        hamrahAvalView = view.findViewById(R.id.imgHamrahAvalView);
        irancelView = view.findViewById(R.id.imgIrancelView);
        rightelView = view.findViewById(R.id.imgRightelView);
        payButton = (Button) view.findViewById(R.id.btnPay);
        fiftyThousandLayout = (LinearLayout) view.findViewById(R.id.lytFiftyThousand);
        oneThousandLayout = (LinearLayout) view.findViewById(R.id.lytOneThousand);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Dials only with an 11-character number and exactly 16 card digits, and asks for
            // CALL_PHONE first when it is not granted.
            case R.id.btnPay:
                // The card length leaves out the spaces the card watcher inserts. When both are
                // wrong, only the mobile number error is shown.
                if (mobileNumberField.getText().toString().length() == 11 && cardNumberField.getText().toString().replace(" ", "").length() == 16) {
                    if (hasCallPermission()) {
                        dialCharge();
                    } else {
                        requestCallPermission();
                    }
                } else if (mobileNumberField.getText().toString().length() != 11) {
                    mobileNumberField.setError("لطفا شماره موبایل را به درستی وارد نمایید");
                } else if (cardNumberField.getText().toString().replace(" ", "").length() != 16) {
                    cardErrorText.setVisibility(View.VISIBLE);
                    cardErrorText.setText("شماره کارت انتخاب نشده است");
                }
                break;
            // Opens the accounts screen with "typereq" 4, and the chosen account comes back with
            // code 2. The field is cleared at once, so an account without a valid address leaves
            // it empty.
            case R.id.edtGetNumberCart:
                intent = new Intent(getActivity(), acounts.class);
                intent.putExtra("typereq", 4);
                startActivityForResult(intent, 2);
                cardNumberField.setText("");
                break;

            // Choosing hafHashtadRadio always uses the 1000 table, whatever the number's prefix,
            // and moves a hidden 50000 choice to 5000.
            case R.id.rdbHaftHashtad:
                checkAmountRadio(2);
                fiftyThousandLayout.setVisibility(View.GONE);
                oneThousandLayout.setVisibility(View.VISIBLE);
                if (fiftyThousandRadio.isChecked())
                    checkAmountRadio(5);
                break;
            // The image does the same as its radio.
            case R.id.imgHafHashtad:
                checkAmountRadio(2);
                fiftyThousandLayout.setVisibility(View.GONE);
                oneThousandLayout.setVisibility(View.VISIBLE);
                if (fiftyThousandRadio.isChecked())
                    checkAmountRadio(5);
                break;
            // apRadio uses the 50000 table only for a "092" number; with any other prefix the
            // layouts stay as they were.
            case R.id.rdbAp:
                checkAmountRadio(1);
                if (mobileNumberField.getText().toString().length() >= 3) {
                    if (mobileNumberField.getText().toString().substring(0, 3).equals("092")) {
                        rightelView.setVisibility(View.GONE);
                        fiftyThousandLayout.setVisibility(View.VISIBLE);
                        oneThousandLayout.setVisibility(View.GONE);
                        if (oneThousandRadio.isChecked())
                            checkAmountRadio(5);
                    }
                }
                break;
            // The image does the same as its radio.
            case R.id.imgAp:
                checkAmountRadio(1);
                if (mobileNumberField.getText().toString().length() >= 3) {
                    if (mobileNumberField.getText().toString().substring(0, 3).equals("092")) {
                        rightelView.setVisibility(View.GONE);
                        fiftyThousandLayout.setVisibility(View.VISIBLE);
                        oneThousandLayout.setVisibility(View.GONE);
                        if (oneThousandRadio.isChecked())
                            checkAmountRadio(5);

                    }
                }
                break;
            // Each amount radio and its label select the same choice, from 3 for 1000 to 8 for
            // 50000.
            case R.id.rdbOneThousand:
                checkAmountRadio(3);
                break;
            case R.id.txtOneThousand:
                checkAmountRadio(3);
                break;
            case R.id.rdbTwoThousand:
                checkAmountRadio(4);
                break;
            case R.id.txtTwoThousand:
                checkAmountRadio(4);
                break;
            case R.id.rdbFiveThousand:
                checkAmountRadio(5);
                break;
            case R.id.txtFiveThousand:
                checkAmountRadio(5);
                break;
            case R.id.rdbTenThousand:
                checkAmountRadio(6);
                break;
            case R.id.txtTenThousand:
                checkAmountRadio(6);
                break;
            case R.id.rdbTwentyThousand:
                checkAmountRadio(7);
                break;
            case R.id.txtTwentyThousand:
                checkAmountRadio(7);
                break;
            case R.id.rdbFiftyThousand:
                checkAmountRadio(8);
                break;
            case R.id.txtFiftyThousand:
                checkAmountRadio(8);
                break;
            // Reading the picked contact's numbers needs READ_CONTACTS; once granted, the picker
            // starts from onRequestPermissionsResult.
            case R.id.imgGetContact:
                // Reading the picked contact's numbers needs READ_CONTACTS; its grant starts the
                // picker.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    pickContact();
                else
                    requestPermissions(new String[]{READ_CONTACTS}, 20);
                break;
        }
    }

    /**
     * Keeps one choice checked in each group by clearing the others by hand. Numbers 1 and 2 are
     * apRadio and hafHashtadRadio. Numbers 3 to 8 are the 1000, 2000, 5000, 10000, 20000 and 50000
     * radios in that order. Any other number does nothing.
     */
    private void checkAmountRadio(int num) {
        // A clicked RadioButton is already checked when onClick runs, so only its partners are
        // cleared. A label or image click finds it unchecked and takes the else branch, which
        // checks it first.
        switch (num) {
            case 1:
                if (apRadio.isChecked())
                    hafHashtadRadio.setChecked(false);
                else {
                    apRadio.setChecked(true);
                    hafHashtadRadio.setChecked(false);
                }
                break;
            case 2:
                if (hafHashtadRadio.isChecked())
                    apRadio.setChecked(false);
                else {
                    hafHashtadRadio.setChecked(true);
                    apRadio.setChecked(false);
                }
                break;
            case 3:
                if (oneThousandRadio.isChecked()) {
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                } else {
                    oneThousandRadio.setChecked(true);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                }
                break;
            case 4:
                if (twoThousandRadio.isChecked()) {
                    oneThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                } else {
                    twoThousandRadio.setChecked(true);
                    oneThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                }
                break;
            case 5:
                if (fiveThousandRadio.isChecked()) {
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                } else {
                    fiveThousandRadio.setChecked(true);
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                }
                break;
            case 6:
                if (tenThousandRadio.isChecked()) {
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                } else {
                    tenThousandRadio.setChecked(true);
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                }
                break;
            case 7:
                if (twentyThousandRadio.isChecked()) {
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                } else {
                    twentyThousandRadio.setChecked(true);
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    fiftyThousandRadio.setChecked(false);
                }
                break;
            case 8:
                if (fiftyThousandRadio.isChecked()) {
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                } else {
                    fiftyThousandRadio.setChecked(true);
                    oneThousandRadio.setChecked(false);
                    twoThousandRadio.setChecked(false);
                    fiveThousandRadio.setChecked(false);
                    tenThousandRadio.setChecked(false);
                    twentyThousandRadio.setChecked(false);
                }
                break;
        }
    }

    /**
     * Returns the checked radio's position in the visible table. With the 50000 table visible and
     * 10000 checked the result is 3; with the 1000 table visible the result is 4. It returns 0
     * when no radio of the visible table is checked or both layouts are hidden.
     */
    private int getAmountOption() {
        if (fiftyThousandLayout.getVisibility() == View.VISIBLE) {
            if (twoThousandRadio.isChecked())
                return 1;
            else if (fiveThousandRadio.isChecked())
                return 2;
            else if (tenThousandRadio.isChecked())
                return 3;
            else if (twentyThousandRadio.isChecked())
                return 4;
            else if (fiftyThousandRadio.isChecked())
                return 5;
        } else if (oneThousandLayout.getVisibility() == View.VISIBLE) {
            if (oneThousandRadio.isChecked())
                return 1;
            else if (twoThousandRadio.isChecked())
                return 2;
            else if (fiveThousandRadio.isChecked())
                return 3;
            else if (tenThousandRadio.isChecked())
                return 4;
            else if (twentyThousandRadio.isChecked())
                return 5;
        }
        return 0;
    }

    /**
     * The inverse of getAmountOption for the same visible table. An option outside 1 to 5, or both
     * layouts hidden, gives 0.
     */
    private int getAmountValue(int option) {
        if (fiftyThousandLayout.getVisibility() == View.VISIBLE) {
            switch (option) {
                case 1:
                    return 2000;
                case 2:
                    return 5000;
                case 3:
                    return 10000;
                case 4:
                    return 20000;
                case 5:
                    return 50000;
            }
        } else if (oneThousandLayout.getVisibility() == View.VISIBLE) {
            switch (option) {
                case 1:
                    return 1000;
                case 2:
                    return 2000;
                case 3:
                    return 5000;
                case 4:
                    return 10000;
                case 5:
                    return 20000;
            }
        }
        return 0;
    }

    /**
     * Builds the USSD string from the number, amount position and card digits, then dials it.
     */
    private void dialCharge() {
        amountOption = getAmountOption();
        String ussdCode;
        // The '#' is passed through Uri.encode because a raw '#' in a tel: URI starts the fragment
        // and would be cut off the dialed string. Spaces that the card watcher inserted are
        // stripped, so only digits reach the dial string. hafHashtadRadio picks the first code form;
        // anything else, including no operator radio checked, falls to the second.
        if (hafHashtadRadio.isChecked())
            ussdCode = "*780*2*1*" + mobileNumberField.getText().toString() + "*" + amountOption + "*" + cardNumberField.getText().toString().replace(" ", "") + Uri.encode("#");
        else
            ussdCode = "*733*2*" + mobileNumberField.getText().toString() + "*" + amountOption + "*" + cardNumberField.getText().toString().replace(" ", "") + Uri.encode("#");
        // For example, with hafHashtadRadio checked, number 09121234567, option 2 and card
        // 1234567812345678, the data becomes tel:*780*2*1*09121234567*2*1234567812345678%23.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + ussdCode));
        // Using code 200 makes the return to this fragment open the payment result dialog,
        // whatever the call itself did.
        startActivityForResult(intent, 200);
    }

    /**
     * OK runs the given listener; Cancel has none, so it only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {

        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Reports whether CALL_PHONE is granted right now; the pay button dials directly only when it
     * is.
     */
    private boolean hasCallPermission() {
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * The answer arrives in onRequestPermissionsResult under code 200, where a grant dials at
     * once.
     */
    private void requestCallPermission() {

        requestPermissions(
                new String[]{CALL_PHONE},
                200);
    }
}
