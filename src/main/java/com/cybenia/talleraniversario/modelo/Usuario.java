/*
 * Holds one user's account and profile data and converts it to and from JSON. The public fields
 * carry Gson @Expose and @SerializedName annotations whose names match the field names.
 * generarJSON and parsearJSON do their own mapping by hand with org.json. generarJSON writes
 * twelve fields, leaving out grado and activo, and can drop further keys by name; parsearJSON
 * reads thirteen keys back through the full constructor. Neither of these JSON methods carries
 * activo.
 */
package com.cybenia.talleraniversario.modelo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so an instance can pass whole through Java serialization; every field is a String,
 * int or boolean.
 */
public class Usuario implements Serializable{

    @Expose
    @SerializedName("clave_usuario")
    public String clave_usuario;

    @Expose
    @SerializedName("contrasenia")
    public String contrasenia;

    @Expose
    @SerializedName("nombre_usuario")
    public String nombre_usuario;

    @Expose
    @SerializedName("apellido_m")
    public String apellido_m;

    @Expose
    @SerializedName("apellido_p")
    public String apellido_p;

    @Expose
    @SerializedName("correo_usuario")
    public String correo_usuario;

    /**
     * id_facultad, id_carrera and num_semestre are plain ints, so "no value" is 0 rather than
     * null, both in the no-argument constructor and in parsearJSON's defaults.
     */
    @Expose
    @SerializedName("id_facultad")
    public int id_facultad;
    @Expose

    @SerializedName("id_carrera")
    public int id_carrera;

    @Expose
    @SerializedName("num_semestre")
    public int num_semestre;

    @Expose
    @SerializedName("fecha_creacion")
    public String fecha_creacion;

    @Expose
    @SerializedName("fecha_actualizacion")
    public String fecha_actualizacion;

    @Expose
    @SerializedName("clave_api")
    public String clave_api;

    @Expose
    @SerializedName("grado")
    public String grado;
    /**
     * Unlike the other fields, activo has package access and is not set by the full constructor,
     * so objects built that way start with false.
     */
    @Expose
    @SerializedName("activo")
    boolean activo;

    /**
     * Assigns every field except activo from its argument as given, with no null checks, so null
     * strings pass straight through.
     */
    public Usuario(String clave_usuario,
                   String contrasenia,
                   String nombre_usuario,
                   String apellido_m,
                   String apellido_p,
                   String correo_usuario,
                   int id_facultad,
                   int id_carrera,
                   int num_semestre,
                   String fecha_creacion,
                   String fecha_actualizacion,
                   String clave_api,
                   String grado
    ) {
        this.clave_usuario = clave_usuario;
        this.contrasenia = contrasenia;
        this.nombre_usuario = nombre_usuario;
        this.apellido_m = apellido_m;
        this.apellido_p = apellido_p;
        this.correo_usuario = correo_usuario;
        this.id_facultad = id_facultad;
        this.id_carrera = id_carrera;
        this.num_semestre = num_semestre;
        this.fecha_creacion = fecha_creacion;
        this.fecha_actualizacion = fecha_actualizacion;
        this.clave_api = clave_api;
        this.grado = grado;
    }

    /**
     * Fills every text field with "", every number with 0 and activo with false, so a fresh object
     * has no null fields.
     */
    public Usuario(){
        this.clave_usuario = "";
        this.contrasenia = "";
        this.nombre_usuario = "";
        this.apellido_m = "";
        this.apellido_p = "";
        this.correo_usuario = "";
        this.id_facultad = 0;
        this.id_carrera = 0;
        this.num_semestre = 0;
        this.fecha_creacion = "";
        this.fecha_actualizacion = "";
        this.clave_api = "";
        this.grado = "";
        this.activo = false;

    }

    public void setClave_usuario(String clave_usuario) {
        this.clave_usuario = clave_usuario;
    }

    public String getClave_usuario() {
        return clave_usuario;
    }

    public void setContrasenia(String contrasenia) {
        this.contrasenia = contrasenia;
    }

    public String getContrasenia() {
        return contrasenia;
    }

    public void setNombre_usuario(String nombre_usuario) {
        this.nombre_usuario = nombre_usuario;
    }

    public String getNombre_usuario() {
        return nombre_usuario;
    }

    /**
     * Joins nombre_usuario, apellido_p and apellido_m with single spaces, skipping any that are
     * null, then trims the ends. For example, nombre_usuario null, apellido_p "Lopez" and
     * apellido_m "Diaz" give " Lopez Diaz", then "Lopez Diaz" after trimming. An empty part that
     * is not null still adds its space: "Ana", "" and "Diaz" give "Ana  Diaz", with a double space
     * inside.
     */
    public String getNombreCompleto()
    {
        String nombre = (nombre_usuario == null) ? "" : nombre_usuario;
        nombre += (apellido_p == null) ? "" : " " + apellido_p;
        nombre += (apellido_m == null) ? "" : " " + apellido_m;

        return nombre.trim();
    }

