/*
 * Maps Instructor objects to and from the local "instructor" SQL table. The column-name constants
 * are shared by the CREATE TABLE text, by the builder of ContentValues used for writes, and by the
 * reader that rebuilds an Instructor from a query row. Because of this, renaming a column means
 * changing one constant, but existing databases still hold the old schema.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class InstructorEntry
{
    public static final String TABLA = "instructor";
    public static final String ID_INSTRUCTOR = "id_instructor";
    public static final String NOMBRE_INSTRUCTOR = "nombre_instructor";
    public static final String GRADO_INSTRUCTOR = "grado_instructor";
    public static final String CORREO_INSTRUCTOR = "correo_instructor";
    public static final String FECHA_CREACION = "fecha_creacion";
    public static final String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * The table is created from this text. id_instructor is the primary key and the only integer
     * column. The two dates are stored as text-like DATETIME values, which is why generarObjeto
     * reads them back with getString.
     */
    public static final String QUERY = "CREATE TABLE " + TABLA + " (" +
            ID_INSTRUCTOR + " INTEGER NOT NULL PRIMARY KEY, " +
            NOMBRE_INSTRUCTOR + " VARCHAR(60) NOT NULL, " +
            GRADO_INSTRUCTOR + " VARHCHAR(140), " +
            CORREO_INSTRUCTOR + " VARCHAR(100), " +
            FECHA_CREACION + " DATETIME, " +
            FECHA_ACTUALIZACION + " DATETIME" +
            ");";

    /**
     * Puts every column from the model, then passes the column names in aEvitar together with the
     * values to DBHelper.removerExc before returning, so a caller can list the columns a given
     * insert or update must leave out.
     */
    public static ContentValues generarContent(String[] aEvitar, Instructor modelo)
    {
        ContentValues cv = new ContentValues();
        cv.put(ID_INSTRUCTOR, modelo.getId_instructor());
        cv.put(NOMBRE_INSTRUCTOR, modelo.getNombre_instructor());
        cv.put(GRADO_INSTRUCTOR, modelo.getGrado_instructor());
        cv.put(CORREO_INSTRUCTOR, modelo.getCorreo_instructor());
        cv.put(FECHA_CREACION, modelo.getFecha_creacion());
        cv.put(FECHA_ACTUALIZACION, modelo.getFecha_actualizacion());
        DBHelper.removerExc(aEvitar, cv);
        return cv;
    }
    /**
     * Reads the row the cursor currently points at, so the caller must have moved the cursor onto
     * a valid row first. A SQL NULL becomes 0 for the id and "" for each text column, so this path
     * never yields null strings.
     */
    public static Instructor generarObjeto(Cursor cursor)
    {
        return new Instructor(
                (cursor.isNull(cursor.getColumnIndex(ID_INSTRUCTOR))) ? 0 : cursor.getInt(cursor.getColumnIndex(ID_INSTRUCTOR)),
                (cursor.isNull(cursor.getColumnIndex(NOMBRE_INSTRUCTOR))) ? "" : cursor.getString(cursor.getColumnIndex(NOMBRE_INSTRUCTOR)),
                (cursor.isNull(cursor.getColumnIndex(GRADO_INSTRUCTOR))) ? "" : cursor.getString(cursor.getColumnIndex(GRADO_INSTRUCTOR)),
                (cursor.isNull(cursor.getColumnIndex(CORREO_INSTRUCTOR))) ? "" : cursor.getString(cursor.getColumnIndex(CORREO_INSTRUCTOR)),
                (cursor.isNull(cursor.getColumnIndex(FECHA_CREACION))) ? "" : cursor.getString(cursor.getColumnIndex(FECHA_CREACION)),
                (cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION))) ? "" : cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION))
        );
    }
}
