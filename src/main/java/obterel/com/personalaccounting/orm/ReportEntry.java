/*
 * One row of an account report: date, account, category, detail and comments strings, a long
 * amount and an int type. MonthlyReportAdapter reads every field; the type code picks the arrow
 * image and, for codes 3 to 9, decides which strings fill the account and category views.
 */
package obterel.com.personalaccounting.orm;

public class ReportEntry {

    private String date;
    private String account;
    private String category;
    private String detail;
    private String comments;
    private long amount;
    /**
     * MonthlyReportAdapter handles codes 0 to 9; code 2 gets no arrow there.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getAmount() {
        return amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAccount() {
        return account;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCategory() {
        return category;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDetail() {
        return detail;
    }

    public String getComments() {
        return comments;
    }
}
