package obterel.com.personalaccounting.SMS;

/**
 * One bank message as the parser read it. score holds the parser's match score and smsId the
 * message's _id in the inbox.
 */
public class SmsItem {
    private int score;
    private int smsId;
    private int type;
    private String date;
    private String accountNumber;
    private String amount;
    private String stock;
    private String sender;
    private String comment;
    private String bankName;
    private String body;

    public SmsItem() {
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSmsId() {
        return smsId;
    }

    public void setSmsId(int smsId) {
        this.smsId = smsId;
    }

    /** The rule's transaction type; 0 until the parser sets it. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
