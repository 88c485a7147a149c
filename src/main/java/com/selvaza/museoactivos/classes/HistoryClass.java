/*
 * Holds one movement record of an asset as seven Strings: its code, its Piso and Ubica, the
 * PisoAnt and UbicaAnt pair beside them, the capture date and the user. All values come in through
 * the constructor and can be replaced one by one afterwards; none is checked.
 */
package com.selvaza.museoactivos.classes;

public class HistoryClass {

    private String Piso;
    private String Ubica;
    private String Codigo;
    private String PisoAnt;
    private String UbicaAnt;
    private String FechaCaptura;
    private String Usuario;

    /**
     * The only constructor, so every instance starts with all seven values given. The order is
     * floor, location, code, then the Ant pair, date and user; since all are String, a swapped
     * pair still compiles.
     */
    public HistoryClass(String piso, String ubica, String codigo, String pisoAnt, String ubicaAnt,
                        String fechaCaptura, String usuario) {
        Piso = piso;
        Ubica = ubica;
        Codigo = codigo;
        PisoAnt = pisoAnt;
        UbicaAnt = ubicaAnt;
        FechaCaptura = fechaCaptura;
        Usuario = usuario;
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

    public String getPisoAnt() {
        return PisoAnt;
    }

    public void setPisoAnt(String pisoAnt) {
        PisoAnt = pisoAnt;
    }

    public String getUbicaAnt() {
        return UbicaAnt;
    }

    public void setUbicaAnt(String ubicaAnt) {
        UbicaAnt = ubicaAnt;
    }

    public String getFechaCaptura() {
        return FechaCaptura;
    }

    public void setFechaCaptura(String fechaCaptura) {
        FechaCaptura = fechaCaptura;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
