/*
 * Holds one location record: an area code and area description, a floor, a user and an Actualizado
 * value. ESTADO and ID are boxed Integers while the rest are Strings. Unlike the record classes
 * around it, this one keeps two numeric values that can also be null.
 */
package com.selvaza.museoactivos.classes;

public class NuevaUbicaClass {

    private String Actualizado;
    private String DESCRIP;
    /**
     * Unboxing a null ESTADO or ID into an int throws NullPointerException, so callers need a null
     * check before using either as a number.
     */
    private Integer ESTADO;
    private Integer ID;
    private String PISO;
    private String USUARIO;
    private String CODIGOAREA;
    private String DESCRIPAREA;

    /**
     * There is no no-argument constructor, so every instance gets all eight values at creation;
     * the lower-case actualizado parameter is stored in Actualizado.
     */
    public NuevaUbicaClass(String actualizado, String DESCRIP, Integer ESTADO, Integer ID, String PISO,
                           String USUARIO, String CODIGOAREA, String DESCRIPAREA) {
        this.Actualizado = actualizado;
        this.DESCRIP = DESCRIP;
        this.ESTADO = ESTADO;
        this.ID = ID;
        this.PISO = PISO;
        this.USUARIO = USUARIO;
        this.CODIGOAREA = CODIGOAREA;
        this.DESCRIPAREA = DESCRIPAREA;
    }

    public String getActualizado() {
        return Actualizado;
    }

    public void setActualizado(String actualizado) {
        Actualizado = actualizado;
    }

    public String getDESCRIP() {
        return DESCRIP;
    }

    public void setDESCRIP(String DESCRIP) {
        this.DESCRIP = DESCRIP;
    }

    public Integer getESTADO() {
        return ESTADO;
    }

    public void setESTADO(Integer ESTADO) {
        this.ESTADO = ESTADO;
    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getPISO() {
        return PISO;
    }

    public void setPISO(String PISO) {
        this.PISO = PISO;
    }

    public String getUSUARIO() {
        return USUARIO;
    }

    public void setUSUARIO(String USUARIO) {
        this.USUARIO = USUARIO;
    }

    public String getCODIGOAREA() {
        return CODIGOAREA;
    }

    public void setCODIGOAREA(String CODIGOAREA) {
        this.CODIGOAREA = CODIGOAREA;
    }

    public String getDESCRIPAREA() {
        return DESCRIPAREA;
    }

    public void setDESCRIPAREA(String DESCRIPAREA) {
        this.DESCRIPAREA = DESCRIPAREA;
    }
}
