/*
 * Holds a faculty's id and name, with Gson annotations fixing the JSON keys and a factory that
 * builds an instance from an org.json object.
 */
package com.cybenia.talleraniversario.modelo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class Facultad implements Serializable {
    @Expose
    @SerializedName("id_facultad")
    int id_facultad;
    @Expose
    @SerializedName("nombre_facultad")
    String nombre_facultad;

    public Facultad(int id_facultad, String nombre_facultad){
        this.id_facultad = id_facultad;
        this.nombre_facultad = nombre_facultad;
    }
    /**
     * Defaults to 0 and "", the same values FacultadEntry.generarObjeto uses for NULL columns.
     */
    public Facultad(){
        this.id_facultad = 0;
        this.nombre_facultad = "";
    }

    public int getId_facultad() {
        return id_facultad;
    }

    public void setId_facultad(int id_facultad) {
        this.id_facultad = id_facultad;
    }

    public String getNombre_facultad() {
        return nombre_facultad;
    }

    public void setNombre_facultad(String nombre_facultad) {
        this.nombre_facultad = nombre_facultad;
    }

    /**
     * Both keys are required. If either is missing or id_facultad cannot be read as an int, the
     * exception is only printed and null is returned, so callers must check for null.
     */
    public static Facultad parsearJSON (JSONObject jsonObject){
        Facultad facultad = null;

        try {
            facultad = new Facultad(
                    jsonObject.getInt("id_facultad"),
                    jsonObject.getString("nombre_facultad")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facultad;
    }
}
