/*
 * Local SQLite store for users, faculties, careers, instructors, workshops, workshop schedules,
 * enrollments and anniversaries, built on SQLiteOpenHelper. The schema comes from each Entry
 * class's QUERY statement, and a version change drops every table and rebuilds it empty. Most
 * methods follow one pattern: open the database, then either turn an object into ContentValues
 * through its Entry.generarContent (the first argument names keys to leave out) or turn cursor
 * rows back into objects through Entry.generarObjeto, closing the cursor before returning.
 * Single-row lookups take a getNewIfNull flag that decides between null and a blank object when
 * nothing matches. obtenerFechasInscripciones joins the logged-in user from Sesion, that user's
 * enrollments and each workshop's date range into an ascending list of days.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Tag for the debug logging in obtenerFechasInscripciones.
     */
    final String TAG = DBHelper.class.getName();
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
     * which here discards all stored rows.
     */
    private static final int VERSION = 12;

    /**
     * Faculty id used as the shared faculty filter in obtenerTalleresDisponiblesParaUsuario,
     * alongside or instead of the user's own faculty.
     */
    public static final int ID_FACULTAD_UMT = 1;
    private static final String NOMBRE = "talleres_umt.db";

    /**
     * Kept so that onUpgrade and obtenerFechasInscripciones can reach Sesion, which needs a
     * Context.
     */
    Context context;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade can
     * run.
     */
    public DBHelper(Context context) {
        super(context, NOMBRE, null, VERSION);
        this.context = context;
    }

    /**
     * Removes from cv every key listed in exc that it contains. A null exc leaves cv as it is, and
     * a listed key that is absent is skipped.
     */
    public static void removerExc(String[] exc, ContentValues cv){
        if(exc != null){
            for (String ex: exc) {
                if( cv.containsKey(ex) ) cv.remove(ex);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet. Each Entry supplies one CREATE
        // statement, and the eight tables are created one after another in this order.
        String sentence;
        sentence = UsuarioEntry.QUERY;
        db.execSQL(sentence);

        sentence = FacultadEntry.QUERY;
        db.execSQL(sentence);

        sentence = CarreraEntry.QUERY;
        db.execSQL(sentence);

        sentence = InstructorEntry.QUERY;
        db.execSQL(sentence);

        sentence = TallerEntry.QUERY;
        db.execSQL(sentence);

        sentence = HorarioTallerEntry.QUERY;
        db.execSQL(sentence);

        sentence = InscripcionUsuarioEntry.QUERY;
        db.execSQL(sentence);

        sentence = AniversarioEntry.QUERY;
        db.execSQL(sentence);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS inscripcion_alumno");
        db.execSQL("DROP TABLE IF EXISTS horario_taller");
        db.execSQL("DROP TABLE IF EXISTS taller");
        db.execSQL("DROP TABLE IF EXISTS instructor");
        db.execSQL("DROP TABLE IF EXISTS carrera");
        db.execSQL("DROP TABLE IF EXISTS facultad");
        db.execSQL("DROP TABLE IF EXISTS usuario");
        db.execSQL("DROP TABLE IF EXISTS aniversario");

        // Resets the date held by Sesion to null before the tables are recreated empty.
        Sesion.setFecha(context, null);
        onCreate(db);
    }

    /**
     * Returns the schedule rows for date f of the workshops the user is enrolled in. The date is
     * passed as f.formatoSQL(true), so it only matches rows whose fecha column holds text in that
     * same format.
     */
    public List<HorarioTaller> obtenerHorariosTalleresUsuarioFecha(Usuario usuario, Fecha f){
        List<HorarioTaller> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sentence = "select ht.* " +
                "from horario_taller ht " +
                "left join inscripcion_alumno iu on iu.id_taller=ht.id_taller " +
                "where iu.clave_usuario=? " +
                "and ht.fecha=? ";
                sentence += " order by hora_ini asc ";
        // Both values go in as bound arguments in the order of the two question marks: user key
        // first, then date.
        Cursor cur = db.rawQuery(sentence, new String[]{usuario.getClave_usuario(), f.formatoSQL(true)});
        if( cur != null && cur.moveToFirst() ){
            do{
                HorarioTaller ht = HorarioTallerEntry.generarObjeto(cur);
                // Rows for which generarObjeto gives null are skipped rather than added.
                if(ht != null) r.add(ht);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Runs any query whose columns suit TallerEntry.generarObjeto and maps each workshop by
     * id_taller. A later row with the same id replaces the earlier one, and rows that give null
     * are dropped.
     */
    private Map<Integer, Taller> talleres(String query, String[] args) {
        Map<Integer, Taller> r = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(query, args);
        if( cur != null && cur.moveToFirst() ){
            do{
                Taller t = TallerEntry.generarObjeto(cur);
                if(t != null) r.put(t.getId_taller(), t);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Workshops the user is enrolled in, keyed by id. Keying by id means two enrollment rows for
     * the same workshop still yield one entry.
     */
    public Map<Integer, Taller> obtenerTalleresUsuario(Usuario u){
        return talleres("select t.* from taller t join inscripcion_alumno it on t.id_taller=it.id_taller where it.clave_usuario=?",
                new String[]{ ""+ u.getClave_usuario() });
    }

    /**
     * Same workshops as obtenerTalleresUsuario, as a list; order follows the HashMap and not the
     * database.
     */
    public List<Taller> obtenerTalleresDeUsuario(Usuario u){
        return new ArrayList<>( obtenerTalleresUsuario(u).values() );
    }

    //los q son para cada usuario
    public List<Taller> obtenerTalleresDisponiblesParaUsuario(Usuario u, int fac){
        List<Taller> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String queryCol;
        String[] querys;//columnas de query y querys para la instruccion

        if(fac == 0) {
            querys= new String[]{"" + u.getId_facultad()};
            queryCol= "id_facultad=? ";
        }else if(fac == 1){
            querys = new String[]{"" +ID_FACULTAD_UMT};
            queryCol= "id_facultad=?";
        }else{
            querys= new String[]{"" + u.getId_facultad(), ""+ID_FACULTAD_UMT};
            queryCol= "id_facultad=? or id_facultad=?";
        }

        // Null columns selects every column of taller; results are sorted by fecha_ini ascending.
        Cursor cur = db.query("taller", null, queryCol, querys, null, null, "fecha_ini asc");

        if( cur != null && cur.moveToFirst() ){
            do{
                // Unlike the helper talleres, every row's result is added to the list without a
                // null check.
                r.add( TallerEntry.generarObjeto(cur) );
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Builds an id-to-name map by reading the full instructor dictionary and keeping only each
     * instructor's name.
     */
    public Map<Integer, String> obtenerNombresInstructores(){
        Map<Integer, String> r = new HashMap<>();
        for (Map.Entry<Integer, Instructor> i : obtenerInstructoresDiccionario().entrySet()) r.put(i.getKey(), i.getValue().getNombre_instructor());
        return r;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int obtenerTotalTalleres(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from taller;", null);
        cur.moveToFirst();
        int r = cur.getInt(0);
            cur.close();
        return r;
    }

    /**
     * Number of rows in horario_taller, read from the single count(*) row.
     */
    public int obtenerTotalHorariosTalleres(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from horario_taller;", null);
        cur.moveToFirst();
        int r = cur.getInt(0);
            cur.close();
        return r;
    }

    /**
     * Number of rows in instructor, read from the single count(*) row.
     */
    public int obtenerTotalInstructores(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from instructor;", null);
        cur.moveToFirst();
        int r = cur.getInt(0);
            cur.close();
        return r;
    }

    /**
     * Number of rows in facultad, read from the single count(*) row.
     */
    public int obtenerTotalFacultades(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from facultad;", null);
        cur.moveToFirst();
        int r = cur.getInt(0);
            cur.close();
        return r;
    }

    /////Ocupando Usuario(s)
    public boolean crearUsuario(Usuario usuario){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = UsuarioEntry.generarContent(null, usuario);
        long id = db.insert("usuario", null, cValues);
        return id > 0;
    }

    public Usuario obtenerUsuario(String cl){
        return obtenerUsuario(cl,false);
    }

    /**
     * When no row matches the key, the result is null, or a new blank Usuario if getNewIfNull is
     * true; a found row replaces that placeholder.
     */
    public Usuario obtenerUsuario(String cl, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("usuario", null, "clave_usuario=?", new String[]{cl}, null, null, null);
        Usuario usuario = null;
        if( getNewIfNull ) usuario = new Usuario();
        if(cur != null && cur.moveToFirst()){
            usuario = UsuarioEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return usuario;
    }

    public boolean actualizarUsuario(Usuario usuario){
        SQLiteDatabase db = this.getWritableDatabase();
        // clave_usuario is left out of the values so the update never rewrites the key it is
        // matched by; the result is true when at least one row changed.
        ContentValues cValues = UsuarioEntry.generarContent( new String[]{"clave_usuario"}, usuario );
        int afect = db.update("usuario", cValues, "clave_usuario=?", new String[]{ usuario.getClave_usuario() });
        return afect > 0;
    }
    //acabamos usuario(s)

    /////Ocupando Facultad(es)
    public boolean crearFacultad(Facultad facultad){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = FacultadEntry.generarContent( null, facultad );
        long id = db.insert("facultad", null, cValues);
        return id > 0;
    }

    public Facultad obtenerFacultad(int id){
        return obtenerFacultad(id, false);
    }

    /**
     * The int id is bound as text; no match returns null, or a blank Facultad when getNewIfNull is
     * true.
     */
    public Facultad obtenerFacultad(int id, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("facultad", null, "id_facultad=?", new String[]{ ""+id }, null, null, null);
        Facultad facultad = null;
        if( getNewIfNull ) facultad = new Facultad();
        if(cur != null && cur.moveToFirst()){
            facultad = FacultadEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return facultad;
    }

    /**
     * Every faculty keyed by id_facultad; a repeated id would keep only the last row read.
     */
    public Map<Integer, Facultad> obtenerFacultadesDiccionario(){
        SQLiteDatabase db = this.getReadableDatabase();
        Map<Integer, Facultad> r = new HashMap<>();
        Cursor cur = db.query("facultad", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Facultad f = FacultadEntry.generarObjeto(cur);
                r.put(f.getId_facultad(),f);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Without an orderBy the list keeps whatever row order SQLite returns.
     */
    public List<Facultad> obtenerFacultades(){
        List<Facultad> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("facultad", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Facultad f = FacultadEntry.generarObjeto(cur);
                r.add(f);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    public boolean actualizarFacultad(Facultad facultad){
        SQLiteDatabase db = this.getWritableDatabase();
        // id_facultad is excluded from the new values and used only in the where clause.
        ContentValues cValues = FacultadEntry.generarContent( new String[]{"id_facultad"}, facultad );
        int afect = db.update("facultad", cValues, "id_facultad=?", new String[]{ facultad.getId_facultad()+"" });
        return afect > 0;
    }

    /**
     * True only if a row was deleted, so an id that is not stored gives false.
     */
    public boolean eliminarFacultad(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("facultad", "id_facultad=?", new String[]{ id+"" });
        return afect > 0;
    }
    //acabamos facultad(es)

    /////Ocupando Carrera(s)
    public boolean crearCarrera(Carrera carrera){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = CarreraEntry.generarContent( null, carrera );
        long id = db.insert("carrera", null, cValues);
        return id > 0;
    }

    public Carrera obtenerCarrera(int id){
        return obtenerCarrera(id,false);
    }

    /**
     * Falls back to null, or to a blank Carrera when getNewIfNull is true, if no row has this id.
     */
    public Carrera obtenerCarrera(int id, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("carrera", null, "id_carrera=?", new String[]{ ""+id }, null, null, null);
        Carrera carrera = null;
        if( getNewIfNull ) carrera = new Carrera();
        if(cur != null && cur.moveToFirst()){
            carrera = CarreraEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return carrera;
    }

    /**
     * Careers keyed by id_carrera, one entry per distinct id.
     */
    public Map<Integer, Carrera> obtenerCarrerasDiccionario(){
        SQLiteDatabase db = this.getReadableDatabase();
        Map<Integer, Carrera> r = new HashMap<>();
        Cursor cur = db.query("carrera", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Carrera c = CarreraEntry.generarObjeto(cur);
                r.put( c.getId_carrera(),c );
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * All careers in the order the query returns them, since no orderBy is given.
     */
    public List<Carrera> obtenerCarreras(){
        List<Carrera> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("carrera", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Carrera c = CarreraEntry.generarObjeto(cur);
                r.add(c);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    public boolean actualizarCarrera(Carrera carrera){
        SQLiteDatabase db = this.getWritableDatabase();
        // The key column is removed from the values so only the other columns of the matching row
        // change.
        ContentValues cValues = CarreraEntry.generarContent( new String[]{"id_carrera"}, carrera );
        int afect = db.update("carrera", cValues, "id_carrera=?", new String[]{ carrera.getId_carrera()+"" });
        return afect > 0;
    }

    /**
     * Returns false when no career with that id existed.
     */
    public boolean eliminarCarrera(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("carrera", "id_carrera=?", new String[]{ id+"" });
        return afect > 0;
    }
    //acabamos carrera(s)

    /////Ocupando Instructor(es)
    public boolean crearInstructor(Instructor instructor){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = InstructorEntry.generarContent( null, instructor );
        long id = db.insert("instructor", null, cValues);
        return id > 0;
    }

    public Instructor obtenerInstructor(int id){
        return obtenerInstructor(id, false);
    }

    /**
     * Null when the id is not found, unless getNewIfNull asks for a blank Instructor instead.
     */
    public Instructor obtenerInstructor(int id, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("instructor", null, "id_instructor=?", new String[]{ ""+id }, null, null, null);
        Instructor instructor = null;
        if( getNewIfNull ) instructor = new Instructor();
        if(cur != null && cur.moveToFirst()){
            instructor = InstructorEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return instructor;
    }

    /**
     * Instructors keyed by id_instructor; both obtenerInstructores and obtenerNombresInstructores
     * are built on this map.
     */
    public Map<Integer, Instructor> obtenerInstructoresDiccionario(){
        SQLiteDatabase db = this.getReadableDatabase();
        Map<Integer, Instructor> r = new HashMap<>();
        Cursor cur = db.query("instructor", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Instructor i = InstructorEntry.generarObjeto(cur);
                r.put(i.getId_instructor(), i);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Order follows the HashMap values, not any column.
     */
    public List<Instructor> obtenerInstructores(){
        return new ArrayList<>( obtenerInstructoresDiccionario().values() );
    }

    public boolean actualizarInstructor(Instructor instructor){
        SQLiteDatabase db = this.getWritableDatabase();
        // id_instructor is kept out of the values so the match key is not rewritten.
        ContentValues cValues = InstructorEntry.generarContent( new String[]{"id_instructor"}, instructor );
        int afect = db.update("instructor", cValues, "id_instructor=?", new String[]{ instructor.getId_instructor()+"" });
        return afect > 0;
    }

    /**
     * False when nothing was deleted, for example for an unknown id.
     */
    public boolean eliminarInstructor(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("instructor", "id_instructor=?", new String[]{ id+"" });
        return afect > 0;
    }
    //acabamos instructor(es)

    /////Ocupando Taller(es)
    public boolean crearTaller(Taller taller){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = TallerEntry.generarContent( null, taller );
        long id = db.insert("taller", null, cValues);
        return id > 0;
    }

    public Taller obtenerTaller(int id){
        return obtenerTaller(id, false);
    }

    /**
     * Null on no match, or a blank Taller when getNewIfNull is true.
     */
    public Taller obtenerTaller(int id, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("taller", null, "id_taller=?", new String[]{ ""+id }, null, null, null);
        Taller taller = null;
        if( getNewIfNull ) taller = new Taller();
        if(cur != null && cur.moveToFirst()){
            taller = TallerEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return taller;
    }

    /**
     * Every workshop keyed by id_taller, with no null check on generarObjeto's result.
     */
    public Map<Integer, Taller> obtenerTalleresDiccionario(){
        SQLiteDatabase db = this.getReadableDatabase();
        Map<Integer, Taller> r = new HashMap<>();
        Cursor cur = db.query("taller", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Taller t = TallerEntry.generarObjeto(cur);
                r.put(t.getId_taller(), t);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Workshops as a list in HashMap order.
     */
    public List<Taller> obtenerTalleres(){
        return new ArrayList<>( obtenerTalleresDiccionario().values() );
    }

    public boolean actualizarTaller(Taller taller){
        SQLiteDatabase db = this.getWritableDatabase();
        // id_taller is excluded from the values and serves only as the where argument.
        ContentValues cValues = TallerEntry.generarContent( new String[]{"id_taller"}, taller );
        int afect = db.update("taller", cValues, "id_taller=?", new String[]{ taller.getId_taller()+"" });
        return afect > 0;
    }

    /**
     * True only when a workshop row with this id was removed.
     */
    public boolean eliminarTaller(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("taller", "id_taller=?", new String[]{ id+"" });
        return afect > 0;
    }
    //acabamos taller(es)

    /////Ocupando HorarioTaller(es)
    public boolean crearHorarioTaller(HorarioTaller horarioTaller){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = HorarioTallerEntry.generarContent( null, horarioTaller );
        long id = db.insert("horario_taller", null, cValues);
        return id > 0;
    }

    public HorarioTaller obtenerHorarioTaller(int idTaller, String fecha){
        return obtenerHorarioTaller(idTaller,fecha, false);
    }

    /**
     * A schedule row is identified by the pair of workshop id and date text, not by a single id,
     * so both must match exactly.
     */
    public HorarioTaller obtenerHorarioTaller(int idTaller, String fecha, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "id_taller=? and fecha=?";
        Cursor cur = db.query("horario_taller", null, whereClause, new String[]{ ""+idTaller, fecha }, null, null, null);
        HorarioTaller horarioTaller = null;
        if( getNewIfNull ) horarioTaller = new HorarioTaller();
        if(cur != null && cur.moveToFirst()){
            horarioTaller = HorarioTallerEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return horarioTaller;
    }

    /**
     * Keys join the workshop id and the date with a comma, so id 7 with date text D gives the key
     * "7,D"; a second row with the same pair replaces the first.
     */
    public Map<String,HorarioTaller> obtenerHorarioTalleresDiccionario(){
        SQLiteDatabase db = this.getReadableDatabase();
        Map<String, HorarioTaller> r = new HashMap<>();
        Cursor cur = db.query("horario_taller", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                HorarioTaller horarioTaller = HorarioTallerEntry.generarObjeto(cur);
                r.put( horarioTaller.getId_taller() + "," + horarioTaller.getFecha() ,horarioTaller );
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * All schedule rows as a list in HashMap order.
     */
    public List<HorarioTaller> obtenerHorarioTalleres(){
        return new ArrayList<>( obtenerHorarioTalleresDiccionario().values() );
    }

    /**
     * Schedule rows of one workshop, sorted by the fecha column ascending.
     */
    public List<HorarioTaller> obtenerHorariosTalleres(Taller t){
        List<HorarioTaller> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("horario_taller", null, "id_taller=?", new String[]{ t.getId_taller()+"" }, null, null, "fecha asc");
        if(cur != null && cur.moveToFirst()){
            do{
                r.add( HorarioTallerEntry.generarObjeto(cur) );
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    public boolean actualizarHorarioTaller(HorarioTaller horarioTaller){
        SQLiteDatabase db = this.getWritableDatabase();
        // id_horario and id_taller are left out of the values; fecha stays in, but since the where
        // clause matches the same fecha, the date of the row keeps its value.
        ContentValues cValues = HorarioTallerEntry.generarContent( new String[]{"id_horario","id_taller"}, horarioTaller );
        String[] whereArgs = new String[]{ horarioTaller.getId_taller()+"" , horarioTaller.getFecha() };
        int afect = db.update("horario_taller", cValues, "id_taller=? and fecha=?", whereArgs);
        return afect > 0;
    }

    /**
     * Deletes by the workshop-and-date pair; false when no such row existed.
     */
    public boolean eliminarHorarioTaller(int idTaller, String fecha){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("horario_taller", "id_taller=? and fecha=?", new String[]{ idTaller+"" , fecha });
        return afect > 0;
    }
    //acabamos horarioTaller(es)

    /////Ocupando InscripcionUsuario(s)
    public boolean crearInscripcionUsuario(InscripcionUsuario inscripcionUsuario){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = InscripcionUsuarioEntry.generarContent( null, inscripcionUsuario );
        long id = db.insert("inscripcion_alumno", null, cValues);
        return id > 0;
    }

    public InscripcionUsuario obtenerInscripcionUsuario(String clave, int idTaller){
        return obtenerInscripcionUsuario(clave, idTaller,false);
    }

    /**
     * An enrollment is found by the pair of user key and workshop id.
     */
    public InscripcionUsuario obtenerInscripcionUsuario(String clave, int idTaller, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "clave_usuario=? and id_taller=?";
        String[] query = new String[]{ clave, ""+idTaller };
        InscripcionUsuario inscripcionUsuario = null;
        Cursor cur = db.query("inscripcion_alumno", null, whereClause, query, null, null, null);

        if( getNewIfNull ) inscripcionUsuario = new InscripcionUsuario();
        if(cur != null && cur.moveToFirst()){
            inscripcionUsuario = InscripcionUsuarioEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();

        //una inscripcion sin clave de usuario se trata como inexistente
        if(inscripcionUsuario != null && inscripcionUsuario.getClave_usuario().isEmpty()) inscripcionUsuario = null;

        return inscripcionUsuario;
    }

    public boolean actualizarInscripcionUsuario(InscripcionUsuario inscripcionUsuario){
        SQLiteDatabase db = this.getWritableDatabase();
        // No key is excluded, so the matched row's clave_usuario and id_taller are written back
        // with the values they were matched by.
        ContentValues cValues = InscripcionUsuarioEntry.generarContent( null, inscripcionUsuario );
        String whereClause = "clave_usuario=? and id_taller=?";
        String[] whereArgs = new String[]{ inscripcionUsuario.getClave_usuario() , inscripcionUsuario.getId_taller()+"" };
        int afect = db.update("inscripcion_alumno", cValues, whereClause, whereArgs);
        return afect > 0;
    }

    /**
     * Builds one "clave,idTaller" string per enrollment of the user; key A enrolled in workshop 7
     * gives "A,7".
     */
    public List<String> obtenerIdsInscripcionesUsuario(String clave){
        List<InscripcionUsuario> iu_s = obtenerInscripcionUsuariPorUsuario(clave);
        List<String> r = new ArrayList<>();
        if(iu_s.size() > 0) for (InscripcionUsuario i : iu_s) r.add(i.getClave_usuario() + "," + i.getId_taller());
        return r;
    }

    /**
     * All enrollment rows of one user key, in query order.
     */
    public List<InscripcionUsuario> obtenerInscripcionUsuariPorUsuario(String clave){
        List<InscripcionUsuario> r = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("inscripcion_alumno", null, "clave_usuario=?", new String[]{ clave}, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                r.add( InscripcionUsuarioEntry.generarObjeto(cur) );
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Removes the enrollment matching both user key and workshop id; false if none existed.
     */
    public boolean eliminarInscripcionUsuario(String clave, int idTaller){
        SQLiteDatabase db = this.getWritableDatabase();
        int afect = db.delete("inscripcion_alumno", "clave_usuario=? and id_taller=?", new String[]{ clave , idTaller+"" });
        return afect > 0;
    }
    //acabamos inscripcionUsuario(es)

    //aniversario
    public boolean crearAniversario(Aniversario aniversario){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = AniversarioEntry.generarContent(null,aniversario);
        long id = db.insert("aniversario", null, cValues);
        return id > 0;
    }

    public Aniversario obtenerAniversario(int id){
        return obtenerAniversario(id, false);
    }

    /**
     * Matches on the id column; null on no match, or a blank Aniversario when getNewIfNull is
     * true.
     */
    public Aniversario obtenerAniversario(int val, boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("aniversario", null, "id=? ", new String[]{ ""+val }, null, null, null);
        Aniversario aniversario = null;
        if( getNewIfNull ) aniversario = new Aniversario();
        if(cur != null && cur.moveToFirst()){
            aniversario = AniversarioEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return aniversario;
    }

    public Aniversario obtenerUltimoAniversario(){
        return obtenerUltimoAniversario(false);
    }

    /**
     * Sorts by fecha_creacion descending and limits the query to one row, so the result is the row
     * that sorts highest on that column.
     */
    public Aniversario obtenerUltimoAniversario(boolean getNewIfNull){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("aniversario", null, null, null,null,null,
                "fecha_creacion desc", " 1 ");
        Aniversario aniversario = null;
        if( getNewIfNull ) aniversario = new Aniversario();
        if(cur != null && cur.moveToFirst()){
            aniversario = AniversarioEntry.generarObjeto(cur);
        }
        if(cur != null) cur.close();
        return aniversario;
    }

    public boolean actualizarAniversario(Aniversario aniversario){
        SQLiteDatabase db = this.getWritableDatabase();
        // No column is excluded, so id is also written with the value it is matched by.
        ContentValues cValues = AniversarioEntry.generarContent( null, aniversario );
        int afect = db.update("aniversario", cValues, "id=?", new String[]{ aniversario.getId()+"" });
        return afect > 0;
    }

    /**
     * Every anniversary row in query order.
     */
    public List<Aniversario> obtenerAniversarios(){
        List<Aniversario> r = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("aniversario", null, null, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                Aniversario a = AniversarioEntry.generarObjeto(cur);
                r.add(a);
            }while(cur.moveToNext());
        }
        if(cur != null) cur.close();
        return r;
    }

    /**
     * Returns an empty list when no user is logged in. Otherwise it collects, for each workshop
     * the user is enrolled in, its first day, its last day and every day between, without repeats,
     * then returns them as Fecha objects sorted ascending.
     */
    public List<Fecha> obtenerFechasInscripciones(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> v = new ArrayList<>();

        Usuario u = Sesion.obtenerUsuarioLogueado(context);
        if( u != null){
            Cursor curInsc = db.query("inscripcion_alumno",
                                        new String[]{"id_taller", "clave_usuario"},
                                        "clave_usuario=?",
                                        new String[]{ u.getClave_usuario() },
                                        null, null, null);
            if( curInsc != null && curInsc.moveToFirst() ){
                // A workshop enrolled more than once is read from taller only the first time its
                // id appears.
                List<Integer> vInscripciones = new ArrayList<>();//guarda los talleres que ya se verificaron
                do{
                    int idTaller = curInsc.getInt(curInsc.getColumnIndex( "id_taller" ));
                    String clave_usuario = curInsc.getString( curInsc.getColumnIndex( "clave_usuario" ) );

                    if(!vInscripciones.contains(idTaller)){
                        vInscripciones.add(idTaller);
                        Cursor curTaller = db.query("taller",
                                                    new String[]{"fecha_ini","fecha_fin"},
                                                    "id_taller=?",
                                                    new String[]{"" + idTaller},
                                                    null,null,null);
                        if(curTaller != null && curTaller.moveToFirst()){
                            // fi is added as the raw column text while later days come from
                            // formatoSQL(true); the contains checks compare text, so they only
                            // catch repeats when both use the same format.
                            String fi = curTaller.getString( curTaller.getColumnIndex("fecha_ini") );
                            String ff = curTaller.getString( curTaller.getColumnIndex("fecha_fin") );
                            // Each day enters the list at most once. fecha_fin and the days in
                            // between are added only for a multi-day workshop.
                            if(!v.contains( fi )) v.add(fi);
                            if (!fi.equals(ff)){ //comprueba si no solo es un solo dia
                                // If either date cannot be converted, only fecha_ini is kept for
                                // this workshop.
                                Fecha fActual = Fecha.convertir(fi,false), fechaFin = Fecha.convertir(ff,false);
                                // fActual moves forward one day per iteration, total times, and
                                // each day not in the list yet is added. For a start date d and a
                                // total of 2, this adds d+1 and d+2.
                                if( fActual != null && fechaFin != null && fechaFin.diff(fActual, Calendar.DAY_OF_MONTH) > 0){
                                    // Day count between the two dates; a start three days before
                                    // the end gives 3, which adds the next three days including
                                    // fecha_fin.
                                    long total = fechaFin.diff(fActual, Calendar.DAY_OF_MONTH);
                                    for( int i = 1; i <= total; i++ ){
                                        fActual.agregarDia();
                                        if(!v.contains( fActual.formatoSQL(true) )) v.add( fActual.formatoSQL(true) );
                                    }
                                }
                            }
                        }
                        // Each workshop cursor is closed inside the loop, before the next
                        // enrollment row is read.
                        if(curTaller != null) curTaller.close();
                    }

                }while(curInsc.moveToNext());
            }
            if(curInsc != null) curInsc.close();
        }

        // ordena las fechas de forma ascendente
        List<Fecha> r = new ArrayList<>();

        Log.d(TAG, "obtenerFechasInscripciones: analizando fechas: "+r.size());
        // Insertion sort: each converted date goes in front of the first stored date that is
        // later, or at the end. For stored days 1 and 3 and a new day 2, posicionFecha gives index
        // 1 and the list becomes 1, 2, 3.
        for(String s : v){
            Log.d(TAG, "obtenerFechasInscripciones: =========> va "+s);
            // Strings that Fecha.convertir cannot turn into a date are left out of the result.
            Fecha f = Fecha.convertir(s, false);
            if(f != null){
                Integer pos = posicionFecha(f, r);
                if( pos != null ){
                    Log.d(TAG, "obtenerFechasInscripciones: "+s + " se pone en " + pos );
                    r.add(pos, f);
                }else{
                    Log.d(TAG, "obtenerFechasInscripciones: "+s + " se agrega al final");
                    r.add(f);
                }
                Log.d(TAG, "obtenerFechasInscripciones: ========== asi queda hasta ahora");
                for(Fecha fd: r){
                    Log.d(TAG, "obtenerFechasInscripciones: "+fd.formatoSQL(true));
                }
            }
        }

        return r;
    }

    /**
     * Index of the first date in r later than fnueva, or null when r is empty or no stored date is
     * later; equal times count as not later, so an equal date goes after its match.
     */
    private Integer posicionFecha(Fecha fnueva, List<Fecha> r){
        if( r.size() == 0 ) return null;
        for(int i = 0; i < r.size(); i++ ){
            if( fnueva.getTimeInMillis() - r.get(i).getTimeInMillis() < 0 ) return i;
        }
        return null;
    }

    /**
     * Number of enrollment rows for the user key; count(*) always yields one row, so an unknown
     * key gives 0.
     */
    public int totalInscripcionesAlumno(String clave_alumno) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from inscripcion_alumno where clave_usuario=?", new String[]{clave_alumno});
        cur.moveToFirst();
        int r = cur.getInt(0);
            cur.close();
        return r;
    }
}
