/*
 * A plain data holder with one setter per column. Nothing here checks the values, so id and webId
 * stay 0 and name stays null until they are set.
 */
package obterel.com.personalaccounting.groups;

/**
 * One row of the GroupPerson table: a group that persons belong to. webId is 0 when the group
 * has none.
 */
public class CategoryName {
    private int id;
    private int webId;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWebId() {
        return webId;
    }

    public void setWebId(int webId) {
        this.webId = webId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
