/*
 * Maps user records between the "usuario" table and Usuario objects. The column constants feed
 * three users: QUERY creates the table, generarContent copies a Usuario's public fields into
 * ContentValues, and generarObjeto rebuilds a Usuario from a Cursor row through its
 * thirteen-argument constructor. activo has no column, so it does not survive a write and read;
 * objects read back have it false.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class UsuarioEntry {
    /**
     * Log tag taken from the class's canonical name, used by the debug line in generarContent.
     */
    public static final String TAG = UsuarioEntry.class.getCanonicalName();

    public static final String TABLA = "usuario";
    public static final String CLAVE_USUARIO = "clave_usuario";
    public static final String CONTRASENIA = "contrasenia";
    public static final String NOMBRE_USUARIO = "nombre_usuario";
    public static final String APELLIDO_P = "apellido_p";
    /**
     * The column string is "apelido_m", which differs from Usuario's JSON key "apellido_m". QUERY,
     * generarContent and generarObjeto all go through this constant, so they agree with each other
     * as long as it is used instead of a literal.
     */
    public static final String APELLIDO_M = "apelido_m";
    public static final String CORREO_USUARIO = "correo_usuario";
    public static final String ID_FACULTAD = "id_facultad";
    public static final String ID_CARRERA = "id_carrera";
    public static final String NUM_SEMESTRE = "num_semestre";
    public static final String FECHA_CREACION = "fecha_creacion";
    public static final String FECHA_ACTUALIZACION = "fecha_actualizacion";
    public static final String GRADO = "grado";
    public static final String CLAVE_API = "clave_api";

    /**
     * clave_usuario is the primary key, so two users with the same clave_usuario cannot both be
     * stored. contrasenia, nombre_usuario, apelido_m and clave_api are NOT NULL, so a Usuario
     * holding null in any of them cannot be inserted as is.
     */
    public static final String QUERY = "create table "+TABLA+"( "+
            CLAVE_USUARIO+" VARCHAR(8) NOT NULL PRIMARY KEY, "+
            CONTRASENIA+" VARCHAR(255) NOT NULL, "+
            NOMBRE_USUARIO+" VARCHAR(30) NOT NULL, "+
            APELLIDO_M+" VARCHAR(15) NOT NULL, "+
            APELLIDO_P+" VARCHAR(15) , "+
            CORREO_USUARIO+" VARCHAR(100) , "+
            ID_FACULTAD+" INTEGER, "+
            ID_CARRERA+" INTEGER, "+
            NUM_SEMESTRE+" INTEGER, "+
            FECHA_CREACION+" DATETIME, "+
            FECHA_ACTUALIZACION+" DATETIME, "+
            GRADO+" TEXT, "+
            CLAVE_API+" VARCHAR(32) NOT NULL"+
            ");";
    /**
     * Reads the fields directly rather than through getters. It logs clave_usuario first, so a
     * null usuario fails at the log line before any value is built. All thirteen columns are
     * filled before excluir and the values go to DBHelper.removerExc.
     */
    public static ContentValues generarContent(String[] excluir, Usuario usuario)
    {
        Log.d(TAG, "generarContent: ===> "+usuario.clave_usuario);
        ContentValues valores = new ContentValues();
        valores.put(CLAVE_USUARIO, usuario.clave_usuario);
        valores.put(CONTRASENIA, usuario.contrasenia);
        valores.put(NOMBRE_USUARIO, usuario.nombre_usuario);
        valores.put(APELLIDO_M, usuario.apellido_m);
        valores.put(APELLIDO_P, usuario.apellido_p);
        valores.put(CORREO_USUARIO, usuario.correo_usuario);
        valores.put(ID_FACULTAD, usuario.id_facultad);
        valores.put(ID_CARRERA, usuario.id_carrera);
        valores.put(NUM_SEMESTRE, usuario.num_semestre);
        valores.put(FECHA_CREACION, usuario.fecha_creacion);
        valores.put(FECHA_ACTUALIZACION, usuario.fecha_actualizacion);
        valores.put(CLAVE_API, usuario.clave_api);
        valores.put(GRADO, usuario.grado);
        DBHelper.removerExc(excluir, valores);
        return valores;
    }

    /**
     * Reads the cursor's current row, looking up each column by name, so the query must return all
     * thirteen columns. NULL text becomes "" and NULL numbers become 0, so NOT NULL and nullable
     * columns come back alike. The positional arguments follow the Usuario constructor, apellido_m
     * before apellido_p and clave_api before grado. That order, not the one in QUERY, is what must
     * match.
     */
    public static Usuario generarObjeto(Cursor cursor){
        return new Usuario(
                cursor.isNull(cursor.getColumnIndex(CLAVE_USUARIO))
                        ? "" : cursor.getString(cursor.getColumnIndex(CLAVE_USUARIO)),
                cursor.isNull(cursor.getColumnIndex(CONTRASENIA))
                        ? "" : cursor.getString(cursor.getColumnIndex(CONTRASENIA)),
                cursor.isNull(cursor.getColumnIndex(NOMBRE_USUARIO))
                        ? "" : cursor.getString(cursor.getColumnIndex(NOMBRE_USUARIO)),
                cursor.isNull(cursor.getColumnIndex(APELLIDO_M))
                        ? "" : cursor.getString(cursor.getColumnIndex(APELLIDO_M)),
                cursor.isNull(cursor.getColumnIndex(APELLIDO_P))
                        ? "" : cursor.getString(cursor.getColumnIndex(APELLIDO_P)),
                cursor.isNull(cursor.getColumnIndex(CORREO_USUARIO))
                        ? "" : cursor.getString(cursor.getColumnIndex(CORREO_USUARIO)),
                cursor.isNull(cursor.getColumnIndex(ID_FACULTAD))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(ID_FACULTAD)),
                cursor.isNull(cursor.getColumnIndex(ID_CARRERA))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(ID_CARRERA)),
                cursor.isNull(cursor.getColumnIndex(NUM_SEMESTRE))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(NUM_SEMESTRE)),
                cursor.isNull(cursor.getColumnIndex(FECHA_CREACION))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_CREACION)),
                cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)),
                cursor.isNull(cursor.getColumnIndex(CLAVE_API))
                        ? "" : cursor.getString(cursor.getColumnIndex(CLAVE_API)),
                cursor.isNull(cursor.getColumnIndex(GRADO))
                        ? "" : cursor.getString(cursor.getColumnIndex(GRADO))
        );
    }
}
