package com.selvaza.museoactivos.classes;

/**
 * A copy of one saved asset, written whole to "datos/historico"; percentage and quantity are
 * numbers, every other field a String. It is only written, so it has no accessors.
 */
public class ActivoClass {

    private String ubicacion;
    private String subUbicacion;
    private String codigo;
    private String estado;
    /**
     * Percentage and quantity are the only non-String arguments, so they are the only ones the
     * compiler checks by type.
     */
    private Integer porcentaje;
    private String nombre;
    private String descripcion;
    private Integer cantidad;
    private String fechaRegistro;
    private String usuario;

    /**
     * Ten arguments in the order of the fields; the Strings can be swapped without a compile
     * error, so callers must follow the declaration.
     */
    public ActivoClass(String ubicacion, String subUbicacion, String codigo, String estado, Integer porcentaje,
                       String nombre, String descripcion, Integer cantidad, String fechaRegistro, String usuario) {
        this.ubicacion = ubicacion;
        this.subUbicacion = subUbicacion;
        this.codigo = codigo;
        this.estado = estado;
        this.porcentaje = porcentaje;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.fechaRegistro = fechaRegistro;
        this.usuario = usuario;
    }
}
