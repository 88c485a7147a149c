/*
 * Groups sixteen String values of one capture history entry. These are descriptive data
 * (descripcion, codigo, marca, modelo, type), two location pairs, two dates, the capture's id,
 * name and type, who captured it, and an estado. It can be built whole through the
 * sixteen-argument constructor, or built empty through the no-argument one and filled by setters.
 * Either way the fields are plain storage with no checks or conversions.
 */
package com.selvaza.museoactivos.classes;

public class HistorySession {

    private String descripcion;
    private String codigo;
    /**
     * Free text; nothing here limits it to a fixed set of states.
     */
    private String estado;
    /**
     * ubica and subUbica form one location pair, and ubiActual with subUbiActual another; the
     * class keeps both pairs without comparing them.
     */
    private String ubica;
    /**
     * Dates are kept as text, so their format is whatever the caller stores.
     */
    private String fechaRegistro;
    private String idCaptura;
    private String fechaCaptura;
    private String type;
    private String modelo;
    private String subUbica;
    private String capturadoPor;
    private String nombreCaptura;
    private String marca;
    private String subUbiActual;
    private String tipoCaptura;
    private String ubiActual;

    /**
     * Arguments are taken in this order, which does not group related values: marca comes after
     * nombreCaptura, and ubiActual is last, apart from subUbiActual. All are String, so a
     * misplaced argument compiles and is stored without error.
     */
    public HistorySession(String descripcion, String codigo, String estado, String ubica, String fechaRegistro,
                          String idCaptura, String fechaCaptura, String type, String modelo, String subUbica,
                          String capturadoPor, String nombreCaptura, String marca, String subUbiActual,
                          String tipoCaptura, String ubiActual) {
        this.descripcion = descripcion;
        this.codigo = codigo;
        this.estado = estado;
        this.ubica = ubica;
        this.fechaRegistro = fechaRegistro;
        this.idCaptura = idCaptura;
        this.fechaCaptura = fechaCaptura;
        this.type = type;
        this.modelo = modelo;
        this.subUbica = subUbica;
        this.capturadoPor = capturadoPor;
        this.nombreCaptura = nombreCaptura;
        this.marca = marca;
        this.subUbiActual = subUbiActual;
        this.tipoCaptura = tipoCaptura;
        this.ubiActual = ubiActual;
    }

    /**
     * Leaves all sixteen fields null; each getter returns null until its setter runs.
     */
    public HistorySession() { }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getUbica() {
        return ubica;
    }

    public void setUbica(String ubica) {
        this.ubica = ubica;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public void setFechaRegistro(String fechaRegistro) {
        this.fechaRegistro = fechaRegistro;
    }

    public String getIdCaptura() {
        return idCaptura;
    }

    public void setIdCaptura(String idCaptura) {
        this.idCaptura = idCaptura;
    }

    public String getFechaCaptura() {
        return fechaCaptura;
    }

    public void setFechaCaptura(String fechaCaptura) {
        this.fechaCaptura = fechaCaptura;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getSubUbica() {
        return subUbica;
    }

    public void setSubUbica(String subUbica) {
        this.subUbica = subUbica;
    }

    public String getCapturadoPor() {
        return capturadoPor;
    }

    public void setCapturadoPor(String capturadoPor) {
        this.capturadoPor = capturadoPor;
    }

    public String getNombreCaptura() {
        return nombreCaptura;
    }

    public void setNombreCaptura(String nombreCaptura) {
        this.nombreCaptura = nombreCaptura;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getSubUbiActual() {
        return subUbiActual;
    }

    public void setSubUbiActual(String subUbiActual) {
        this.subUbiActual = subUbiActual;
    }

    public String getTipoCaptura() {
        return tipoCaptura;
    }

    public void setTipoCaptura(String tipoCaptura) {
        this.tipoCaptura = tipoCaptura;
    }

    public String getUbiActual() {
        return ubiActual;
    }

    public void setUbiActual(String ubiActual) {
        this.ubiActual = ubiActual;
    }
}
