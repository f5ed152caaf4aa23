/*
 * Plain holder for one category row: id, display name, a parent id and a title key.
 * CategoryAdapter matches the title key against the names of R.string fields to find the icon
 * glyph to show.
 */
package obterel.com.personalaccounting.orm;

public class Category {

    private int id;
    private String name;
    private String titleKey;

    private int parentId;

    public Category(){}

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

    public void setParentId(int parentId){
        this.parentId = parentId;
    }

    public void setTitleKey(String titleKey){
        this.titleKey = titleKey;
    }

    public int getParentId(){
        return parentId;
    }
    public String getTitleKey(){
        return titleKey;
    }
}
