package com.selvaza.museoactivos.classes;

/**
 * One subclass of the article catalogue, with the class it belongs to.
 */
public class SubClaseClass {

    private String clase;
    private String subclase;

    /**
     * Both values are set once, with no setters.
     */
    public SubClaseClass(String clase, String subclase) {
        this.clase = clase;
        this.subclase = subclase;
    }

    public String getClase() {
        return clase;
    }

    public String getSubclase() {
        return subclase;
    }
}
