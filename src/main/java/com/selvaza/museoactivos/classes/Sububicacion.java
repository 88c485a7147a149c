/*
 * Groups six independent strings, set together by the six-argument constructor or one at a time by
 * setters after the empty constructor; nothing here checks a field or derives one field from
 * another.
 */
package com.selvaza.museoactivos.classes;

public class Sububicacion {

    /**
     * idp and ids are declared together but stored and exposed separately, each with its own
     * getter and setter.
     */
    private String idp, ids;
    private String subUbicacion;
    private String ubicacion;
    private String uniqueID;
    /**
     * Held as a separate value: setSubUbicacion does not copy the old subUbicacion here, so
     * callers must set it themselves.
     */
    private String subUbiAnterior;

    public Sububicacion(String idp, String ids, String subUbicacion, String ubicacion, String uniqueID, String subUbiAnterior) {
        this.idp = idp;
        this.ids = ids;
        this.subUbicacion = subUbicacion;
        this.ubicacion = ubicacion;
        this.uniqueID = uniqueID;
        this.subUbiAnterior = subUbiAnterior;
    }

    /**
     * Fields stay null until set.
     */
    public Sububicacion(){}

    public String getIdp() {
        return idp;
    }

    public void setIdp(String idp) {
        this.idp = idp;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getSubUbicacion() {
        return subUbicacion;
    }

    public void setSubUbicacion(String subUbicacion) {
        this.subUbicacion = subUbicacion;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getSubUbiAnterior() {
        return subUbiAnterior;
    }

    public void setSubUbiAnterior(String subUbiAnterior) {
        this.subUbiAnterior = subUbiAnterior;
    }
}
