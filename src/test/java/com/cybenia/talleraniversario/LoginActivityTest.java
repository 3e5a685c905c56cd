package com.cybenia.talleraniversario;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybenia.talleraniversario.modelo.ActualizarDBService;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PruebaApp {

    private LoginActivity iniciar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoginActivity> controlador = Robolectric.buildActivity(LoginActivity.class, lanzador);
        return controlador.setup().get();
    }

    private void ingresar(LoginActivity actividad, String matricula, String contrasenia) {
        ((EditText) actividad.findViewById(R.id.txtMatriculaAlumno)).setText(matricula);
        ((EditText) actividad.findViewById(R.id.txtContraseniaAlumno)).setText(contrasenia);
        actividad.findViewById(R.id.btnIniciarSesion).performClick();
    }

    @Test
    public void primerInicioDescargaLosDatosYMuestraElFormulario() {
        iniciar();
        Intent servicio = shadowOf(app).peekNextStartedService();
        assertEquals(ActualizarDBService.class.getName(), servicio.getComponent().getClassName());

        ejecutarServiciosIniciados();
        esperar(() -> "Datos descargados correctamente!".equals(ShadowToast.getTextOfLatestToast()));

        DBHelper db = new DBHelper(app);
        assertTrue(db.obtenerTotalFacultades() > 1);
        assertTrue(db.obtenerTotalTalleres() > 10);
        assertTrue(db.obtenerTotalHorariosTalleres() > 10);
        db.close();
    }

    @Test
    public void claveDeCincoCaracteresMarcaElCampoSinEnviarNada() {
        descargarDatos();
        LoginActivity actividad = iniciar();
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.vContenedorFormulario).getVisibility());

        ingresar(actividad, "12345", "secreto123");

        assertNotNull(((EditText) actividad.findViewById(R.id.txtMatriculaAlumno)).getError());
        assertEquals(View.GONE, actividad.findViewById(R.id.vContenedorProgressbar).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void iniciaSesionConClaveOCorreoYRechazaUnaContraseniaErronea() throws Exception {
        descargarDatos();
        Usuario registrado = registrarEIniciarSesion("ana@correo.mx", 2);
        Sesion.finalizarSesion(app);

        LoginActivity actividad = iniciar();
        ingresar(actividad, registrado.getClave_usuario(), "otraClave99");
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(textosDialogo().contains("La clave o la contraseña son incorrectas"));
        assertNull(Sesion.obtenerUsuarioLogueado(app));

        for (String matricula : new String[]{registrado.getClave_usuario(), "ana@correo.mx"}) {
            Sesion.finalizarSesion(app);
            ingresar(actividad, matricula, "secreto123");
            esperar(() -> Sesion.obtenerUsuarioLogueado(app) != null);
            assertEquals(registrado.getClave_api(), Sesion.obtenerClaveApiUsuario(app));
            Intent siguiente = shadowOf(actividad).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), siguiente.getComponent().getClassName());
        }
    }

    @Test
    public void elMenuDeAyudaMuestraLaInformacion() {
        descargarDatos();
        LoginActivity actividad = iniciar();
        shadowOf(actividad).clickMenuItem(R.id.action_ayuda);
        assertTrue(textosDialogo().contains("Para sugerencias o dudas puede acudir al Centro de Cómputo de la UMT."));
    }
}
