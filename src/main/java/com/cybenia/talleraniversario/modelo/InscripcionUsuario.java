/*
 * Records a user's enrollment in a workshop, identified by the pair clave_usuario and id_taller,
 * together with an int attendance value and two timestamps. parsearJSON and generarJSON use the
 * same five keys, so an object can be sent as JSON and read back. InscripcionUsuarioEntry stores
 * the same fields in SQLite.
 */
package com.cybenia.talleraniversario.modelo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class InscripcionUsuario implements Serializable {
    @Expose
    @SerializedName("clave_usuario")
    String clave_usuario;
    @Expose
    @SerializedName("id_taller")
    int id_taller;
    /**
     * Attendance is held as an int, and nothing here limits its range.
     */
    @Expose
    @SerializedName("asistencia")
    int asistencia;
    @Expose
    @SerializedName("fecha_creacion")
    String fecha_creacion;
    @Expose
    @SerializedName("fecha_actualizacion")
    String fecha_actualizacion;



    public InscripcionUsuario(String clave_usuario, int id_taller, int asistencia, String fecha_creacion, String fecha_actualizacion){
        this.clave_usuario = clave_usuario;
        this.id_taller = id_taller;
        this.asistencia = asistencia;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
    }
    public InscripcionUsuario(){
        this.clave_usuario = "";
        this.id_taller = 0;
        this.asistencia = 0;
        this.fecha_creacion = "";
        this.fecha_actualizacion = "";
    }

    public String getClave_usuario() {
        return clave_usuario;
    }

    public void setClave_usuario(String clave_usuario) {
        this.clave_usuario = clave_usuario;
    }

    public int getId_taller() {
        return id_taller;
    }

    public void setId_taller(int id_taller) {
        this.id_taller = id_taller;
    }

    public void setAsistencia(int asistencia){
        this.asistencia = asistencia;
    }

    /**
     * Despite the "is" prefix, this returns the raw int, and callers compare the value themselves.
     */
    public int isAsistencia(){
        return asistencia;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public void setFecha_actualizacion(String fecha_actualizacion) {
        this.fecha_actualizacion = fecha_actualizacion;
    }

    public String getFecha_actualizacion() {
        return fecha_actualizacion;
    }

    /**
     * All five keys are required. On any failure the exception is printed and null is returned.
     */
    public static InscripcionUsuario parsearJSON(JSONObject jsonObject){
        InscripcionUsuario tmp;
        try {
            tmp = new InscripcionUsuario(
                    jsonObject.getString("clave_usuario"),
                    jsonObject.getInt("id_taller"),
                    jsonObject.getInt("asistencia"),
                    jsonObject.getString("fecha_creacion"),
                    jsonObject.getString("fecha_actualizacion")
            );
        } catch (Exception e) {
            tmp = null;
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * Writes the five keys parsearJSON expects. org.json's put with a null value removes the key,
     * so a null fecha_creacion leaves it absent, and parsearJSON of that output would then return
     * null. If put throws, the object built so far is returned.
     */
    public JSONObject generarJSON(){
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("clave_usuario",clave_usuario);
            tmp.put("id_taller",id_taller);
            tmp.put("asistencia",asistencia);
            tmp.put("fecha_creacion",fecha_creacion);
            tmp.put("fecha_actualizacion",fecha_actualizacion);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return tmp;
    }
}
