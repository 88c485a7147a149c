/*
 * Holds three fixed string settings as public, changeable fields of each instance.
 */
package com.selvaza.museoactivos.helpers;

public class ConfigClass {
    public String customer = "mdc";
    public String floor = "ubicacion";
    public String location = "sububicacion";
}
