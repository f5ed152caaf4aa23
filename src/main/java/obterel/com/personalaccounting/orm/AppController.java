/*
 * Runs once per process. onCreate stores the instance for static access, builds the settings, and
 * seeds the database when no bank types exist. It also creates, on first use, one Volley queue
 * shared by every request added through it. resetData empties the tables so that a following
 * initData seeds them afresh.
 */
package obterel.com.personalaccounting.orm;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import obterel.com.personalaccounting.groups.CategoryName;

/**
 * The application: it builds the AppSettings that every screen reads, holds the Volley request
 * queue, and seeds the default data on the first start and after a reset.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built before any seeding, so on a first start initData builds a second AppSettings to
        // set the base currency.
        new AppSettings(this);
        // Bank types can't be removed from the app, so an empty table means a new database.
        if (new AccountingDbHelper(this).loadBankTypes().isEmpty()) {
            initData();
        }
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context, so the queue holds no activity; later
        // calls reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // An empty or null tag falls back to TAG, so every request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * Deletes every record of the app. Account ids start again from 1, so the cash account that
     * initData adds is account 1 again.
     */
    public void resetData() {
        AccountingDbHelper dbHelper = new AccountingDbHelper(this);
        // Transaction tables and bank types are cleared through the helper; the remaining tables
        // are emptied below on a writable handle.
        dbHelper.clearTransactionTables();
        dbHelper.clearBankTypes();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (String table : new String[]{"TransferAccount", "TBLReminder", "SmsReader", "GroupPerson"}) {
            db.delete(table, null, null);
        }
        // SQLite keeps each AUTOINCREMENT counter as a row in sqlite_sequence. Deleting only the
        // Accounts row restarts that table's ids and leaves every other table's counter as it was.
        db.delete("sqlite_sequence", "name=?", new String[]{"Accounts"});
        db.close();
    }

    /**
     * Adds the default data: the bank types, the currencies, the cash account (account 1), a
     * person group and the first expense and income categories. The settings are read again, with
     * the first currency as the base currency.
     */
    public void initData() {
        AccountingDbHelper db = new AccountingDbHelper(this);
        // Each row is {name, icon key}; the icon key is stored as text and not resolved here.
        String[][] banks = {{"ملی", "bank_melli"}, {"ملت", "bank_mellat"}, {"صادرات", "bank_saderat"},
                {"تجارت", "bank_tejarat"}, {"سپه", "bank_sepah"}, {"پاسارگاد", "bank_pasargad"}};
        for (String[] bank : banks) {
            BankItem item = new BankItem();
            item.setName(bank[0]);
            item.setIcon(bank[1]);
            db.insertBankType(item);
        }
        db.insertCurrency("ریال");
        db.insertCurrency("تومان");

        Bank cash = new Bank();
        cash.setName("شما");
        // Empty strings rather than null fill the number and address.
        cash.setAccountNumber("");
        cash.setAddress("");
        db.insertAccount(cash);

        CategoryName group = new CategoryName();
        group.setName("عمومی");
        db.insertGroupPerson(group);

        // Each row is {parent id, name, icon key}. The rows with parent 0 are the four expense
        // categories and those with parent 1 the two income ones.
        String[][] categories = {{"0", "خوراک", "fa_cutlery"}, {"0", "رفت و آمد", "fa_car"},
                {"0", "خانه", "fa_home"}, {"0", "خرید", "fa_shopping_cart"},
                {"1", "حقوق", "fa_money"}, {"1", "سایر درآمد ها", "fa_picture_o"}};
        for (String[] row : categories) {
            Category category = new Category();
            // parseInt can't fail here, since the table holds only "0" and "1".
            category.setParentId(Integer.parseInt(row[0]));
            category.setName(row[1]);
            category.setTitleKey(row[2]);
            db.insertCategory(category);
        }
        new AppSettings(this).setBaseCurrency("ریال");
    }
}
