/*
 * Holds one captured asset record as fifteen String fields, set together by the constructor and
 * read or replaced one at a time through getters and setters. No field is checked or converted:
 * the price and capture date stay as text, and a null passed in is returned as null. The class
 * does no work of its own, so any rule on the values is up to its callers.
 */
package com.selvaza.museoactivos.classes;

public class CapturaClass {

    private String Piso;
    private String Ubica;
    private String Codigo;
    private String Marca;
    private String Modelo;
    private String Serie;
    private String Descrip;
    private String Usuario;
    private String CodigoCompleto;
    private String Area;
    private String CodigoArea;
    private String CodigoArticulo;
    /**
     * Kept as text, so any numeric use needs parsing by the caller; a value such as 12.50 is
     * stored exactly as written.
     */
    private String Precio;
    private String FechaCaptura;
    private String ZCap;

    /**
     * Arguments are assigned in the order given, and all are String, so two swapped arguments
     * compile and silently land in the wrong fields. For example, passing the brand where modelo
     * is expected stores it as Modelo.
     */
    public CapturaClass(String piso, String ubica, String codigo, String marca, String modelo, String serie,
                        String descrip, String usuario, String codigoCompleto, String area, String codigoArea,
                        String codigoArticulo, String precio, String fechaCaptura, String ZCap) {
        Piso = piso;
        Ubica = ubica;
        Codigo = codigo;
        Marca = marca;
        Modelo = modelo;
        Serie = serie;
        Descrip = descrip;
        Usuario = usuario;
        CodigoCompleto = codigoCompleto;
        Area = area;
        CodigoArea = codigoArea;
        CodigoArticulo = codigoArticulo;
        Precio = precio;
        FechaCaptura = fechaCaptura;
        // this. is needed only here, because this parameter has exactly the field's name; the
        // other parameters differ from their fields by case.
        this.ZCap = ZCap;
    }

    public String getPiso() {
        return Piso;
    }

    public void setPiso(String piso) {
        Piso = piso;
    }

    public String getUbica() {
        return Ubica;
    }

    public void setUbica(String ubica) {
        Ubica = ubica;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getMarca() {
        return Marca;
    }

    public void setMarca(String marca) {
        Marca = marca;
    }

    public String getModelo() {
        return Modelo;
    }

    public void setModelo(String modelo) {
        Modelo = modelo;
    }

    public String getSerie() {
        return Serie;
    }

    public void setSerie(String serie) {
        Serie = serie;
    }

    public String getDescrip() {
        return Descrip;
    }

    public void setDescrip(String descrip) {
        Descrip = descrip;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getCodigoCompleto() {
        return CodigoCompleto;
    }

    public void setCodigoCompleto(String codigoCompleto) {
        CodigoCompleto = codigoCompleto;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getCodigoArea() {
        return CodigoArea;
    }

    public void setCodigoArea(String codigoArea) {
        CodigoArea = codigoArea;
    }

    public String getCodigoArticulo() {
        return CodigoArticulo;
    }

    public void setCodigoArticulo(String codigoArticulo) {
        CodigoArticulo = codigoArticulo;
    }

    public String getPrecio() {
        return Precio;
    }

    public void setPrecio(String precio) {
        Precio = precio;
    }

    public String getFechaCaptura() {
        return FechaCaptura;
    }

    public void setFechaCaptura(String fechaCaptura) {
        FechaCaptura = fechaCaptura;
    }

    public String getZCap() {
        return ZCap;
    }

    public void setZCap(String ZCap) {
        this.ZCap = ZCap;
    }
}
