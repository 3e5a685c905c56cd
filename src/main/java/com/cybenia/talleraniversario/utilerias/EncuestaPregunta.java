/*
 * Holds one survey question, read from and written to JSON by Gson: each field's @SerializedName
 * fixes its JSON key, and @Expose keeps the field included when Gson is built to skip unannotated
 * fields. Besides the question text and type, it carries the saved answer and its id, the list of
 * options, whether a free-text "Otro" answer is allowed, a selection limit, and the id and
 * required answer of a previous question that conditions this one. Beyond the constructor it
 * offers only plain accessors and a debug toString; no method validates or derives anything.
 */
package com.cybenia.talleraniversario.utilerias;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Clase que especifica el objeto de pregunta de una encuesta
 */

public class EncuestaPregunta {

    // ID del registro en la db
    @SerializedName("id")
    @Expose
    int id;

    // ID de la encuesta a la que pertenece
    @SerializedName("encuesta_id")
    @Expose
    int encuesta_id;

    // Texto de la pregunta
    @SerializedName("titulo")
    @Expose
    String titulo;

    // Tipo de la respuesta
    @SerializedName("tipo")
    @Expose
    String tipo;

    // Flag que indica si es requerido o no
    @SerializedName("requerido")
    @Expose
    boolean requerido;

    // Respuesta guardada por el usuario
    @SerializedName("respuesta")
    @Expose
    String respuesta;

    // ID de la respuesta
    @SerializedName("respuesta_id")
    @Expose
    int respuesta_id;

    // Opciones disponibles
    @SerializedName("opciones")
    @Expose
    String [] opciones;

    // Flag que indica si se permite capturar la opcion Otro como texto
    @SerializedName("permite_opcion_otro")
    @Expose
    boolean permite_opcion_otro;

    // Maximo numero de respuestas seleccionables
    @SerializedName("max_respuestas")
    @Expose
    int seleccion_maxima;

    // ID de la pregunta previa que condiciona la visibilidad de esta pregunta
    @SerializedName("pregunta_previa_id")
    @Expose
    int pregunta_previa_id;

    // Respuesta de la pregunta previa que debe de ser cumplida para hacer visible esta pregunta
    @SerializedName("respuesta_requerida_pregunta_previa")
    @Expose
    String respuesta_requerida_pregunta_previa;

    /**
     * Assigns every argument to its field unchanged, so null strings or a null options array are
     * stored as null, and the options array is kept by reference, not copied.
     */
    public EncuestaPregunta(int id, int encuesta_id, String titulo, String tipo, boolean requerido, String respuesta, int respuesta_id, String[] opciones, boolean permite_opcion_otro, int seleccion_maxima, int pregunta_previa_id, String respuesta_requerida_pregunta_previa) {
        this.id = id;
        this.encuesta_id = encuesta_id;
        this.titulo = titulo;
        this.tipo = tipo;
        this.requerido = requerido;
        this.respuesta = respuesta;
        this.respuesta_id = respuesta_id;
        this.opciones = opciones;
        this.permite_opcion_otro = permite_opcion_otro;
        this.seleccion_maxima = seleccion_maxima;
        this.pregunta_previa_id = pregunta_previa_id;
        this.respuesta_requerida_pregunta_previa = respuesta_requerida_pregunta_previa;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Id of the survey this question belongs to; it appears in JSON as "encuesta_id".
     */
    public int getEncuesta_id() {
        return encuesta_id;
    }

    public void setEncuesta_id(int encuesta_id) {
        this.encuesta_id = encuesta_id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isRequerido() {
        return requerido;
    }

    public void setRequerido(boolean requerido) {
        this.requerido = requerido;
    }

    /**
     * Answer text the user saved; respuesta_id below is kept beside it as a separate value, and
     * neither setter checks the other.
     */
    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public int getRespuesta_id() {
        return respuesta_id;
    }

    public void setRespuesta_id(int respuesta_id) {
        this.respuesta_id = respuesta_id;
    }

    /**
     * Returns the stored array itself, so changing an element through the result also changes this
     * question's options.
     */
    public String[] getOpciones() {
        return opciones;
    }

    /**
     * Stores the given array by reference; later changes the caller makes to that array show up
     * here too.
     */
    public void setOpciones(String[] opciones) {
        this.opciones = opciones;
    }

    public boolean isPermite_opcion_otro() {
        return permite_opcion_otro;
    }

    public void setPermite_opcion_otro(boolean permite_opcion_otro) {
        this.permite_opcion_otro = permite_opcion_otro;
    }

    /**
     * The field is named seleccion_maxima but its JSON key is "max_respuestas", so renaming the
     * field does not change the JSON format.
     */
    public int getSeleccion_maxima() {
        return seleccion_maxima;
    }

    public void setSeleccion_maxima(int seleccion_maxima) {
        this.seleccion_maxima = seleccion_maxima;
    }

    /**
     * Together with respuesta_requerida_pregunta_previa, this names which earlier question, and
     * which answer to it, the question depends on.
     */
    public int getPregunta_previa_id() {
        return pregunta_previa_id;
    }

    public void setPregunta_previa_id(int pregunta_previa_id) {
        this.pregunta_previa_id = pregunta_previa_id;
    }

    public String getRespuesta_requerida_pregunta_previa() {
        return respuesta_requerida_pregunta_previa;
    }

    public void setRespuesta_requerida_pregunta_previa(String respuesta_requerida_pregunta_previa) {
        this.respuesta_requerida_pregunta_previa = respuesta_requerida_pregunta_previa;
    }

    /**
     * Debug text that lists every field, with string values inside single quotes.
     */
    @Override
    public String toString() {
        // Arrays.toString prints the option contents, for example [Si, No], instead of the array's
        // identity, and prints null when there are no options.
        return "EncuestaPregunta{" +
                "id=" + id +
                ", encuesta_id=" + encuesta_id +
                ", titulo='" + titulo + '\'' +
                ", tipo='" + tipo + '\'' +
                ", requerido=" + requerido +
                ", respuesta='" + respuesta + '\'' +
                ", respuesta_id=" + respuesta_id +
                ", opciones=" + Arrays.toString(opciones) +
                ", permite_opcion_otro=" + permite_opcion_otro +
                ", seleccion_maxima=" + seleccion_maxima +
                ", pregunta_previa_id=" + pregunta_previa_id +
                ", respuesta_requerida_pregunta_previa='" + respuesta_requerida_pregunta_previa + '\'' +
                '}';
    }
}
