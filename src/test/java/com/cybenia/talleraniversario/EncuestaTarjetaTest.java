/*
 * Walks the attendance-card flow from the user's events screen. Asking for the card first opens
 * the survey dialog. A missing required answer is refused with a toast and leaves the server's
 * survey editable. A complete answer locks the survey and queues one download of the card URL the
 * server returns. Server state is read with direct API calls between steps, and the
 * DownloadManager shadow records the request. The test ends by checking that closing the card
 * dialog unregisters the ACTION_DOWNLOAD_COMPLETE receiver counted earlier.
 */
package com.cybenia.talleraniversario;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.utilerias.Encuesta;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncuestaTarjetaTest extends PruebaApp {

    private boolean encuestaEditable() throws Exception {
        // Asks the server whether the logged-in user's survey can still be answered. This turns
        // false once an answer has been accepted.
        return ((Encuesta) datos(ApiManager.getInstance(app).getUsuario().obtenerEncuesta().execute().body())).isEditable();
    }

    @Test
    public void laTarjetaPideLaEncuestaYLaObligatoriaVaciaSeRechaza() throws Exception {
        // María Fernanda (datos.json) está inscrita y no ha respondido la encuesta.
        iniciarSesionComo("20190001");
        MisTalleresActivity actividad = abrirMisTalleres();
        View botonTarjeta = actividad.findViewById(R.id.btnDescargarTarjetaAsistencia);
        // The card button becomes visible only after the screen has loaded, so the click waits for
        // it.
        esperar(() -> botonTarjeta.getVisibility() == View.VISIBLE);
        // The first dialog is a confirmation, and its positive button leads to the survey dialog
        // fragment.
        botonTarjeta.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The survey is a DialogFragment found by its tag, and its Dialog holds the question views
        // and the save button.
        Dialog encuesta = dialogo(actividad, "tag_dialog_encuesta").getDialog();
        View guardar = encuesta.findViewById(R.id.btnGuardar);
        // The save button shows once the survey has been fetched and built.
        esperar(() -> guardar.getVisibility() == View.VISIBLE);
        ViewGroup preguntas = encuesta.findViewById(R.id.viewGroupMainContainer);
        assertNotNull(conTexto(preguntas, "1. ¿Cómo te enteraste de las actividades del aniversario? *"));

        // Sin marcar los tipos de evento (obligatoria) no se envía nada.
        guardar.performClick();
        // The toast names question 3, so the required questions before it already count as
        // answered without any input.
        assertEquals("La pregunta 3 es obligatoria", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the server's survey still editable.
        assertTrue(encuestaEditable());

        conTexto(preguntas, "Talleres").performClick();
        conTexto(preguntas, "Buena").performClick();
        // These two taps supply the answers that were missing, so this save goes through.
        guardar.performClick();

        ShadowDownloadManager descargas = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download is queued, and only after the answer is accepted.
        esperar(() -> descargas.getRequestCount() == 1);
        assertNotNull(actividad.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_tarjeta_asistencia"));
        assertFalse(encuestaEditable());
        JsonElement tarjeta = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().generarTarjetaAsistencia().execute().body());
        // The card is generated again through the API to learn its URL. The download must use
        // exactly that URL.
        assertEquals(tarjeta.getAsJsonObject().get("url_tarjeta").getAsString(), shadowOf(descargas.getRequest(0)).getUri().toString());

        // Closing the card's dialog releases its download receiver.
        assertEquals(1, receptoresDeDescarga());
        dialogo(actividad, "tag_dialog_fragment_tarjeta_asistencia").getDialog().findViewById(R.id.btnAceptar).performClick();
        esperar(() -> receptoresDeDescarga() == 0);
    }

    private long receptoresDeDescarga() {
        // Counts the application's registered receivers whose filter lists
        // ACTION_DOWNLOAD_COMPLETE.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }
}
