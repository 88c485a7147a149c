/*
 * Carries five string values, filled either all at once by the full constructor or one by one
 * through setters after the empty constructor; nothing checks the values or links them to each
 * other.
 */
package com.selvaza.museoactivos.classes;

public class SessionClass {

    private String ID;
    private String Name;
    private String UltCap;
    private String Estado;
    private String CreaterBy;

    public SessionClass(String ID, String Name, String UltCap, String Estado, String CreaterBy){
        this.ID = ID;
        this.Name = Name;
        this.UltCap = UltCap;
        this.Estado = Estado;
        this.CreaterBy = CreaterBy;
    }

    /**
     * Leaves every field null until a setter is called, so getters on a fresh instance return
     * null.
     */
    public SessionClass(){}

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUltCap() {
        return UltCap;
    }

    public void setUltCap(String ultCap) {
        UltCap = ultCap;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getCreaterBy() {
        return CreaterBy;
    }

    public void setCreaterBy(String createrBy) {
        CreaterBy = createrBy;
    }
}
