/*
 * Builds survey items with EncuestaGroup in a bare activity and checks the free-text Otro answer
 * of the spinner, radio group and checkbox items. A value outside OPCIONES comes back through the
 * Otro field, and a later value must replace the earlier one. setEditable must reach the Otro
 * field as well.
 */
package com.cybenia.talleraniversario.utilerias;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cybenia.talleraniversario.PruebaApp;
import com.cybenia.talleraniversario.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The survey items' "Otro" answers and locking, on items built by EncuestaGroup. */
public class EncuestaItemsTest extends PruebaApp {

    /**
     * Neither option matches "Un amigo", so that text can only come back through the Otro field.
     */
    private static final String[] OPCIONES = {"Radio", "Cartel"};

    private EncuestaGroup grupo;

    /**
     * A fresh group for each test, on a LinearLayout that is the activity's content view.
     */
    @Before
    public void construir() {
        AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout contenedor = new LinearLayout(actividad);
        actividad.setContentView(contenedor);
        grupo = new EncuestaGroup(actividad, contenedor);
    }

    private static EditText otro(EncuestaItem item) {
        // Each item's own Otro field, found inside its view by R.id.txtOtro.
        return item.view.findViewById(R.id.txtOtro);
    }

    @Test
    public void laRespuestaOtroSeDevuelveYUnaAnteriorNoQueda() {
        EncuestaItemSpinner lista = grupo.addSpinner(1, "¿Cómo te enteraste?", OPCIONES, true);
        otro(lista).setText("Un amigo");
        assertEquals("Un amigo", lista.getValue());
        // Choosing a listed option after typing in Otro must return the option, not the typed
        // text.
        lista.setValue("Cartel");
        assertEquals("Cartel", lista.getValue());

        EncuestaItemRadioButton opciones = grupo.addRadioGroup(2, "¿Cómo te enteraste?", OPCIONES, true);
        // From a listed option to an Otro answer: the later value is the one returned.
        opciones.setValue("Radio");
        opciones.setValue("Un amigo");
        assertEquals("Un amigo", opciones.getValue());

        EncuestaItemCheckbox casillas = grupo.addCheckbox(3, "¿Cómo te enteraste?", OPCIONES, true);
        // Checkbox values are JSON array text; the second call replaces both the checked Radio and
        // the Otro text.
        casillas.setValue("[\"Radio\", \"Un amigo\"]");
        casillas.setValue("[\"Cartel\"]");
        assertEquals("[\"Cartel\"]", casillas.getValue());
    }

    @Test
    public void unaPreguntaBloqueadaBloqueaTambienSuOtro() {
        EncuestaItem[] items = {grupo.addSpinner(1, "A", OPCIONES, true), grupo.addRadioGroup(2, "B", OPCIONES, true),
                grupo.addCheckbox(3, "C", OPCIONES, true)};
        // Each item is locked and then unlocked, so the Otro field is checked in both directions.
        for (EncuestaItem item : items) {
            item.setEditable(false);
            assertFalse(otro(item).isEnabled());
            item.setEditable(true);
            assertTrue(otro(item).isEnabled());
        }
    }
}
