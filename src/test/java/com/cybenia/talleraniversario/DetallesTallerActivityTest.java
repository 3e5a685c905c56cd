package com.cybenia.talleraniversario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.HorarioTaller;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetallesTallerActivityTest extends PruebaApp {

    private Usuario usuario;

    /** Opens the details of a local event as Home does, and waits for the server's answer. */
    private ActivityController<DetallesTallerActivity> abrir(int idTaller) throws Exception {
        descargarDatos();
        usuario = registrarEIniciarSesion("luis@correo.mx", 2);
        DBHelper db = new DBHelper(app);
        Taller taller = db.obtenerTaller(idTaller);
        db.close();
        Intent intent = new Intent(app, DetallesTallerActivity.class).putExtra("taller", taller).putExtra("position", 4);
        ActivityController<DetallesTallerActivity> controlador = Robolectric.buildActivity(DetallesTallerActivity.class, intent).setup();
        esperar(() -> texto(controlador.get(), R.id.tvNombreInstructor).length() > 0);
        return controlador;
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Taps Inscribirse and confirms in InscribirTallerFragment's dialog. */
    private Dialog inscribirse(DetallesTallerActivity actividad) {
        actividad.findViewById(R.id.btnInscribirse).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.btnConfirmarInscripcionTaller).performClick();
        return dialogo;
    }

    @SuppressWarnings("unchecked")
    private List<Taller> eventosEnServidor() throws Exception {
        return (List<Taller>) datos(ApiManager.getInstance(app).getTaller().talleresAlumno().execute().body());
    }

    private boolean inscritoLocalmente(int idTaller) {
        DBHelper db = new DBHelper(app);
        boolean inscrito = db.obtenerInscripcionUsuario(usuario.getClave_usuario(), idTaller) != null;
        db.close();
        return inscrito;
    }

    @Test
    public void muestraElEventoYAlInscribirseRegresaMarcado() throws Exception {
        ActivityController<DetallesTallerActivity> controlador = abrir(1);
        DetallesTallerActivity actividad = controlador.get();
        assertEquals("Introducción a Python", texto(actividad, R.id.tvNombreTaller));
        assertEquals("Por Ricardo Salinas Ortega", texto(actividad, R.id.tvNombreInstructor));
        assertEquals("29 lugares disponibles", texto(actividad, R.id.tvInfoInscripcion));
        assertEquals(3, ((RecyclerView) actividad.findViewById(R.id.rvHorarios)).getAdapter().getItemCount());

        Dialog dialogo = inscribirse(actividad);
        esperar(() -> !dialogo.isShowing() && ShadowDialog.getLatestDialog() != dialogo);
        assertEquals(1, eventosEnServidor().get(0).getId_taller());
        assertTrue(inscritoLocalmente(1));
        assertFalse(actividad.findViewById(R.id.btnInscribirse).isEnabled());
        assertEquals("Ya se encuentra inscrito a este Taller", texto(actividad, R.id.tvInfoInscripcion));

        // Even after the screen is turned, going back returns the event marked as just enrolled.
        DetallesTallerActivity girada = controlador.recreate().get();
        esperar(() -> texto(girada, R.id.tvInfoInscripcion).equals("Ya se encuentra inscrito a este Taller"));
        girada.onBackPressed();
        assertTrue(girada.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(girada).getResultCode());
        Intent resultado = shadowOf(girada).getResultIntent();
        assertTrue(((Taller) resultado.getSerializableExtra("taller")).isRecienRegistrado());
        assertEquals(4, resultado.getIntExtra("position", -1));
    }

    @Test
    public void sinRespuestaDelServidorMuestraLaCopiaLocalDesdeElHiloPrincipal() throws Exception {
        descargarDatos();
        usuario = registrarEIniciarSesion("luis@correo.mx", 2);
        // A local copy of event 1 under an id the server doesn't know, so its request fails.
        DBHelper db = new DBHelper(app);
        Taller taller = db.obtenerTaller(1);
        for (HorarioTaller horario : db.obtenerHorariosTalleres(taller)) {
            horario.setId_horario(horario.getId_horario() + 9900);
            horario.setId_taller(99);
            db.crearHorarioTaller(horario);
        }
        taller.setId_taller(99);
        db.crearTaller(taller);
        db.close();

        List<Runnable> tareas = retenerTareas();
        Intent intent = new Intent(app, DetallesTallerActivity.class).putExtra("taller", taller);
        DetallesTallerActivity actividad = Robolectric.buildActivity(DetallesTallerActivity.class, intent).setup().get();
        esperar(() -> !tareas.isEmpty());
        assertEquals("Por Ricardo Salinas Ortega", texto(actividad, R.id.tvNombreInstructor));
        // The schedules read in the background reach the shown list only on the main thread.
        RecyclerView.Adapter<?> horarios = ((RecyclerView) actividad.findViewById(R.id.rvHorarios)).getAdapter();
        tareas.get(0).run();
        assertEquals(0, horarios.getItemCount());
        esperar(() -> horarios.getItemCount() == 3);
    }

    @Test
    public void unEventoSinCupoMuestraElRechazoDelServidorYNoInscribe() throws Exception {
        DetallesTallerActivity actividad = abrir(3).get();
        assertEquals("Sin cupo", texto(actividad, R.id.tvInfoInscripcion));
        assertFalse(actividad.findViewById(R.id.btnInscribirse).isEnabled());

        // A tap that gets through anyway reaches the server, which refuses it.
        Dialog dialogo = inscribirse(actividad);
        TextView estado = dialogo.findViewById(R.id.tvEstadoProceso);
        esperar(() -> estado.getText().toString().equals("El evento ya no tiene cupo disponible"));
        assertTrue(dialogo.isShowing());
        assertTrue(eventosEnServidor().isEmpty());
        assertFalse(inscritoLocalmente(3));

        actividad.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(actividad).getResultCode());
    }
}
