package com.cybenia.talleraniversario.rest.base;

import com.google.gson.JsonElement;

/**
 * Respuesta cuyo campo "datos" es un valor JSON que el llamador lee por llave.
 */
public class ResponseJson extends ResponseObject<JsonElement> {
}
