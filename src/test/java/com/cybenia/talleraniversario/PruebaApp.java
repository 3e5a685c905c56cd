package com.cybenia.talleraniversario;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.ActualizarDBService;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.SincronizarTalleresUsuarioService;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorAniversario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the jobs' tests: the in-process stand-in server at the app's base-URL setting, fresh for
 * each test, and the waits and look-ups the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    protected Application app;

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
        Object respuesta = ApiManager.getInstance(app).getUsuario().registrar(nuevo).execute().body();
        Field datos = ResponseObject.class.getDeclaredField("datos");
        datos.setAccessible(true);
        Usuario usuario = (Usuario) datos.get(respuesta);
        usuario.setContrasenia("secreto123");
        Sesion.usuarioLogueado(usuario, app);
        return usuario;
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
