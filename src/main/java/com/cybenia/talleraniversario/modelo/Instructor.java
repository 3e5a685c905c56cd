/*
 * Holds a workshop instructor's id, name, grade, email and timestamps, with Gson annotations
 * keeping the JSON keys equal to the field names. A factory builds an Instructor from an org.json
 * object. All text values, dates included, are plain strings.
 */
package com.cybenia.talleraniversario.modelo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class Instructor implements Serializable {
    @Expose
    @SerializedName("id_instructor")
    int id_instructor;
    @Expose
    @SerializedName("nombre_instructor")
    String nombre_instructor;
    @Expose
    @SerializedName("grado_instructor")
    String grado_instructor;
    @Expose
    @SerializedName("correo_instructor")
    String correo_instructor;
    @Expose
    @SerializedName("fecha_creacion")
    String fecha_creacion;
    @Expose
    @SerializedName("fecha_actualizacion")
    String fecha_actualizacion;

    /**
     * The arguments are positional, and parsearJSON passes them in this order. Four adjacent
     * String parameters mean a reordering would not be caught by the compiler.
     */
    public Instructor(int id_instructor, String nombre_instructor, String grado_instructor, String correo_instructor, String fecha_creacion, String fecha_actualizacion){
        this.id_instructor = id_instructor;
        this.nombre_instructor = nombre_instructor;
        this.grado_instructor = grado_instructor;
        this.correo_instructor = correo_instructor;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
    }
    /**
     * Unlike every other field, the name defaults to "Desconocido" rather than "", so an
     * instructor built without data still shows a readable name.
     */
    public Instructor(){
        this.id_instructor = 0;
        this.nombre_instructor = "Desconocido";
        this.grado_instructor = "";
        this.correo_instructor = "";
        this.fecha_creacion = "";
        this.fecha_actualizacion = "";
    }

    public int getId_instructor() {
        return id_instructor;
    }

    public void setId_instructor(int id_instructor) {
        this.id_instructor = id_instructor;
    }

    public String getNombre_instructor() {
        return nombre_instructor;
    }

    public void setNombre_instructor(String nombre_instructor) {
        this.nombre_instructor = nombre_instructor;
    }

    public String getGrado_instructor() {
        return grado_instructor;
    }

    public void setGrado_instructor(String grado_instructor) {
        this.grado_instructor = grado_instructor;
    }

    public String getCorreo_instructor() {
        return correo_instructor;
    }

    public void setCorreo_instructor(String correo_instructor) {
        this.correo_instructor = correo_instructor;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public String getFecha_actualizacion() {
        return fecha_actualizacion;
    }

    public void setFecha_actualizacion(String fecha_actualizacion) {
        this.fecha_actualizacion = fecha_actualizacion;
    }

    /**
     * All six keys are required. A missing key or a non-int id_instructor throws, the exception is
     * printed, and null is returned, so callers must check for null before reading fields.
     */
    public static Instructor parsearJSON(JSONObject jsonObject){
        Instructor instructor = null;
        try {
            instructor = new Instructor(
                jsonObject.getInt("id_instructor"),
                jsonObject.getString("nombre_instructor"),
                jsonObject.getString("grado_instructor"),
                jsonObject.getString("correo_instructor"),
                jsonObject.getString("fecha_creacion"),
                jsonObject.getString("fecha_actualizacion")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instructor;
    }
}
