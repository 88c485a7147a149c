/*
 * Holds three strings set at construction, each read and replaced through its own getter and
 * setter, with no checks for null or empty values.
 */
package com.selvaza.museoactivos.classes;

public class PisosClass {

    private String Piso;
    private String PisoName;
    private String PisoDesc;

    /**
     * This is the only constructor, so every instance starts with all three values supplied, even
     * if some are null.
     */
    public PisosClass(String Piso, String PisoName, String PisoDesc){
        this.Piso = Piso;
        this.PisoName = PisoName;
        this.PisoDesc = PisoDesc;
    }


    public String getPiso() {
        return Piso;
    }

    public void setPiso(String piso) {
        this.Piso = piso;
    }

    public String getPisoName() {
        return PisoName;
    }

    public void setPisoName(String pisoName) {
        PisoName = pisoName;
    }

    public String getPisoDesc() {
        return PisoDesc;
    }

    public void setPisoDesc(String pisoDesc) {
        PisoDesc = pisoDesc;
    }
}
