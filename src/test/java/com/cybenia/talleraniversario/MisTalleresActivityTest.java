package com.cybenia.talleraniversario;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MisTalleresActivityTest extends PruebaApp {

    private static final String FOTOGRAFIA = "Fotografía con el celular";
    private static final String CONFERENCIA = "Conferencia inaugural: 50 años de historia";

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

        tarjeta(lista, FOTOGRAFIA).findViewById(R.id.ibOpcionesTaller).performClick();
        elegir("Cancelar inscripción");
        pulsar("Si");
        esperar(() -> !textos(lista).contains(FOTOGRAFIA));

        assertTrue(textos(lista).contains(CONFERENCIA));
        assertEquals(List.of(CONFERENCIA), eventosEnServidor());
        DBHelper db = new DBHelper(app);
        assertNull(db.obtenerInscripcionUsuario(usuario.getClave_usuario(), 3));
        assertNotNull(db.obtenerInscripcionUsuario(usuario.getClave_usuario(), 2));
        db.close();
    }
}
