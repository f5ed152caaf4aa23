/*
 * Lets the user create a new person record or edit an existing one, chosen by whether the
 * launching intent carries an "idPerson" extra (absent gives -1, meaning add). onCreate binds the
 * views and wires one of two setups. Edit mode first loads the stored person and fills the fields.
 * Both save handlers read the shared groupId and statusIndex, which the category picker and the
 * status dialog change. They build a Person plus a one-item transaction list holding the card
 * number, insert or update it through AccountingDbHelper, and finish with RESULT_OK. A menu action
 * asks for READ_CONTACTS, then opens the contact picker, whose result fills the name and mobile
 * fields.
 */
package obterel.com.personalaccounting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.Person;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.orm.PersonTransaction;

public class Add_Person extends android.support.v7.app.AppCompatActivity {
    private EditText nameEdit;
    private EditText notesEdit;
    private EditText amountEdit;
    private EditText categoryEdit;
    private EditText statusEdit;
    private EditText phoneEdit;
    private EditText mobileEdit;
    private EditText cardNumberEdit;
    /**
     * Status choices loaded from R.array.PersonType; index 0 means the balance is saved negated,
     * any other index keeps it positive.
     */
    private String[] statusLabels;
    private FButton saveButton, deleteButton;
    private AccountingDbHelper repository;

