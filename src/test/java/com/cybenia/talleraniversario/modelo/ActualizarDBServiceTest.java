/*
 * Exercises ActualizarDBService against the server's data. A second download must reconcile
 * locally edited, deleted and extra events, schedules and enrolments; each request's receiver must
 * get its own result; and Usuario's JSON round trip must keep two fields. Local rows are changed
 * through DBHelper between two calls of descargarDatos, then compared with what the server still
 * holds. A changed row with its fecha_actualizacion untouched is kept, while one whose date
 * differs takes the server's copy.
 */
package com.cybenia.talleraniversario.modelo;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cybenia.talleraniversario.PruebaApp;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActualizarDBService's reconcile of the local tables with what the server sends. */
public class ActualizarDBServiceTest extends PruebaApp {

    /**
     * An update date unlike the server's; a row given it is replaced on the next download.
     */
    private static final String OTRA_FECHA = "2000-01-01 00:00:00";

    @Test
    public void insertaActualizaConservaYEliminaEventosYHorarios() {
        // The first download fills the tables; nombre4 and horario4 keep the server's copy for
        // comparison after the second.
        descargarDatos();
        DBHelper db = new DBHelper(app);
        String nombre4 = db.obtenerTaller(4).getNombre_taller();
        HorarioTaller horario4 = db.obtenerHorariosTalleres(db.obtenerTaller(4)).get(0);

        // 2 missing here comes back; 3 changed with the same update date stays as it is;
        // 4 with another update date takes the server's copy again; 99 the server never sent goes.
        db.eliminarTaller(2);
        Taller t3 = db.obtenerTaller(3);
        t3.setNombre_taller("Cambio local");
        db.actualizarTaller(t3);
        Taller t4 = db.obtenerTaller(4);
        t4.setNombre_taller("Versión vieja");
        t4.setFecha_actualizacion(OTRA_FECHA);
        db.actualizarTaller(t4);
        // The same object saved under id 99 becomes a row the server does not have.
        t4.setId_taller(99);
        db.crearTaller(t4);
        // The same for schedules, known by event and date.
        HorarioTaller viejo = new HorarioTaller(0, 4, horario4.getFecha(), "08:00:00", "09:00:00", "Otro lugar", "", OTRA_FECHA);
        // viejo carries event 4 and horario4's date, so it overwrites that schedule with another
        // place, time and OTRA_FECHA.
        db.actualizarHorarioTaller(viejo);
        // A schedule for event 4 on a date the server does not list; it must be gone after the
        // download.
        db.crearHorarioTaller(new HorarioTaller(999, 4, "2030-06-10", "08:00:00", "09:00:00", "Aula", "", OTRA_FECHA));

        descargarDatos();

        assertNotNull(db.obtenerTaller(2));
        assertEquals("Cambio local", db.obtenerTaller(3).getNombre_taller());
        assertEquals(nombre4, db.obtenerTaller(4).getNombre_taller());
        assertNull(db.obtenerTaller(99));
        // The total is back to the server's 17, with 2 restored and 99 removed.
        assertEquals(17, db.obtenerTotalTalleres());
        HorarioTaller restaurado = db.obtenerHorarioTaller(4, horario4.getFecha());
        assertEquals(horario4.getLugar(), restaurado.getLugar());
        assertEquals(horario4.getHora_ini(), restaurado.getHora_ini());
        assertNull(db.obtenerHorarioTaller(4, "2030-06-10"));
        db.close();
    }

    /**
     * Each receiver writes its result code into resultados at index n, so separate requests can be
     * told apart; a 0 there means no reply yet.
     */
    private Intent solicitud(int[] resultados, int n) {
        SyncResultReceiver receiver = new SyncResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((codigo, datos) -> resultados[n] = codigo);
        return new Intent(app, ActualizarDBService.class).putExtra("receiver", receiver);
    }

