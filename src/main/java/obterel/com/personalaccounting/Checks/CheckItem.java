/*
 * Plain mutable record for one check, filled field by field through setters and read back through
 * getters, with no validation, defaults or logic of its own. Its int and long fields stay zero and
 * its strings stay null until a setter runs, and a getter returns whatever was last set.
 */
package obterel.com.personalaccounting.Checks;

public class CheckItem {

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * The amount is a whole-number long, as is returnFee; no unit, scale or rounding is applied
     * here, so callers must agree on what one unit means.
     */
    private long amount;

    public void setSerial(String serial) {
        this.serial = serial;
    }

    private String serial;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /**
     * accountId and payeeId are bare ints; nothing here checks that they point at a real account
     * or person, and zero is the value until set.
     */
    private int accountId;

    public void setReturnFee(long returnFee) {
        this.returnFee = returnFee;
    }

    private long returnFee;

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(int payeeId) {
        this.payeeId = payeeId;
    }

    private int payeeId;
    /**
     * Every date in this class (due, issue, reminder, status) is a plain string, so nothing here
     * parses, formats or compares them; any order between them is kept only by the code that sets
     * them.
     */
    private String dueDate;

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public int getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(int payeeType) {
        this.payeeType = payeeType;
    }

    private String issueDate;
    private int payeeType;

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getSerial() {
        return serial;
    }

    private String reminderDate;

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String note;

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

    /**
     * checkoutlist gives each tab one status from 0 to 4 and uses -1 to mean all checks, so a
     * stored -1 would clash with that meaning.
     */
    private int status;
    private String description;
    public String getIssueDate() {
        return issueDate;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getStatusDate() {
        return statusDate;
    }

    private String statusDate;

    public long getReturnFee() {
        return returnFee;
    }


}