    /**
     * -1 in personId means add mode, and -1 in groupId means no category chosen yet, which blocks
     * saving; statusIndex is changed only by the status dialog or by edit-mode loading.
     */
    private int personId = -1, statusIndex = 0, groupId = -1;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // personId must already be read from the intent when this runs, which is why onCreate
        // reads the extra before calling setupToolbar.
        if (personId == -1)
            getSupportActionBar().setTitle(R.string.title_activity_add__person);
        else
            getSupportActionBar().setTitle(R.string.title_activity_update__person);


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));//status bar or the time bar at the top
    }

    private void setupAddMode() {
        statusEdit.setText(statusLabels[0]);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupId == -1) {
                    // A single-space error puts the error mark on the category field without a
                    // visible message; nothing is saved until a category is picked.
                    categoryEdit.setError(" ");
                } else {
                    categoryEdit.setError(null);
                    if (nameEdit.getText().length() == 0) {
                        nameEdit.setError("نام را وارد کنید.");
                    } else {
                        nameEdit.setError(null);

                        Person p = new Person();
                        p.setName(nameEdit.getText().toString());
                        p.setPhone(phoneEdit.getText().toString());
                        p.setNote(notesEdit.getText().toString());

                        // Math.abs drops any typed sign, so the sign comes only from the status:
                        // "250" with status index 0 is stored as -250, with index 1 as 250; an
                        // empty field stores 0.
                        if (amountEdit.getText().length() > 0)
                            p.setBalance(Math.abs(Long.valueOf(amountEdit.getText().toString())));
                        else
                            p.setBalance(0L);

                        if (statusIndex == 0)
                            p.setBalance(p.getBalance() * -1);

                        // In add mode this is still -1, the value passed to insertPersonDetail.
                        p.setId(personId);
                        p.setRank(groupId);
                        p.setAddress(mobileEdit.getText().toString());

                        // The card number travels as the title of a single transaction with id 0,
                        // since the ledger has no separate card field.
                        PersonTransaction pt = new PersonTransaction();
                        pt.setId(0);
                        pt.setTitle(cardNumberEdit.getText().toString());

                        ArrayList<PersonTransaction> persontrans = new ArrayList<>();
                        persontrans.add(pt);

                        PersonLedger pl = new PersonLedger();
                        pl.setPerson(p);
                        pl.setTransactions(persontrans);

                        repository.insertPersonDetail(pl);

                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });

        // With no record to delete in add mode, this button only closes the screen, leaving the
        // default cancelled result.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_Person.this.finish();
            }
        });
    }

    private void setupEditMode() {
        // The person's category id is stored in its rank field, so it is read back from there as
        // the current group.
        PersonLedger pl = repository.loadPerson(personId);
        Person p = pl.getPerson();

        groupId = p.getRank();

        // Amounts of zero or below show the first status and positive ones the second; the save
        // handler below negates only for index 0, as in add mode, so reopening and saving keeps the
        // sign.
        if (p.getBalance() <= 0) {
            statusEdit.setText(statusLabels[0]);
            statusIndex = 0;
        }
        else {
            statusEdit.setText(statusLabels[1]);
            statusIndex = 1;
        }

        categoryEdit.setText(repository.loadGroupPerson(groupId).getName());
        nameEdit.setText(p.getName());
        // The field shows the magnitude only; for example a stored -500 shows "500" with status
        // index 0, and saving gives back -500.
        amountEdit.setText(String.valueOf(Math.abs(p.getBalance())));
        phoneEdit.setText(p.getPhone());
        mobileEdit.setText(p.getAddress());
        notesEdit.setText(p.getNote());
        saveButton.setText("ویرایش");
        deleteButton.setText("حذف");

        // A person saved with no transactions leaves the card field empty rather than failing on
        // get(0).
        if (pl.getTransactions().size()>0) {
            PersonTransaction pt = pl.getTransactions().get(0);
            cardNumberEdit.setText(pt.getTitle());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupId == -1) {
                    categoryEdit.setError(" ");
                } else {
                    categoryEdit.setError(null);
                    if (nameEdit.getText().length() <= 0)
                        nameEdit.setError("نام را وارد کنید.");
                    else {
                        nameEdit.setError(null);

                        // The Person is rebuilt from the fields with the same personId, so
                        // updatePersonDetail replaces that record's stored values.
                        Person p = new Person();
                        p.setId(personId);
                        p.setName(nameEdit.getText().toString());
                        p.setPhone(phoneEdit.getText().toString());
                        p.setNote(notesEdit.getText().toString());

                        if (amountEdit.getText().length() > 0)
                            p.setBalance(Math.abs(Long.valueOf(amountEdit.getText().toString())));
                        else
                            p.setBalance(0L);

                        if (statusIndex == 0)
                            p.setBalance(p.getBalance() * -1);

                        p.setAddress(mobileEdit.getText().toString());
                        p.setRank(groupId);

                        PersonTransaction pt = new PersonTransaction();
                        pt.setId(0);
                        pt.setTitle(cardNumberEdit.getText().toString());

                        ArrayList<PersonTransaction> persontrans = new ArrayList<>();
                        persontrans.add(pt);

                        PersonLedger pl = new PersonLedger();
                        pl.setPerson(p);
                        pl.setTransactions(persontrans);

                        repository.updatePersonDetail(pl);
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms in this dialog; the negative button
                // just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Person.this);
                builder.setTitle("آبا می خواهید حذف کنید؟");
                builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When deletePersonIfUnused returns false the person is kept, the screen
                        // stays open and the button is disabled so the dialog cannot be reopened.
                        if (repository.deletePersonIfUnused(personId))
                        {
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                        else {
                            deleteButton.setEnabled(false);
                            Toast.makeText(Add_Person.this, "شخص به دلیل داشتن تراکنش قابل حذف نیست.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("خیر", null);
                builder.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 21: category picker, 20: contact picker
        if (requestCode == 21) {
            if(resultCode == Activity.RESULT_OK) {
                // A result without the extra sets groupId back to -1, which blocks saving again
                // even though the field keeps its old text.
                groupId = data.getIntExtra("idGroupPerson", -1);
                if (groupId!=-1){
                    categoryEdit.setText(repository.loadGroupPerson(groupId).getName());
                    categoryEdit.setError(null);
                }
            }
        }
        else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                // The picked contact's URI is queried directly, giving one row with its display
                // name, id and phone flag.
                Cursor cur = cr.query(contactData, null, null, null, null);
                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as text and parsed; only when it is above zero is
                    // the phone table queried.
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        // Phone rows are matched on CONTACT_ID with the id passed as a selection
                        // argument; only the first row's number is used.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId},
                                null);
                        if (pCur.moveToFirst()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            mobileEdit.setText(phoneNo);
                        }
                        pCur.close();
                    }
                    // The name is filled in whether or not a number was found.
                    nameEdit.setText(name);
                }
                cur.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_add__person);

        personId = getIntent().getIntExtra("idPerson", -1);

        setupToolbar();

        // Labels and repository must exist before setupAddMode or setupEditMode, which read both
        // immediately.
        statusLabels = getResources().getStringArray(R.array.PersonType);
        repository = new AccountingDbHelper(this);

        // The amount row is hidden, so in add mode the amount field stays empty and new persons
        // start at a balance of 0.
        findViewById(R.id.llamount).setVisibility(View.GONE);

        amountEdit        = (EditText) findViewById(R.id.edtAmount);
        notesEdit        = (EditText) findViewById(R.id.edtNotes);
        statusEdit        = (EditText) findViewById(R.id.edtStatus);
        nameEdit = (EditText) findViewById(R.id.edtName);
        categoryEdit = (EditText) findViewById(R.id.edtCategory);
        mobileEdit = (EditText) findViewById(R.id.edtMobile);
        phoneEdit = (EditText) findViewById(R.id.edtPhone);
        cardNumberEdit = (EditText) findViewById(R.id.edtCartnumber);
        saveButton = (FButton) findViewById(R.id.btnSave);
        deleteButton         = (FButton) findViewById(R.id.btnDelete);

        // Both setups assign the save and delete listeners, so they run only after every field and
        // button is bound.
        if (personId == -1)
            setupAddMode();
        else
            setupEditMode();

        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 4 is passed so list_category opens its person-category list; the chosen id
                // comes back under request code 21.
                Intent intent = new Intent(Add_Person.this, list_category.class);
                intent.putExtra("typecategory", 4);
                startActivityForResult(intent, 21);
            }
        });
        nameEdit.requestFocus();
        statusEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Person.this);
                // The dialog preselects the current statusIndex; picking an item updates the index
                // the save handlers read and shows its label.
                builder.setSingleChoiceItems(statusLabels, statusIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statusIndex = which;

                        dialog.dismiss();

                        statusEdit.setText(statusLabels[statusIndex]);
                    }
                });
                // Cancelling leaves statusIndex and the shown label unchanged.
                builder.setNegativeButton("انصراف", null);
                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add__person, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.menu_add_contact || id == R.id.menu_add_contacttxt) {
            // Reading the picked contact's numbers needs READ_CONTACTS; its grant starts the picker.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                pickContact();
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 20);
        }

        // The contact branch does not return here, so its result is whatever the superclass
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 20 is shared with the contact picker; a denied or empty grant does nothing,
        // and the user can try the menu item again.
        if (requestCode == 20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickContact();
    }

    /**
     * The picker's result comes back to onActivityResult under code 20, where the name and first
     * phone number are read.
     */
    private void pickContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 20);
    }
}