    public void setApellido_m(String apellido_m) {
        this.apellido_m = apellido_m;
    }

    public String getApellido_m() {
        return apellido_m;
    }

    public void setApellido_p(String apellido_p) {
        this.apellido_p = apellido_p;
    }

    public String getApellido_p() {
        return apellido_p;
    }

    public void setCorreo_usuario(String correo_usuario) {
        this.correo_usuario = correo_usuario;
    }

    public String getCorreo_usuario() {
        return correo_usuario;
    }

    public void setId_facultad(int id_facultad) {
        this.id_facultad = id_facultad;
    }

    public int getId_facultad() {
        return id_facultad;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_actualizacion(String fecha_actualizacion) {
        this.fecha_actualizacion = fecha_actualizacion;
    }

    public String getFecha_actualizacion() {
        return fecha_actualizacion;
    }

    public void setClave_api(String clave_api) {
        this.clave_api = clave_api;
    }

    public String getClave_api() {
        return clave_api;
    }

    public int getId_carrera() {
        return id_carrera;
    }

    public void setId_carrera(int id_carrera) {
        this.id_carrera = id_carrera;
    }

    public int getNum_semestre() {
        return num_semestre;
    }

    public void setNum_semestre(int num_semestre) {
        this.num_semestre = num_semestre;
    }
    public String getGrado() {
        return grado;
    }

    public void setGrado(String grado) {
        this.grado = grado;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    /**
     * Same as generarJSON(null), so no key is removed.
     */
    public JSONObject generarJSON()
    {
        return generarJSON(null);
    }

    /**
     * Writes twelve keys named after the fields. org.json's put removes a key whose value is null,
     * so a null string field is absent from the result rather than present as null. If a put
     * throws, the stack trace is printed and whatever was already added is still returned.
     */
    public JSONObject generarJSON(String[] exc){
        JSONObject object = new JSONObject();
        try {
            object.put("clave_usuario",clave_usuario);
            object.put("contrasenia",contrasenia);
            object.put("nombre_usuario",nombre_usuario);
            object.put("apellido_m",apellido_m);
            object.put("apellido_p",apellido_p);
            object.put("correo_usuario",correo_usuario);
            object.put("id_facultad",id_facultad);
            object.put("id_carrera",id_carrera);
            object.put("num_semestre",num_semestre);
            object.put("fecha_creacion",fecha_creacion);
            object.put("fecha_actualizacion",fecha_actualizacion);
            object.put("clave_api",clave_api);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //Se remueven los campos que se definen como no deseados
        if(exc != null)
        {
            // Names in exc that are not keys of the object are ignored, and a name listed twice is
            // removed once. Listing "grado" has no effect, since it is never written.
            for (String elemento : exc)
            {
                if (object.has(elemento))
                {
                    object.remove(elemento);
                }
            }
        }
        return object;
    }

    /**
     * Returns null instead of throwing when a required key is missing or cannot be read as its
     * type. Every string key and id_facultad are read with get methods that throw, while
     * id_carrera and num_semestre fall back to 0 when absent. A returned object has activo false,
     * because the constructor leaves it unset. jsonObject must not be null.
     */
    public static Usuario parsearJSON(JSONObject jsonObject)
    {
        Usuario usuario = null;
        try {
             usuario = new Usuario(
                     jsonObject.getString("clave_usuario"),
                     jsonObject.getString("contrasenia"),
                     jsonObject.getString("nombre_usuario"),
                     jsonObject.getString("apellido_m"),
                     jsonObject.getString("apellido_p"),
                     jsonObject.getString("correo_usuario"),
                     jsonObject.getInt("id_facultad"),
                     jsonObject.optInt("id_carrera", 0),
                     jsonObject.optInt("num_semestre", 0),
                     jsonObject.getString("fecha_creacion"),
                     jsonObject.getString("fecha_actualizacion"),
                     jsonObject.getString("clave_api"),
                     jsonObject.getString("grado")
             );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return usuario;
    }

    /**
     * Lists every field including activo, with apellido_p before apellido_m, which is the reverse
     * of the constructor's order.
     */
    @Override
    public String toString() {
        return "Usuario{" +
                "clave_usuario='" + clave_usuario + '\'' +
                ", contrasenia='" + contrasenia + '\'' +
                ", nombre_usuario='" + nombre_usuario + '\'' +
                ", apellido_p='" + apellido_p + '\'' +
                ", apellido_m='" + apellido_m + '\'' +
                ", correo_usuario='" + correo_usuario + '\'' +
                ", id_facultad=" + id_facultad +
                ", id_carrera=" + id_carrera +
                ", num_semestre=" + num_semestre +
                ", fecha_creacion='" + fecha_creacion + '\'' +
                ", fecha_actualizacion='" + fecha_actualizacion + '\'' +
                ", clave_api='" + clave_api + '\'' +
                ", grado='" + grado + '\'' +
                ", activo='" + activo + '\'' +
                '}';
    }
}
