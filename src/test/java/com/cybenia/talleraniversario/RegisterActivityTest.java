/*
 * Drives RegisterActivity end to end. It is opened from LoginActivity's fab and waits for the
 * server's registration settings and faculties, then the form is filled and sent through
 * SweetAlert dialogs. The first test checks the seed data's settings, a rejected correo, and a
 * registration that logs in, stores the user locally and reaches HomeActivity. The second reloads
 * the server with changed data, so an inactive new user gets a notice and no session. Every helper
 * relies on esperar idling the main looper, where the server's replies are delivered.
 */
package com.cybenia.talleraniversario;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.services.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends PruebaApp {

    /** Login's fab → RegisterActivity, shown once the server says registration is open. */
    private RegisterActivity abrirDesdeLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fab).performClick();
        // Pops the first activity Login started after the click; the assert fails if anything else
        // came first.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Login also asked for the storage permission; only what RegisterActivity starts is wanted.
        shadowOf(login).clearNextStartedActivities();
        // Replaying the intent Login built keeps whatever extras it put in.
        RegisterActivity actividad = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        Spinner facultades = actividad.findViewById(R.id.spFacultad);
        // The form container shows once the server's settings arrive, and a count above 1 means
        // the faculties were added after the placeholder item.
        esperar(() -> actividad.findViewById(R.id.vContenedorFormulario).isShown() && facultades.getCount() > 1);
        return actividad;
    }

    private static void escribir(RegisterActivity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    /** Fills the form with Ingeniería as faculty; its choice shows the faculty's notice. */
    private void llenar(RegisterActivity actividad, String correo) {
        // Matrícula 12345678 is what the first test later finds as the session's clave and as the
        // local user's key.
        escribir(actividad, R.id.txtMatriculaUsuario, "12345678");
        escribir(actividad, R.id.txtNombreUsuario, "Luis");
        escribir(actividad, R.id.txtApellidoP, "Ramos");
        escribir(actividad, R.id.txtApellidoM, "Gil");
        escribir(actividad, R.id.txtCorreo, correo);
        escribir(actividad, R.id.txtContrasenia, "secreto123");
        ((Spinner) actividad.findViewById(R.id.spFacultad)).setSelection(2);
        // Position 2 is Facultad de Ingeniería, as the first test checks; waiting for the
        // Información notice lets the selection's dialog come up before anything else is asked.
        esperar(() -> textosDialogo().contains("Información"));
    }

    private void guardarYConfirmar(RegisterActivity actividad) {
        actividad.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> textosDialogo().contains("Confirmación"));
        // The confirm button is found by the SweetAlert library's id in the latest dialog, the
        // Confirmación one just waited for.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /**
     * Each flag is the expected visibility of the clave, grado and faculty containers, which the
     * server's registro settings switch on or off.
     */
    private void verContenedores(RegisterActivity actividad, boolean clave, boolean grado, boolean facultad) {
        assertEquals(clave, actividad.findViewById(R.id.viewContainerClave).isShown());
        assertEquals(grado, actividad.findViewById(R.id.viewContainerGrado).isShown());
        assertEquals(facultad, actividad.findViewById(R.id.viewContainerFacultad).isShown());
    }

    @Test
    public void registroDesdeLoginMuestraLosCamposDelServidorYCreaElUsuario() throws Exception {
        RegisterActivity actividad = abrirDesdeLogin();
        // The seed data turns the three inputs on.
        verContenedores(actividad, true, true, true);
        // Placeholder first, then the server's faculties.
        Spinner facultades = actividad.findViewById(R.id.spFacultad);
        // 5 is the placeholder plus four faculties sent by the server.
        assertEquals(5, facultades.getCount());
        assertEquals("Facultad de Ingeniería", facultades.getItemAtPosition(2));

        // Mistake: a bad correo is marked and nothing is sent (no confirmation is asked).
        llenar(actividad, "luis@correo");
        actividad.findViewById(R.id.btnGuardar).performClick();
        // A non-null error means the form's validation marked the field.
        assertNotNull(((EditText) actividad.findViewById(R.id.txtCorreo)).getError());
        assertFalse(textosDialogo().contains("Confirmación"));

        // Only the correo changes; the other fields and the faculty stay as llenar left them.
        escribir(actividad, R.id.txtCorreo, "luis@correo.mx");
        guardarYConfirmar(actividad);
        // HomeActivity is started only after the server replies, so the test waits before popping
        // it.
        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertEquals("12345678", Sesion.obtenerUsuarioLogueado(app).getClave_usuario());
        DBHelper db = new DBHelper(app);
        Usuario local = db.obtenerUsuario("12345678");
        db.close();
        assertEquals("luis@correo.mx", local.getCorreo_usuario());
        // The faculty chosen at spinner position 2 is stored locally as id 2.
        assertEquals(2, local.getId_facultad());
        // The server knows the new user: a login with it succeeds.
        assertTrue(ApiManager.getInstance(app).getUsuario().login(new Login("luis@correo.mx", "secreto123"))
                .execute().isSuccessful());
    }

    @Test
    public void sinActivacionAutomaticaAvisaRegistroRealizadoSinIniciarSesion() throws Exception {
        // A copy of the seed data: inactive new users, no clave nor grado inputs.
        cambiarDatosDelServidor(datos -> {
            // New users start inactive, so a registration must not open a session.
            datos.addProperty("usuario_activo_por_defecto", false);
            datos.getAsJsonObject("registro").addProperty("mostrar_clave", false);
            datos.getAsJsonObject("registro").addProperty("mostrar_grado", false);
        });

        RegisterActivity actividad = abrirDesdeLogin();
        // Only the faculty container remains, since the two settings above were turned off.
        verContenedores(actividad, false, false, true);
        llenar(actividad, "luis@correo.mx");
        guardarYConfirmar(actividad);
        esperar(() -> textosDialogo().contains("Registro realizado"));
        assertTrue(textosDialogo().contains("Registro realizado. Tu cuenta será activada por el comité organizador"));
        // With the account inactive, no activity is started and no session is saved.
        assertNull(shadowOf(actividad).getNextStartedActivity());
        assertNull(Sesion.obtenerUsuarioLogueado(app));
    }
}
