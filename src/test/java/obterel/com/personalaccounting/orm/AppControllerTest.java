/*
 * Checks that the first start of the application seeds the database with a default account "شما"
 * at id 1, bank types and type-0 categories. It also checks that resetData empties those tables
 * and that initData seeds them again, with ids starting over at 1.
 */
package obterel.com.personalaccounting.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void firstStartSeedsDefaultsAndResetStartsAgainFromAccountOne() {
        AppController app = AppController.getInstance();
        AccountingDbHelper db = new AccountingDbHelper(app);
        assertNotNull(AppSettings.getInstance());
        assertEquals("شما", db.loadAccount(1).getName());
        assertTrue(db.loadBankTypes().size() > 0);
        assertTrue(db.loadCategoriesByType(0).size() > 0);

        Bank extra = new Bank();
        extra.setName("ملی");
        db.insertAccount(extra);
        assertEquals(2, db.loadAccounts().size());

        // After resetData, accounts and bank types stay empty until initData runs.
        app.resetData();
        assertEquals(0, db.loadAccounts().size());
        assertEquals(0, db.loadBankTypes().size());
        // Re-seeding gives a single account again, at id 1, along with two currencies.
        app.initData();
        assertEquals(1, db.loadAccounts().size());
        assertEquals("شما", db.loadAccount(1).getName());
        assertEquals(2, db.loadCurrencies().length);
    }
}
