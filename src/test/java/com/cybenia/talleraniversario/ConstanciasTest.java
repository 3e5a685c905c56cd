package com.cybenia.talleraniversario;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.rest.services.Login;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConstanciasTest extends PruebaApp {

    private static Object datos(Object respuesta) throws Exception {
        Field campo = ResponseObject.class.getDeclaredField("datos");
        campo.setAccessible(true);
        return campo.get(respuesta);
    }

    /** Logs a seed user of datos.json in through the app's own service and opens Mis eventos. */
    private MisTalleresActivity abrirMisTalleres(String clave) throws Exception {
        Usuario usuario = (Usuario) datos(ApiManager.getInstance(app).getUsuario().login(new Login(clave, "secreto123")).execute().body());
        Sesion.usuarioLogueado(usuario, app);
        ActivityController<MisTalleresActivity> controlador = Robolectric.buildActivity(MisTalleresActivity.class).setup();
        controlador.windowFocusChanged(true); // as on a device once the window shows; the screen loads then
        return controlador.get();
    }

    private static DialogFragment dialogo(MisTalleresActivity actividad, String etiqueta) {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    /** Asks for the PDF and returns the address DownloadManager was handed. */
    private String solicitarYDescargar(MisTalleresActivity actividad) {
        DialogFragment descarga = dialogo(actividad, "tag_descargar_constancia");
        descarga.getDialog().findViewById(R.id.btnSolicitarConstancia).performClick();
        ShadowDownloadManager descargas = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        esperar(() -> descargas.getRequestCount() == 1);
        return shadowOf(descargas.getRequest(0)).getUri().toString();
    }

    @Test
    public void constanciaDeAsistenciaConDatosConfirmados() throws Exception {
        MisTalleresActivity actividad = abrirMisTalleres("20190002"); // datos confirmados, inscrito en el taller 3
        View boton = actividad.findViewById(R.id.btnDescargarConstanciaAsistencia);
        esperar(() -> boton.getVisibility() == View.VISIBLE);
        boton.performClick();

        String url = solicitarYDescargar(actividad);

        JsonElement respuesta = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().obtenerConstanciaAsistencia(0).execute().body());
        assertEquals(respuesta.getAsJsonObject().get("url").getAsString(), url);
    }

    @Test
    public void constanciaDeUnTallerPideConfirmarLosDatosYRechazaUnNombreVacio() throws Exception {
        MisTalleresActivity actividad = abrirMisTalleres("20190001"); // datos sin confirmar, inscrita en el taller 1
        RecyclerView lista = actividad.findViewById(R.id.rvMisTalleres);
        View botonAsistencia = actividad.findViewById(R.id.btnDescargarConstanciaAsistencia);
        esperar(() -> textos(lista).contains("Introducción a Python") && botonAsistencia.getVisibility() == View.VISIBLE);
        tarjeta(lista, "Introducción a Python").findViewById(R.id.ibOpcionesTaller).performClick();
        elegir("Solicitar constancia");

        DialogFragment confirmar = dialogo(actividad, "tag_dialog_confirmar_datos");
        View aceptar = confirmar.getDialog().findViewById(R.id.btnAceptar);
        EditText nombre = confirmar.getDialog().findViewById(R.id.txtNombreUsuario);
        esperar(() -> aceptar.isEnabled() && nombre.getText().toString().equals("María Fernanda"));
        nombre.setText("");
        aceptar.performClick();
        assertNotNull(nombre.getError());
        assertFalse(confirmados());

        nombre.setText("María Fernanda");
        aceptar.performClick();
        String url = solicitarYDescargar(actividad);

        assertTrue(confirmados());
        JsonElement respuesta = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().obtenerConstanciaTaller(1, 0).execute().body());
        assertEquals(respuesta.getAsJsonObject().get("url").getAsString(), url);
    }

    private boolean confirmados() throws Exception {
        JsonElement estado = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().obtenerVerificacionDatosConfirmados().execute().body());
        return estado.getAsJsonObject().get("datos_validados").getAsBoolean();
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
        throw new AssertionError("no se ofrece " + texto);
    }
}
