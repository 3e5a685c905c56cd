/*
 * Maps workshop records between the "taller" table and Taller objects. The string constants name
 * each column and are shared by three users: QUERY builds the CREATE TABLE statement,
 * generarContent turns a Taller into ContentValues for writing, and generarObjeto rebuilds a
 * Taller from the current row of a Cursor. All three depend on the same constants, which is what
 * lets a row written by one be read back by the other.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Holds only static members. Changing a constant's value renames that column in the schema and in
 * both conversions together.
 */
public class TallerEntry {
    public static final String TABLA = "taller";
    public static final String ID_TALLER = "id_taller";
    public static final String NOMBRE_TALLER = "nombre_taller";
    public static final String DESCRIPCION = "descripcion";
    public static final String DURACION = "duracion";
    public static final String FECHA_INI = "fecha_ini";
    public static final String FECHA_FIN= "fecha_fin";
    public static final String ID_FACULTAD = "id_facultad";
    public static final String ID_INSTRUCTOR = "id_instructor";
    public static final String CUPO = "cupo";
    public static final String OBSERVACIONES = "observaciones";
    public static final String IMAGEN_TALLER = "imagen_taller";
    public static final String TIPO_EVENTO = "tipo_evento";
    public static final String FECHA_CREACION = "fecha_creacion";
    public static final String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * Column order here sets only the table layout. generarContent and generarObjeto address
     * columns by name, so tipo_evento can come before imagen_taller here and still come last in
     * generarObjeto. id_taller is the primary key, and nombre_taller is the only other NOT NULL
     * column, so every write must supply a name.
     */
    public static final String QUERY = "CREATE TABLE "+TABLA+" (" +
            ID_TALLER+" INTEGER NOT NULL PRIMARY KEY, " +
            NOMBRE_TALLER+" VARCHAR(150) NOT NULL, "+
            DESCRIPCION+" TEXT, "+
            DURACION+" INTEGER, "+
            FECHA_INI+" DATE, "+
            FECHA_FIN+" DATE, "+
            ID_FACULTAD+" INTEGER, "+
            ID_INSTRUCTOR+" INTEGER, "+
            CUPO+" INTEGER, "+
            OBSERVACIONES+" TEXT, "+
            TIPO_EVENTO+" VARCHAR(45), "+
            IMAGEN_TALLER+" VARCHAR(20), "+
            FECHA_CREACION+" DATETIME, "+
            FECHA_ACTUALIZACION+" DATETIME "+
    ");";

    /**
     * Copies all fourteen fields of taller into a new ContentValues keyed by the column constants,
     * including id_taller. It then passes excluir and the filled values to DBHelper.removerExc
     * before returning them. taller must not be null, since every getter is called on it.
     */
    public static ContentValues generarContent(String[] excluir ,Taller taller){
        ContentValues valores = new ContentValues();
        valores.put(ID_TALLER, taller.getId_taller());
        valores.put(NOMBRE_TALLER, taller.getNombre_taller());
        valores.put(DESCRIPCION, taller.getDescripcion());
        valores.put(DURACION, taller.getDuracion());
        valores.put(FECHA_INI, taller.getFecha_ini());
        valores.put(FECHA_FIN, taller.getFecha_fin());
        valores.put(ID_FACULTAD, taller.getId_facultad());
        valores.put(ID_INSTRUCTOR, taller.getId_instructor());
        valores.put(CUPO, taller.getCupo());
        valores.put(OBSERVACIONES, taller.getObservaciones());
        valores.put(IMAGEN_TALLER, taller.getImagen_taller());
        valores.put(FECHA_CREACION, taller.getFecha_creacion());
        valores.put(FECHA_ACTUALIZACION, taller.getFecha_actualizacion());
        valores.put(TIPO_EVENTO, taller.getTipo_evento());
        DBHelper.removerExc(excluir, valores);
        return valores;
    }

    /**
     * Builds a Taller from the row the cursor currently points at, so the caller must move the
     * cursor onto a row first. Each column is looked up by name, so the cursor must carry all
     * fourteen columns. A NULL integer column becomes 0 and a NULL text column becomes "", so no
     * argument here is ever null. duracion is read with getString even though the column is
     * INTEGER. The arguments, ending with tipo_evento, are positional, so their order must match
     * the Taller constructor's parameters.
     */
    public static Taller generarObjeto(Cursor cursor) {
        return new Taller(
                cursor.isNull(cursor.getColumnIndex(ID_TALLER))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(ID_TALLER)),
                cursor.isNull(cursor.getColumnIndex(NOMBRE_TALLER))
                        ? "" : cursor.getString(cursor.getColumnIndex(NOMBRE_TALLER)),
                cursor.isNull(cursor.getColumnIndex(DESCRIPCION))
                        ? "" : cursor.getString(cursor.getColumnIndex(DESCRIPCION)),
                cursor.isNull(cursor.getColumnIndex(DURACION))
                        ? "" : cursor.getString(cursor.getColumnIndex(DURACION)),
                cursor.isNull(cursor.getColumnIndex(FECHA_INI))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_INI)),
                cursor.isNull(cursor.getColumnIndex(FECHA_FIN))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_FIN)),
                cursor.isNull(cursor.getColumnIndex(ID_FACULTAD))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(ID_FACULTAD)),
                cursor.isNull(cursor.getColumnIndex(ID_INSTRUCTOR))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(ID_INSTRUCTOR)),
                cursor.isNull(cursor.getColumnIndex(CUPO))
                        ? 0 : cursor.getInt(cursor.getColumnIndex(CUPO)),
                cursor.isNull(cursor.getColumnIndex(OBSERVACIONES))
                        ? "" : cursor.getString(cursor.getColumnIndex(OBSERVACIONES)),
                cursor.isNull(cursor.getColumnIndex(IMAGEN_TALLER))
                        ? "" : cursor.getString(cursor.getColumnIndex(IMAGEN_TALLER)),
                cursor.isNull(cursor.getColumnIndex(FECHA_CREACION))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_CREACION)),
                cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION))
                        ? "" : cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)),
                cursor.isNull(cursor.getColumnIndex(TIPO_EVENTO))
                        ? "" : cursor.getString(cursor.getColumnIndex(TIPO_EVENTO))
        );
    }
}
