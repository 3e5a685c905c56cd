/*
 * Stand-in for the university's REST server, used for development and tests. It is NOT the real
 * server.
 *
 * This file: the PDF documents it hands out (workshop certificate, attendance certificate and
 * attendance card), written with OpenPDF into a temporary folder, and the mail outbox.
 */
package servidor;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class Documentos {

    private static final Font TITULO = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20);
    private static final Font NOMBRE = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
    private static final Font TEXTO = FontFactory.getFont(FontFactory.HELVETICA, 11);
    private static final Font NEGRITA = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
    private static final Font CELDA = FontFactory.getFont(FontFactory.HELVETICA, 10);

    final Path carpeta;
    final List<String> bandejaSalida = new ArrayList<>();
    static volatile boolean imprimirCorreos;

    Documentos() throws IOException {
        carpeta = Files.createTempDirectory("servidor-aniversario-");
    }

    static String nombreCompleto(Datos.Usuario u) {
        return (u.nombre_usuario + " " + u.apellido_p + " " + u.apellido_m).trim().replaceAll("\\s+", " ");
    }

    /** Certificate for one event, made out to the user. */
    Path constanciaTaller(String archivo, Datos.Usuario u, Datos.Taller t, Datos.Aniversario a) throws IOException {
        String tipo = switch (t.tipo_evento) {
            case "conferencia" -> "la conferencia";
            case "evento_cultural" -> "el evento cultural";
            case "evento_deportivo" -> "el evento deportivo";
            default -> "el taller";
        };
        return escribir(archivo, false, "CONSTANCIA",
                "La Universidad, con motivo del " + a.descripcion + ", otorga la presente a:", u,
                "por su participación en " + tipo + " \"" + t.nombre_taller + "\", a cargo de "
                        + t.nombre_instructor + ", con una duración de " + t.duracion + " horas, del "
                        + t.fecha_ini + " al " + t.fecha_fin + ".", List.of());
    }

    /** Certificate of attendance to the anniversary, listing the user's events. */
    Path constanciaAsistencia(String archivo, Datos.Usuario u, List<Datos.Taller> talleres, Datos.Aniversario a) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (Datos.Taller t : talleres) filas.add(new String[]{t.nombre_taller, t.fecha_ini, t.duracion + " h"});
        return escribir(archivo, false, "CONSTANCIA DE ASISTENCIA", "La Universidad hace constar que", u,
                "asistió a las actividades del " + a.descripcion + ", celebradas del " + a.fecha_inicio + " al " + a.fecha_fin
                        + ", participando en los siguientes eventos:", conEncabezado(filas, "Evento", "Fecha", "Duración"));
    }

    /** Attendance card: the user's events and each of their time slots. */
    Path tarjetaAsistencia(String archivo, Datos.Usuario u, List<Datos.Taller> talleres, Datos.Aniversario a) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (Datos.Taller t : talleres)
            for (Datos.Horario h : t.horarios)
                filas.add(new String[]{t.nombre_taller, h.fecha, h.hora_ini.substring(0, 5) + " - " + h.hora_fin.substring(0, 5), h.lugar, ""});
        return escribir(archivo, true, "TARJETA DE ASISTENCIA", "Actividades del " + a.descripcion, u,
                "Clave: " + u.clave_usuario + ". Presenta esta tarjeta en cada sesión para registrar tu asistencia.",
                conEncabezado(filas, "Evento", "Fecha", "Horario", "Lugar", "Firma"));
    }

    private static List<String[]> conEncabezado(List<String[]> filas, String... encabezado) {
        List<String[]> r = new ArrayList<>();
        r.add(encabezado);
        r.addAll(filas);
        return r;
    }

    /** Title, a line, the user's full name, another line, then a table whose first row is the header. */
    private Path escribir(String archivo, boolean horizontal, String titulo, String antes, Datos.Usuario u,
                          String despues, List<String[]> tabla) throws IOException {
        Path destino = carpeta.resolve(archivo);
        Document doc = new Document(horizontal ? PageSize.LETTER.rotate() : PageSize.LETTER, 60, 60, 60, 60);
        try (OutputStream out = Files.newOutputStream(destino)) {
            PdfWriter.getInstance(doc, out);
            doc.addTitle(titulo + " - " + nombreCompleto(u));
            doc.addCreator("Servidor sustituto del aniversario (desarrollo y pruebas)");
            doc.open();
            Paragraph p = new Paragraph(titulo, TITULO);
            p.setAlignment(Element.ALIGN_CENTER);
            p.setSpacingAfter(24);
            doc.add(p);
            String[] lineas = {antes, nombreCompleto(u), despues};
            for (int i = 0; i < 3; i++) {
                p = new Paragraph(lineas[i], i == 1 ? NOMBRE : TEXTO);
                p.setAlignment(i == 1 ? Element.ALIGN_CENTER : Element.ALIGN_JUSTIFIED);
                p.setSpacingAfter(i == 1 ? 18 : 10);
                doc.add(p);
            }
            if (!tabla.isEmpty()) {
                PdfPTable t = new PdfPTable(tabla.get(0).length);
                t.setWidthPercentage(100);
                t.setHeaderRows(1);
                for (int i = 0; i < tabla.size(); i++)
                    for (String celda : tabla.get(i)) t.addCell(new PdfPCell(new Phrase(celda, i == 0 ? NEGRITA : CELDA)));
                doc.add(t);
            }
            p = new Paragraph(new Chunk("Expedida el " + LocalDate.now().format(Datos.FECHA)
                    + ". Documento generado por el servidor de desarrollo; sin validez oficial.", CELDA));
            p.setSpacingBefore(30);
            doc.add(p);
            doc.close();
        } catch (DocumentException e) {
            throw new IOException("No se pudo generar el PDF", e);
        }
        return destino;
    }

    /** Keeps a mail in the outbox (and prints it when running from main). */
    synchronized void enviarCorreo(Datos.Usuario u, String asunto, String url) {
        String correo = "Para: " + nombreCompleto(u) + " <" + u.correo_usuario + ">\n"
                + "Asunto: " + asunto + "\n"
                + "Adjunto: " + url + "\n";
        bandejaSalida.add(correo);
        if (imprimirCorreos) System.out.println("---- correo enviado ----\n" + correo);
    }
}
