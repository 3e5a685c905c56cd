/*
 * Covers the login screen. Its first start launches ActualizarDBService to fill the local
 * database. A key that is too short is flagged on the form with no progress or dialog shown.
 * Logging in by key or by e-mail succeeds, while a wrong password fails. The help menu shows the
 * contact text. Started services are only recorded until ejecutarServiciosIniciados runs them, so
 * the first test checks the started intent before running it.
 */
package com.cybenia.talleraniversario;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybenia.talleraniversario.modelo.ActualizarDBService;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PruebaApp {

    @Test
    public void primerInicioDescargaLosDatosYMuestraElFormulario() {
        abrirLogin();
        // peek leaves the intent queued, so the helper on the next line can still run it.
        Intent servicio = shadowOf(app).peekNextStartedService();
        assertEquals(ActualizarDBService.class.getName(), servicio.getComponent().getClassName());

        ejecutarServiciosIniciados();
        // The end of the download is observed through the toast it shows.
        esperar(() -> "Datos descargados correctamente!".equals(ShadowToast.getTextOfLatestToast()));

        DBHelper db = new DBHelper(app);
        // These are lower bounds only; the seed's exact counts are not pinned here.
        assertTrue(db.obtenerTotalFacultades() > 1);
        assertTrue(db.obtenerTotalTalleres() > 10);
        assertTrue(db.obtenerTotalHorariosTalleres() > 10);
        db.close();
    }

    @Test
    public void claveDeCincoCaracteresMarcaElCampoSinEnviarNada() {
        descargarDatos();
        LoginActivity actividad = abrirLogin();
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.vContenedorFormulario).getVisibility());

        // A five-character key fails the length check on the key field.
        ingresar(actividad, "12345", "secreto123");

        assertNotNull(((EditText) actividad.findViewById(R.id.txtMatriculaAlumno)).getError());
        // No progress bar and no dialog means no request was started.
        assertEquals(View.GONE, actividad.findViewById(R.id.vContenedorProgressbar).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void iniciaSesionConClaveOCorreoYRechazaUnaContraseniaErronea() throws Exception {
        descargarDatos();
        Usuario registrado = registrarEIniciarSesion("ana@correo.mx", 2);
        // Ends the session the registration opened, so the login below starts without one.
        Sesion.finalizarSesion(app);

        LoginActivity actividad = abrirLogin();
        ingresar(actividad, registrado.getClave_usuario(), "otraClave99");
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(textosDialogo().contains("La clave o la contraseña son incorrectas"));
        // A wrong password leaves no session and no local copy of the user, so only a successful
        // login writes to the database.
        assertNull(Sesion.obtenerUsuarioLogueado(app));
        DBHelper db = new DBHelper(app);
        assertNull(db.obtenerUsuario(registrado.getClave_usuario()));

        // The key and the e-mail must both lead to the same account.
        for (String matricula : new String[]{registrado.getClave_usuario(), "ana@correo.mx"}) {
            // The session is cleared on each pass, so the wait below cannot be satisfied by the
            // previous login.
            Sesion.finalizarSesion(app);
            ingresar(actividad, matricula, "secreto123");
            esperar(() -> Sesion.obtenerUsuarioLogueado(app) != null);
            // The session keeps the API key the server holds for that user.
            assertEquals(registrado.getClave_api(), Sesion.obtenerClaveApiUsuario(app));
            Intent siguiente = shadowOf(actividad).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), siguiente.getComponent().getClassName());
            // The login keeps a local copy of the server's user.
            assertEquals(registrado.getCorreo_usuario(), db.obtenerUsuario(registrado.getClave_usuario()).getCorreo_usuario());
        }
        db.close();
    }

    @Test
    public void elMenuDeAyudaMuestraLaInformacion() {
        descargarDatos();
        LoginActivity actividad = abrirLogin();
        shadowOf(actividad).clickMenuItem(R.id.action_ayuda);
        assertTrue(textosDialogo().contains("Para sugerencias o dudas puede acudir al Centro de Cómputo de la UMT."));
    }
}
