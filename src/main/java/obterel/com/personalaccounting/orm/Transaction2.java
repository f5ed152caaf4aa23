/*
 * Plain holder for one transaction row: its id, amount, date and note, plus the ids of its person,
 * category and account, each set and read through accessors.
 */
package obterel.com.personalaccounting.orm;

public class Transaction2 {
    private int id;
    private long amount;
    private String date;

    public int getId() {
        return id;
    }

    /**
     * The person, category and account ids are stored as given; no check here ties them to
     * existing rows.
     */
    private int personId;
    private int categoryId;
    private String note;

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getAmount() {
        return amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getNote() {
        return note;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getDate() {
        return date;
    }

    public int getPersonId() {
        return personId;
    }

    /**
     * Declared after the accessors that use it, which Java allows; like the other ids it starts at
     * zero.
     */
    private int accountId;
}
