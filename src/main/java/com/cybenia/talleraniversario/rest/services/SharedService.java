/*
 * Declares Retrofit GET calls that take no parameters, with paths resolved against the Retrofit
 * instance's base URL. Only the faculty list is parsed into typed items; the other calls return a
 * generic JSON response.
 */
package com.cybenia.talleraniversario.rest.services;

import com.cybenia.talleraniversario.modelo.Facultad;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SharedService {

    @GET("evento-activo")
    Call<ResponseJson> obtenerEventoActivo();

    @GET("registro-activo")
    Call<ResponseJson> verificarRegistroActivo();

    @GET("facultades")
    Call<ResponseList<Facultad>> facultades();

    @GET("version-app")
    Call<ResponseJson> obtenerUltimaVersionApp();

    @GET("validar-generar-solicitud-constancia")
    Call<ResponseJson> validarSolicitudConstancia();

}
