/*
 * Syncs the local database with the server for the logged-in user on the IntentService worker
 * thread. onHandleIntent reads the "mostrarMensajes" and "receiver" extras, then requests the full
 * sync. On success it converts the Gson body to org.json and runs continuarActualizacionLocal,
 * which reconciles faculties, instructors, workshops, schedules, the anniversary and enrolments in
 * that order through one DBHelper. Most reconciliations parse the incoming array into a map keyed
 * by id, insert rows missing locally, update rows whose update date differs, and delete local rows
 * the server no longer sends. finalizarProceso reports the outcome to the ResultReceiver and stops
 * the service.
 */
package com.cybenia.talleraniversario.modelo;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Connectivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualizarDBService extends IntentService {

    /**
     * Result codes sent to the ResultReceiver: 1 when the sync and local update succeed, 2 for any
     * reported failure.
     */
    public static final int ACTUALIZACION_CORRECTA = 1;
    public static final int ERROR_ENCONTRADO = 2;

    /**
     * Reset and then set for each intent from the "receiver" extra. It stays null when the extra
     * is absent.
     */
    ResultReceiver resultReceiver;
    boolean mostrarMensajes = false;
    boolean descargarImagenesTalleres = false;

    /**
     * onStartCommand runs on the main thread, so this handler posts to the main thread.
     * mostrarToast goes through it because onHandleIntent runs on a worker thread.
     */
    private Handler handler;

    public ActualizarDBService() {
        super("ActualizarDBService");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created before the intent is passed on to the worker, so the handler exists when a later
        // toast is posted.
        this.handler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }

    private void mostrarToast(final String msj) {
        // Toasts appear only when the current intent set "mostrarMensajes" to true.
        if (mostrarMensajes) {
            this.handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(ActualizarDBService.this.getApplicationContext(), msj, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = null;

        mostrarMensajes = intent.getBooleanExtra("mostrarMensajes", false);
        descargarImagenesTalleres = Connectivity.isConnectedWifi(this.getApplicationContext());

        try {
            // A missing extra leaves resultReceiver null, and then no result or toast is
            // delivered.
            this.resultReceiver = intent.getParcelableExtra("receiver");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The reply may arrive after the next queued intent has replaced the field, so it goes to
        // the receiver of this intent.
        final ResultReceiver receptor = this.resultReceiver;

        // With no logged-in user the sync is still requested, with an empty user code.
        Usuario usuario = Sesion.obtenerUsuarioLogueado(getApplicationContext());

        ApiManager.getInstance(this.getApplicationContext())
                .getUsuario()
                .sincronizacion(
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        usuario != null ? usuario.getClave_usuario() : ""
                )
                .enqueue(new MyCallBack<ResponseObject<JsonObject>, JsonObject>(null) {
            @Override
            protected void onError(String message, int code) {
                // Network or server errors end the run, with the message used as the toast text.
                finalizarProceso(receptor, false, message);
            }

            @Override
            protected void onSuccess(JsonObject data, String message) {
                try {
                    // The Gson object is serialized and parsed again as org.json, so the helpers
                    // below work with JSONObject and JSONArray.
                    JSONObject response = new JSONObject(data.toString());
                    continuarActualizacionLocal(response);
                    // Only a JSONException, such as a missing required key, turns this success
                    // into a reported failure.
                    finalizarProceso(receptor, true, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finalizarProceso(receptor, false, e.getMessage());
                }
            }
        });
    }

    /**
     * The sync time is saved only on success and only when a receiver was given. A success passes
     * no message, so no toast is shown for it.
     */
    private void finalizarProceso(ResultReceiver resultReceiver, boolean proceso_correcto, String msjError) {
        if (resultReceiver != null) {
            if (proceso_correcto) {
                Bundle b = new Bundle();
                Sesion.setFecha(getApplicationContext(), Calendar.getInstance());
                resultReceiver.send(ACTUALIZACION_CORRECTA, b);
            } else {
                // A failure carries no data bundle, only the code.
                resultReceiver.send(ERROR_ENCONTRADO, null);
            }
            if (msjError != null) {
                mostrarToast(msjError);
            }
        }
        // Reached on every outcome, whether or not a receiver was given.
        stopSelf();
    }

    /**
     * facultades, instructores, talleres, horarios_talleres and aniversario are required; a
     * missing key throws and skips the remaining steps, leaving earlier tables already changed.
     * horarios_inscripcion is optional. The helper is closed either way.
     */
    private void continuarActualizacionLocal(JSONObject response) throws JSONException {
        DBHelper myDBHelper = new DBHelper(getApplicationContext());

        try {
            // For example, a response without "talleres" leaves faculties and instructors already
            // updated, but workshops, schedules, the anniversary and enrolments untouched.
            actualizarFacultades(response.getJSONArray("facultades"), myDBHelper);
            actualizarInstructores(response.getJSONArray("instructores"), myDBHelper);
            actualizarTalleres(response.getJSONArray("talleres"), myDBHelper);
            actualizarHorariosTalleres(response.getJSONArray("horarios_talleres"), myDBHelper);
            actualizarAniversario(response.getJSONObject("aniversario"), myDBHelper);
            // optJSONArray yields null when the key is absent, which actualizarInscripciones
            // treats as nothing to do.
            actualizarInscripciones(response.optJSONArray("horarios_inscripcion"), myDBHelper);
        } finally {
            myDBHelper.close();
        }
    }

    private void actualizarAniversario(JSONObject response, DBHelper myDBHelper) throws JSONException {
        Log.d(ActualizarDBService.class.getName(), "actualizarAniversario: ANIVERSARIO QUE LLEGA: " + response.toString());

        // The stored record is looked up by the incoming id. No anniversary row is deleted here,
        // only created or updated.
        Aniversario aniversario = Aniversario.parsearJSON(response);
        Aniversario aniversarioLocal = myDBHelper.obtenerAniversario(aniversario.getId());

        // The logo path is written to the session on every sync, as an empty string when the key
        // is absent, before the database write.
        String logo = response.has("logo") ? response.getString("logo") : "";
        Sesion.setImagePathAniversario(getApplicationContext(), logo);

        if (aniversarioLocal == null) {
            myDBHelper.crearAniversario(aniversario);
        } else {
            // Equal update dates mean the stored row is current and is left as is.
            if (!aniversarioLocal.getFechaActualizacion().equals(aniversario.getFechaActualizacion())) {
                myDBHelper.actualizarAniversario(aniversario);
            }
        }
    }

    /**
     * Reconciles the logged-in user's stored enrolments with the incoming list, keyed as
     * id_taller_clave; for example, workshop 12 and user A7 give 12_A7.
     */
    void actualizarInscripciones(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Usuario usuarioLogueado = Sesion.obtenerUsuarioLogueado(getApplicationContext());

        // Without a user, or without the array, the local enrolments stay unchanged. A present but
        // empty array instead removes them all in the delete pass below.
        if (usuarioLogueado == null) {
            return;
        }

        if (arreglo == null) {
            return;
        }

        Map<String, InscripcionUsuario> inscripcionesNuevas = parsearInscripciones(arreglo);
        List<InscripcionUsuario> inscripcionesExistentes = myDBHelper.obtenerInscripcionUsuariPorUsuario(usuarioLogueado.getClave_usuario());

        Map<String, InscripcionUsuario> inscripcionesExistentesDic = new HashMap<>();

        // Collects every incoming key so the delete pass can find local rows the server did not
        // send.
        List<String> tmp1 = new ArrayList<>();

        for (InscripcionUsuario iu : inscripcionesExistentes) {
            inscripcionesExistentesDic.put(String.valueOf(iu.getId_taller()) + "_" + iu.getClave_usuario(), iu);
        }

        if (inscripcionesNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<String, InscripcionUsuario> memo : inscripcionesNuevas.entrySet()) {
                tmp1.add(memo.getKey());

                InscripcionUsuario iu = memo.getValue();

                InscripcionUsuario tmpLocal = inscripcionesExistentesDic.get(memo.getKey());

                if (tmpLocal == null) {
                    myDBHelper.crearInscripcionUsuario(iu);
                } else {
                    if (tmpLocal.getFecha_actualizacion() == null || !tmpLocal.getFecha_actualizacion().equals(iu.getFecha_actualizacion())) { // ACTUALIZACION ELIMINADA || EXISTE UNA ACTUALIZACION DIFERENTE
                        myDBHelper.actualizarInscripcionUsuario(iu);
                    }
                }
            }
        }

        // Las inscripciones locales que ya no llegan del servidor se eliminan

        if (inscripcionesExistentesDic.size() > 0) {

            for (String key : inscripcionesExistentesDic.keySet()) {
                // A local key missing from the incoming list is deleted; for example, a local
                // 12_A7 with no incoming 12_A7 removes workshop 12 for user A7.
                if (!tmp1.contains(key)) {
                    String[] tmp = key.split("_");
                    // The key is split back into workshop id and user code. A user code containing
                    // an underscore yields more than two parts, and that row is kept.
                    if (tmp.length == 2) {
                        int idTaller = Integer.parseInt(tmp[0]);
                        myDBHelper.eliminarInscripcionUsuario(tmp[1], idTaller);
                    }
                }
            }
        }
    }

    /**
     * Faculties are only inserted or deleted. An id already stored keeps its stored data even when
     * the incoming record differs.
     */
    private void actualizarFacultades(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Map<Integer, Facultad> facultadesNuevas = parsearFacultades(arreglo);
        Map<Integer, Facultad> facultadesExiste = myDBHelper.obtenerFacultadesDiccionario();
        List<Integer> tmp = new ArrayList<>();

        if (facultadesNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<Integer, Facultad> memo : facultadesNuevas.entrySet()) {
                tmp.add(memo.getKey());
                Facultad f = memo.getValue();
                Facultad fl = facultadesExiste.get(memo.getKey());
                if (fl == null) {
                    myDBHelper.crearFacultad(f);
                }
            }
        }

        // An empty incoming array leaves tmp empty, so every stored faculty is deleted. The same
        // holds for the other tables reconciled this way.
        if (facultadesExiste.size() > 0) {
            for (Integer key : facultadesExiste.keySet()) {
                if (!tmp.contains(key)) {
                    myDBHelper.eliminarFacultad(key);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void actualizarCarreras(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Map<Integer, Carrera> carrerasNuevas = parsearCarreras(arreglo);
        Map<Integer, Carrera> carrerasExiste = myDBHelper.obtenerCarrerasDiccionario();
        List<Integer> tmp = new ArrayList<>();
        if (carrerasNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<Integer, Carrera> memo : carrerasNuevas.entrySet()) {
                tmp.add(memo.getKey());
                Carrera c = memo.getValue();
                Carrera c1 = carrerasExiste.get(memo.getKey());
                if (c1 == null) {
                    myDBHelper.crearCarrera(c);
                } else {
                    if (!c1.getFecha_actualizacion().equals(c.getFecha_actualizacion())) {
                        myDBHelper.actualizarCarrera(c);
                    }
                }
            }
        }
        if (carrerasExiste.size() > 0) {
            for (Integer key : carrerasExiste.keySet()) {
                if (!tmp.contains(key)) {
                    myDBHelper.eliminarCarrera(key);
                }
            }
        }
    }

    /**
     * For example, stored ids {1,2} with incoming {2,3} insert 3, update 2 only if its
     * fecha_actualizacion text differs, and delete 1.
     */
    private void actualizarInstructores(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Map<Integer, Instructor> instructoresNuevas = parsearInstructores(arreglo);
        Map<Integer, Instructor> instructoresExiste = myDBHelper.obtenerInstructoresDiccionario();
        List<Integer> tmp = new ArrayList<>();
        if (instructoresNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<Integer, Instructor> memo : instructoresNuevas.entrySet()) {
                tmp.add(memo.getKey());
                Instructor i = memo.getValue();
                Instructor i1 = instructoresExiste.get(memo.getKey());
                if (i1 == null) {
                    myDBHelper.crearInstructor(i);
                } else {
                    if (!i1.getFecha_actualizacion().equals(i.getFecha_actualizacion())) {
                        myDBHelper.actualizarInstructor(i);
                    }
                }
            }
        }
        if (instructoresExiste.size() > 0) {
            for (Integer key : instructoresExiste.keySet()) {
                if (!tmp.contains(key)) {
                    myDBHelper.eliminarInstructor(key);
                }
            }
        }
    }

    private void actualizarTalleres(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Map<Integer, Taller> talleresNuevas = parsearTalleres(arreglo);
        Map<Integer, Taller> talleresExiste = myDBHelper.obtenerTalleresDiccionario();

        List<Integer> tmp = new ArrayList<>();

        if (talleresNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<Integer, Taller> memo : talleresNuevas.entrySet()) {
                tmp.add(memo.getKey());
                Taller t = memo.getValue();
                Taller t1 = talleresExiste.get(memo.getKey());
                if (t1 == null) {
                    myDBHelper.crearTaller(t);
                } else {
                    if (!t1.getFecha_actualizacion().equals(t.getFecha_actualizacion())) {
                        myDBHelper.actualizarTaller(t);
                    }
                }

                // Called for each incoming workshop, whether it was inserted, updated or
                // unchanged.
                descargarImagen(t.getImagen_taller());
            }
        }

        if (talleresExiste.size() > 0) {
            for (Integer key : talleresExiste.keySet()) {
                if (!tmp.contains(key)) {
                    myDBHelper.eliminarTaller(key);
                }
            }
        }
    }

    /**
     * Schedules are keyed by id_taller and fecha joined with a comma, so one workshop can hold
     * several dated entries.
     */
    private void actualizarHorariosTalleres(JSONArray arreglo, DBHelper myDBHelper) throws JSONException {
        Map<String, HorarioTaller> horariosNuevas = parsearHorariosTalleres(arreglo);
        Map<String, HorarioTaller> horariosExiste = myDBHelper.obtenerHorarioTalleresDiccionario();
        List<String> tmp = new ArrayList<>();
        String[] tmp1;
        if (horariosNuevas.size() > 0) { // Actualizar infromacion local
            for (HashMap.Entry<String, HorarioTaller> memo : horariosNuevas.entrySet()) {
                tmp.add(memo.getKey());
                HorarioTaller t = memo.getValue();
                HorarioTaller t1 = horariosExiste.get(memo.getKey());
                if (t1 == null) {
                    myDBHelper.crearHorarioTaller(t);
                } else {
                    if (!t1.getFecha_actualizacion().equals(t.getFecha_actualizacion())) {
                        myDBHelper.actualizarHorarioTaller(t);
                    }
                }
            }
        }
        if (horariosExiste.size() > 0) {

            for (String key : horariosExiste.keySet()) {
                if (!tmp.contains(key)) {
                    tmp1 = key.split(",");
                    // The stored key is split at the comma; for example, key "7,X" deletes the
                    // schedule of workshop 7 on date X.
                    myDBHelper.eliminarHorarioTaller(Integer.parseInt(tmp1[0]), tmp1[1]);
                }
            }
        }
    }

    /**
     * Entries that parse to null are skipped, and when two entries share an id the later one
     * replaces the earlier. The other parse methods below follow the same rule.
     */
    private Map<Integer, Facultad> parsearFacultades(JSONArray arreglo) throws JSONException {
        Map<Integer, Facultad> facultades = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                Facultad f = Facultad.parsearJSON(arreglo.getJSONObject(i));
                if (f != null) {
                    facultades.put(f.getId_facultad(), f);
                }
            }
        }
        return facultades;
    }

    Map<String, InscripcionUsuario> parsearInscripciones(JSONArray arreglo) throws JSONException {
        Map<String, InscripcionUsuario> inscripciones = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                InscripcionUsuario inscripcionUsuario = InscripcionUsuario.parsearJSON(arreglo.getJSONObject(i));
                if (inscripcionUsuario != null) {
                    // Built in the same id_taller_clave form as the local keys in
                    // actualizarInscripciones, so both sides compare as equal strings.
                    inscripciones.put(String.valueOf(inscripcionUsuario.getId_taller()) + "_" + inscripcionUsuario.getClave_usuario(), inscripcionUsuario);
                }
            }
        }
        return inscripciones;
    }

    private Map<Integer, Carrera> parsearCarreras(JSONArray arreglo) throws JSONException {
        Map<Integer, Carrera> carreras = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                Carrera f = Carrera.parsearJSON(arreglo.getJSONObject(i));
                if (f != null) {
                    carreras.put(f.getId_carrera(), f);
                }
            }
        }
        return carreras;
    }

    private Map<Integer, Instructor> parsearInstructores(JSONArray arreglo) throws JSONException {
        Map<Integer, Instructor> instructores = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                Instructor f = Instructor.parsearJSON(arreglo.getJSONObject(i));
                if (f != null) {
                    instructores.put(f.getId_instructor(), f);
                }
            }
        }
        return instructores;
    }

    private Map<Integer, Taller> parsearTalleres(JSONArray arreglo) throws JSONException {
        Map<Integer, Taller> talleres = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                Taller f = Taller.parsearJSON(arreglo.getJSONObject(i));
                if (f != null) {
                    talleres.put(f.getId_taller(), f);
                }
            }
        }
        return talleres;
    }

    private Map<String, HorarioTaller> parsearHorariosTalleres(JSONArray arreglo) throws JSONException {
        Map<String, HorarioTaller> horarios = new HashMap<>();
        if (arreglo.length() > 0) {
            for (int i = 0; i < arreglo.length(); i++) {
                HorarioTaller f = HorarioTaller.parsearJSON(arreglo.getJSONObject(i));
                if (f != null) {
                    // The comma-joined key must match the form that actualizarHorariosTalleres
                    // splits when it deletes a schedule.
                    horarios.put(f.getId_taller() + "," + f.getFecha(), f);
                }
            }
        }
        return horarios;
    }

    private void descargarImagen(String nombreImagen) {
        Log.d(ActualizarDBService.class.getName(), "descargarImagen: La descarga de las imaenes esta desactivada");
    }
}
