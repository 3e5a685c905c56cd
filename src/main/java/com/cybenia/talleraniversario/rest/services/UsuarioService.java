/*
 * Declares the Retrofit calls for the user account. Registration, profile update and login all
 * answer with a Usuario. The rest cover data confirmation, reading and saving the survey, data
 * synchronisation and certificate requests. Reading and saving the survey use the same Encuesta
 * type that EncuestaGroup builds from and returns.
 */
package com.cybenia.talleraniversario.rest.services;

import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Encuesta;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UsuarioService {

    @POST("registro")
    Call<ResponseObject<Usuario>> registrar(@Body Usuario usuario);

    @POST("actualizardatos")
    Call<ResponseObject<Usuario>> actualizar(@Body Usuario usuario);

    @POST("login")
    Call<ResponseObject<Usuario>> login(@Body Login login);

    @GET("datos-confirmados")
    Call<ResponseJson> obtenerVerificacionDatosConfirmados();

    @GET("datos-confirmar")
    Call<ResponseJson> obtenerDatosParaConfirmar();

    @POST("guardar-datos-confirmar")
    Call<ResponseJson> guardarDatosConfirmar(@Body Usuario usuario);

    @GET("encuesta")
    Call<ResponseObject<Encuesta>> obtenerEncuesta();

    @POST("guardar-encuesta")
    Call<ResponseJson> guardarRespuestasEncuesta(@Body Encuesta encuesta);

    /**
     * Each boolean is sent as a query parameter with the text true or false, in declaration order,
     * followed by clave_usuario. The whole answer arrives as one untyped JSON object, which the
     * caller must take apart.
     */
    @GET("sincronizacion")
    Call<ResponseObject<JsonObject>> sincronizacion(
            @Query("facultades") boolean facultades,
            @Query("instructores") boolean instructores,
            @Query("talleres") boolean talleres,
            @Query("horarios") boolean horarios,
            @Query("aniversario") boolean aniversario,
            @Query("carreras") boolean carreras  ,
            @Query("inscripciones") boolean inscripciones,
            @Query("clave_usuario") String clave_usuario);

    @GET("tarjeta-asistencia")
    Call<ResponseJson> generarTarjetaAsistencia();

    /**
     * id_taller and the enviar_correo flag both travel as integer query parameters, and the answer
     * is a generic JSON response.
     */
    @GET("constancia-taller")
    Call<ResponseJson> obtenerConstanciaTaller(@Query("id_taller") int id_taller , @Query("enviar_correo") int enviar_correo);

    @GET("constancia-asistencia")
    Call<ResponseJson> obtenerConstanciaAsistencia(@Query("enviar_correo") int enviar_correo);

}
