/*
 * Maps degree programmes between Carrera objects and a SQLite table. Column constants feed the
 * CREATE TABLE text, the ContentValues keys and the cursor lookups alike. generarContent flattens
 * a Carrera for writing, and generarObjeto reads one back from the current cursor row.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class CarreraEntry {

    public final static String TABLA = "carrera";
    public final static String ID_CARRERA = "id_carrera";
    public final static String ID_FACULTAD = "id_facultad";
    public final static String NOMBRE_CARRERA = "nombre_carrera";
    public final static String TOTAL_SEMESTRES = "total_semestres";
    public final static String FECHA_CREACION = "fecha_creacion";
    public final static String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * id_facultad is required, but no foreign key is declared, so the link to the facultad table
     * holds only by matching values. total_semestres and both dates may be NULL.
     */
    public final static String QUERY =
            "CREATE TABLE "+TABLA+"( " +
                    ID_CARRERA+" INTEGER NOT NULL PRIMARY KEY, " +
                    ID_FACULTAD+" INTEGER NOT NULL, " +
                    NOMBRE_CARRERA+" VARCHAR(255) NOT NULL, " +
                    TOTAL_SEMESTRES+" INTEGER , " +
                    FECHA_CREACION+" DATETIME , " +
                    FECHA_ACTUALIZACION+" DATETIME " +
                    "); ";


    /**
     * Every column is put before the map and exclusiones go to DBHelper.removerExc, so that call
     * sees the complete set of six keys.
     */
    public static ContentValues generarContent(String[] exclusiones, Carrera carrera){
        ContentValues content = new ContentValues();
        content.put(ID_CARRERA,carrera.getId_carrera());
        content.put(ID_FACULTAD,carrera.getId_facultad());
        content.put(NOMBRE_CARRERA,carrera.getNombre_carrera());
        content.put(TOTAL_SEMESTRES,carrera.getTotalSemestres());
        content.put(FECHA_CREACION,carrera.getFecha_creacion());
        content.put(FECHA_ACTUALIZACION,carrera.getFecha_actualizacion());

        DBHelper.removerExc(exclusiones,content);

        return content;
    }

    /**
     * Both ids and total_semestres fall back to 0 on SQL NULL, so a NULL semester count reads back
     * the same as a stored 0. The cursor must already be on a row and return all six columns by
     * name.
     */
    public static Carrera generarObjeto(Cursor cursor){
        return new Carrera(
                !cursor.isNull(cursor.getColumnIndex(ID_CARRERA)) ?
                    cursor.getInt(cursor.getColumnIndex(ID_CARRERA)) : 0,
                !cursor.isNull(cursor.getColumnIndex(ID_FACULTAD)) ?
                    cursor.getInt(cursor.getColumnIndex(ID_FACULTAD)) : 0,
                !cursor.isNull(cursor.getColumnIndex(NOMBRE_CARRERA)) ?
                    cursor.getString(cursor.getColumnIndex(NOMBRE_CARRERA)) : "",
                !cursor.isNull(cursor.getColumnIndex(TOTAL_SEMESTRES)) ?
                    cursor.getInt(cursor.getColumnIndex(TOTAL_SEMESTRES)) : 0,
                !cursor.isNull(cursor.getColumnIndex(FECHA_CREACION)) ?
                    cursor.getString(cursor.getColumnIndex(FECHA_CREACION)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION)) ?
                    cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)) : ""
        );
    }
}
