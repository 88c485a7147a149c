package com.selvaza.museoactivos.classes;

/**
 * One item description of the catalogue under "activos"; type is "N" for items created from the
 * capture screen.
 */
public class ItemClass {

    private String id;
    private String description;
    private String type;

    /**
     * The empty constructor and the setters let a database record be read into this class. type
     * stays null when the record has no type child.
     */
    public ItemClass() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
