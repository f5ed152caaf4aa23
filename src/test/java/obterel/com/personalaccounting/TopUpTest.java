/*
 * Drives the top-up tab of the main screen. The user picks a mobile number, operator and amount,
 * chooses a card account through the accounts picker, and after the CALL_PHONE permission the USSD
 * charge code is dialed and the payment dialog answered. A positive answer opens the expense form
 * with the charged price, and the first test saves that form and checks the expense and the card
 * balance. The nested Contacts provider serves a single contact, so the contact picker's result
 * can be read with a number the test sets.
 */
package obterel.com.personalaccounting;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static obterel.com.personalaccounting.MainScreenTest.bar;
import static obterel.com.personalaccounting.MainScreenTest.grant;
import static obterel.com.personalaccounting.MainScreenTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import obterel.com.personalaccounting.fragments.TopUpFragment;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.Transaction2;

/** The top-up tab: a USSD charge by card, then the charge recorded as an expense. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends FormTestBase {

    private Bank card(String number) {
        bank.setAddress(""); // no card, as Add_Account saves an account without one
        db.updateAccount(bank);
        // The new account keeps its card number in the address field, and that number is what the
        // accounts picker returns to the tab.
        Bank card = account("کارت", 100000);
        card.setAddress(number);
        db.updateAccount(card);
        return card;
    }

    private static View topUpTab(main2layout main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab's page is found among the attached fragments; a missing TopUpFragment fails the
        // test.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof TopUpFragment) {
                return page.getView();
            }
        }
        throw new AssertionError();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Answers the dial with the payment's outcome and returns the screen the answer opens. */
    private static Intent paid(main2layout main, int button) {
        // The dial is the pending request that the pay button started. Taking it and clearing the
        // queue leaves the dialog answer's start as the only next one.
        ShadowActivity.IntentForResult call = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        // Returning RESULT_OK from the dial makes the main screen show the transaction result
        // dialog.
        shadowOf(main).receiveResult(call.intent, Activity.RESULT_OK, null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("نتیجه تراکنش", shadowOf(result).getTitle().toString());
        click(result, button);
        // Returns null when the answer starts nothing, as a negative answer does.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String dialed(main2layout main) {
        // Peeks without consuming, so paid can still take the same request. The scheme-specific
        // part is the dialed code without its scheme.
        return shadowOf(main).peekNextStartedActivityForResult().intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void topUpDialsTheChargeCodeAndRecordsItAsAnExpense() {
        Bank card = card("6037991234567890");
        main2layout main = mainScreen();
        View page = topUpTab(main);
        type(page, R.id.edtGetNumberMobile, "09121234567");
        // An operator and the 10000 amount are chosen, then the card field opens the accounts
        // picker.
        page.findViewById(R.id.rdbHaftHashtad).performClick();
        page.findViewById(R.id.txtTenThousand).performClick();
        page.findViewById(R.id.edtGetNumberCart).performClick();
        // The picker's result fills the card field with the account's card number.
        Screens.pick(main, acounts.class, accountPosition(card));
        assertEquals("6037991234567890", text(main, R.id.edtGetNumberCart));
        page.findViewById(R.id.btnPay).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        grant(CALL_PHONE);
        // An all-zero result array means granted, since PERMISSION_GRANTED is 0. The permission is
        // granted in the application first so the dial can start.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertEquals(View.VISIBLE, bar(main, R.id.btnWarning).getVisibility());
        // The dialed code carries both the mobile number and the 16-digit card number.
        assertEquals("*780*2*1*09121234567*4*6037991234567890#", dialed(main));
        Intent record = paid(main, DialogInterface.BUTTON_POSITIVE);

        // From here on, background tasks run inline, so the expense form finishes its loads before
        // it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Add_Expense form = open(Add_Expense.class, record);
        // 10900 is the 10000 charge plus 9 percent: 10000 × 1.09.
        assertEquals("10900", text(form, R.id.edtAmount));
        tap(form, R.id.rvCategory, 0);
        form.findViewById(R.id.btnSave).performClick();
        // The expense has id 1 because it is the first one stored.
        Transaction2 saved = db.loadExpense(1);
        assertEquals(10900, saved.getAmount());
        assertEquals(card.getId(), saved.getAccountId());
        assertEquals("مبلغ با احتساب 9% مالیات بر ارزش افزوده می باشد", saved.getNote());
        // The card pays the charge: 100000 − 10900 = 89100.
        assertEquals(89100, balanceOf(card));
    }

    /** The phone's contacts: one contact, whose one number is stored as it was typed. */
    public static class Contacts extends ContentProvider {
        /**
         * The test sets this before each result is delivered, and query reads it, so each pick can
         * return a different number.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups get a single row with the current number. Any other query gets one
            // contact with id 1 that is marked as having a phone number.
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
                phones.addRow(new Object[]{number});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone._ID, Phone.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"علی", "1", "1"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactIconAsksToReadTheContactsAndTheGrantOpensThePicker() {
        main2layout main = mainScreen();
        View page = topUpTab(main);
        page.findViewById(R.id.imgGetContact).performClick();
        ShadowActivity.PermissionsRequest contacts = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ_CONTACTS), Arrays.asList(contacts.requestedPermissions));
        // Answering the request as granted starts the contact picker, an ACTION_PICK started for a
        // result.
        main.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions, new int[1]);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // The provider is registered under the contacts authority before the result is delivered,
        // because reading the pick queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"));
        // A number with +98, spaces and a dash is entered as 09121234567, the local form.
        Contacts.number = "+98 912 123-4567";
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals("09121234567", text(main, R.id.edtGetNumberMobile));
        // A number too short to be a mobile is entered unchanged.
        Contacts.number = "12";
        // Granting in the application makes the second click open the picker without a request, so
        // the next for-result start is the picker itself.
        grant(READ_CONTACTS);
        page.findViewById(R.id.imgGetContact).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("12", text(main, R.id.edtGetNumberMobile));
    }

    @Test
    public void aCardKeptOverARotationIsChargedAndTheExpenseFormAsksForTheAccount() {
        Bank card = card("6037991234567890");
        grant(CALL_PHONE);
        // Background tasks are dropped for the rest of this test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<main2layout> screen = Robolectric.buildActivity(main2layout.class).setup();
        View page = topUpTab(screen.get());
        type(page, R.id.edtGetNumberMobile, "09121234567");
        page.findViewById(R.id.txtTenThousand).performClick();
        page.findViewById(R.id.edtGetNumberCart).performClick();
        Screens.pick(screen.get(), acounts.class, accountPosition(card));
        // recreate rebuilds the activity as a rotation does. The tab is looked up again because
        // the old views belong to the destroyed instance.
        main2layout main = screen.recreate().get();
        page = topUpTab(main);
        assertEquals("6037991234567890", text(main, R.id.edtGetNumberCart));
        // CALL_PHONE was granted beforehand, so pay dials at once with no request.
        page.findViewById(R.id.btnPay).performClick();
        Intent record = paid(main, DialogInterface.BUTTON_POSITIVE);
        // After recreation the expense intent carries no Id_Account extra, so the form has to ask
        // for the account, while the price is still 10900.
        assertFalse(record.hasExtra("Id_Account"));
        assertEquals(10900.0, record.getDoubleExtra("Price", 0), 0);
    }

    @Test
    public void apOn092UsesTheListWith50000AndAFailedPaymentRecordsNothing() {
        Bank card = card("6037991234567890");
        grant(CALL_PHONE);
        main2layout main = mainScreen();
        View page = topUpTab(main);
        type(page, R.id.edtGetNumberMobile, "09201234567");
        // The rdbAp choice with a 0920 number shows the layout holding 50000 and hides the one
        // holding 1000.
        page.findViewById(R.id.rdbAp).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lytFiftyThousand).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lytOneThousand).getVisibility());
        page.findViewById(R.id.txtFiveThousand).performClick();
        page.findViewById(R.id.edtGetNumberCart).performClick();
        Screens.pick(main, acounts.class, accountPosition(card));
        page.findViewById(R.id.btnPay).performClick();
        // The code differs from the first test's because of this operator and amount choice.
        assertEquals("*733*2*09201234567*2*6037991234567890#", dialed(main));
        // A negative answer opens nothing, so no expense is recorded.
        assertNull(paid(main, DialogInterface.BUTTON_NEGATIVE));

        // Paying again dials anew. The positive answer now carries 5450, which is the 5000 charge
        // plus 9 percent.
        page.findViewById(R.id.btnPay).performClick();
        assertEquals(5450.0, paid(main, DialogInterface.BUTTON_POSITIVE).getDoubleExtra("Price", 0), 0);
    }

    @Test
    public void payRefusesAWrongNumberAndAMissingCardAndThePickerACardThatIsNot16Digits() {
        Bank shortCard = card("603799123456");
        main2layout main = mainScreen();
        View page = topUpTab(main);
        // A seven-digit number is refused with an error on the field.
        type(page, R.id.edtGetNumberMobile, "0912123");
        page.findViewById(R.id.btnPay).performClick();
        assertEquals("لطفا شماره موبایل را به درستی وارد نمایید", error(main, R.id.edtGetNumberMobile));

        type(page, R.id.edtGetNumberMobile, "09351234567");
        page.findViewById(R.id.btnPay).performClick();
        // With a valid number but no card, an error text is shown and no permission is requested.
        assertEquals("شماره کارت انتخاب نشده است", text(main, R.id.txtErrorCartNumber));
        assertNull(shadowOf(main).getLastRequestedPermission());

        page.findViewById(R.id.edtGetNumberCart).performClick();
        // A 12-digit card is refused in the picker with a toast. The picker stays open and the
        // card field stays empty.
        acounts picker = Screens.pick(main, acounts.class, accountPosition(shortCard));
        assertEquals("شماره کارت به درستی وارد نشده است", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals("", text(main, R.id.edtGetNumberCart));
    }
}
