/*
 * A plain holder with one getter and setter per column. Nothing is checked, so id, accountId,
 * categoryId and personId stay 0 and the texts stay null until set.
 */
package obterel.com.personalaccounting.orm;

/**
 * One row of the Income table, or of IncomeExpensePerson when personId is set. The date is the
 * DateStore text yyyy/MM/dd.
 */
public class Income {
    private int id;
    private long amount;
    /**
     * Kept as text. Compare it as text only in the zero-padded form that PersianDate.getDbDate
     * writes, where string order is date order: "1403/02/10" sorts before "1403/11/01".
     */
    private String date;
    private int accountId;
    private int categoryId;
    private int personId;
    private String comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
