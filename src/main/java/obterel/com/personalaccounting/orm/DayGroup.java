/*
 * Groups one day's Income rows with a total that the setter stores as given. Nothing here sums the
 * items, so the caller keeps total and items consistent.
 */
package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

/**
 * The incomes of one date (DateStore text yyyy/MM/dd) and their total. The adapters use the
 * object itself as a map key, so equals and hashCode stay the default ones.
 */
public class DayGroup {
    private String date;
    private long total;
    private ArrayList<Income> items;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns total under the name getAmount; there is no getTotal.
     */
    public long getAmount() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public ArrayList<Income> getItems() {
        return items;
    }

    public void setItems(ArrayList<Income> items) {
        this.items = items;
    }
}
