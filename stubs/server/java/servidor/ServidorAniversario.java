/*
 * Stand-in for the university's REST server, used for development and tests. It is NOT the real
 * server: it answers the app's endpoints from its own seed data (stubs/server/datos.json) and keeps
 * users, enrolments, survey answers and confirmations in memory.
 *
 * This file: the HTTP plumbing (JDK com.sun.net.httpserver, Gson) and every endpoint.
 *
 *   ServidorAniversario.iniciar("http://127.0.0.1:8089/api/")   start once, in-process
 *   ServidorAniversario.reiniciar()                             back to the seed data
 *   java servidor.ServidorAniversario [urlBase]                 run from the project root
 *
 * Every reply is {"mensaje": text, "datos": value, "total": number} ("total" only with lists, the
 * whole count); errors are HTTP 4xx with {"mensaje": text}. The user is known by the clave_api sent
 * in the Authorization header.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServidorAniversario {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String URL_PREDETERMINADA = "http://127.0.0.1:8089/api/";
    private static final Pattern CORREO = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern ARCHIVO = Pattern.compile("[A-Za-z0-9._-]+\\.pdf");
    private static final List<String> TIPOS = List.of("taller", "conferencia", "evento_cultural", "evento_deportivo");
    private static final Object CANDADO = new Object();
    private static final Map<String, Ruta> RUTAS = new HashMap<>();

    private static boolean iniciado, propio;
    private static String urlBase = URL_PREDETERMINADA, rutaBase = "/api/", llaveRegistro;
    private static Datos datos;
    private static Documentos documentos;

    private ServidorAniversario() { }

    // ---------------------------------------------------------------- public API

    /**
     * Starts the server on the host and port of urlBase, serving every endpoint under its path. A
     * second call is a no-op; a port already bound (by another copy of this class) counts as
     * running.
     */
    public static synchronized void iniciar(String url) {
        if (iniciado) return;
        URI uri = URI.create(url.endsWith("/") ? url : url + "/");
        urlBase = uri.toString();
        rutaBase = uri.getPath();
        int puerto = uri.getPort() < 0 ? 80 : uri.getPort();
        llaveRegistro = "servidor.aniversario." + puerto;
        try {
            if (documentos == null) documentos = new Documentos();
            if (datos == null) datos = cargar();
            HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), puerto), 0);
            http.createContext(rutaBase, ServidorAniversario::atender);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "servidor-aniversario");
                t.setDaemon(true);
                return t;
            }));
            // The JDK's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread arranque = new Thread(http::start, "servidor-aniversario-arranque");
            arranque.setDaemon(true);
            arranque.start();
            arranque.join();
            propio = true;
            // Lets a copy of this class in another class loader reach this one (see reiniciar).
            Function<String, Object> orden = ServidorAniversario::ordenLocal;
            System.getProperties().put(llaveRegistro, orden);
        } catch (BindException e) {
            System.err.println("Servidor sustituto: el puerto " + puerto + " ya está en uso; se asume que ya está en marcha.");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        iniciado = true;
    }

    /** Reloads the seed data and forgets the users, enrolments, answers and mails made since. */
    public static void reiniciar() { orden("reiniciar"); }

    /** The mails the server has "sent" since the last reiniciar, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> bandejaDeSalida() { return (List<String>) orden("bandeja"); }

    /** Runs from the project root: java servidor.ServidorAniversario [urlBase]. */
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : leerAjuste(Paths.get("src/main/res/values/ajustes.xml"));
        Documentos.imprimirCorreos = true;
        iniciar(url);
        if (!propio) {
            System.err.println("No se pudo abrir " + urlBase + ": el puerto está ocupado.");
            System.exit(1);
        }
        System.out.println("Servidor sustituto del aniversario (desarrollo y pruebas, no es el servidor real)");
        System.out.println("Escuchando en " + urlBase + " con los datos de " + rutaDatos().toAbsolutePath());
        System.out.println("PDF en " + documentos.carpeta + "; Ctrl+C para terminar.");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- plumbing

    /** Runs the order on the copy that owns the port, which may live in another class loader. */
    @SuppressWarnings("unchecked")
    private static Object orden(String orden) {
        Object duenio = iniciado && !propio ? System.getProperties().get(llaveRegistro) : null;
        return duenio instanceof Function<?, ?> f ? ((Function<String, Object>) f).apply(orden) : ordenLocal(orden);
    }

    private static Object ordenLocal(String orden) {
        synchronized (CANDADO) {
            try {
                if (documentos == null) documentos = new Documentos();
                if (orden.equals("bandeja")) return new ArrayList<>(documentos.bandejaSalida);
                datos = cargar();
                documentos.bandejaSalida.clear();
                return Boolean.TRUE;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Path rutaDatos() { return Paths.get(System.getProperty("servidor.datos", "stubs/server/datos.json")); }

    private static Datos cargar() throws IOException {
        Path ruta = rutaDatos();
        if (!Files.isRegularFile(ruta))
            throw new IOException("No se encontró " + ruta.toAbsolutePath() + " (ajuste la propiedad servidor.datos)");
        return new Datos(ruta, GSON);
    }

    static String leerAjuste(Path ajustes) throws IOException {
        if (Files.exists(ajustes)) {
            Matcher m = Pattern.compile("<string\\s+name\\s*=\\s*\"url_base_api\"[^>]*>\\s*([^<\\s]+)\\s*</string>")
                    .matcher(Files.readString(ajustes, StandardCharsets.UTF_8));
            if (m.find()) return m.group(1);
        }
        System.err.println("No se encontró url_base_api en " + ajustes + "; se usa " + URL_PREDETERMINADA);
        return URL_PREDETERMINADA;
    }

    /** An error reply: HTTP status and the Spanish message. */
    @SuppressWarnings("serial")
    static final class Fallo extends RuntimeException {
        final int estado;

        Fallo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    interface Accion { JsonObject atender(Peticion p) throws IOException; }

    record Ruta(String metodo, boolean conUsuario, Accion accion) { }

    record Peticion(Map<String, String> parametros, String cuerpo, Datos.Usuario usuario) {
        String texto(String nombre) { return parametros.get(nombre); }

        int entero(String nombre, Integer predeterminado) {
            String v = parametros.get(nombre);
            if (v == null || v.isBlank()) {
                if (predeterminado == null) throw new Fallo(400, "Falta el parámetro " + nombre);
                return predeterminado;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fallo(400, "El parámetro " + nombre + " debe ser un número entero");
            }
        }

        boolean bandera(String nombre) {
            String v = parametros.getOrDefault(nombre, "");
            return v.equalsIgnoreCase("true") || v.equals("1");
        }

        <T> T json(Class<T> clase) {
            try {
                T t = GSON.fromJson(cuerpo, clase);
                if (t == null) throw new Fallo(400, "La solicitud no trae datos");
                return t;
            } catch (JsonParseException e) {
                throw new Fallo(400, "Los datos enviados no son JSON válido");
            }
        }
    }

    private static void ruta(String metodo, String ruta, boolean conUsuario, Accion accion) {
        RUTAS.put(ruta, new Ruta(metodo, conUsuario, accion));
    }

    static {
        ruta("GET", "registro-activo", false, p -> ok("Estado del registro", datos.s.registro));
        ruta("GET", "facultades", false, p -> lista("Facultades", datos.s.facultades, datos.s.facultades.size()));
        ruta("GET", "evento-activo", false, p -> ok("Aniversario en curso", GSON.toJsonTree(datos.s.aniversario)));
        ruta("GET", "version-app", false, p -> ok("Última versión de la aplicación", datos.s.version_app));
        ruta("POST", "registro", false, ServidorAniversario::registro);
        ruta("POST", "login", false, ServidorAniversario::login);
        ruta("POST", "actualizardatos", true, ServidorAniversario::actualizarDatos);
        ruta("GET", "datos-confirmados", true, p -> ok("Estado de tus datos", objeto("datos_validados", p.usuario().datos_validados)));
        ruta("GET", "datos-confirmar", true, p -> ok("Datos por confirmar", datosConfirmar(p.usuario())));
        ruta("POST", "guardar-datos-confirmar", true, ServidorAniversario::guardarDatosConfirmar);
        ruta("GET", "talleres", true, ServidorAniversario::talleres);
        ruta("GET", "taller", true, ServidorAniversario::taller);
        ruta("POST", "inscripcion", true, ServidorAniversario::inscripcion);
        ruta("POST", "desinscripcion", true, ServidorAniversario::desinscripcion);
        ruta("GET", "mistalleres", true, p -> {
            List<Datos.Taller> propios = datos.talleresDe(p.usuario().clave_usuario);
            return lista("Tus eventos", propios, propios.size());
        });
        ruta("GET", "totaltalleres", true, p -> ok("Total de eventos inscritos",
                objeto("total_talleres", datos.inscripcionesDe(p.usuario().clave_usuario).size())));
        ruta("GET", "sincronizacion", false, ServidorAniversario::sincronizacion);
        ruta("GET", "validar-generar-solicitud-constancia", true, ServidorAniversario::validarConstancia);
        ruta("GET", "encuesta", true, p -> ok("Encuesta", encuestaDe(p.usuario())));
        ruta("POST", "guardar-encuesta", true, ServidorAniversario::guardarEncuesta);
        ruta("GET", "tarjeta-asistencia", true, ServidorAniversario::tarjetaAsistencia);
        ruta("GET", "constancia-taller", true, ServidorAniversario::constanciaTaller);
        ruta("GET", "constancia-asistencia", true, ServidorAniversario::constanciaAsistencia);
    }

    private static void atender(HttpExchange ex) {
        try (ex) {
            String ruta = ex.getRequestURI().getPath();
            ruta = ruta.length() > rutaBase.length() ? ruta.substring(rutaBase.length()) : "";
            try {
                if (ruta.startsWith("archivos/") && ex.getRequestMethod().equals("GET")) {
                    servirArchivo(ex, ruta.substring("archivos/".length()));
                    return;
                }
                Ruta r = RUTAS.get(ruta);
                if (r == null) throw new Fallo(404, "No existe el recurso solicitado: " + ruta);
                if (!r.metodo().equals(ex.getRequestMethod()))
                    throw new Fallo(405, "Método no permitido; use " + r.metodo());
                Map<String, String> parametros = parametros(ex.getRequestURI().getRawQuery());
                String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String tipo = ex.getRequestHeaders().getFirst("Content-Type");
                if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) parametros.putAll(parametros(cuerpo));
                JsonObject respuesta;
                synchronized (CANDADO) {
                    Datos.Usuario usuario = r.conUsuario() ? autenticar(ex.getRequestHeaders().getFirst("Authorization")) : null;
                    respuesta = r.accion().atender(new Peticion(parametros, cuerpo, usuario));
                }
                int estado = respuesta.has("estado") ? respuesta.remove("estado").getAsInt() : 200;
                enviar(ex, estado, "application/json; charset=utf-8", GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8));
            } catch (Fallo f) {
                enviar(ex, f.estado, "application/json; charset=utf-8",
                        GSON.toJson(objeto("mensaje", f.getMessage())).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                enviar(ex, 500, "application/json; charset=utf-8",
                        GSON.toJson(objeto("mensaje", "Error interno del servidor")).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("Servidor sustituto: no se pudo responder: " + e);
        }
    }

    private static void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static void servirArchivo(HttpExchange ex, String nombre) throws IOException {
        Path archivo = documentos.carpeta.resolve(nombre);
        if (!ARCHIVO.matcher(nombre).matches() || !Files.isRegularFile(archivo))
            throw new Fallo(404, "El archivo solicitado no existe");
        ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + nombre + "\"");
        enviar(ex, 200, "application/pdf", Files.readAllBytes(archivo));
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> r = new HashMap<>();
        if (texto == null || texto.isEmpty()) return r;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static Datos.Usuario autenticar(String claveApi) {
        if (claveApi == null || claveApi.isBlank()) throw new Fallo(401, "Debes iniciar sesión");
        Datos.Usuario u = datos.porClaveApi(claveApi.replaceFirst("^(?i)bearer\\s+", "").trim());
        if (u == null) throw new Fallo(401, "Tu sesión no es válida; inicia sesión de nuevo");
        if (!u.activo) throw new Fallo(403, "Tu cuenta aún no está activa");
        return u;
    }

    static JsonObject ok(String mensaje, JsonElement valor) {
        JsonObject r = new JsonObject();
        r.addProperty("mensaje", mensaje);
        r.add("datos", valor);
        return r;
    }

    /** Like ok, answered with HTTP 201; atender takes the "estado" key out before sending. */
    static JsonObject creado(String mensaje, JsonElement valor) {
        JsonObject r = ok(mensaje, valor);
        r.addProperty("estado", 201);
        return r;
    }

    static JsonObject lista(String mensaje, List<?> elementos, int total) {
        JsonObject r = ok(mensaje, GSON.toJsonTree(elementos));
        r.addProperty("total", total);
        return r;
    }

    static JsonObject objeto(Object... llavesYValores) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < llavesYValores.length; i += 2)
            o.add((String) llavesYValores[i], llavesYValores[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(llavesYValores[i + 1]));
        return o;
    }

    /** The whole user as the app keeps it in its session: with clave_api, without the password. */
    static JsonObject usuarioJson(Datos.Usuario u) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("contrasenia", "");
        for (String interno : List.of("hash", "datos_validados", "encuesta_respondida")) o.remove(interno);
        return o;
    }

    private static boolean vacio(String s) { return s == null || s.isBlank(); }

    // ---------------------------------------------------------------- users

    private static JsonObject registro(Peticion p) {
        JsonObject reg = datos.s.registro;
        if (!reg.get("activo").getAsBoolean()) throw new Fallo(403, reg.get("mensaje").getAsString());
        Datos.Usuario n = p.json(Datos.Usuario.class);
        if (vacio(n.nombre_usuario)) throw new Fallo(422, "El nombre es obligatorio");
        if (vacio(n.correo_usuario) || !CORREO.matcher(n.correo_usuario.trim()).matches())
            throw new Fallo(422, "El correo electrónico no es válido");
        if (n.contrasenia == null || n.contrasenia.length() < 8)
            throw new Fallo(422, "La contraseña debe tener al menos 8 caracteres");
        String clave = n.clave_usuario == null ? "" : n.clave_usuario.trim();
        if (clave.isEmpty()) {
            do clave = Datos.claveNumerica(); while (datos.usuarios.containsKey(clave));
        } else if (!clave.matches("[A-Za-z0-9]{4,20}")) {
            throw new Fallo(422, "La matrícula o clave no es válida");
        } else if (datos.usuarios.containsKey(clave)) {
            throw new Fallo(409, "La matrícula o clave " + clave + " ya está registrada");
        }
        if (datos.porCorreo(n.correo_usuario) != null)
            throw new Fallo(409, "El correo " + n.correo_usuario.trim() + " ya está registrado");
        int facultad = n.id_facultad == 0 ? 1 : n.id_facultad;
        if (datos.facultad(facultad) == null) throw new Fallo(422, "La facultad seleccionada no existe");

        Datos.Usuario u = new Datos.Usuario();
        u.clave_usuario = clave;
        u.hash = Datos.cifrar(n.contrasenia);
        u.nombre_usuario = n.nombre_usuario.trim();
        u.apellido_p = n.apellido_p == null ? "" : n.apellido_p.trim();
        u.apellido_m = n.apellido_m == null ? "" : n.apellido_m.trim();
        u.correo_usuario = n.correo_usuario.trim();
        u.id_facultad = facultad;
        u.id_carrera = n.id_carrera;
        u.num_semestre = n.num_semestre;
        u.grado = n.grado == null ? "" : n.grado.trim();
        u.clave_api = Datos.hex(16);
        u.fecha_creacion = u.fecha_actualizacion = Datos.ahora();
        u.activo = datos.s.usuario_activo_por_defecto;
        u.datos_validados = false;
        u.encuesta_respondida = false;
        datos.usuarios.put(clave, u);
        return creado(u.activo ? "Registro realizado correctamente"
                : "Registro realizado. Tu cuenta será activada por el comité organizador", usuarioJson(u));
    }

    private static JsonObject login(Peticion p) {
        JsonObject l = p.json(JsonObject.class);
        String clave = l.has("clave_usuario") && !l.get("clave_usuario").isJsonNull() ? l.get("clave_usuario").getAsString().trim() : "";
        String contrasenia = l.has("contrasenia") && !l.get("contrasenia").isJsonNull() ? l.get("contrasenia").getAsString() : "";
        Datos.Usuario u = datos.usuarios.containsKey(clave) ? datos.usuarios.get(clave) : datos.porCorreo(clave);
        if (u == null || !Datos.contraseniaCorrecta(u, contrasenia))
            throw new Fallo(401, "La clave o la contraseña son incorrectas");
        if (!u.activo) throw new Fallo(403, "Tu cuenta aún no está activa");
        return ok("Bienvenido, " + u.nombre_usuario, usuarioJson(u));
    }

    private static JsonObject actualizarDatos(Peticion p) {
        Datos.Usuario u = p.usuario(), n = p.json(Datos.Usuario.class);
        if (vacio(n.nombre_usuario)) throw new Fallo(422, "El nombre es obligatorio");
        if (!vacio(n.correo_usuario) && !n.correo_usuario.trim().equalsIgnoreCase(u.correo_usuario)) {
            if (!CORREO.matcher(n.correo_usuario.trim()).matches()) throw new Fallo(422, "El correo electrónico no es válido");
            if (datos.porCorreo(n.correo_usuario) != null)
                throw new Fallo(409, "El correo " + n.correo_usuario.trim() + " ya está registrado");
            u.correo_usuario = n.correo_usuario.trim();
        }
        if (n.id_facultad != 0 && n.id_facultad != u.id_facultad) {
            // As in the app: only a user of the general faculty (1) may still choose another one.
            if (u.id_facultad != 1) throw new Fallo(403, "Tu facultad ya no puede cambiarse");
            if (datos.facultad(n.id_facultad) == null) throw new Fallo(422, "La facultad seleccionada no existe");
            u.id_facultad = n.id_facultad;
        }
        if (!vacio(n.contrasenia)) {
            if (n.contrasenia.length() < 8) throw new Fallo(422, "La contraseña debe tener al menos 8 caracteres");
            u.hash = Datos.cifrar(n.contrasenia);
        }
        u.nombre_usuario = n.nombre_usuario.trim();
        if (n.apellido_p != null) u.apellido_p = n.apellido_p.trim();
        if (n.apellido_m != null) u.apellido_m = n.apellido_m.trim();
        if (n.grado != null) u.grado = n.grado.trim();
        u.fecha_actualizacion = Datos.ahora();
        return ok("Datos actualizados correctamente", usuarioJson(u));
    }

    private static JsonObject datosConfirmar(Datos.Usuario u) {
        return objeto("usuario", usuarioJson(u), "datos_validados", u.datos_validados);
    }

    private static JsonObject guardarDatosConfirmar(Peticion p) {
        Datos.Usuario u = p.usuario(), n = p.json(Datos.Usuario.class);
        if (vacio(n.nombre_usuario)) throw new Fallo(422, "El nombre es obligatorio");
        if (vacio(n.apellido_p)) throw new Fallo(422, "El apellido paterno es obligatorio");
        u.nombre_usuario = n.nombre_usuario.trim();
        u.apellido_p = n.apellido_p.trim();
        u.apellido_m = n.apellido_m == null ? "" : n.apellido_m.trim();
        u.grado = n.grado == null ? "" : n.grado.trim();
        u.datos_validados = true;
        u.fecha_actualizacion = Datos.ahora();
        return ok("Tus datos fueron confirmados", datosConfirmar(u));
    }

    // ---------------------------------------------------------------- events

    private static JsonObject talleres(Peticion p) {
        int pagina = p.entero("page", 1), cuantos = p.entero("count", 10);
        if (pagina < 1 || cuantos < 1) throw new Fallo(400, "page y count deben ser mayores que cero");
        String tipo = p.texto("tipo");
        if (!vacio(tipo) && !TIPOS.contains(tipo)) throw new Fallo(400, "Tipo de evento desconocido: " + tipo);
        List<Datos.Taller> todos = datos.talleresVisibles(p.usuario(), tipo);
        int desde = (int) Math.min((long) (pagina - 1) * cuantos, todos.size());
        return lista("Eventos disponibles", todos.subList(desde, Math.min(desde + cuantos, todos.size())), todos.size());
    }

    private static Datos.Taller tallerExistente(int id) {
        Datos.Taller t = datos.taller(id);
        if (t == null) throw new Fallo(404, "El evento solicitado no existe");
        return t;
    }

    private static JsonObject taller(Peticion p) {
        Datos.Usuario u = p.usuario();
        Datos.Taller t = tallerExistente(p.entero("id", null));
        return ok("Detalles del evento", objeto(
                "taller", t,
                "facultad", datos.facultad(t.id_facultad),
                "instructor", datos.instructor(t.id_instructor),
                "horarios", t.horarios,
                "cupo_disponible", Math.max(0, t.cupo - t.total_inscripciones),
                "inscrito", datos.inscripcion(u.clave_usuario, t.id_taller) != null,
                "permite_inscripcion", datos.inscripcionesAbiertas() && Datos.puedeVer(u, t)));
    }

    private static JsonObject inscripcion(Peticion p) {
        Datos.Usuario u = p.usuario();
        Datos.Inscripcion pedida = p.json(Datos.Inscripcion.class);
        if (!vacio(pedida.clave_usuario) && !pedida.clave_usuario.equals(u.clave_usuario))
            throw new Fallo(403, "Solo puedes inscribirte con tu propia cuenta");
        Datos.Taller t = tallerExistente(pedida.id_taller);
        if (!datos.inscripcionesAbiertas()) throw new Fallo(403, "Las inscripciones no están abiertas");
        if (!Datos.puedeVer(u, t))
            throw new Fallo(403, "Este evento es exclusivo de la " + datos.facultad(t.id_facultad).nombre_facultad);
        if (datos.inscripcion(u.clave_usuario, t.id_taller) != null) throw new Fallo(409, "Ya estás inscrito en este evento");
        if (t.total_inscripciones >= t.cupo) throw new Fallo(409, "El evento ya no tiene cupo disponible");
        Datos.Inscripcion i = new Datos.Inscripcion();
        i.clave_usuario = u.clave_usuario;
        i.id_taller = t.id_taller;
        i.fecha_creacion = i.fecha_actualizacion = Datos.ahora();
        datos.inscripciones.add(i);
        return creado("Te inscribiste en " + t.nombre_taller, GSON.toJsonTree(i));
    }

    private static JsonObject desinscripcion(Peticion p) {
        Datos.Usuario u = p.usuario();
        Datos.Inscripcion i = datos.inscripcion(u.clave_usuario, p.entero("taller_id", null));
        if (i == null) throw new Fallo(404, "No estás inscrito en ese evento");
        datos.inscripciones.remove(i);
        return ok("Se canceló tu inscripción", objeto("id_taller", i.id_taller, "clave_usuario", i.clave_usuario));
    }

    private static JsonObject sincronizacion(Peticion p) {
        JsonObject d = new JsonObject();
        if (p.bandera("facultades")) d.add("facultades", GSON.toJsonTree(datos.s.facultades));
        if (p.bandera("instructores")) d.add("instructores", GSON.toJsonTree(datos.s.instructores));
        if (p.bandera("talleres")) d.add("talleres", GSON.toJsonTree(datos.s.talleres.stream().map(datos::completar).toList()));
        if (p.bandera("horarios")) d.add("horarios_talleres", GSON.toJsonTree(datos.horarios()));
        if (p.bandera("aniversario")) d.add("aniversario", GSON.toJsonTree(datos.s.aniversario));
        if (p.bandera("carreras")) d.add("carreras", GSON.toJsonTree(datos.s.carreras));
        if (p.bandera("inscripciones"))
            d.add("horarios_inscripcion", GSON.toJsonTree(datos.inscripcionesDe(p.parametros().getOrDefault("clave_usuario", ""))));
        return ok("Sincronización", d);
    }

    // ---------------------------------------------------------------- survey and documents

    private static JsonObject validarConstancia(Peticion p) {
        Datos.Usuario u = p.usuario();
        List<Datos.Taller> propios = datos.talleresDe(u.clave_usuario);
        return ok("Permisos de constancias", objeto(
                "puede_solicitar_constancia", datos.s.constancias_disponibles && propios.stream().anyMatch(ServidorAniversario::otorgaConstancia),
                "puede_solicitar_constancia_asistencia", datos.s.constancias_disponibles && !propios.isEmpty(),
                "permitir_tarjeta_asistencia", datos.s.permitir_tarjeta_asistencia,
                "usuario_datos_validados", u.datos_validados,
                "encuesta_respondida", u.encuesta_respondida,
                "mensaje_encuesta_no_respondida", datos.s.mensaje_encuesta_no_respondida));
    }

    private static boolean otorgaConstancia(Datos.Taller t) {
        return "taller".equals(t.tipo_evento) || t.opcion_especial_permite_constancia;
    }

    private static JsonElement encuestaDe(Datos.Usuario u) {
        Datos.Encuesta e = GSON.fromJson(GSON.toJson(datos.s.encuesta), Datos.Encuesta.class);
        Map<Integer, Datos.Respuesta> dadas = datos.respuestasDe(u.clave_usuario);
        for (Datos.Pregunta q : e.preguntas) {
            Datos.Respuesta r = dadas.get(q.id);
            if (r != null) {
                q.respuesta = r.texto();
                q.respuesta_id = r.id();
            }
        }
        e.editable = !u.encuesta_respondida;
        return GSON.toJsonTree(e);
    }

    private static JsonObject guardarEncuesta(Peticion p) {
        Datos.Usuario u = p.usuario();
        if (u.encuesta_respondida) throw new Fallo(409, "Ya respondiste la encuesta");
        Datos.Encuesta enviada = p.json(Datos.Encuesta.class);
        Datos.Encuesta e = datos.s.encuesta;
        if (enviada.id != 0 && enviada.id != e.id) throw new Fallo(404, "La encuesta no existe");
        if (enviada.preguntas == null) throw new Fallo(400, "La encuesta no trae respuestas");
        Map<Integer, String> valores = new HashMap<>();
        for (Datos.Pregunta q : enviada.preguntas) {
            Datos.Pregunta original = e.preguntas.stream().filter(x -> x.id == q.id).findFirst()
                    .orElseThrow(() -> new Fallo(422, "La pregunta " + q.id + " no pertenece a la encuesta"));
            if (vacio(q.respuesta)) continue;
            validarRespuesta(original, q.respuesta.trim());
            valores.put(q.id, q.respuesta.trim());
        }
        // Questions in survey order, numbered as the app numbers the visible ones.
        int numero = 0;
        for (Datos.Pregunta q : e.preguntas) {
            if (!visible(q, valores)) {
                valores.remove(q.id);
                continue;
            }
            numero++;
            if (q.requerido && vacio(valores.get(q.id)))
                throw new Fallo(422, "La pregunta " + numero + " es obligatoria: " + q.titulo);
        }
        Map<Integer, Datos.Respuesta> dadas = datos.respuestasDe(u.clave_usuario);
        valores.forEach((id, texto) -> dadas.put(id, new Datos.Respuesta(datos.nuevaRespuesta(), texto)));
        u.encuesta_respondida = true;
        return ok("Gracias por responder la encuesta", objeto("encuesta_respondida", true));
    }

    /** As the app shows it: a dependent question appears once its previous one has the required answer. */
    private static boolean visible(Datos.Pregunta q, Map<Integer, String> valores) {
        if (q.pregunta_previa_id == 0) return true;
        String previa = valores.get(q.pregunta_previa_id);
        return previa != null && (vacio(q.respuesta_requerida_pregunta_previa) || q.respuesta_requerida_pregunta_previa.equals(previa));
    }

    private static void validarRespuesta(Datos.Pregunta q, String respuesta) {
        List<String> opciones = q.opciones == null ? List.of() : Arrays.asList(q.opciones);
        List<String> elegidas = new ArrayList<>();
        switch (q.tipo) {
            case "checkbox" -> {
                try {
                    for (JsonElement x : JsonParser.parseString(respuesta).getAsJsonArray()) elegidas.add(x.getAsString());
                } catch (RuntimeException ex) {
                    throw new Fallo(422, "La respuesta de \"" + q.titulo + "\" debe ser una lista JSON");
                }
                if (q.max_respuestas > 0 && elegidas.size() > q.max_respuestas)
                    throw new Fallo(422, "En \"" + q.titulo + "\" puedes elegir hasta " + q.max_respuestas + " opciones");
            }
            case "spinner", "radiobutton" -> elegidas.add(respuesta);
            default -> { }
        }
        long otras = elegidas.stream().filter(x -> !opciones.contains(x)).count();
        if (otras > (q.permite_opcion_otro ? 1 : 0))
            throw new Fallo(422, "La respuesta de \"" + q.titulo + "\" no es una de sus opciones");
    }

    private static String archivo(String prefijo, Datos.Usuario u) {
        return prefijo + "-" + u.clave_usuario.replaceAll("[^A-Za-z0-9]", "_") + ".pdf";
    }

    private static JsonObject tarjetaAsistencia(Peticion p) throws IOException {
        Datos.Usuario u = p.usuario();
        if (!datos.s.permitir_tarjeta_asistencia) throw new Fallo(403, "La tarjeta de asistencia no está disponible");
        if (!u.encuesta_respondida) throw new Fallo(403, datos.s.mensaje_encuesta_no_respondida);
        List<Datos.Taller> propios = datos.talleresDe(u.clave_usuario);
        if (propios.isEmpty()) throw new Fallo(422, "No estás inscrito en ningún evento");
        String nombre = archivo("tarjeta-asistencia", u);
        documentos.tarjetaAsistencia(nombre, u, propios, datos.s.aniversario);
        return ok("Tarjeta de asistencia generada", objeto("url_tarjeta", urlBase + "archivos/" + nombre));
    }

    private static void puedePedirConstancia(Datos.Usuario u) {
        if (!datos.s.constancias_disponibles) throw new Fallo(403, "Las constancias aún no están disponibles");
        if (!u.datos_validados) throw new Fallo(403, "Confirma tus datos antes de solicitar una constancia");
    }

    private static JsonObject constanciaTaller(Peticion p) throws IOException {
        Datos.Usuario u = p.usuario();
        int id = p.entero("id_taller", null);
        puedePedirConstancia(u);
        Datos.Taller t = tallerExistente(id);
        if (datos.inscripcion(u.clave_usuario, id) == null) throw new Fallo(403, "No estás inscrito en este evento");
        if (!otorgaConstancia(t)) throw new Fallo(403, "Este evento no otorga constancia");
        String nombre = archivo("constancia-taller-" + id, u);
        documentos.constanciaTaller(nombre, u, t, datos.s.aniversario);
        return constancia(p, u, nombre, "Constancia de " + t.nombre_taller);
    }

    private static JsonObject constanciaAsistencia(Peticion p) throws IOException {
        Datos.Usuario u = p.usuario();
        puedePedirConstancia(u);
        List<Datos.Taller> propios = datos.talleresDe(u.clave_usuario);
        if (propios.isEmpty()) throw new Fallo(422, "No estás inscrito en ningún evento");
        String nombre = archivo("constancia-asistencia", u);
        documentos.constanciaAsistencia(nombre, u, propios, datos.s.aniversario);
        return constancia(p, u, nombre, "Constancia de asistencia");
    }

    private static JsonObject constancia(Peticion p, Datos.Usuario u, String nombre, String asunto) {
        String url = urlBase + "archivos/" + nombre;
        boolean correo = p.entero("enviar_correo", 0) == 1;
        if (correo) documentos.enviarCorreo(u, asunto, url);
        return ok(correo ? "Constancia generada y enviada a " + u.correo_usuario : "Constancia generada",
                objeto("url", url, "filename", nombre, "correo_enviado", correo));
    }
}
