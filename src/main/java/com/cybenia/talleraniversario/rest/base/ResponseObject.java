package com.cybenia.talleraniversario.rest.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sobre de cada respuesta del servidor: {"mensaje": texto, "datos": valor, "total": número}.
 * "datos" es un T; "total" solo llega con las listas.
 */
public class ResponseObject<T> {

    @SerializedName("mensaje")
    @Expose
    String mensaje;

    @SerializedName("datos")
    @Expose
    T datos;

    @SerializedName("total")
    @Expose
    int total;
}
