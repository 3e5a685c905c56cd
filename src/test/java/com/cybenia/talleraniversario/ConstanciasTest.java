package com.cybenia.talleraniversario;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybenia.talleraniversario.rest.ApiManager;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConstanciasTest extends PruebaApp {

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
        iniciarSesionComo("20190002");
        MisTalleresActivity actividad = abrirMisTalleres(); // datos confirmados, inscrito en el taller 3
        View boton = actividad.findViewById(R.id.btnDescargarConstanciaAsistencia);
        esperar(() -> boton.getVisibility() == View.VISIBLE);
        boton.performClick();

        String url = solicitarYDescargar(actividad);

        JsonElement respuesta = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().obtenerConstanciaAsistencia(0).execute().body());
        assertEquals(respuesta.getAsJsonObject().get("url").getAsString(), url);
    }

    @Test
    public void constanciaDeUnTallerPideConfirmarLosDatosYRechazaUnNombreVacio() throws Exception {
        iniciarSesionComo("20190001");
        MisTalleresActivity actividad = abrirMisTalleres(); // datos sin confirmar, inscrita en el taller 1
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

}
