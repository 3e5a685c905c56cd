/*
 * Builds the survey form from a fixed JSON survey inside a bare AppCompatActivity and checks how
 * EncuestaGroup shows, numbers and validates its questions. It also checks what EncuestaGroup
 * returns for sending. The JSON is parsed with the app's own Gson from ApiManager, so the field
 * names must match what the app reads. Visibility changes after a spinner selection are awaited
 * with esperar rather than asserted right after the selection.
 */
package com.cybenia.talleraniversario;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.utilerias.Encuesta;
import com.cybenia.talleraniversario.utilerias.EncuestaGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The survey form's rules: dependent questions, validation and the answers sent. */
public class EncuestaGroupTest extends PruebaApp {

    // Question 12 appears only when 11 is answered "Sí"; both are required.
    private static final String ENCUESTA = """
            {"id": 7, "titulo": "Encuesta", "descripcion": "", "editable": true, "preguntas": [
              {"id": 11, "titulo": "¿Asististe?", "tipo": "spinner", "requerido": true, "opciones": ["Sí", "No"]},
              {"id": 12, "titulo": "¿A cuál evento?", "tipo": "texto", "requerido": true,
               "pregunta_previa_id": 11, "respuesta_requerida_pregunta_previa": "Sí"},
              {"id": 13, "titulo": "¿Qué te gustó?", "tipo": "checkbox", "requerido": false, "opciones": ["Todo", "Nada"]}]}""";

    /**
     * Rebuilt by construir before each test: the activity, the vertical container the question
     * views go into, and the group bound to both.
     */
    private AppCompatActivity actividad;
    private LinearLayout contenedor;
    private EncuestaGroup grupo;

    @Before
    public void construir() {
        actividad = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        contenedor = new LinearLayout(actividad);
        contenedor.setOrientation(LinearLayout.VERTICAL);
        actividad.setContentView(contenedor);
        grupo = new EncuestaGroup(actividad, contenedor);
        // The helpers reach questions by child index, 0 for question 11 and 1 for question 12, so
        // the group adds one child per question in JSON order.
        grupo.construirDesde(ApiManager.getInstance(app).getGSON().fromJson(ENCUESTA, Encuesta.class));
    }

    private View conTexto(String texto) {
        // Limits the text search to the survey container.
        return conTexto(contenedor, texto);
    }

    /**
     * The index is into question 11's options, where 0 is "Sí" and 1 is "No".
     */
    private void responderPrimera(int opcion) {
        ((Spinner) contenedor.getChildAt(0).findViewById(R.id.spOpciones)).setSelection(opcion);
    }

    @Test
    public void laDependienteSigueALaRespuestaYOcultaNoBloquea() {
        // The spinner starts on "Sí", so question 12 shows, numbered 2, and is required.
        esperar(() -> conTexto("2. ¿A cuál evento? *") != null);
        // Numbering follows the visible questions. With 12 shown it is question 2, and its empty
        // text answer makes isValid fail with a toast naming that number.
        assertFalse(grupo.isValid(app));
        assertEquals("La pregunta 2 es obligatoria", ShadowToast.getTextOfLatestToast());

        // Choosing "No" hides question 12.
        responderPrimera(1);
        esperar(() -> conTexto("2. ¿A cuál evento? *") == null);
        // Question 13 moves up to number 2, with no asterisk because it is optional.
        assertNotNull(conTexto("2. ¿Qué te gustó?"));
        // The form now validates even though 12 is still empty, so a hidden required question is
        // skipped.
        assertTrue(grupo.isValid(app));

        // Switching back shows 12 again, so the dependency is checked on every selection and not
        // only once.
        responderPrimera(0);
        esperar(() -> conTexto("2. ¿A cuál evento? *") != null);
    }

    @Test
    public void lasRespuestasLlevanSusIdsYValores() {
        esperar(() -> conTexto("2. ¿A cuál evento? *") != null);
        ((EditText) contenedor.getChildAt(1).findViewById(R.id.txtRespuesta)).setText("Concierto");
        conTexto("Todo").performClick();
        assertEquals("[11:Sí, 12:Concierto, 13:[\"Todo\"]]", respuestas());

        // A hidden question is not sent.
        responderPrimera(1);
        esperar(() -> conTexto("2. ¿A cuál evento? *") == null);
        assertEquals("[11:No, 13:[\"Todo\"]]", respuestas());
    }

    /** The answers as the app sends them to the server: "id:respuesta" per question. */
    private String respuestas() {
        // Serialised with the same Gson the app uses for its requests. The survey id 7 from the
        // JSON must come back unchanged.
        JsonObject enviada = ApiManager.getInstance(app).getGSON().toJsonTree(grupo.obtenerEncuestaRespondida()).getAsJsonObject();
        assertEquals(7, enviada.get("id").getAsInt());
        JsonArray preguntas = enviada.getAsJsonArray("preguntas");
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < preguntas.size(); i++) {
            JsonObject p = preguntas.get(i).getAsJsonObject();
            // getAsString requires each respuesta to be a JSON primitive. For question 13 that
            // primitive is a string that itself contains a JSON array.
            texto.append(i == 0 ? "" : ", ").append(p.get("id").getAsInt()).append(':').append(p.get("respuesta").getAsString());
        }
        return "[" + texto + "]";
    }
}
