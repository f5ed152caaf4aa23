/*
 * Holds one transaction line for a person: an id, an int kind, a long amount, and account, title
 * and comment strings, all filled through setters. PersonLedger keeps these in a list next to the
 * Person they belong to.
 */
package obterel.com.personalaccounting.orm;

/**
 * Pojo of Person Transaction
 */

public class PersonTransaction {

    private long amount;
    private String account;
    private String title;
    private int id;
    private String comment;
    private int kind;

    public String getTitle() {
        return title;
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

    public String getAccount() {
        return account;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getAmount() {
        return amount;
    }
}
