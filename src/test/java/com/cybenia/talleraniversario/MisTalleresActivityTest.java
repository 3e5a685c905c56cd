package com.cybenia.talleraniversario;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.rest.services.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MisTalleresActivityTest extends PruebaApp {

    private static final String FOTOGRAFIA = "Fotografía con el celular";
    private static final String CONFERENCIA = "Conferencia inaugural: 50 años de historia";

    private static Object datos(Object respuesta) throws Exception {
        Field campo = ResponseObject.class.getDeclaredField("datos");
        campo.setAccessible(true);
        return campo.get(respuesta);
    }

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

    private static View conTexto(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().toString().equals(texto)) return vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View encontrada = conTexto(((ViewGroup) vista).getChildAt(i), texto);
            if (encontrada != null) return encontrada;
        }
        return null;
    }

    private static View tarjeta(RecyclerView lista, String nombre) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            View hijo = lista.getChildAt(i);
            if (((TextView) hijo.findViewById(R.id.tvNombreTaller)).getText().toString().equals(nombre)) return hijo;
        }
        throw new AssertionError("no se ve " + nombre);
    }

    /** Picks the option that reads the text in the latest list dialog. */
    private static void elegir(String texto) {
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < opciones.getCount(); i++) {
            if (texto.equals(opciones.getItemAtPosition(i))) {
                opciones.performItemClick(null, i, i);
                return;
            }
        }
        fail("no se ofrece " + texto);
    }

    @Test
    public void listaLosEventosDelUsuarioYCancelaUnaInscripcion() throws Exception {
        // Sofía (datos.json) está inscrita en la conferencia 2 y el taller 3.
        Usuario usuario = (Usuario) datos(ApiManager.getInstance(app).getUsuario().login(new Login("20190003", "secreto123")).execute().body());
        Sesion.usuarioLogueado(usuario, app);
        descargarDatos();
        ActivityController<MisTalleresActivity> controlador = Robolectric.buildActivity(MisTalleresActivity.class).setup();
        controlador.windowFocusChanged(true); // as on a device once the window shows; the screen loads then
        MisTalleresActivity actividad = controlador.get();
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
