/*
 * Seeds events and enrolments either directly through DBHelper or through the server and a
 * download. It then checks the days the agenda is built from and the per-user lists of events and
 * schedules. Overlapping date ranges check that each day appears once and in order. Rows under
 * another clave check that only the session user's enrolments count, and ending the session
 * empties the dates.
 */
package com.cybenia.talleraniversario.modelo;

import com.cybenia.talleraniversario.PruebaApp;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.utilerias.Fecha;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local queries the agenda (MiAgenda, DiaAniversarioAgendaFragment) and the lists rest on. */
public class DBHelperTest extends PruebaApp {

    /**
     * Only the id and the start and end dates vary; the name is "Evento " plus the id.
     */
    private static void crearEvento(DBHelper db, int id, String inicio, String fin) {
        db.crearTaller(new Taller(id, "Evento " + id, "", "2", inicio, fin, 1, 1, 30, "", "", "", "", "taller"));
    }

    /**
     * Turns each Fecha into its SQL text with formatoSQL(true), to compare with plain date
     * strings.
     */
    private static List<String> dias(List<Fecha> fechas) {
        List<String> r = new ArrayList<>();
        for (Fecha f : fechas) r.add(f.formatoSQL(true));
        return r;
    }

    private static List<Integer> talleresDe(List<HorarioTaller> horarios) {
        return horarios.stream().map(HorarioTaller::getId_taller).collect(Collectors.toList());
    }

    @Test
    public void lasFechasDeLaAgendaCubrenCadaDiaUnaVezEnOrden() throws Exception {
        String clave = registrarEIniciarSesion("ana@correo.mx", 1).getClave_usuario();
        DBHelper db = new DBHelper(app);
        // Ranges: 3 covers June 27-29, 1 June 29-July 1, 2 June 30-July 2, and 4 June 30 only;
        // their union runs from June 27 to July 2, with the 29th and 30th shared.
        crearEvento(db, 1, "2030-06-29", "2030-07-01");
        crearEvento(db, 2, "2030-06-30", "2030-07-02");
        crearEvento(db, 3, "2030-06-27", "2030-06-29");
        crearEvento(db, 4, "2030-06-30", "2030-06-30");
        crearEvento(db, 5, "2030-07-10", "2030-07-10");
        // No enrolments yet, so no dates even though events exist.
        assertTrue(db.obtenerFechasInscripciones().isEmpty());

        // Overlapping events, enrolled in this order; event 5 is another user's.
        for (int id : new int[]{1, 2, 3, 4}) db.crearInscripcionUsuario(new InscripcionUsuario(clave, id, 0, "", ""));
        db.crearInscripcionUsuario(new InscripcionUsuario("20190002", 5, 0, "", ""));

        // Six days, each once and ascending, although enrolments were made as 1, 2, 3, 4; July 10
        // is absent because event 5 belongs to 20190002.
        assertEquals(List.of("2030-06-27", "2030-06-28", "2030-06-29", "2030-06-30", "2030-07-01", "2030-07-02"),
                dias(db.obtenerFechasInscripciones()));

        // With no session user the query returns nothing.
        Sesion.finalizarSesion(app);
        assertTrue(db.obtenerFechasInscripciones().isEmpty());
        db.close();
    }

    @Test
    public void laAgendaYLasListasTraenSoloLosEventosDelUsuario() throws Exception {
        Usuario ana = registrarEIniciarSesion("ana@correo.mx", 2);
        // Seed: 1 runs days 0-2 at 9:00, 7 on day 1 at 10:00; 3, 6 and 15 are on day 1 too.
        for (int id : new int[]{7, 1}) {
            InscripcionUsuario inscripcion = new InscripcionUsuario(ana.getClave_usuario(), id, 0, "", "");
            // Enrolled on the server as 7 then 1; the lists below still come back as 1 then 7.
            assertTrue(ApiManager.getInstance(app).getTaller().inscribir(inscripcion).execute().isSuccessful());
        }
        descargarDatos();
        DBHelper db = new DBHelper(app);
        db.crearInscripcionUsuario(new InscripcionUsuario("20190002", 6, 0, "", ""));  // another user's

        // dia is the start date of event 7.
        Fecha dia = Fecha.convertir(db.obtenerTaller(7).getFecha_ini(), false);
        List<HorarioTaller> horarios = db.obtenerHorariosTalleresUsuarioFecha(ana, dia);
        // Event 6 is on that day but enrolled only by 20190002, and 3 and 15 not at all, so only 1
        // (9:00) and 7 (10:00) remain, in that order.
        assertEquals(List.of(1, 7), talleresDe(horarios));
        assertTrue(horarios.stream().allMatch(h -> h.getFecha().equals(dia.formatoSQL(true))));
        // agregarDia moves dia itself to the next day, where only event 1 still runs.
        dia.agregarDia();
        assertEquals(List.of(1), talleresDe(db.obtenerHorariosTalleresUsuarioFecha(ana, dia)));

        // TallerAdapter marks the enrolled events by id; MisTalleres lists them.
        assertEquals(Set.of(1, 7), db.obtenerTalleresUsuario(ana).keySet());
        List<Taller> mios = db.obtenerTalleresDeUsuario(ana);
        // A list, unlike obtenerTalleresUsuario's map; a size of 2 means no event appears twice.
        assertEquals(2, mios.size());
        assertEquals(Set.of(1, 7), mios.stream().map(Taller::getId_taller).collect(Collectors.toSet()));
        db.close();
    }
}
