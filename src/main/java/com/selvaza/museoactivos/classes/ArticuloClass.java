package com.selvaza.museoactivos.classes;

/**
 * One article of the catalogue; the price is kept as the String read from the database.
 */
public class ArticuloClass {

    private String codigo;
    private String nombre;
    /**
     * The price stays text here. Nothing parses or formats it as a number.
     */
    private String precio;

    /**
     * All three values are set once. With no setters, an article does not change after
     * construction.
     */
    public ArticuloClass(String codigo, String nombre, String precio) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.precio = precio;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }
}
