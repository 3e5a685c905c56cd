/*
 * Keeps session state on the device in three private SharedPreferences files: the logged-in user's
 * fields, the time of the last data refresh, and the file name of the anniversary image.
 * usuarioLogueado writes the user that obtenerUsuarioLogueado rebuilds, and finalizarSesion clears
 * it. setFecha records a refresh that debeActualizar measures against a 12-hour window.
 * setImagePathAniversario stores the name that getUrlImagenAniversario turns into an address, with
 * a static field caching it for the life of the process.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.Calendar;

public class Sesion
{
    public static final String DATOS_USUARIO_LOGUEADO = "datos_usuario_logueado";
    public static final String DATOS_FECHA_ACTUALIZACION = "datos_fecha_actualizacion";
    public static final String DATOS_ANIVERSARIO = "datos_aniversario";

    /**
     * Writes each field under its own key and uses commit, which writes synchronously, so the data
     * is stored before the method returns. Every key here must match the one read back in
     * obtenerUsuarioLogueado, or that field comes back as its default.
     */
    public static void usuarioLogueado(Usuario usuario, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(DATOS_USUARIO_LOGUEADO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("clave_usuario", usuario.getClave_usuario());
        editor.putString("contrasenia", usuario.getContrasenia());
        editor.putString("nombre_usuario", usuario.getNombre_usuario());
        editor.putString("apelido_m", usuario.getApellido_m());
        editor.putString("apellido_p", usuario.getApellido_p());
        editor.putString("correo_usuario", usuario.getCorreo_usuario());
        editor.putInt("id_facultad", usuario.getId_facultad());
        editor.putInt("id_carrera", usuario.getId_carrera());
        editor.putInt("num_semestre", usuario.getNum_semestre());
        editor.putString("fecha_creacion", usuario.getFecha_creacion());
        editor.putString("fecha_actualizacion", usuario.getFecha_actualizacion());
        editor.putString("clave_api", usuario.getClave_api());
        editor.putString("grado", usuario.getGrado());
        editor.commit();
    }

    /**
     * Gives "" when no key has been saved, so callers must treat an empty string as meaning there
     * is no key.
     */
    public static String obtenerClaveApiUsuario(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(DATOS_USUARIO_LOGUEADO, Context.MODE_PRIVATE);
        if(preferences == null) return "";
        return preferences.getString("clave_api", "");
    }

    public static Usuario obtenerUsuarioLogueado(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(DATOS_USUARIO_LOGUEADO, Context.MODE_PRIVATE);
        if(preferences == null) return null;
        String clave_usuario = preferences.getString("clave_usuario", "");
        // An empty or missing clave_usuario marks "no session", so the method returns null instead
        // of a Usuario built from defaults. Past this check, missing strings come back as "" and
        // missing ints as 0.
        if(clave_usuario.isEmpty()) return null;
        String contrasenia = preferences.getString("contrasenia", "");
        String nombre_usuario = preferences.getString("nombre_usuario", "");
        String apellido_m = preferences.getString("apelido_m", "");
        String apellido_p = preferences.getString("apellido_p", "");
        String correo_usuario = preferences.getString("correo_usuario", "");
        int id_facultad = preferences.getInt("id_facultad", 0);
        int id_carrera = preferences.getInt("id_carrera", 0);
        int num_semestre = preferences.getInt("num_semestre", 0);
        String fecha_creacion = preferences.getString("fecha_creacion", "");
        String fecha_actualizacion = preferences.getString("fecha_actualizacion", "");
        String clave_api = preferences.getString("clave_api", "");
        String grado = preferences.getString("grado", "");

        return new Usuario(
                clave_usuario,
                contrasenia,
                nombre_usuario,
                apellido_m,
                apellido_p, correo_usuario,
                id_facultad,
                id_carrera,
                num_semestre,
                fecha_creacion,
                fecha_actualizacion,
                clave_api,
                grado
        );
    }

    /**
     * Only the user file is cleared; the refresh time and the image name stay in place after
     * logout.
     */
    public static void finalizarSesion(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(DATOS_USUARIO_LOGUEADO, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Returns null only when no date was ever stored. setFecha with a null calendar stores "", and
     * that string is still passed to Fecha.convertir.
     */
    public static Fecha getFechaActualizacion(Context ctx)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(DATOS_FECHA_ACTUALIZACION, Context.MODE_PRIVATE);
        String fecha = preferences.getString("fecha", null);
        if(fecha != null)
        {
            return Fecha.convertir(fecha, true, false);
        }
        return null;
    }

    /**
     * A null calendar writes an empty string rather than removing the key.
     */
    public static void setFecha(Context ctx, Calendar cal)
    {
        Fecha nuevaFecha = null;
        if(cal != null)
        {
            nuevaFecha = new Fecha(cal);
        }
        SharedPreferences preferences = ctx.getSharedPreferences(DATOS_FECHA_ACTUALIZACION, Context.MODE_PRIVATE);
        preferences.edit().putString("fecha", nuevaFecha != null ? nuevaFecha.formatoSQL(false) : "").commit();
    }

    /**
     * A missing refresh date always means a refresh is due. Otherwise the result depends on the
     * hour difference that Fecha.diff reports: a last refresh at 08:00 checked when diff gives 11
     * hours yields false, and at 12 hours it yields true.
     */
    public static boolean debeActualizar(Context ctx)
    {
        boolean result = false;
        Fecha fecha = getFechaActualizacion(ctx);//obtenemos la fecha de la última actualización
        if(fecha == null){ result = true; }
        else//la fecha de ultima consulta existe, checaremos las horas transcurridas entre la fecha actual y la fecha que nos guardamos
        {
            Fecha fechaActual = new Fecha();//Obtenemos la fecha actual
            long horasTranscurridas = fechaActual.diff(fecha, Calendar.HOUR);//calculamos las horas de diferencia entre la fecha actual y la fecha de la última actualización
            result = (horasTranscurridas >= 12); //deberá actualizar solo si ha pasado 12 o más horas desde que se consulto por ultima vez
        }

        return result;
    }

    /**
     * Nombre del archivo del logotipo principal de la aplicación
     */
    public static String FILENAME_LOGO = "";
    /**
     * Checks three sources in order: the static cache, then the stored preference (which also
     * fills the cache), then a default address or null, depending on valorPredeterminado.
     */
    public static String getUrlImagenAniversario(Context context, boolean valorPredeterminado)
    {
        // FILENAME_LOGO is static, so once it is filled the preferences file is not read again
        // until the process restarts or setImagePathAniversario replaces the name.
        if(!FILENAME_LOGO.isEmpty())
        {
            return "http://aniversario.example/" + "upload" + "/" + FILENAME_LOGO;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(DATOS_ANIVERSARIO, Context.MODE_PRIVATE);
        String filename = sharedPreferences.getString("imagen", null);

        if(filename != null && !filename.isEmpty())
        {
            FILENAME_LOGO = filename;
            return "http://aniversario.example/" + "upload" + "/" + filename;
        }
        else
        {
            return valorPredeterminado ? "http://aniversario.example/logo-aniversario-actual" : null;
        }

    }

    /**
     * Stores the name and also overwrites the static cache, because otherwise
     * getUrlImagenAniversario would keep returning the name it cached earlier.
     */
    public static void setImagePathAniversario(Context ctx, String filename)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(DATOS_ANIVERSARIO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("imagen", filename).commit();

        //actualizamos la variable para que getUrlImagenAniversario devuelva la imagen más reciente
        FILENAME_LOGO = filename;
    }


}
