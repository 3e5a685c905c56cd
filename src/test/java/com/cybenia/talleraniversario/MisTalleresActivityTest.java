package com.cybenia.talleraniversario;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Tall enough for three cards.
@Config(qualifiers = "h1200dp")
public class MisTalleresActivityTest extends PruebaApp {

    private static final String FOTOGRAFIA = "Fotografía con el celular";
    private static final String CONFERENCIA = "Conferencia inaugural: 50 años de historia";
    private static final String PYTHON = "Introducción a Python";

    /** Names of the events the server holds for the logged-in user. */
    private List<String> eventosEnServidor() throws Exception {
        List<String> nombres = new ArrayList<>();
        for (Object taller : (List<?>) datos(ApiManager.getInstance(app).getTaller().talleresAlumno().execute().body()))
            nombres.add(((Taller) taller).getNombre_taller());
        return nombres;
    }

    /** Taps the button of the latest dialog that reads the text. */
    private static void pulsar(String texto) {
        View boton = conTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texto);
        assertNotNull("no se ve " + texto, boton);
        boton.performClick();
    }

    @Test
    public void alSincronizarRecargaLaListaEnElHiloPrincipalSinDecirQueEstaVacia() throws Exception {
        Usuario usuario = iniciarSesionComo("20190003");
        descargarDatos();
        // One more on the server than here: the screen starts a sync.
        inscribir(usuario.getClave_usuario(), 1);
        MisTalleresActivity actividad = abrirMisTalleres();
        RecyclerView lista = actividad.findViewById(R.id.rvMisTalleres);
        esperar(() -> textos(lista).containsAll(List.of(FOTOGRAFIA, CONFERENCIA, PYTHON)));
        ShadowToast.reset();

        List<Runnable> tareas = retenerTareas();
        ejecutarServiciosIniciados();
        esperar(() -> !tareas.isEmpty());
        new DBHelper(app).eliminarInscripcionUsuario(usuario.getClave_usuario(), 2);
        tareas.get(0).run();
        // Read in the background; the shown list changes only on the main thread.
        assertEquals(3, lista.getAdapter().getItemCount());
        esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertFalse(ShadowToast.showedToast("No se encontraron talleres"));
    }

    @Test
    public void listaLosEventosDelUsuarioYCancelaUnaInscripcion() throws Exception {
        // Sofía (datos.json) está inscrita en la conferencia 2 y el taller 3.
        Usuario usuario = iniciarSesionComo("20190003");
        descargarDatos();
        MisTalleresActivity actividad = abrirMisTalleres();
        RecyclerView lista = actividad.findViewById(R.id.rvMisTalleres);
        esperar(() -> textos(lista).containsAll(List.of(FOTOGRAFIA, CONFERENCIA)));

        // Cerrar la confirmación no cancela nada.
        tarjeta(lista, FOTOGRAFIA).findViewById(R.id.ibOpcionesTaller).performClick();
        elegir("Cancelar inscripción");
        pulsar("Cerrar");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(eventosEnServidor().contains(FOTOGRAFIA));

        // The list grows to Python, Conferencia, Fotografía while the confirmation is open; the
        // event cancelled is still the one chosen.
        tarjeta(lista, FOTOGRAFIA).findViewById(R.id.ibOpcionesTaller).performClick();
        elegir("Cancelar inscripción");
        inscribir(usuario.getClave_usuario(), 1);
        actividad.obtenerDatosRemotos();
        esperar(() -> textos(lista).contains(PYTHON));
        pulsar("Si");
        esperar(() -> !textos(lista).contains(FOTOGRAFIA));

        assertTrue(textos(lista).containsAll(List.of(PYTHON, CONFERENCIA)));
        assertEquals(List.of(PYTHON, CONFERENCIA), eventosEnServidor());
        DBHelper db = new DBHelper(app);
        assertNull(db.obtenerInscripcionUsuario(usuario.getClave_usuario(), 3));
        assertNotNull(db.obtenerInscripcionUsuario(usuario.getClave_usuario(), 2));
        db.close();
    }
}
