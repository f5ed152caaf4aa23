package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

/**
 * The expense rows (Transaction2) of one date: name holds the date and id the day's total.
 * items stays null until setItems is called, and the stored
 * list is returned as it is.
 */
public class CategoryGroup2 {
    private long id;
    private String name;
    private ArrayList<Transaction2> items;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<Transaction2> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Transaction2> getItems() {
        return items;
    }
}
