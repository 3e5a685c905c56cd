package com.cybenia.talleraniversario;

import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcercaDeActivityTest extends PruebaApp {

    private AcercaDeActivity abrir() {
        AcercaDeActivity actividad = Robolectric.buildActivity(AcercaDeActivity.class).setup().get();
        esperar(() -> actividad.findViewById(R.id.viewContainerVersionOk).isShown()
                || actividad.findViewById(R.id.viewContainerNuevaVersion).isShown());
        return actividad;
    }

    @Test
    public void conLaMismaVersionMuestraAlDia() {
        // The seed data's version is 2.5, the app's own.
        AcercaDeActivity actividad = abrir();
        assertTrue(textos(actividad.getWindow().getDecorView()).contains("Versión 2.5"));
        assertTrue(actividad.findViewById(R.id.viewContainerVersionOk).isShown());
        assertFalse(actividad.findViewById(R.id.viewContainerNuevaVersion).isShown());
        assertFalse(actividad.findViewById(R.id.btnDescargarNuevaVersion).isEnabled());
    }

    @Test
    public void conOtraVersionOfreceDescargarlaYAbreSuEnlace() throws Exception {
        // A copy of the seed data announcing version 2.6.
        cambiarDatosDelServidor(datos -> {
            JsonObject version = datos.getAsJsonObject("version_app");
            version.addProperty("version", "2.6");
            version.addProperty("url_descarga", "https://aniversario.example/descargas/aniversario-2.6.apk");
        });

        AcercaDeActivity actividad = abrir();
        assertFalse(actividad.findViewById(R.id.viewContainerVersionOk).isShown());
        Button descargar = actividad.findViewById(R.id.btnDescargarNuevaVersion);
        assertEquals("Descargar nueva versión 2.6", descargar.getText().toString());
        descargar.performClick();
        Intent navegador = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://aniversario.example/descargas/aniversario-2.6.apk", navegador.getDataString());
    }
}
