package obterel.com.personalaccounting.Checks;

import java.util.ArrayList;

/**
 * Plain holder for a named book of checks, with no checks of its own until setChecks is called.
 */
public class CheckBook {
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long id;

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public void setChecks(ArrayList<CheckItem> checks) {
        this.checks = checks;
    }

    /**
     * The list is stored and returned as the same reference, so a caller editing it changes this
     * book.
     */
    private ArrayList<CheckItem> checks;

    public ArrayList<CheckItem> getChecks() {
        return checks;
    }

    public String getName() {
        return name;
    }
}
