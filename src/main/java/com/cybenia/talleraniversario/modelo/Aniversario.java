package com.cybenia.talleraniversario.modelo;

import java.io.Serializable;

import org.json.JSONObject;

public class Aniversario implements Serializable {
    int id;
    String fecha_inicio;
    String fecha_fin;
    String fecha_inicial_inscripciones;
    String fecha_final_inscripciones;
    String descripcion;
    String fecha_creacion;
    String fecha_actualizacion;

    public Aniversario(int id, String fecha_inicio, String fecha_fin, String fecha_inicial_inscripciones, String fecha_final_inscripciones, String descripcion, String fecha_creacion, String fecha_actualizacion){
        this.id = id;
        this.fecha_inicio = fecha_inicio;
        this.fecha_fin = fecha_fin;
        this.fecha_inicial_inscripciones = fecha_inicial_inscripciones;
        this.fecha_final_inscripciones = fecha_final_inscripciones;
        this.descripcion = descripcion;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
    }

    public Aniversario(){
        this(0, "", "", "", "", "", "", "");
    }

    public int getId() {
        return id;
    }

    public String getFechaInicio() {
        return fecha_inicio;
    }

    public String getFechaFin() {
        return fecha_fin;
    }

    public String getFecha_inicial_inscripciones() {
        return fecha_inicial_inscripciones;
    }

    public String getFecha_final_inscripciones() {
        return fecha_final_inscripciones;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFechaCreacion() {
        return fecha_creacion;
    }

    public String getFechaActualizacion() {
        return fecha_actualizacion;
    }

    /**
     * Returns null when a key is missing or id is not an integer; descripcion may be missing.
     * The exception is only printed.
     */
    public static Aniversario parsearJSON(JSONObject jsonObject){
        Aniversario aniversario = null;
        try {
            aniversario = new Aniversario(
                    jsonObject.getInt("id"),
                    jsonObject.getString("fecha_inicio"),
                    jsonObject.getString("fecha_fin"),
                    jsonObject.getString("fecha_inicial_inscripciones"),
                    jsonObject.getString("fecha_final_inscripciones"),
                    jsonObject.optString("descripcion", ""),
                    jsonObject.getString("fecha_creacion"),
                    jsonObject.getString("fecha_actualizacion")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aniversario;
    }
}
