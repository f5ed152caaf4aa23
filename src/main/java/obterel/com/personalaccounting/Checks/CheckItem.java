package obterel.com.personalaccounting.Checks;

/**
 * Plain holder for one check; each field keeps Java's default of 0 or null until its setter runs.
 */
public class CheckItem {

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This id is an int, while CheckBook ids are long.
     */
    private int id;

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    private long dueDate;

    public void setSerial(String serial) {
        this.serial = serial;
    }

    private String serial;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * checkinlist gives each tab one status from 0 to 5 and uses -1 to mean all checks, so a
     * stored -1 would clash with that meaning.
     */
    private int status;

    public void setIssueDate(long issueDate) {
        this.issueDate = issueDate;
    }

    private long issueDate;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    private int branchId;
    private String bankName;

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    private String ownerName;
    private int bankId;

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getSerial() {
        return serial;
    }

    private String payee;

    public void setNote(String note) {
        this.note = note;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    private String note;

    public long getDueDate() {
        return dueDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBankName() {
        return bankName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    private int currency;
    private String description;
    public String getOwnerName() {
        return ownerName;
    }

    public String getPayee() {
        return payee;
    }

    public String getNote() {
        return note;
    }

    public int getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    private String reference;

    public long getIssueDate() {
        return issueDate;
    }


}
