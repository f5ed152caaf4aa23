/*
 * Carries a search's outcome to whoever shows it: the matched messages and a total, both set after
 * construction.
 */
package obterel.com.personalaccounting.SMS.model;

import java.util.ArrayList;

import obterel.com.personalaccounting.SMS.SmsItem;

/**
 * The bank messages a search found and their total. The list is null when the inbox had no
 * message in the range or the search failed.
 */
public class SmsResult {
    private ArrayList<SmsItem> messages;
    /**
     * Nothing here ties it to the list; it stays 0 until setTotal is called.
     */
    private long total;

    public SmsResult() {
    }

    public void setMessages(ArrayList<SmsItem> messages) {
        this.messages = messages;
    }

    public ArrayList<SmsItem> getMessages() {
        return messages;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
