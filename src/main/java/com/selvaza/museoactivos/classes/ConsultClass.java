/*
 * Carries one consultation row's five String values. ConsultAdapter reads them to fill the row's
 * ID, floor, location, user and date views.
 */
package com.selvaza.museoactivos.classes;

public class ConsultClass {

    private String ID;
    private String Piso;
    private String Date;
    private String Usuario;
    private String Ubica;

    public ConsultClass(String ID, String Piso, String Date, String Usuario, String Ubica) {
        this.ID = ID;
        this.Piso = Piso;
        this.Date = Date;
        this.Usuario = Usuario;
        this.Ubica = Ubica;
    }

    /**
     * Leaves every field null until the setters run; ConsultAdapter would then show those texts as
     * empty.
     */
    public ConsultClass() { }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPiso() {
        return Piso;
    }

    public void setPiso(String piso) {
        Piso = piso;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getUbica() {
        return Ubica;
    }

    public void setUbica(String ubica) {
        Ubica = ubica;
    }
}
