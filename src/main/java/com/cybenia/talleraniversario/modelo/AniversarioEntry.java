/*
 * Maps anniversary records between Aniversario objects and a SQLite table. The string constants
 * name the table and its columns, and QUERY builds the CREATE TABLE statement from those same
 * constants. generarContent turns an object into ContentValues for writing, and generarObjeto
 * rebuilds an object from the cursor's current row. Because all three use the shared constants, a
 * column renamed in its constant changes the schema, the written keys and the read lookups
 * together.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class AniversarioEntry {

    public final static String TABLA = "aniversario";
    public final static String ID = "id";
    public final static String FECHA_INICIO = "fecha_inicio";
    public final static String FECHA_FIN = "fecha_fin";
    public final static String FECHA_INICIAL_INSCRIPCIONES = "fecha_inicial_inscripciones";
    public final static String FECHA_FINAL_INSCRIPCIONES = "fecha_final_inscripciones";
    public final static String DESCRIPCION = "descripcion";
    public final static String FECHA_CREACION = "fecha_creacion";
    public final static String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * The four date columns are NOT NULL, so a write that leaves any of them without a value fails
     * at the database. ID is the INTEGER PRIMARY KEY, which in SQLite aliases the rowid. DATE and
     * DATETIME only give a type affinity here, so the date strings are stored as the text the
     * object holds.
     */
    public final static String QUERY =
            "CREATE TABLE "+TABLA+"( " +
                    ID+" INTEGER NOT NULL PRIMARY KEY, " +
                    FECHA_INICIO+" DATE NOT NULL, " +
                    FECHA_FIN+" DATE NOT NULL, " +
                    FECHA_INICIAL_INSCRIPCIONES+" DATETIME NOT NULL, " +
                    FECHA_FINAL_INSCRIPCIONES+" DATETIME NOT NULL, " +
                    DESCRIPCION+" VARCHAR(255), " +
                    FECHA_CREACION+" DATETIME, " +
                    FECHA_ACTUALIZACION+" DATETIME" +
                    ");";

    /**
     * All eight columns, including ID, are put first. The filled map and the caller's exclusiones
     * array then go to DBHelper.removerExc, so any change to which keys reach the database happens
     * after every put.
     */
    public static ContentValues generarContent(String[] exclusiones, Aniversario aniversario){
        ContentValues content = new ContentValues();
        content.put(ID, aniversario.getId());
        content.put(FECHA_INICIO, aniversario.getFechaInicio());
        content.put(FECHA_FIN, aniversario.getFechaFin());
        content.put(FECHA_INICIAL_INSCRIPCIONES, aniversario.getFecha_inicial_inscripciones());
        content.put(FECHA_FINAL_INSCRIPCIONES, aniversario.getFecha_final_inscripciones());
        content.put(DESCRIPCION, aniversario.getDescripcion());
        content.put(FECHA_CREACION, aniversario.getFechaCreacion());
        content.put(FECHA_ACTUALIZACION, aniversario.getFechaActualizacion());

        DBHelper.removerExc(exclusiones, content);

        return content;
    }

    /**
     * Reads the row the cursor already points at and never moves it, so the caller positions it
     * first (for example with moveToFirst). Each column is looked up by name, so the query must
     * return all eight columns. SQL NULL becomes 0 for the id and "" for text, so a missing
     * description comes back as "", not null. The arguments are positional and follow the constant
     * order.
     */
    public static Aniversario generarObjeto(Cursor cursor){
        return new Aniversario(
                !cursor.isNull(cursor.getColumnIndex(ID)) ?
                        cursor.getInt(cursor.getColumnIndex(ID)) : 0,
                !cursor.isNull(cursor.getColumnIndex(FECHA_INICIO)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_INICIO)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_FIN)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_FIN)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_INICIAL_INSCRIPCIONES)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_INICIAL_INSCRIPCIONES)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_FINAL_INSCRIPCIONES)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_FINAL_INSCRIPCIONES)) : "",
                !cursor.isNull(cursor.getColumnIndex(DESCRIPCION)) ?
                        cursor.getString(cursor.getColumnIndex(DESCRIPCION)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_CREACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_CREACION)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)) : ""
        );
    }
}
