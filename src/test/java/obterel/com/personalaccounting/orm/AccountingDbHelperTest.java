/*
 * Exercises AccountingDbHelper against a database opened on the Robolectric application. It checks
 * that expenses, incomes, transfers and person entries are stored and read back by date range. The
 * inserts leave balances alone, so each test moves balances itself through moveBalance or a
 * load-change-update of the person, the two steps a caller must also take. Dates are fixed-width
 * "yyyy/MM/dd" Persian text, and the range queries include both ends.
 */
package obterel.com.personalaccounting.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountingDbHelperTest {

    private AccountingDbHelper db;

    @Before
    public void setUp() {
        db = new AccountingDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts an account and reads it back to learn the id the database gave it. This takes the
     * last row of loadAccounts, so it relies on that list ending with the newest account. The
     * balance is put into the name so that two accounts made in one test differ.
     */
    private Bank account(long balance) {
        Bank bank = new Bank();
        bank.setName("ملت " + balance);
        bank.setAccountNumber("1403/01/01");
        bank.setBalance(balance);
        bank.setRank(2);
        db.insertAccount(bank);
        ArrayList<Bank> all = db.loadAccounts();
        return all.get(all.size() - 1);
    }

    /**
     * Reads the stored row, adds delta to its balance and writes the whole row back, so the change
     * lands on top of whatever balance is stored.
     */
    private void moveBalance(int accountId, long delta) {
        Bank bank = db.loadAccount(accountId);
        bank.setBalance(bank.getBalance() + delta);
        db.updateAccount(bank);
    }

    @Test
    public void expenseAndIncomeMoveTheBalanceAndComeBackFromTheirMonth() {
        Bank bank = account(50000);
        Transaction2 expense = new Transaction2();
        expense.setAmount(12000);
        expense.setDate("1403/07/10");
        expense.setAccountId(bank.getId());
        expense.setCategoryId(1);
        db.insertExpense(expense);
        // 50000 − 12000 here and + 3000 below gives the 41000 checked later. Had insertExpense or
        // insertIncome also moved the balance, it would come out 32000.
        moveBalance(bank.getId(), -12000);
        Income income = new Income();
        income.setAmount(3000);
        income.setDate("1403/07/30");
        income.setAccountId(bank.getId());
        income.setCategoryId(5);
        income.setComments("حقوق");
        db.insertIncome(income);
        moveBalance(bank.getId(), 3000);

        assertEquals(41000, db.loadAccount(bank.getId()).getBalance());
        assertEquals(12000, db.sumExpenseInRange("1403/07/01", "1403/07/30"));
        // The next month's range holds no expense, so its sum is 0.
        assertEquals(0, db.sumExpenseInRange("1403/08/01", "1403/08/30"));
        assertEquals(3000L, (long) db.sumIncomeInRange("1403/07/01", "1403/07/30"));
        // The income falls on 1403/07/30, the range's last day, so the end is included. The one
        // group for that date carries the day's total and its items, here the single income with
        // its comment.
        ArrayList<DayGroup> groups = db.loadIncomeGroupsByDate(-1, "1403/07/01", "1403/07/30");
        assertEquals(1, groups.size());
        assertEquals("1403/07/30", groups.get(0).getDate());
        assertEquals(3000, groups.get(0).getAmount());
        assertEquals("حقوق", groups.get(0).getItems().get(0).getComments());
        assertEquals(1, db.loadExpenseGroupsByDate(-1, "1403/07/01", "1403/07/30").size());
    }

    @Test
    public void transferMovesBothAccountsAndIsFoundFromEitherSide() {
        Bank from = account(10000);
        Bank to = account(0);
        Account transfer = new Account();
        transfer.setFromAccount(from.getId());
        transfer.setToAccount(to.getId());
        transfer.setAmount(4000);
        transfer.setWage(100);
        transfer.setDate("1403/02/05");
        db.insertTransfer(transfer);
        // The sender pays the amount plus the wage, 10000 − (4000 + 100) = 5900, while the
        // receiver gets only the 4000.
        moveBalance(from.getId(), -4100);
        moveBalance(to.getId(), 4000);

        assertEquals(5900, db.loadAccount(from.getId()).getBalance());
        assertEquals(4000, db.loadAccount(to.getId()).getBalance());
        // The same transfer is listed whether the query names its source account or its
        // destination account.
        List<Account> fromSide = db.loadTransfersInRange("1403/02/01", "1403/02/31", from.getId());
        List<Account> toSide = db.loadTransfersInRange("1403/02/01", "1403/02/31", to.getId());
        assertEquals(1, fromSide.size());
        assertEquals(1, toSide.size());
        assertEquals(100, toSide.get(0).getWage());
        assertEquals(0, db.loadTransfersInRange("1403/03/01", "1403/03/31", -1).size());
    }

    @Test
    public void personEntryMovesThePersonBalance() {
        Person person = new Person();
        person.setName("علی");
        person.setRank(1);
        PersonLedger ledger = new PersonLedger();
        ledger.setPerson(person);
        ledger.setTransactions(new ArrayList<PersonTransaction>());
        db.insertPersonDetail(ledger);
        // Takes the id from the first row of loadPersons(-1), which assumes this is the first or
        // only person stored.
        int personId = db.loadPersons(-1).get(0).getPerson().getId();

        Transaction2 payment = new Transaction2();
        payment.setPersonId(personId);
        payment.setAmount(-2500);
        payment.setDate("1403/05/01");
        db.insertIncomeExpensePerson(payment);
        // Storing the entry leaves the person's balance alone, so the test adds the amount itself:
        // 0 + (−2500) = −2500.
        PersonLedger stored = db.loadPerson(personId);
        stored.getPerson().setBalance(stored.getPerson().getBalance() + payment.getAmount());
        db.updatePersonDetail(stored);

        assertEquals(-2500, db.loadPerson(personId).getPerson().getBalance());
        // With the balance at −2500, loadPersons(3) lists this person and loadPersons(2) does not.
        assertEquals(1, db.loadPersons(3).size());
        assertEquals(0, db.loadPersons(2).size());
        // An id with no row gives null.
        assertNull(db.loadPerson(personId + 1));
    }
}
