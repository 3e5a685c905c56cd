package com.cybenia.talleraniversario.modelo;

import java.io.Serializable;

import org.json.JSONObject;

public class Carrera implements Serializable {
    int id_carrera;
    int id_facultad;
    String nombre_carrera;
    int total_semestres;
    String fecha_creacion;
    String fecha_actualizacion;

    public Carrera(int id_carrera, int id_facultad, String nombre_carrera, int total_semestres, String fecha_creacion, String fecha_actualizacion){
        this.id_carrera = id_carrera;
        this.id_facultad = id_facultad;
        this.nombre_carrera = nombre_carrera;
        this.total_semestres = total_semestres;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
    }

    public Carrera(){
        this(0, 0, "", 0, "", "");
    }

    public int getId_carrera() {
        return id_carrera;
    }

    public int getId_facultad() {
        return id_facultad;
    }

    public String getNombre_carrera() {
        return nombre_carrera;
    }

    public int getTotalSemestres() {
        return total_semestres;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public String getFecha_actualizacion() {
        return fecha_actualizacion;
    }

    /**
     * Returns null when a key is missing or an id is not an integer; total_semestres may be
     * missing. The exception is only printed.
     */
    public static Carrera parsearJSON(JSONObject jsonObject){
        Carrera carrera = null;
        try {
            carrera = new Carrera(
                    jsonObject.getInt("id_carrera"),
                    jsonObject.getInt("id_facultad"),
                    jsonObject.getString("nombre_carrera"),
                    jsonObject.optInt("total_semestres", 0),
                    jsonObject.getString("fecha_creacion"),
                    jsonObject.getString("fecha_actualizacion")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carrera;
    }
}
