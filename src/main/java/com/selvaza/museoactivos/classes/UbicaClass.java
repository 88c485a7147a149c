/*
 * Stores five strings given to its only constructor, each exposed through a plain getter and
 * setter with no validation or defaults.
 */
package com.selvaza.museoactivos.classes;

public class UbicaClass {
    private String Ubica;
    private String Estado;
    private String ID;
    private String CodAr;
    private String DesAr;

    /**
     * Arguments are taken in the order Ubica, Estado, ID, CodAr, DesAr; swapping two strings still
     * compiles, so callers must keep this order.
     */
    public UbicaClass(String Ubica, String Estado, String ID, String CodAr, String DesAr){
        this.Ubica = Ubica;
        this.Estado = Estado;
        this.ID = ID;
        this.CodAr = CodAr;
        this.DesAr = DesAr;
    }
    public String getUbica() {
        return Ubica;
    }

    public void setUbica(String ubica) {
        this.Ubica = ubica;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        this.Estado = estado;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCodAr() {
        return CodAr;
    }

    public void setCodAr(String codAr) {
        CodAr = codAr;
    }

    public String getDesAr() {
        return DesAr;
    }

    public void setDesAr(String desAr) {
        DesAr = desAr;
    }
}
