/*
 * Declares the Retrofit calls for workshops: counting enrollments, enrolling and unenrolling,
 * listing the user's workshops and the available ones, and fetching one workshop as untyped JSON.
 */
package com.cybenia.talleraniversario.rest.services;

import com.google.gson.JsonElement;
import com.cybenia.talleraniversario.modelo.InscripcionUsuario;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseList;
import com.cybenia.talleraniversario.rest.base.ResponseObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TallerService {

    @GET("totaltalleres")
    Call<ResponseJson> totalInscripciones();

    @POST("inscripcion")
    Call<ResponseObject<InscripcionUsuario>> inscribir(@Body InscripcionUsuario inscripcionUsuario);

    @GET("mistalleres")
    Call<ResponseList<Taller>> talleresAlumno();

    /**
     * Paging and filtering happen on the server, because page, count and tipo are sent as query
     * parameters; disponibles(2, 10, "x") requests talleres?page=2&count=10&tipo=x.
     */
    @GET("talleres")
    Call<ResponseList<Taller>> disponibles(@Query("page") int page, @Query("count") int count, @Query("tipo") String tipo );

    /**
     * Sends each map entry as a field of a urlencoded form body, so the keys must be the field
     * names the server expects.
     */
    @FormUrlEncoded
    @POST("desinscripcion")
    Call<ResponseJson> desinscribir(@FieldMap Map<String,String> valores );

    @GET("taller")
    Call<ResponseObject<JsonElement>> taller(@Query("id") int taller_id);

}
