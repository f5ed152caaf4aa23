package obterel.com.personalaccounting.orm;

/**
 * One transfer between two accounts. fromAccount and toAccount are account ids that
 * AccountAdapter2 passes to loadAccount. id is the transfer id used for editing.
 */
public class Account {
    private int id;
    private int fromAccount;
    private int toAccount;
    private String title;
    private String note;
    private long amount;
    private long balance;

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getFromAccount() {
        return fromAccount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFromAccount(int fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getToAccount() {
        return toAccount;
    }

    public void setToAccount(int toAccount) {
        this.toAccount = toAccount;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public long getAmount() {
        return amount;
    }

    public long getBalance() {
        return balance;
    }
}
