/*
 * Data holder for one transaction. It carries ids for the record, category, type and bank, a kind
 * code, the date both as a long and as separate text, and the amount as text. It also holds note,
 * image, description, title, heading and tag strings. No setter checks or converts its value.
 */
package obterel.com.personalaccounting.orm;

public class Transaction {

    private int id;
    /**
     * Set independently of dateText; neither setter updates the other.
     */
    private long date;
    private String description;
    private int categoryId;
    /**
     * The amount is held only as text, with no numeric copy.
     */
    private String amountText;
    private String dateText;

    private int typeId;
    private int bankId;
    private int kind;

    private String note;
    private String image;

    private String title;
    private String heading;
    private String tag;

    /**
     * Every field starts at Java's default: 0 for numbers and null for strings.
     */
    public Transaction(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getDescription() {
        return description;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTag() {
        return tag;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHeading() {
        return heading;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDateText() {
        return dateText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public String getImage() {
        return image;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }
}
