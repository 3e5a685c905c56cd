/*
 * Holds one event as exchanged with the server and the local database. Gson fills the annotated
 * fields by their serialized names, while parsearJSON builds an object from org.json data for the
 * sync code. parsearJSON leaves the instructor name, schedules, enrollment count and constancia
 * flag at their defaults. The tipo_evento string drives the type checks, the readable label from
 * getTipoEventoFormal and the result of permiteConstancia. The type is Serializable, so a Taller
 * can be passed whole between Android components.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Taller implements Serializable
{
    /**
     * Sets every field to a non-null default, so the getters of a fresh object return "" or 0
     * instead of null. horarios starts as an empty mutable list, which setHorarios relies on
     * because it clears and refills that list in place.
     */
    public Taller()
    {
        id_taller = 0;
        nombre_taller="";
        descripcion="";
        duracion = "";
        fecha_ini = "";
        fecha_fin = "";
        id_facultad = 0;
        id_instructor = 0;
        cupo = 0;
        observaciones = "";
        imagen_taller = "";
        fecha_creacion = "";
        fecha_actualizacion = "";
        nombre_instructor = "";
        horarios = new ArrayList<>();
        total_inscripciones = 0;
        tipo_evento = "";
        opcion_especial_permite_constancia = false;

    }

    /**
     * Fields that are not parameters (instructor name, schedules, enrollment count, constancia
     * flag) get the same defaults as in the no-argument constructor.
     */
    public Taller(int id_taller, String nombre_taller, String descripcion, String duracion, String fecha_ini, String fecha_fin, int id_facultad, int id_instructor, int cupo, String observaciones, String imagen_taller, String fecha_creacion, String fecha_actualizacion, String tipo_evento)
    {
        this.id_taller = id_taller;
        this.nombre_taller = nombre_taller;
        this.descripcion = descripcion;
        this.duracion = duracion;
        this.fecha_ini = fecha_ini;
        this.fecha_fin = fecha_fin;
        this.id_facultad = id_facultad;
        this.id_instructor = id_instructor;
        this.cupo = cupo;
        this.observaciones = observaciones;
        this.imagen_taller = imagen_taller;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
        this.nombre_instructor = "";
        this.horarios = new ArrayList<>();
        this.total_inscripciones = 0;
        this.tipo_evento = tipo_evento;
        this.opcion_especial_permite_constancia = false;
    }

    /**
     * A flag that lives only in the app: no constructor and no parse sets it, and it starts false.
     */
    boolean recienRegistrado = false;

    public boolean isRecienRegistrado() {
        return recienRegistrado;
    }

    public void setRecienRegistrado(boolean recienRegistrado) {
        this.recienRegistrado = recienRegistrado;
    }

    /**
     * Each serialized name equals the field name, so the JSON keys and the Java fields line up one
     * to one.
     */
    @Expose @SerializedName("id_taller") int id_taller;
    @Expose @SerializedName("nombre_taller") String nombre_taller;
    @Expose @SerializedName("descripcion") String descripcion;
    @Expose @SerializedName("duracion") String duracion;
    @Expose @SerializedName("fecha_ini") String fecha_ini;
    @Expose @SerializedName("fecha_fin") String fecha_fin;
    @Expose @SerializedName("id_facultad") int id_facultad;
    @Expose @SerializedName("id_instructor") int id_instructor;
    @Expose @SerializedName("cupo") int cupo;
    @Expose @SerializedName("observaciones") String observaciones;
    @Expose @SerializedName("imagen_taller") String imagen_taller;
    @Expose @SerializedName("fecha_creacion") String fecha_creacion;
    @Expose @SerializedName("fecha_actualizacion") String fecha_actualizacion;
    @Expose @SerializedName("nombre_instructor") String nombre_instructor;
    @Expose @SerializedName("horarios") List<HorarioTaller> horarios;
    @Expose @SerializedName("total_inscripciones") int total_inscripciones;
    @Expose @SerializedName("tipo_evento") String tipo_evento;
    @Expose @SerializedName("opcion_especial_permite_constancia") boolean opcion_especial_permite_constancia;

    public int getId_taller()
    {
        return id_taller;
    }

    public void setId_taller(int id_taller)
    {
        this.id_taller = id_taller;
    }

    public String getNombre_taller()
    {
        return nombre_taller;
    }

    public void setNombre_taller(String nombre_taller)
    {
        this.nombre_taller = nombre_taller;
    }

    public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public String getDuracion()
    {
        return duracion;
    }
    /**
     * Returns 0 when convertirAhoras is false or duracion is empty. Otherwise the text is parsed,
     * so "1.5" gives 1.5f, and non-numeric text throws NumberFormatException to the caller.
     */
    public float getDuracion(boolean convertirAhoras)
    {
        if(convertirAhoras && !"".equals(duracion))
        {
            return Float.parseFloat(duracion);
        }

        return 0;
    }

    public void setDuracion(String duracion)
    {
        this.duracion = duracion;
    }

    public String getFecha_ini()
    {
        return fecha_ini;
    }

    public void setFecha_ini(String fecha_ini)
    {
        this.fecha_ini = fecha_ini;
    }

    public String getFecha_fin()
    {
        return fecha_fin;
    }

    public void setFecha_fin(String fecha_fin)
    {
        this.fecha_fin = fecha_fin;
    }

    public int getId_facultad()
    {
        return id_facultad;
    }

    public void setId_facultad(int id_facultad)
    {
        this.id_facultad = id_facultad;
    }

    public int getId_instructor()
    {
        return id_instructor;
    }

    public void setId_instructor(int id_instructor)
    {
        this.id_instructor = id_instructor;
    }

    public int getCupo()
    {
        return cupo;
    }

    public void setCupo(int cupo)
    {
        this.cupo = cupo;
    }

    public String getObservaciones()
    {
        return observaciones;
    }

    public void setObservaciones(String observaciones)
    {
        this.observaciones = observaciones;
    }

    public String getImagen_taller()
    {
        return imagen_taller;
    }

    public void setImagen_taller(String imagen_taller)
    {
        this.imagen_taller = imagen_taller;
    }

    public String getFecha_creacion()
    {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion)
    {
        this.fecha_creacion = fecha_creacion;
    }

    public String getFecha_actualizacion()
    {
        return fecha_actualizacion;
    }

    public void setFecha_actualizacion(String fecha_actualizacion)
    {
        this.fecha_actualizacion = fecha_actualizacion;
    }

    public String getNombre_instructor()
    {
        return nombre_instructor;
    }

    public void setNombre_instructor(String nombre_instructor)
    {
        this.nombre_instructor = nombre_instructor;
    }

    public List<HorarioTaller> getHorarios()
    {
        return horarios;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so later
     * changes to the argument are not seen here.
     */
    public void setHorarios(List<HorarioTaller> horarios)
    {
        this.horarios.clear();
        this.horarios.addAll(horarios);
    }

    public int getTotal_inscripciones()
    {
        return total_inscripciones;
    }

    public void setTotal_inscripciones(int total_inscripciones)
    {
        this.total_inscripciones = total_inscripciones;
    }

    public List<HorarioTaller> getHorariosDB(Context context)
    {
        setHorarios(new ArrayList<>());
        return getHorarios();
    }

    /**
     * Every listed key is required. A missing key, or a value that cannot be converted, throws
     * inside the try; the exception is logged and null is returned, and the sync code skips null
     * results. getInt also accepts numeric strings, so "12" becomes 12.
     */
    public static Taller parsearJSON(JSONObject json)
    {
        Taller taller;

        try
        {
            taller = new Taller(
                    json.getInt("id_taller"),
                    json.getString("nombre_taller"),
                    json.getString("descripcion"),
                    json.getString("duracion"),
                    json.getString("fecha_ini"),
                    json.getString("fecha_fin"),
                    json.getInt("id_facultad"),
                    json.getInt("id_instructor"),
                    json.getInt("cupo"),
                    json.getString("observaciones"),
                    json.getString("imagen_taller"),
                    json.getString("fecha_creacion"),
                    json.getString("fecha_actualizacion"),
                    json.getString("tipo_evento")
            );

        }
        catch (Exception e)
        {
            e.printStackTrace();
            taller = null;
        }

        return taller;
    }

    public String getTipo_evento()
    {
        // Maps a null type, which Gson can leave when the key is absent, to "", so callers can
        // compare the result without a null check.
        return (tipo_evento == null) ? "" : tipo_evento;
    }

    public void setTipo_evento(String tipo_evento)
    {
        this.tipo_evento = tipo_evento;
    }

    /**
     * Checks the types in a fixed order and falls back to "Evento" for an empty or unrecognized
     * type. For example, "evento_cultural" gives "Evento cultural" and "otro" gives "Evento".
     */
    public String getTipoEventoFormal()
    {
        if(isTaller()) return "Taller";
        else if(isConferencia()) return "Conferencia";
        else if(isEventoCultural()) return "Evento cultural";
        else if(isEventoDeportivo()) return "Evento deportivo";
        else return "Evento";
    }

    public boolean isOpcion_especial_permite_constancia()
    {
        return opcion_especial_permite_constancia;
    }

    public void setOpcion_especial_permite_constancia(boolean opcion_especial_permite_constancia)
    {
        this.opcion_especial_permite_constancia = opcion_especial_permite_constancia;
    }

    public boolean isTaller()
    {
        // The match is exact and case-sensitive, so "Taller" is not treated as "taller". Calling
        // equals on the literal keeps this null-safe.
        return "taller".equals(tipo_evento);
    }
    public boolean isConferencia()
    {
        return "conferencia".equals(tipo_evento);
    }
    public boolean isEventoCultural()
    {
        return "evento_cultural".equals(tipo_evento);
    }
    public boolean isEventoDeportivo()
    {
        return "evento_deportivo".equals(tipo_evento);
    }

    /**
     * Always true for the "taller" type. For any other type it depends only on the flag, which
     * both constructors set to false; for example, a "conferencia" event gives true only once
     * setOpcion_especial_permite_constancia(true) has been called or Gson has filled the flag with
     * true.
     */
    public boolean permiteConstancia()
    {
        return (isTaller() || opcion_especial_permite_constancia);
    }
}
