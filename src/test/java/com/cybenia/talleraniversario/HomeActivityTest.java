/*
 * Exercises the home screen's paged event list and its menu, with a registered, logged-in user.
 * After each scroll the list is measured and laid out by hand, so view holders for the new
 * position exist and the end-of-list check can request the next page. Opening a card starts
 * DetallesTallerActivity for a result carrying the event and its position, and the result fed back
 * decides which card shows the enrolled mark. The menu test checks that each of the five options
 * opens its screen and that logging out clears the session.
 */
package com.cybenia.talleraniversario;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Taller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 360x640dp screen keeps the number of cards laid out per scroll the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivityTest extends PruebaApp {

    private HomeActivity iniciar() throws Exception {
        descargarDatos();
        registrarEIniciarSesion("ana@correo.mx", 2);
        HomeActivity actividad = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Returns only after the first page has arrived, so each test starts from a populated
        // adapter.
        esperar(() -> lista(actividad).getAdapter().getItemCount() > 0);
        return actividad;
    }

    private static RecyclerView lista(HomeActivity actividad) {
        return actividad.findViewById(R.id.rvTalleres);
    }

    /** Scrolls the list to a position and lays it out, as a frame on the device would. */
    private static void desplazar(RecyclerView lista, int posicion) {
        lista.scrollToPosition(posicion);
        // Measures at the list's current size, exactly, so the new scroll position is applied on
        // the next layout pass without changing the list's bounds.
        lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
        lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
    }

    @Test
    public void cargaPaginaPorPaginaAbreUnEventoYMarcaSuInscripcion() throws Exception {
        HomeActivity actividad = iniciar();
        RecyclerView lista = lista(actividad);
        // The first page holds 10 events.
        assertEquals(10, lista.getAdapter().getItemCount());

        // The end of the list asks for the next page, up to the server's total and no further.
        desplazar(lista, 9);
        // Reaching position 9, the last one loaded, fetches the next page. The server's total is
        // 14, so that page adds 4.
        esperar(() -> lista.getAdapter().getItemCount() == 14);
        desplazar(lista, 13);
        // At the new end nothing more is requested, because all 14 are loaded. The progress bar
        // stays hidden and the count stays at 14.
        assertEquals(View.GONE, actividad.findViewById(R.id.vContenedorProgressbar).getVisibility());
        assertEquals(14, lista.getAdapter().getItemCount());

        desplazar(lista, 0);
        View tarjeta = lista.findViewHolderForAdapterPosition(0).itemView;
        // The first event starts unmarked for this new user.
        assertEquals(View.INVISIBLE, tarjeta.findViewById(R.id.imageInscrito).getVisibility());
        tarjeta.findViewById(R.id.cvElementoTaller).performClick();
        // The card opens the details screen for a result, so the shadow's started-for-result
        // record is read.
        ShadowActivity.IntentForResult abierta = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(DetallesTallerActivity.class.getName(), abierta.intent.getComponent().getClassName());
        Taller taller = (Taller) abierta.intent.getSerializableExtra("taller");
        assertEquals(0, abierta.intent.getIntExtra("position", -1));

        // Details answers RESULT_OK with the event marked as just enrolled.
        taller.setRecienRegistrado(true);
        // The reply copies the request intent, so it carries the position 0 back along with the
        // updated event.
        Intent datos = new Intent(abierta.intent).putExtra("taller", taller);
        // receiveResult delivers the reply to the activity as if the details screen had finished.
        shadowOf(actividad).receiveResult(abierta.intent, Activity.RESULT_OK, datos);
        // Lays the list out again, so the first card is rebound before its mark is read.
        desplazar(lista, 0);
        View marca = lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageInscrito);
        assertEquals(View.VISIBLE, marca.getVisibility());
    }

    @Test
    public void elMenuAbreCadaPantallaYCierraLaSesion() throws Exception {
        HomeActivity actividad = iniciar();
        // This array and the next are parallel: option i must open screen i.
        int[] opciones = {R.id.action_mis_eventos, R.id.action_mi_agenda, R.id.action_mi_qr,
                R.id.action_editar_perfil, R.id.action_acerca_de};
        Class<?>[] pantallas = {MisTalleresActivity.class, MiAgendaActivity.class, VerQRActivity.class,
                EditarPerfilActivity.class, AcercaDeActivity.class};
        for (int i = 0; i < opciones.length; i++) {
            shadowOf(actividad).clickMenuItem(opciones[i]);
            assertEquals(pantallas[i].getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        }

        // Logging out clears the session, starts the login screen and finishes the home screen.
        shadowOf(actividad).clickMenuItem(R.id.action_cerrar_sesion);
        assertNull(Sesion.obtenerUsuarioLogueado(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }
}
