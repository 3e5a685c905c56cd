package com.cybenia.talleraniversario.rest;

import android.content.Context;

import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.rest.services.SharedService;
import com.cybenia.talleraniversario.rest.services.TallerService;
import com.cybenia.talleraniversario.rest.services.UsuarioService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Único punto de acceso al servidor REST. La URL base es el ajuste url_base_api; cada petición
 * lleva la clave_api de la sesión en el encabezado Authorization.
 */
public class ApiManager {

    private static ApiManager instance;

    private final Gson gson;
    private final UsuarioService usuario;
    private final SharedService shared;
    private final TallerService taller;

    private ApiManager(final Context context) {
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        OkHttpClient cliente = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request peticion = chain.request().newBuilder()
                        .header("Authorization", Sesion.obtenerClaveApiUsuario(context))
                        .build();
                return chain.proceed(peticion);
            }
        }).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_base_api))
                .client(cliente)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        usuario = retrofit.create(UsuarioService.class);
        shared = retrofit.create(SharedService.class);
        taller = retrofit.create(TallerService.class);
    }

    public static synchronized ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context.getApplicationContext());
        }
        return instance;
    }

    public UsuarioService getUsuario() {
        return usuario;
    }

    public SharedService getShared() {
        return shared;
    }

    public TallerService getTaller() {
        return taller;
    }

    public Gson getGSON() {
        return gson;
    }
}
