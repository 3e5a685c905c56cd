/*
 * Maps faculties between Facultad objects and a two-column SQLite table that uses the same column
 * constants for creation, writing and reading.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class FacultadEntry {

    public final static String TABLA = "facultad";
    public final static String ID_FACULTAD = "id_facultad";
    public final static String NOMBRE_FACULTAD = "nombre_facultad";

    /**
     * The name is NOT NULL. VARCHAR(80) gives only a text affinity, because SQLite does not
     * enforce the declared length.
     */
    public final static String QUERY =
            "CREATE TABLE " + TABLA + "( " +
                    ID_FACULTAD+" INTEGER NOT NULL PRIMARY KEY, " +
                    NOMBRE_FACULTAD+" VARCHAR(80) NOT NULL" +
                    ");";


    /**
     * Both keys are put before the map goes with exclusiones to DBHelper.removerExc.
     */
    public static ContentValues generarContent(String[] exclusiones,Facultad facultad){
        ContentValues content = new ContentValues();
        content.put(ID_FACULTAD, facultad.getId_facultad());
        content.put(NOMBRE_FACULTAD, facultad.getNombre_facultad());

        DBHelper.removerExc(exclusiones,content);
        return content;
    }

    /**
     * The cursor must be on a row. A NULL id becomes 0 and a NULL name becomes "".
     */
    public static Facultad generarObjeto(Cursor cursor){
        return new Facultad(
            !cursor.isNull(cursor.getColumnIndex(ID_FACULTAD)) ?
                cursor.getInt(cursor.getColumnIndex(ID_FACULTAD)) : 0,
            !cursor.isNull(cursor.getColumnIndex(NOMBRE_FACULTAD)) ?
                cursor.getString(cursor.getColumnIndex(NOMBRE_FACULTAD)) : ""
        );
    }
}
