/*
 * A plain holder for one message rule: a numeric type, a display name, a template and four field
 * patterns, which the SMS parser reads through the getters. Every field starts as null or 0 and is
 * filled by the setters after construction.
 */
package obterel.com.personalaccounting.SMS.model;

/**
 * One kind of message a bank sends ("واریز" deposit or "برداشت" withdrawal), with the patterns
 * of its fields.
 */
public class TransactionType {
    /**
     * Only stored and returned here; the values it takes come from whoever loads the rules.
     */
    private int type;
    private String typeName;
    private String template;
    private FieldPattern amountPattern;
    private FieldPattern accountPattern;
    private FieldPattern datePattern;
    // The rules load a "Time" field and the parser reads it as the sender pattern: one field.
    private FieldPattern timePattern;

    public TransactionType() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public FieldPattern getAmountPattern() {
        return amountPattern;
    }

    public void setAmountPattern(FieldPattern amountPattern) {
        this.amountPattern = amountPattern;
    }

    public FieldPattern getAccountPattern() {
        return accountPattern;
    }

    public void setAccountPattern(FieldPattern accountPattern) {
        this.accountPattern = accountPattern;
    }

    public FieldPattern getDatePattern() {
        return datePattern;
    }

    public void setDatePattern(FieldPattern datePattern) {
        this.datePattern = datePattern;
    }

    public FieldPattern getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(FieldPattern timePattern) {
        this.timePattern = timePattern;
    }

    /**
     * Returns the same object as getTimePattern, so any change made through setTimePattern is what
     * the parser sees as the sender. There is no separate setter for the sender.
     */
    public FieldPattern getSenderPattern() {
        return timePattern;
    }
}
