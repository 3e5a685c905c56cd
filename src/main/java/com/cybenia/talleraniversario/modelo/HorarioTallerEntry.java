/*
 * Maps workshop sessions between HorarioTaller objects and a SQLite table. The column constants
 * drive the CREATE TABLE text, the ContentValues keys and the cursor reads.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.database.Cursor;

public class HorarioTallerEntry {
    public final static String TABLA = "horario_taller";
    public final static String ID_HORARIO = "id_horario";
    public final static String ID_TALLER = "id_taller";
    public final static String FECHA = "fecha";
    public final static String HORA_INI = "hora_ini";
    public final static String HORA_FIN = "hora_fin";
    public final static String LUGAR = "lugar";
    public final static String FECHA_CREACION = "fecha_creacion";
    public final static String FECHA_ACTUALIZACION = "fecha_actualizacion";

    /**
     * Only the two ids are required, so the date, hours and place may be NULL. The TIME and DATE
     * types act only as affinities, and the values are stored as given.
     */
    public final static String QUERY =
            "CREATE TABLE "+TABLA+" ( " +
                    ID_HORARIO+" INTEGER NOT NULL PRIMARY KEY, " +
                    ID_TALLER+" INTEGER NOT NULL, " +
                    FECHA+" DATE , " +
                    HORA_INI+" TIME , " +
                    HORA_FIN+" TIME , " +
                    LUGAR+" VARCHAR(20) , " +
                    FECHA_CREACION+" DATETIME , " +
                    FECHA_ACTUALIZACION+" DATETIME " +
            ");";

    /**
     * Puts all eight columns, then hands the map and exclusiones to DBHelper.removerExc.
     */
    public static ContentValues generarContent(String[] exclusiones, HorarioTaller horarioTaller){
        ContentValues content = new ContentValues();
        content.put(ID_HORARIO, horarioTaller.getId_horario());
        content.put(ID_TALLER, horarioTaller.getId_taller());
        content.put(FECHA, horarioTaller.getFecha());
        content.put(HORA_INI, horarioTaller.getHora_ini());
        content.put(HORA_FIN, horarioTaller.getHora_fin());
        content.put(LUGAR, horarioTaller.getLugar());
        content.put(FECHA_CREACION, horarioTaller.getFecha_creacion());
        content.put(FECHA_ACTUALIZACION, horarioTaller.getFecha_actualizacion());

        DBHelper.removerExc(exclusiones, content);

        return  content;
    }

    /**
     * NULL date, hour or place columns come back as "". If that object is later passed to
     * generarContent, those columns are written as "" rather than NULL. The cursor must already be
     * on a row.
     */
    public static HorarioTaller generarObjeto(Cursor cursor){
        return new HorarioTaller(
                !cursor.isNull(cursor.getColumnIndex(ID_HORARIO)) ?
                        cursor.getInt(cursor.getColumnIndex(ID_HORARIO)) : 0,
                !cursor.isNull(cursor.getColumnIndex(ID_TALLER)) ?
                        cursor.getInt(cursor.getColumnIndex(ID_TALLER)) : 0,
                !cursor.isNull(cursor.getColumnIndex(FECHA)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA)) : "",
                !cursor.isNull(cursor.getColumnIndex(HORA_INI)) ?
                        cursor.getString(cursor.getColumnIndex(HORA_INI)) : "",
                !cursor.isNull(cursor.getColumnIndex(HORA_FIN)) ?
                        cursor.getString(cursor.getColumnIndex(HORA_FIN)) : "",
                !cursor.isNull(cursor.getColumnIndex(LUGAR)) ?
                        cursor.getString(cursor.getColumnIndex(LUGAR)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_CREACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_CREACION)) : "",
                !cursor.isNull(cursor.getColumnIndex(FECHA_ACTUALIZACION)) ?
                        cursor.getString(cursor.getColumnIndex(FECHA_ACTUALIZACION)) : ""
        );
    }
}
