package com.cybenia.talleraniversario;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.cybenia.talleraniversario.modelo.ActualizarDBService;
import com.cybenia.talleraniversario.modelo.InscripcionUsuario;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.SincronizarTalleresUsuarioService;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.rest.services.Login;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import servidor.ServidorAniversario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the in-process stand-in server at the app's base-URL setting, fresh for
 * each test, and the waits and look-ups the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    protected Application app;

    private String datosOriginales;

    @Before
    public void prepararServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServidorAniversario.iniciar(app.getString(R.string.url_base_api));
        ServidorAniversario.reiniciar();
        // The singletons keep the previous test's application.
        for (String clase : new String[]{"rest.ApiManager", "rest.VolleySingleton"}) {
            Field instancia = Class.forName("com.cybenia.talleraniversario." + clase).getDeclaredField("instance");
            instancia.setAccessible(true);
            instancia.set(null, null);
        }
    }

    /** Reloads the server from a copy of its seed data changed by the test; restored after it. */
    protected void cambiarDatosDelServidor(Consumer<JsonObject> cambio) throws Exception {
        JsonObject datos = JsonParser.parseString(Files.readString(Path.of("stubs/server/datos.json"))).getAsJsonObject();
        cambio.accept(datos);
        Path copia = Files.createTempFile("datos", ".json");
        copia.toFile().deleteOnExit();
        Files.writeString(copia, datos.toString());
        datosOriginales = System.getProperty("servidor.datos", "stubs/server/datos.json");
        System.setProperty("servidor.datos", copia.toString());
        ServidorAniversario.reiniciar();
    }

    @After
    public void restaurarDatosDelServidor() {
        if (datosOriginales != null) {
            System.setProperty("servidor.datos", datosOriginales);
            ServidorAniversario.reiniciar();
        }
    }

    /** Idles the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            assertTrue("tiempo de espera agotado", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Holds the AsyncTasks started from now on: each one's background part runs when the test runs it. */
    protected static List<Runnable> retenerTareas() {
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        return tareas;
    }

    /** Runs each IntentService the app started, as the device would. */
    protected void ejecutarServiciosIniciados() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String clase = intent.getComponent().getClassName();
            if (clase.equals(ActualizarDBService.class.getName())) {
                Robolectric.buildIntentService(ActualizarDBService.class, intent).create().handleIntent();
            } else if (clase.equals(SincronizarTalleresUsuarioService.class.getName())) {
                Robolectric.buildIntentService(SincronizarTalleresUsuarioService.class, intent).create().handleIntent();
            }
        }
    }

    /** Fills the local tables from the server through ActualizarDBService and waits for its result. */
    protected void descargarDatos() {
        final int[] resultado = {0};
        SyncResultReceiver receiver = new SyncResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((codigo, datos) -> resultado[0] = codigo);
        Intent intent = new Intent(app, ActualizarDBService.class).putExtra("receiver", receiver);
        Robolectric.buildIntentService(ActualizarDBService.class, intent).create().handleIntent();
        esperar(() -> resultado[0] == ActualizarDBService.ACTUALIZACION_CORRECTA);
    }

    /** A new user registered on the server through the app's own service, then logged in. */
    protected Usuario registrarEIniciarSesion(String correo, int idFacultad) throws Exception {
        Usuario nuevo = new Usuario("", "secreto123", "Ana", "Lopez", "Perez", correo, idFacultad, 0, 0, "", "", "", "Licenciatura");
        Usuario usuario = (Usuario) datos(ApiManager.getInstance(app).getUsuario().registrar(nuevo).execute().body());
        usuario.setContrasenia("secreto123");
        Sesion.usuarioLogueado(usuario, app);
        return usuario;
    }

    /** Enrols the user in the event on the server through the app's own service. */
    protected void inscribir(String clave, int idTaller) throws Exception {
        assertTrue(ApiManager.getInstance(app).getTaller().inscribir(new InscripcionUsuario(clave, idTaller, 0, "", "")).execute().isSuccessful());
    }

    /** Logs a seed user of datos.json in through the app's own service. */
    protected Usuario iniciarSesionComo(String clave) throws Exception {
        Usuario usuario = (Usuario) datos(ApiManager.getInstance(app).getUsuario().login(new Login(clave, "secreto123")).execute().body());
        Sesion.usuarioLogueado(usuario, app);
        return usuario;
    }

    /** Opens LoginActivity as the launcher does. */
    protected LoginActivity abrirLogin() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, lanzador).setup().get();
    }

    /** Fills LoginActivity's form and taps its button. */
    protected static void ingresar(LoginActivity actividad, String matricula, String contrasenia) {
        ((EditText) actividad.findViewById(R.id.txtMatriculaAlumno)).setText(matricula);
        ((EditText) actividad.findViewById(R.id.txtContraseniaAlumno)).setText(contrasenia);
        actividad.findViewById(R.id.btnIniciarSesion).performClick();
    }

    /** Opens Mis eventos; it loads once its window has the focus, as on a device. */
    protected static MisTalleresActivity abrirMisTalleres() {
        ActivityController<MisTalleresActivity> controlador = Robolectric.buildActivity(MisTalleresActivity.class).setup();
        controlador.windowFocusChanged(true);
        return controlador.get();
    }

    /** The "datos" of a reply envelope. */
    protected static Object datos(Object respuesta) throws Exception {
        Field campo = ResponseObject.class.getDeclaredField("datos");
        campo.setAccessible(true);
        return campo.get(respuesta);
    }

    protected static DialogFragment dialogo(FragmentActivity actividad, String etiqueta) {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    /** The shown view of the tree that reads the text, or null. */
    protected static View conTexto(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().toString().equals(texto)) return vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View encontrada = conTexto(((ViewGroup) vista).getChildAt(i), texto);
            if (encontrada != null) return encontrada;
        }
        return null;
    }

    /** The card of the list that shows the event. */
    protected static View tarjeta(RecyclerView lista, String nombre) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            View hijo = lista.getChildAt(i);
            if (((TextView) hijo.findViewById(R.id.tvNombreTaller)).getText().toString().equals(nombre)) return hijo;
        }
        throw new AssertionError("no se ve " + nombre);
    }

    /** Picks the option that reads the text in the latest list dialog. */
    protected static void elegir(String texto) {
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < opciones.getCount(); i++) {
            if (texto.equals(opciones.getItemAtPosition(i))) {
                opciones.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no se ofrece " + texto);
    }

    /** Every text shown in the tree, for checks of what the user reads. */
    protected static List<String> textos(View vista) {
        List<String> lista = new ArrayList<>();
        if (vista instanceof TextView && vista.isShown()) lista.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                lista.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return lista;
    }

    protected static List<String> textosDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo == null ? new ArrayList<>() : textos(dialogo.getWindow().getDecorView());
    }
}
