package com.cybenia.talleraniversario.rest.base;

import java.util.List;

/**
 * Respuesta cuyo campo "datos" es una lista de T; "total" es el total de elementos, no el de la
 * página.
 */
public class ResponseList<T> extends ResponseObject<List<T>> {
}
