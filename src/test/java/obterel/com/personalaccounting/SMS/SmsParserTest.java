/*
 * Tests SmsParser's per-bank rules, its reading of a message body into an SmsItem, and
 * findMessages, which filters the inbox by date window, sender, recorded state and search text and
 * sums the amounts. Messages come from SmsInbox, and recorded state comes from the app database.
 * WatchedInbox captures the last cursor a query returned, so tests can check that findMessages
 * closes it.
 */
package obterel.com.personalaccounting.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import obterel.com.personalaccounting.SMS.model.BankMessage;
import obterel.com.personalaccounting.SMS.model.SmsResult;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppController;
import obterel.com.personalaccounting.orm.BankItem;

@RunWith(RobolectricTestRunner.class)
public class SmsParserTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private AppController app;
    private SmsParser parser;

    @Before
    public void setUp() {
        app = AppController.getInstance();
        SmsInbox.install();
        parser = new SmsParser(app);
    }

    /**
     * Finds a rule by bank name in parser.rules, and fails the test when none has that name.
     */
    private BankMessage rule(String name) {
        for (BankMessage bank : parser.rules) {
            if (bank.getName().equals(name)) {
                return bank;
            }
        }
        throw new AssertionError("no rule for " + name);
    }

    @Test
    public void everyBankOfTheAppHasARuleThatReadsItsDepositsAndWithdrawals() {
        ArrayList<BankItem> banks = new AccountingDbHelper(app).loadBankTypes();
        // Six bank types are expected, and each needs a rule whose first sender number maps back
        // to that same rule.
        assertEquals(6, banks.size());
        for (BankItem bank : banks) {
            BankMessage rule = rule(bank.getName());
            assertSame(rule, parser.findRuleForSender(rule.getNumbers()[0]));

            SmsItem in = parser.parseSms(rule, SmsInbox.deposit(bank.getName()));
            // Type 1 marks a deposit and type 2 a withdrawal; the body differs between banks only
            // in the name on its first line.
            assertEquals(1, in.getType());
            assertEquals("1403/05/12", in.getDate());
            assertEquals("2,500,000", in.getAmount());
            assertEquals("12,750,000", in.getStock());
            assertEquals("1234567890", in.getAccountNumber());

            SmsItem out = parser.parseSms(rule, SmsInbox.withdrawal(bank.getName()));
            assertEquals(2, out.getType());
            assertEquals("1403/05/14", out.getDate());
            assertEquals("1,200,000", out.getAmount());
        }
    }

    @Test
    public void messagesOfOtherSendersOrMissingAFieldOrTheKindAreNotTaken() {
        assertNull(parser.findRuleForSender("+989121234567"));
        BankMessage mellat = rule("ملت");
        // A body missing its date, or whose kind word is replaced by a different word, gives null.
        assertNull(parser.parseSms(mellat, SmsInbox.deposit("ملت").replace("1403/05/12", "")));
        assertNull(parser.parseSms(mellat, SmsInbox.withdrawal("ملت").replace("برداشت", "انتقال")));
    }

    /** The inbox, keeping the last cursor it handed out. */
    public static class WatchedInbox extends SmsInbox {
        /**
         * Static, so the test can read it after the parser's call; it holds only the most recent
         * cursor.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return last = super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void searchKeepsThisRangesBankMessagesOfTheAskedStateAndAddsTheirAmounts() {
        // Registered again for "sms", so the parser's queries go through WatchedInbox.
        Robolectric.setupContentProvider(WatchedInbox.class, "sms");
        // The window runs from one day before now to one day after, given as millisecond strings.
        String from = String.valueOf(System.currentTimeMillis() - DAY);
        String to = String.valueOf(System.currentTimeMillis() + DAY);
        // An empty inbox gives a null message list, and the cursor is still closed.
        assertNull(parser.findMessages(false, from, to, -1, -1, "").getMessages());
        assertTrue(WatchedInbox.last.isClosed());

        String mellat = rule("ملت").getNumbers()[0];
        long now = System.currentTimeMillis();
        SmsInbox.add(app, mellat, SmsInbox.deposit("ملت"), now);
        SmsInbox.add(app, mellat, SmsInbox.withdrawal("ملت"), now);
        // This message is 40 days old, which is outside the two-day window.
        SmsInbox.add(app, mellat, SmsInbox.withdrawal("ملت"), now - 40 * DAY);
        SmsInbox.add(app, "+989121234567", SmsInbox.deposit("ملت"), now);
        int recorded = SmsInbox.add(app, rule("سپه").getNumbers()[0], SmsInbox.deposit("سپه"), now);
        new AccountingDbHelper(app).insertSmsRecord(recorded, 2, 1);

        SmsResult unrecorded = parser.findMessages(false, from, to, -1, -1, "");
        // Only the two current Mellat messages qualify: the other sender is dropped and the
        // recorded one is excluded, so the total is 2,500,000 + 1,200,000 = 3,700,000.
        assertEquals(2, unrecorded.getMessages().size());
        assertEquals(3700000, unrecorded.getTotal());

        SmsResult done = parser.findMessages(true, from, to, -1, -1, "");
        assertEquals(1, done.getMessages().size());
        // A recorded result carries its inbox _id and the bank name of the rule that matched it.
        assertEquals(recorded, done.getMessages().get(0).getSmsId());
        assertEquals("سپه", done.getMessages().get(0).getBankName());

        // The search text leaves only the withdrawal.
        assertEquals(1, parser.findMessages(false, from, to, -1, -1, "برداشت").getMessages().size());
        assertTrue(WatchedInbox.last.isClosed());
    }
}
