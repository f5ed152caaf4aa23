/*
 * Data holder for one transaction: id, title, category, comments and date strings; int type,
 * status, sort order and position codes; a long amount; and a float rate. Every field has a plain
 * setter and getter with no checks or conversion.
 */
package obterel.com.personalaccounting.orm;

public class TransactionRecord {

    private int id;
    private String title;
    private String category;
    private String comments;
    private String date;
    private int type;
    private int status;
    private long amount;
    private int sortOrder;

    public int getId() {
        return id;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Declared after setRate; a Java method can use any field of its class regardless of
     * declaration order.
     */
    private float rate;

    public int getPosition() {
        return position;
    }

    /**
     * position and sortOrder are separate ints, and nothing here links one to the other.
     */
    private int position;

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getAmount() {
        return amount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public float getRate() {
        return rate;
    }
}
