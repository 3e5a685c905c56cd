package com.cybenia.talleraniversario.utilerias;

import com.cybenia.talleraniversario.modelo.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Fecha as the app uses it: the dates and times of SQLite and the server, the 12-hour update
 * interval of Sesion, and the Spanish formats the lists and the agenda show.
 * Fecha keeps the locale it is first loaded under, so this class has a sandbox of its own (the
 * instrumented package only sets it apart) where that locale is the users' Spanish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rMX", instrumentedPackages = "com.cybenia.talleraniversario.utilerias")
public class FechaTest {

    @Test
    public void convierteLosTextosDeSQLiteYDelServidor() {
        Fecha dia = Fecha.convertir("2030-06-30", false);
        assertEquals("2030-06-30 00:00:00", dia.formatoSQL(false));
        Fecha momento = Fecha.convertir("2030-06-30 15:30:26", true);
        assertEquals("2030-06-30 15:30:26", momento.formatoSQL(false));
        assertEquals("2030-06-30", momento.formatoSQL(true));
        assertTrue(dia.esMismaFecha(momento));
        dia.agregarDia();
        assertEquals("2030-07-01", dia.formatoSQL(true));

        // What does not parse: null when asked for, otherwise the current date.
        assertNull(Fecha.convertir("30/06/2030", false, false));
        assertNull(Fecha.convertir("2030-06-30", true, false));
        assertTrue(Math.abs(new Fecha().getTimeInMillis() - Fecha.convertir("sin fecha", false).getTimeInMillis()) < 60000);
    }

    @Test
    public void cuentaHorasYDiasComoSesionYLaAgenda() {
        Fecha ultima = Fecha.convertir("2030-06-30 08:00:00", true);
        assertEquals(12, Fecha.convertir("2030-06-30 20:00:00", true).diff(ultima, Calendar.HOUR));
        assertEquals(11, Fecha.convertir("2030-06-30 19:59:59", true).diff(ultima, Calendar.HOUR));
        assertEquals(3, Fecha.convertir("2030-07-02", false).diff(Fecha.convertir("2030-06-29", false), Calendar.DAY_OF_MONTH));

        // Sesion keeps the last download as text and asks for another one after 12 hours.
        Calendar hace = Calendar.getInstance();
        assertTrue(Sesion.debeActualizar(RuntimeEnvironment.getApplication()));
        hace.add(Calendar.HOUR_OF_DAY, -11);
        Sesion.setFecha(RuntimeEnvironment.getApplication(), hace);
        assertFalse(Sesion.debeActualizar(RuntimeEnvironment.getApplication()));
        hace.add(Calendar.HOUR_OF_DAY, -2);
        Sesion.setFecha(RuntimeEnvironment.getApplication(), hace);
        assertTrue(Sesion.debeActualizar(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void muestraLasFechasYHorasEnEspaniol() {
        Fecha fecha = Fecha.convertir("2030-06-05", false);
        assertEquals("5 de junio de 2030", fecha.formatoFormalLargo());
        assertEquals("05/06/30", fecha.formatoFormalCorto());
        assertEquals("JUNIO", fecha.obtenerMesLong(true));
        // The agenda splits the hour from its a. m./p. m. mark at the first space.
        String hora = Fecha.horaFormal("15:30:00");
        assertEquals("3:30", hora.substring(0, hora.indexOf(' ')));
        assertEquals("p.m.", hora.substring(hora.indexOf(' ')).replaceAll("[\\s\\u00a0\\u202f]", ""));
        assertEquals("9:05", Fecha.horaFormal("09:05:00").split(" ")[0]);
        assertEquals("9 am", Fecha.horaFormal("9 am"));
    }
}
