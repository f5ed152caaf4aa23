package obterel.com.personalaccounting;

/**
 * The three labels of the home screen's month strip: the month shown in the centre and its two
 * neighbours.
 */
public class MonthTitle {
    private String leftTitle;
    private String centerTitle;
    private String rightTitle;

    public MonthTitle(String leftTitle, String centerTitle, String rightTitle) {
        this.leftTitle = leftTitle;
        this.centerTitle = centerTitle;
        this.rightTitle = rightTitle;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }
}
