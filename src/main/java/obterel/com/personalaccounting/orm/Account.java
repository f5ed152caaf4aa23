/*
 * Data holder for one transfer between two accounts: its own id, the ids of the source and
 * destination accounts, a date string, a note, and long amount and wage values. AccountAdapter2
 * binds one row per instance and reads the id, both account ids, the date and the amount.
 */
package obterel.com.personalaccounting.orm;

public class Account {
    private int id;
    /**
     * Account id passed to loadAccount to show the source name; toAccount is used the same way for
     * the destination.
     */
    private int fromAccount;
    private int toAccount;
    private String date;
    private String note;
    private long amount;
    private long wage;

    public int getId() {
        return id;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setWage(long wage) {
        this.wage = wage;
    }

    public int getToAccount() {
        return toAccount;
    }

    public void setToAccount(int toAccount) {
        this.toAccount = toAccount;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public long getAmount() {
        return amount;
    }

    public long getWage() {
        return wage;
    }
}
