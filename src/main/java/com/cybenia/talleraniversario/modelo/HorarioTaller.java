/*
 * Describes one scheduled session of a workshop: date, start and end hour, and place, keyed by
 * id_horario and tied to a workshop through id_taller. Every date and time is kept as a plain
 * string, exactly as it arrives. parsearJSON builds a single session from an org.json object, and
 * parseJSONList applies it to each element of an array. Gson annotations keep the JSON keys equal
 * to the column names used by HorarioTallerEntry.
 */
package com.cybenia.talleraniversario.modelo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorarioTaller implements Serializable {
    @Expose
    @SerializedName("id_horario")
    int id_horario;
    @Expose
    @SerializedName("id_taller")
    int id_taller;
    @Expose
    @SerializedName("fecha")
    String fecha;
    @Expose
    @SerializedName("hora_ini")
    String hora_ini;
    @Expose
    @SerializedName("hora_fin")
    String hora_fin;
    @Expose
    @SerializedName("lugar")
    String lugar;
    @Expose
    @SerializedName("fecha_creacion")
    String fecha_creacion;
    @Expose
    @SerializedName("fecha_actualizacion")
    String fecha_actualizacion;


    /**
     * The arguments are positional. parsearJSON and HorarioTallerEntry.generarObjeto both pass
     * values in this order, so reordering the parameters would silently swap fields of the same
     * type.
     */
    public HorarioTaller (int id_horario, int id_taller, String fecha, String hora_ini, String hora_fin, String lugar, String fecha_creacion, String fecha_actualizacion){
        this.id_horario = id_horario;
        this.id_taller = id_taller;
        this.fecha = fecha;
        this.hora_ini = hora_ini;
        this.hora_fin = hora_fin;
        this.lugar = lugar;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
    }

    /**
     * Sets ids to 0 and every string to "", matching the fallbacks
     * HorarioTallerEntry.generarObjeto uses for NULL columns.
     */
    public HorarioTaller(){
        this.id_horario = 0;
        this.id_taller = 0;
        this.fecha = "";
        this.hora_ini = "";
        this.hora_fin = "";
        this.lugar = "";
        this.fecha_creacion = "";
        this.fecha_actualizacion = "";
    }

    public int getId_taller() {
        return id_taller;
    }

    public void setId_taller(int id_taller) {
        this.id_taller = id_taller;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora_ini() {
        return hora_ini;
    }

    public void setHora_ini(String hora_ini) {
        this.hora_ini = hora_ini;
    }

    public String getHora_fin() {
        return hora_fin;
    }

    public void setHora_fin(String hora_fin) {
        this.hora_fin = hora_fin;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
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

    public int getId_horario() {
        return id_horario;
    }

    public void setId_horario(int id_horario) {
        this.id_horario = id_horario;
    }

    /**
     * All eight keys are required. Any missing key or non-int id throws, and the exception is
     * caught, printed and turned into a null result.
     */
    public static HorarioTaller parsearJSON(JSONObject jsonObj){
        HorarioTaller tmp = null;
        try {
            tmp = new HorarioTaller(
                    jsonObj.getInt("id_horario"),
                    jsonObj.getInt("id_taller"),
                    jsonObj.getString("fecha"),
                    jsonObj.getString("hora_ini"),
                    jsonObj.getString("hora_fin"),
                    jsonObj.getString("lugar"),
                    jsonObj.getString("fecha_creacion"),
                    jsonObj.getString("fecha_actualizacion")
            );
        } catch (Exception e){
            e.printStackTrace();
        }
        return  tmp;
    }

    /**
     * Walks the array in order, so the list keeps the server order. A malformed object is still
     * added, as null, because parsearJSON catches its own errors. An element that is not an object
     * throws from getJSONObject and ends the loop, keeping only earlier entries. Example: [ok,
     * {"id_horario":1}, ok] gives [h, null, h], while [ok, 5, ok] gives just [h].
     */
    public static List<HorarioTaller> parseJSONList(JSONArray jsonArr){
        List<HorarioTaller> horarios = new ArrayList<HorarioTaller>();
        try {
            for ( int i=0; i < jsonArr.length(); i++) {
                JSONObject tmp = jsonArr.getJSONObject(i);
                horarios.add(HorarioTaller.parsearJSON(tmp));
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return horarios;
    }
}
