package obterel.com.personalaccounting.orm;

/**
 * Installment class is an object class for representing a record of installment table in database.
 * This class contains functionality and properties of a record of installment table same as variables
 * and methods corresponding column and any fields in installment table.
 */
public class Installment {

    /**
     * The adapters treat status 1 as paid and any other value as unpaid. accountId 0 means no
     * account is linked. amount and penalty are long and are shown summed.
     */
    private int id;
    private String title;
    private String description;
    private long amount;
    private String date;
    private int loanId;
    private long penalty;
    private int status;
    private int accountId;
    private String paymentDate;
    private String note;

    public Installment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLoanId() {
        return loanId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLoanId(int loanId) {
        this.loanId = loanId;
    }

    public void setPenalty(long penalty) {
        this.penalty = penalty;
    }

    public String getDescription() {
        return description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getDate() {
        return date;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public long getAmount() {
        return amount;
    }

    public long getPenalty() {
        return penalty;
    }

    public String getNote() {
        return note;
    }

}
