/*
 * Plain holder for one bank type: a numeric id, a display name and an icon string that BankAdapter
 * resolves as a drawable name. No setter checks its value.
 */
package obterel.com.personalaccounting.orm;

public class BankItem {
    private int id;
    private String icon;
    private String name;

    public BankItem(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
