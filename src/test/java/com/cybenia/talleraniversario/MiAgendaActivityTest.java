/*
 * Checks the agenda screen, which has one tab per date with enrolled events. Each tab's page lists
 * that day's events and has previous and next buttons. Enrolments are made on the server before
 * the local data is downloaded, so the screen opens with them. Later enrolments reach the screen
 * only through a pull-to-refresh, which starts a service the test runs itself. retenerTareas holds
 * the background work, so the test can see that the adapter changes only afterwards, on the main
 * thread.
 */
package com.cybenia.talleraniversario;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.InscripcionUsuario;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.utilerias.Fecha;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MiAgendaActivityTest extends PruebaApp {

    /**
     * Set by abrir and used by inscribirEnServidor, so abrir must run before any further
     * enrolment.
     */
    private Usuario usuario;

    private MiAgendaActivity abrir(int... eventos) throws Exception {
        usuario = registrarEIniciarSesion("eva@correo.mx", 2);
        // Enrols on the server before downloading, so the local copy already includes these events
        // when the screen opens.
        for (int id : eventos) inscribirEnServidor(id);
        descargarDatos();
        return Robolectric.buildActivity(MiAgendaActivity.class).setup().get();
    }

    private void inscribirEnServidor(int idTaller) throws Exception {
        InscripcionUsuario inscripcion = new InscripcionUsuario();
        inscripcion.setId_taller(idTaller);
        inscripcion.setClave_usuario(usuario.getClave_usuario());
        // 201 is the expected reply for a created enrolment; any other code fails the test at this
        // point.
        assertEquals(201, ApiManager.getInstance(app).getTaller().inscribir(inscripcion).execute().code());
    }

    /** The page of a tab once its list is loaded. */
    private static View pagina(MiAgendaActivity actividad, int posicion) {
        ViewPager pager = actividad.findViewById(R.id.viewPager);
        // A one-element array lets the lambda hand the found view back.
        View[] vista = {null};
        esperar(() -> {
            vista[0] = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(posicion).getView();
            // The page's view can be null until the pager creates it. Non-empty info text marks
            // its list as loaded.
            return vista[0] != null && texto(vista[0], R.id.tvInfoTalleresDia).length() > 0;
        });
        return vista[0];
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** The day the anniversary's n-th day falls on (the seed's anniversary starts tomorrow). */
    private static Fecha dia(int n) {
        Fecha fecha = new Fecha();
        // Counts n days after tomorrow: dia(0) is tomorrow and dia(2) is three days from today.
        fecha.agregarDia(1 + n);
        return fecha;
    }

    @Test
    public void unaPestaniaPorFechaConSusEventosFlechasYSincronizacion() throws Exception {
        // Event 1 runs on days 0 to 2, event 7 on day 1.
        MiAgendaActivity actividad = abrir(1, 7);
        TabLayout pestanias = actividad.findViewById(R.id.tab_layout);
        // Event 1's days 0 to 2 together with event 7's day 1 make three distinct dates.
        assertEquals(3, pestanias.getTabCount());
        // Each tab is titled with its date in short form.
        for (int i = 0; i < 3; i++) assertEquals(dia(i).formatoFormalCorto(), String.valueOf(pestanias.getTabAt(i).getText()));

        View primera = pagina(actividad, 0);
        assertEquals(dia(0).formatoFormalLargo(), texto(primera, R.id.tvFechaAniversario));
        // Day 0 holds only event 1.
        assertEquals("1 evento registrado para esta fecha", texto(primera, R.id.tvInfoTalleresDia));
        // The first page hides its previous button.
        assertEquals(View.INVISIBLE, primera.findViewById(R.id.btnAnterior).getVisibility());
        primera.findViewById(R.id.btnSiguiente).performClick();
        assertEquals(1, pestanias.getSelectedTabPosition());
        // Day 1 holds events 1 and 7.
        assertEquals("2 eventos registrados para esta fecha", texto(pagina(actividad, 1), R.id.tvInfoTalleresDia));
        pagina(actividad, 1).findViewById(R.id.btnSiguiente).performClick();
        View ultima = pagina(actividad, 2);
        // The last page hides its next button.
        assertEquals(View.INVISIBLE, ultima.findViewById(R.id.btnSiguiente).getVisibility());

        // An enrolment made elsewhere (event 8, day 2) arrives with a swipe on that day. The list
        // is read in the background and changes only on the main thread.
        RecyclerView.Adapter<?> eventos = ((RecyclerView) ultima.findViewById(R.id.rvListaTalleresDia)).getAdapter();
        List<Runnable> tareas = retenerTareas();
        inscribirEnServidor(8);
        deslizar(ultima);
        esperar(() -> !tareas.isEmpty());
        // Running the first held task only reads the data, so the adapter still shows a single
        // event until the main thread applies the result.
        tareas.get(0).run();
        assertEquals(1, eventos.getItemCount());
        // Event 8 joins event 1 on day 2, making two.
        esperar(() -> texto(ultima, R.id.tvInfoTalleresDia).equals("2 eventos registrados para esta fecha"));
        assertEquals(2, eventos.getItemCount());
        // Previous, pressed on the last tab, selects tab 1.
        ultima.findViewById(R.id.btnAnterior).performClick();
        assertEquals(1, pestanias.getSelectedTabPosition());
    }

    @Test
    public void sinInscripcionesUnaSolaPestaniaQueAlDeslizarTraeLasNuevas() throws Exception {
        MiAgendaActivity actividad = abrir();
        TabLayout pestanias = actividad.findViewById(R.id.tab_layout);
        // With nothing enrolled there is a single placeholder tab.
        assertEquals(1, pestanias.getTabCount());
        View pagina = pagina(actividad, 0);
        assertEquals("Sin eventos en la agenda", texto(pagina, R.id.tvFechaAniversario));
        assertEquals(View.INVISIBLE, pagina.findViewById(R.id.btnAnterior).getVisibility());
        // Both arrows are hidden on the placeholder tab.
        assertEquals(View.INVISIBLE, pagina.findViewById(R.id.btnSiguiente).getVisibility());

        // Event 5 runs on days 2 and 3.
        inscribirEnServidor(5);
        deslizar(pagina);
        // After the refresh, event 5's days 2 and 3 replace the placeholder, giving two tabs.
        esperar(() -> pestanias.getTabCount() == 2);
        // The first of the two tabs is day 2.
        assertEquals(dia(2).formatoFormalLargo(), texto(pagina(actividad, 0), R.id.tvFechaAniversario));
    }

    /** A pull on the page's SwipeRefreshLayout, then the service it starts, run as the device would. */
    private void deslizar(View pagina) throws Exception {
        SwipeRefreshLayout swipe = pagina.findViewById(R.id.swipeRefresh);
        // setRefreshing does not notify the listener, so the private mListener field is read by
        // reflection and called as a pull would call it.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(swipe)).onRefresh();
        // The refresh only starts a service, and this helper is what runs it.
        ejecutarServiciosIniciados();
    }
}
