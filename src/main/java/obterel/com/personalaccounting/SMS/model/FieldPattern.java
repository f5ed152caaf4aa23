package obterel.com.personalaccounting.SMS.model;

/**
 * One field of a transaction type: the regular expression that finds it in a message, as the
 * rules asset gives it, and its format.
 */
public class FieldPattern {
    private String regex;
    private String format;
    private int afterChar;
    private int beforeChar;

    public FieldPattern(String regex, String format) {
        this.regex = regex;
        this.format = format;
    }

    public String getRegex() {
        return regex;
    }

    public String getFormat() {
        return format;
    }

    public int getAfterChar() {
        return afterChar;
    }

    public void setAfterChar(int afterChar) {
        this.afterChar = afterChar;
    }

    public int getBeforeChar() {
        return beforeChar;
    }

    public void setBeforeChar(int beforeChar) {
        this.beforeChar = beforeChar;
    }
}
