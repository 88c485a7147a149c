package com.selvaza.museoactivos.classes;

/**
 * One location of the museum, stored under its id; the field names are the names of its children
 * in the database.
 */
public class Ubicacion {

    private String id;
    private String ubicacion;

    /**
     * This builds a location in code, with its id and name.
     */
    public Ubicacion(String id, String ubicacion) {
        this.id = id;
        this.ubicacion = ubicacion;
    }

    /**
     * Reading a snapshot into this class needs this empty constructor and the setters.
     */
    public Ubicacion() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
