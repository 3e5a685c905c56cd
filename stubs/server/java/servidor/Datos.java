/*
 * Stand-in for the university's REST server, used for development and tests. It is NOT the real
 * server: it keeps its own seed data (datos.json) and holds users, enrolments and answers in memory.
 *
 * This file: the records the server handles, the loading of the seed data (dates relative to
 * today) and the queries over that state.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Datos {

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter ESTAMPA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom AZAR = new SecureRandom();

    // ---- Records. Field names are the JSON keys; fields left null are not written. ----

    static class Facultad { int id_facultad; String nombre_facultad; }

    static class Carrera {
        int id_carrera, id_facultad, total_semestres;
        String nombre_carrera, fecha_creacion, fecha_actualizacion;
    }

    static class Instructor {
        int id_instructor;
        String nombre_instructor, grado_instructor, correo_instructor, fecha_creacion, fecha_actualizacion;
    }

    static class Horario {
        Integer dia; // seed only: days after the first day of the anniversary; null once loaded
        int id_horario, id_taller;
        String fecha, hora_ini, hora_fin, lugar, fecha_creacion, fecha_actualizacion;
    }

    static class Taller {
        int id_taller, id_facultad, id_instructor, cupo, total_inscripciones;
        String nombre_taller, descripcion, duracion, fecha_ini, fecha_fin, observaciones, imagen_taller,
                fecha_creacion, fecha_actualizacion, tipo_evento, nombre_instructor;
        boolean opcion_especial_permite_constancia;
        List<Horario> horarios = new ArrayList<>();
    }

    static class Aniversario {
        // seed only (null once loaded): offsets in days from today, and the length in days
        Integer inicio_en_dias, duracion_dias, inscripciones_desde_dias, inscripciones_hasta_dias;
        int id;
        String fecha_inicio, fecha_fin, fecha_inicial_inscripciones, fecha_final_inscripciones,
                descripcion, logo, fecha_creacion, fecha_actualizacion;
    }

    static class Usuario {
        String clave_usuario = "", contrasenia = "", nombre_usuario = "", apellido_p = "", apellido_m = "",
                correo_usuario = "", fecha_creacion = "", fecha_actualizacion = "", clave_api = "", grado = "";
        int id_facultad, id_carrera, num_semestre;
        Boolean activo;
        // server-side state, never sent as part of a user
        Boolean datos_validados, encuesta_respondida;
        String hash;
    }

    static class Inscripcion {
        String clave_usuario;
        int id_taller, asistencia;
        String fecha_creacion, fecha_actualizacion;
    }

    static class Pregunta {
        int id, encuesta_id, respuesta_id, max_respuestas, pregunta_previa_id;
        String titulo, tipo, respuesta, respuesta_requerida_pregunta_previa;
        boolean requerido, permite_opcion_otro;
        String[] opciones;
    }

    static class Encuesta {
        int id;
        String titulo, descripcion;
        List<Pregunta> preguntas = new ArrayList<>();
        Boolean editable;
    }

    /** One stored answer of one user. */
    record Respuesta(int id, String texto) { }

    /** The data file as a whole. */
    static class Semilla {
        String estampa_catalogos, mensaje_encuesta_no_respondida;
        boolean permitir_tarjeta_asistencia, usuario_activo_por_defecto, constancias_disponibles;
        JsonObject registro, version_app;
        Aniversario aniversario;
        Encuesta encuesta;
        List<Facultad> facultades = new ArrayList<>();
        List<Carrera> carreras = new ArrayList<>();
        List<Instructor> instructores = new ArrayList<>();
        List<Taller> talleres = new ArrayList<>();
        List<Usuario> usuarios = new ArrayList<>();
        List<Inscripcion> inscripciones = new ArrayList<>();
    }

    // ---- State ----

    final Semilla s;
    final Map<String, Usuario> usuarios = new LinkedHashMap<>();
    final List<Inscripcion> inscripciones = new ArrayList<>();
    final Map<String, Map<Integer, Respuesta>> respuestas = new HashMap<>();
    private int siguienteRespuesta = 1;

    Datos(Path archivo, Gson gson) throws IOException {
        s = gson.fromJson(Files.readString(archivo, StandardCharsets.UTF_8), Semilla.class);
        LocalDate hoy = LocalDate.now();
        String estampa = s.estampa_catalogos;

        Aniversario a = s.aniversario;
        LocalDate inicio = hoy.plusDays(a.inicio_en_dias);
        a.fecha_inicio = inicio.format(FECHA);
        a.fecha_fin = inicio.plusDays(a.duracion_dias - 1).format(FECHA);
        a.fecha_inicial_inscripciones = hoy.plusDays(a.inscripciones_desde_dias).atStartOfDay().format(ESTAMPA);
        a.fecha_final_inscripciones = hoy.plusDays(a.inscripciones_hasta_dias).atTime(23, 59, 59).format(ESTAMPA);
        a.fecha_creacion = a.fecha_actualizacion = estampa;
        a.inicio_en_dias = a.duracion_dias = a.inscripciones_desde_dias = a.inscripciones_hasta_dias = null;

        for (Carrera c : s.carreras) c.fecha_creacion = c.fecha_actualizacion = estampa;
        for (Instructor i : s.instructores) i.fecha_creacion = i.fecha_actualizacion = estampa;
        int idHorario = 1;
        for (Taller t : s.talleres) {
            t.fecha_creacion = t.fecha_actualizacion = estampa;
            long minutos = 0;
            for (Horario h : t.horarios) {
                h.id_horario = idHorario++;
                h.id_taller = t.id_taller;
                h.fecha = inicio.plusDays(h.dia).format(FECHA);
                h.dia = null;
                h.fecha_creacion = h.fecha_actualizacion = estampa;
                minutos += Duration.between(LocalTime.parse(h.hora_ini), LocalTime.parse(h.hora_fin)).toMinutes();
            }
            t.horarios.sort(Comparator.comparing((Horario h) -> h.fecha).thenComparing(h -> h.hora_ini));
            t.fecha_ini = t.horarios.isEmpty() ? a.fecha_inicio : t.horarios.get(0).fecha;
            t.fecha_fin = t.horarios.isEmpty() ? a.fecha_fin : t.horarios.get(t.horarios.size() - 1).fecha;
            double horas = minutos / 60.0;
            t.duracion = horas == Math.floor(horas) ? String.valueOf((long) horas) : String.valueOf(horas);
            if (t.observaciones == null) t.observaciones = "";
            if (t.imagen_taller == null) t.imagen_taller = "";
        }
        s.talleres.sort(Comparator.comparing((Taller t) -> t.fecha_ini)
                .thenComparing(t -> t.horarios.isEmpty() ? "" : t.horarios.get(0).hora_ini)
                .thenComparingInt(t -> t.id_taller));

        for (Usuario u : s.usuarios) {
            u.hash = cifrar(u.contrasenia);
            u.contrasenia = "";
            u.fecha_creacion = u.fecha_actualizacion = estampa;
            if (u.activo == null) u.activo = s.usuario_activo_por_defecto;
            if (u.datos_validados == null) u.datos_validados = false;
            u.encuesta_respondida = false;
            usuarios.put(u.clave_usuario, u);
        }
        for (Inscripcion i : s.inscripciones) {
            i.fecha_creacion = i.fecha_actualizacion = estampa;
            inscripciones.add(i);
        }
        for (Pregunta p : s.encuesta.preguntas) p.encuesta_id = s.encuesta.id;
    }

    // ---- Queries ----

    static String ahora() { return LocalDateTime.now().format(ESTAMPA); }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        AZAR.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String claveNumerica() { return String.valueOf(10_000_000 + AZAR.nextInt(90_000_000)); }

    /** Salted SHA-256, written as "salt:digest". */
    static String cifrar(String contrasenia) { return cifrar(hex(8), contrasenia); }

    private static String cifrar(String sal, String contrasenia) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((sal + contrasenia).getBytes(StandardCharsets.UTF_8));
            return sal + ":" + HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean contraseniaCorrecta(Usuario u, String contrasenia) {
        return contrasenia != null && u.hash != null && u.hash.equals(cifrar(u.hash.substring(0, u.hash.indexOf(':')), contrasenia));
    }

    Usuario porClaveApi(String claveApi) {
        if (claveApi == null || claveApi.isBlank()) return null;
        return usuarios.values().stream().filter(u -> claveApi.equals(u.clave_api)).findFirst().orElse(null);
    }

    Usuario porCorreo(String correo) {
        if (correo == null || correo.isBlank()) return null;
        return usuarios.values().stream().filter(u -> correo.trim().equalsIgnoreCase(u.correo_usuario)).findFirst().orElse(null);
    }

    Facultad facultad(int id) { return s.facultades.stream().filter(f -> f.id_facultad == id).findFirst().orElse(null); }

    Instructor instructor(int id) { return s.instructores.stream().filter(i -> i.id_instructor == id).findFirst().orElse(null); }

    Taller taller(int id) {
        Taller t = s.talleres.stream().filter(x -> x.id_taller == id).findFirst().orElse(null);
        if (t != null) completar(t);
        return t;
    }

    /** Fills the fields computed from other records: instructor name and enrolment count. */
    Taller completar(Taller t) {
        Instructor i = instructor(t.id_instructor);
        t.nombre_instructor = i == null ? "" : i.nombre_instructor;
        t.total_inscripciones = (int) inscripciones.stream().filter(x -> x.id_taller == t.id_taller).count();
        return t;
    }

    /** Faculty 1 is the general one: its events are open to everybody, the others to their own faculty. */
    static boolean puedeVer(Usuario u, Taller t) { return t.id_facultad == 1 || t.id_facultad == u.id_facultad; }

    List<Taller> talleresVisibles(Usuario u, String tipo) {
        return s.talleres.stream()
                .filter(t -> puedeVer(u, t) && (tipo == null || tipo.isEmpty() || tipo.equals(t.tipo_evento)))
                .map(this::completar).collect(Collectors.toList());
    }

    Inscripcion inscripcion(String clave, int idTaller) {
        return inscripciones.stream().filter(i -> i.id_taller == idTaller && i.clave_usuario.equals(clave)).findFirst().orElse(null);
    }

    List<Inscripcion> inscripcionesDe(String clave) {
        return inscripciones.stream().filter(i -> i.clave_usuario.equals(clave)).collect(Collectors.toList());
    }

    /** The user's events in date order. */
    List<Taller> talleresDe(String clave) {
        return s.talleres.stream().filter(t -> inscripcion(clave, t.id_taller) != null)
                .map(this::completar).collect(Collectors.toList());
    }

    List<Horario> horarios() {
        return s.talleres.stream().flatMap(t -> t.horarios.stream()).collect(Collectors.toList());
    }

    boolean inscripcionesAbiertas() {
        LocalDateTime ahora = LocalDateTime.now();
        return !ahora.isBefore(LocalDateTime.parse(s.aniversario.fecha_inicial_inscripciones, ESTAMPA))
                && !ahora.isAfter(LocalDateTime.parse(s.aniversario.fecha_final_inscripciones, ESTAMPA));
    }

    Map<Integer, Respuesta> respuestasDe(String clave) { return respuestas.computeIfAbsent(clave, k -> new HashMap<>()); }

    int nuevaRespuesta() { return siguienteRespuesta++; }
}
