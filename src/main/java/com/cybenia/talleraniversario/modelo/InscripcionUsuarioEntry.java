/*
 * Maps enrollments between InscripcionUsuario objects and a SQLite table. Unlike the other tables,
 * this one has no single-column key and is identified by user and workshop together.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class InscripcionUsuarioEntry {
    /**
     * The table name differs from the class and model names, so SQL must use TABLA rather than a
     * name built from the class.
     */
    public final static String TABLA = "inscripcion_alumno";

    public final static String CLAVE_USUARIO = "clave_usuario";
    public final static String ID_TALLER = "id_taller";
    public final static String ASISTENCIA = "asistencia";
    public final static String FECHA_CREACION = "fecha_creacion";
    public final static String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * No primary key is declared. UNIQUE(clave_usuario, id_taller) makes a second row for the same
     * user and workshop a constraint conflict, for example user "a1" enrolling twice in workshop
     * 3.
     */
    public final static String QUERY =
            "CREATE TABLE "+TABLA+" ( " +
                    CLAVE_USUARIO +" VARCHAR(20) NOT NULL, " +
                    ID_TALLER+" INTEGER NOT NULL, " +
                    ASISTENCIA+" INTEGER , " +
                    FECHA_CREACION+" DATETIME , " +
                    FECHA_ACTUALIZACION+" DATETIME , " +
                    "UNIQUE("+CLAVE_USUARIO+","+ID_TALLER+")" +
            ");";
    /**
     * Puts all five columns, with asistencia as an int, before the map and exclusiones go to
     * DBHelper.removerExc.
     */
    public static ContentValues generarContent(String[] exclusiones, InscripcionUsuario inscripcionUsuario){
        ContentValues content = new ContentValues();
        content.put(CLAVE_USUARIO,inscripcionUsuario.getClave_usuario());
        content.put(ID_TALLER,inscripcionUsuario.getId_taller());
        content.put(ASISTENCIA, inscripcionUsuario.isAsistencia());
        content.put(FECHA_CREACION, inscripcionUsuario.getFecha_creacion());
        content.put(FECHA_ACTUALIZACION, inscripcionUsuario.getFecha_actualizacion());

        DBHelper.removerExc(exclusiones, content);

        return content;
    }

    /**
     * The cursor must be on a row. A NULL user key becomes "", and a NULL id or attendance becomes
     * 0.
     */
    public static InscripcionUsuario generarObjeto(Cursor cursor){
        return new InscripcionUsuario(
                !cursor.isNull(cursor.getColumnIndex(CLAVE_USUARIO)) ?
                        cursor.getString(cursor.getColumnIndex(CLAVE_USUARIO)) : "",
                !cursor.isNull(cursor.getColumnIndex(ID_TALLER)) ?
                        cursor.getInt(cursor.getColumnIndex(ID_TALLER)) : 0,
                !cursor.isNull(cursor.getColumnIndex(ASISTENCIA)) ?
                        cursor.getInt(cursor.getColumnIndex(ASISTENCIA)) : 0,
                !cursor.isNull(cursor.getColumnIndex(FECHA_CREACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_CREACION)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)) : ""
        );
    }
}
