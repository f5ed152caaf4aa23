package obterel.com.personalaccounting.SMS.model;

import java.util.ArrayList;

import obterel.com.personalaccounting.SMS.SmsItem;

/**
 * The bank messages a search found and their total. The list is null when the inbox had no
 * message in the range or the search failed.
 */
public class SmsResult {
    private ArrayList<SmsItem> items;
    private long total;

    public SmsResult() {
    }

    public ArrayList<SmsItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SmsItem> items) {
        this.items = items;
    }

    public ArrayList<SmsItem> getMessages() {
        return items;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
