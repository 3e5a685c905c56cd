/*
 * Drives the profile-editing screen. With no logged-in user the screen closes itself. With a user,
 * it fills the form from the stored profile, rejects a blank surname without changing the server,
 * and then saves a new first name to the server, to the local DBHelper table and to the session.
 * The up arrow then finishes the screen with RESULT_OK. The server's copy is read back through a
 * direct login call, so each check sees the stored value rather than the form's text.
 */
package com.cybenia.talleraniversario;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.services.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditarPerfilActivityTest extends PruebaApp {

    /** The user as the server has it, read through a login. */
    private Usuario usuarioEnServidor(String correo) throws Exception {
        // Re-reads the user by calling the login endpoint directly and unwrapping the body with
        // datos. The cast assumes the login payload is a Usuario, and the call needs the same
        // password the test logs in with.
        return (Usuario) datos(ApiManager.getInstance(app).getUsuario().login(new Login(correo, "secreto123")).execute().body());
    }

    private static EditText campo(Activity actividad, int id) {
        return actividad.findViewById(id);
    }

    @Test
    public void sinUsuarioEnSesionSeCierra() {
        descargarDatos();
        // setup() runs the activity through its start, and by then it must already have called
        // finish, which isFinishing reports.
        assertTrue(Robolectric.buildActivity(EditarPerfilActivity.class).setup().get().isFinishing());
    }

    @Test
    public void editaElNombreEnServidorBaseYSesionYRegresaConResultOk() throws Exception {
        descargarDatos();
        Usuario usuario = registrarEIniciarSesion("ana@correo.mx", 2);
        // Logged in again through LoginActivity, which keeps the local copy.
        Sesion.finalizarSesion(app);
        ingresar(abrirLogin(), "ana@correo.mx", "secreto123");
        // The login completes asynchronously, so the test polls until the session holds a user.
        // Opening the profile screen before that would take the no-session path of the first test.
        esperar(() -> Sesion.obtenerUsuarioLogueado(app) != null);

        EditarPerfilActivity actividad = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        // The fields are read only once the form container is shown, so they hold the loaded
        // profile and not empty text.
        esperar(() -> actividad.findViewById(R.id.vContenedorFormulario).isShown());
        assertEquals("Ana", campo(actividad, R.id.txtNombreUsuario).getText().toString());
        assertEquals(usuario.getApellido_p(), campo(actividad, R.id.txtApellidoP).getText().toString());
        assertEquals("ana@correo.mx", campo(actividad, R.id.txtCorreo).getText().toString());
        assertEquals(usuario.getClave_usuario(), ((TextView) actividad.findViewById(R.id.tvClave)).getText().toString());
        assertEquals("Facultad de Ingeniería", ((TextView) actividad.findViewById(R.id.tvFac)).getText().toString());

        // Mistake: an empty apellido is marked and the server keeps the old name.
        campo(actividad, R.id.txtNombreUsuario).setText("Anabel");
        // A single space must count as empty, so the check trims before testing.
        campo(actividad, R.id.txtApellidoP).setText(" ");
        actividad.findViewById(R.id.btnGuardar).performClick();
        assertNotNull(campo(actividad, R.id.txtApellidoP).getError());
        // The failed save leaves the server with the first name unchanged.
        assertEquals("Ana", usuarioEnServidor("ana@correo.mx").getNombre_usuario());

        // Restoring the surname makes the form valid, and the same button then sends the new first
        // name.
        campo(actividad, R.id.txtApellidoP).setText(usuario.getApellido_p());
        actividad.findViewById(R.id.btnGuardar).performClick();
        // Waiting on the session makes the save's completion visible before the server and the
        // database are queried.
        esperar(() -> "Anabel".equals(Sesion.obtenerUsuarioLogueado(app).getNombre_usuario()));
        assertEquals("Anabel", usuarioEnServidor("ana@correo.mx").getNombre_usuario());
        DBHelper db = new DBHelper(app);
        assertEquals("Anabel", db.obtenerUsuario(usuario.getClave_usuario()).getNombre_usuario());
        db.close();

        // The up arrow closes the screen telling the caller that the data changed.
        assertFalse(actividad.isFinishing());
        // A RoboMenuItem carrying android.R.id.home is passed straight to the handler, as the
        // action bar's up arrow would do.
        actividad.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(actividad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
    }
}
