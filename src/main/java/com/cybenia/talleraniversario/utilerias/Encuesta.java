package com.cybenia.talleraniversario.utilerias;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Clase que especifica el objeto de encuesta con sus preguntas
 */
public class Encuesta {

    @SerializedName("id")
    @Expose
    int id;

    @SerializedName("titulo")
    @Expose
    String titulo;

    @SerializedName("descripcion")
    @Expose
    String descripcion;

    @SerializedName("preguntas")
    @Expose
    List<EncuestaPregunta> preguntas;

    // Flag que indica si el usuario aún puede responderla
    @SerializedName("editable")
    @Expose
    boolean editable;

    public Encuesta(int id, String titulo, String descripcion, List<EncuestaPregunta> preguntas, boolean editable) {
        this.id = id;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.preguntas = preguntas;
        this.editable = editable;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public boolean isEditable() {
        return editable;
    }
}