    @Test
    public void cadaSolicitudRecibeSuResultadoYUnaCorrectaNoMuestraAvisos() {
        // Two intents handled in turn by one service before the first reply arrives.
        int[] resultados = new int[3];
        IntentServiceController<ActualizarDBService> servicio = Robolectric.buildIntentService(ActualizarDBService.class, solicitud(resultados, 0)).create().handleIntent();
        // The second intent goes to the same service instance before the main looper has delivered
        // the first result.
        servicio.get().onHandleIntent(solicitud(resultados, 1));
        esperar(() -> resultados[0] != 0 && resultados[1] != 0);
        assertEquals(ActualizarDBService.ACTUALIZACION_CORRECTA, resultados[0]);
        assertEquals(ActualizarDBService.ACTUALIZACION_CORRECTA, resultados[1]);

        // Started as the device does, with messages on: the success shows no toast.
        Intent conMensajes = solicitud(resultados, 2).putExtra("mostrarMensajes", true);
        // onStartCommand goes through the service's start path with mostrarMensajes set, rather
        // than calling handleIntent directly.
        Robolectric.buildIntentService(ActualizarDBService.class, conMensajes).create().get().onStartCommand(conMensajes, 0, 1);
        esperar(() -> resultados[2] == ActualizarDBService.ACTUALIZACION_CORRECTA);
        // One more idle lets any toast posted after the result be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void elUsuarioLeidoConservaCarreraYSemestre() throws Exception {
        // Carrera 5 and semestre 3 go into the constructor; grado is added to the JSON by hand
        // before parsing.
        JSONObject json = new Usuario("20190009", "secreto123", "Ana", "Lopez", "Perez", "ana@correo.mx", 2, 5, 3, "", "", "", "").generarJSON();
        json.put("grado", "Licenciatura");
        Usuario leido = Usuario.parsearJSON(json);
        assertEquals(5, leido.getId_carrera());
        assertEquals(3, leido.getNum_semestre());
    }

    private void cancelar(int idTaller) throws Exception {
        // Sends only taller_id to the server's desinscribir call and fails the test on an
        // unsuccessful reply.
        assertTrue(ApiManager.getInstance(app).getTaller().desinscribir(Map.of("taller_id", "" + idTaller)).execute().isSuccessful());
    }

    private static Set<Integer> inscritos(DBHelper db, String clave) {
        // The event ids of the user's local enrolments, as a set so that order does not matter.
        return db.obtenerInscripcionUsuariPorUsuario(clave).stream().map(InscripcionUsuario::getId_taller).collect(Collectors.toSet());
    }

    @Test
    public void reconciliaLasInscripcionesDelUsuario() throws Exception {
        String clave = registrarEIniciarSesion("ana@correo.mx", 1).getClave_usuario();
        for (int id : new int[]{1, 2, 4}) inscribir(clave, id);
        descargarDatos();
        DBHelper db = new DBHelper(app);
        assertEquals(Set.of(1, 2, 4), inscritos(db, clave));

        // Enrolment 1 is edited keeping its date and keeps asistencia 1; enrolment 2 also gets
        // OTRA_FECHA, so it returns to the server's 0.
        InscripcionUsuario mismaFecha = db.obtenerInscripcionUsuario(clave, 1);
        mismaFecha.setAsistencia(1);
        db.actualizarInscripcionUsuario(mismaFecha);
        InscripcionUsuario otraFecha = db.obtenerInscripcionUsuario(clave, 2);
        otraFecha.setAsistencia(1);
        otraFecha.setFecha_actualizacion(OTRA_FECHA);
        db.actualizarInscripcionUsuario(otraFecha);
        // 4 is cancelled and 5 added on the server only, so the download must drop one local row
        // and add another.
        cancelar(4);
        inscribir(clave, 5);
        descargarDatos();

        assertEquals(Set.of(1, 2, 5), inscritos(db, clave));
        assertEquals(1, db.obtenerInscripcionUsuario(clave, 1).isAsistencia());
        assertEquals(0, db.obtenerInscripcionUsuario(clave, 2).isAsistencia());

        // Nothing left on the server: nothing left here.
        for (int id : new int[]{1, 2, 5}) cancelar(id);
        descargarDatos();
        assertEquals(Set.of(), inscritos(db, clave));
        db.close();
    }
}
