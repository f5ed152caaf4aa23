/*
 * Holds one text value, set in the constructor and only read afterwards.
 */
package obterel.com.personalaccounting;

public class PopularItem {

    private String text;


    public PopularItem(String text) {

        this.text = text;
    }

    public String getText() {
        return text;
    }
}
