package com.cybenia.talleraniversario;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.rest.services.Login;
import com.cybenia.talleraniversario.utilerias.Encuesta;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncuestaTarjetaTest extends PruebaApp {

    private static Object datos(Object respuesta) throws Exception {
        Field campo = ResponseObject.class.getDeclaredField("datos");
        campo.setAccessible(true);
        return campo.get(respuesta);
    }

    private DialogFragment dialogo(MisTalleresActivity actividad, String etiqueta) {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    private static View conTexto(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().toString().equals(texto)) return vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View encontrada = conTexto(((ViewGroup) vista).getChildAt(i), texto);
            if (encontrada != null) return encontrada;
        }
        return null;
    }

    private boolean encuestaEditable() throws Exception {
        return ((Encuesta) datos(ApiManager.getInstance(app).getUsuario().obtenerEncuesta().execute().body())).isEditable();
    }

    @Test
    public void laTarjetaPideLaEncuestaYLaObligatoriaVaciaSeRechaza() throws Exception {
        // María Fernanda (datos.json) está inscrita y no ha respondido la encuesta.
        Usuario usuario = (Usuario) datos(ApiManager.getInstance(app).getUsuario().login(new Login("20190001", "secreto123")).execute().body());
        Sesion.usuarioLogueado(usuario, app);
        ActivityController<MisTalleresActivity> controlador = Robolectric.buildActivity(MisTalleresActivity.class).setup();
        controlador.windowFocusChanged(true); // as on a device once the window shows
        MisTalleresActivity actividad = controlador.get();
        View botonTarjeta = actividad.findViewById(R.id.btnDescargarTarjetaAsistencia);
        esperar(() -> botonTarjeta.getVisibility() == View.VISIBLE);
        botonTarjeta.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog encuesta = dialogo(actividad, "tag_dialog_encuesta").getDialog();
        View guardar = encuesta.findViewById(R.id.btnGuardar);
        esperar(() -> guardar.getVisibility() == View.VISIBLE);
        ViewGroup preguntas = encuesta.findViewById(R.id.viewGroupMainContainer);
        assertNotNull(conTexto(preguntas, "1. ¿Cómo te enteraste de las actividades del aniversario? *"));

        // Sin marcar los tipos de evento (obligatoria) no se envía nada.
        guardar.performClick();
        assertEquals("La pregunta 3 es obligatoria", ShadowToast.getTextOfLatestToast());
        assertTrue(encuestaEditable());

        conTexto(preguntas, "Talleres").performClick();
        conTexto(preguntas, "Buena").performClick();
        guardar.performClick();

        ShadowDownloadManager descargas = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        esperar(() -> descargas.getRequestCount() == 1);
        assertNotNull(actividad.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_tarjeta_asistencia"));
        assertFalse(encuestaEditable());
        JsonElement tarjeta = (JsonElement) datos(ApiManager.getInstance(app).getUsuario().generarTarjetaAsistencia().execute().body());
        assertEquals(tarjeta.getAsJsonObject().get("url_tarjeta").getAsString(), shadowOf(descargas.getRequest(0)).getUri().toString());
    }
}
