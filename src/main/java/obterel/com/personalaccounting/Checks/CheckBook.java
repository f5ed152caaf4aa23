package obterel.com.personalaccounting.Checks;

import java.util.ArrayList;

/**
 * Plain holder for the checks of one issue date and their total amount, with no checks of its own
 * until setChecks is called.
 */
public class CheckBook {
    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    private long totalAmount;

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    private String issueDate;

    public void setChecks(ArrayList<CheckItem> checks) {
        this.checks = checks;
    }

    /**
     * The list is stored and returned as the same reference, so a caller editing it changes this
     * book.
     */
    private ArrayList<CheckItem> checks;

    public ArrayList<CheckItem> getChecks() {
        return checks;
    }

    public String getIssueDate() {
        return issueDate;
    }
}
