/*
 * Groups transactions under one id and name. setItems keeps the very list it is given, so changes
 * made through getItems show up in the group.
 */
package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

public class CategoryGroup {

    private long id;
    private String name;

    /**
     * Null until setItems is called.
     */
    private ArrayList<Transaction> items;

    public CategoryGroup(){}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<Transaction> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Transaction> getItems() {
        return items;
    }
}
