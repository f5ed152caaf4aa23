package obterel.com.personalaccounting.SMS;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the phone's SMS provider: content://sms/inbox backed by an in-memory table
 * with the columns the app reads, so the app's own selection and sort run on it.
 */
public class SmsInbox extends ContentProvider {
    static final Uri INBOX = Uri.parse("content://sms/inbox");
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    /** Puts a message in the inbox as the phone would and returns its _id. */
    static int add(Context context, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        // The _id is read from the returned URI; SQLite assigns 1, 2, … in insert order, and the
        // value is narrowed to int.
        return (int) ContentUris.parseId(context.getContentResolver().insert(INBOX, values));
    }

    static String deposit(String bank) {
        // Holds the amount, account number, balance, date and time on separate lines after the
        // bank line.
        return "بانک " + bank + "\nواریز:+2,500,000\nحساب:1234567890\nمانده:12,750,000\n1403/05/12\n10:45";
    }

    static String withdrawal(String bank) {
        return "بانک " + bank + "\nبرداشت:-1,200,000\nحساب:1234567890\nمانده:11,550,000\n1403/05/14\n18:20";
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database held in memory, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("inbox", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 when the insert fails, which gives a URI ending in -1.
        return ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes and updates change nothing and report 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
