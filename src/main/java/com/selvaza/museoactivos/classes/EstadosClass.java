package com.selvaza.museoactivos.classes;

/**
 * One asset state of the configuration ("config/estados"), offered in the capture spinner.
 */
public class EstadosClass {

    private String estado;

    /**
     * The empty constructor and the setter let a database record's "estado" child be read into
     * this class.
     */
    public EstadosClass() { }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
