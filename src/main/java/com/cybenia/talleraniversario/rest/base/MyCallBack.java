package com.cybenia.talleraniversario.rest.base;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Desempaca el sobre de la respuesta: onSuccessList para una ResponseList, onSuccess para las
 * demás, onError con el mensaje del servidor (o uno propio) y el código HTTP, -1 si no hubo
 * conexión. onFinal se llama siempre al terminar.
 */
public abstract class MyCallBack<R, T> implements Callback<R> {

    protected Activity activity;

    public MyCallBack(Activity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<R> call, Response<R> response) {
        R cuerpo = response.body();
        if (response.isSuccessful() && cuerpo instanceof ResponseObject) {
            ResponseObject respuesta = (ResponseObject) cuerpo;
            if (cuerpo instanceof ResponseList) {
                onSuccessList((List<T>) respuesta.datos, respuesta.total, respuesta.mensaje);
            } else {
                onSuccess((T) respuesta.datos, respuesta.mensaje);
            }
        } else {
            String mensaje = "Ocurrió un error en el servidor";
            try {
                JsonObject error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                if (error.has("mensaje")) {
                    mensaje = error.get("mensaje").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onError(mensaje, response.code());
        }
        onFinal();
    }

    @Override
    public void onFailure(Call<R> call, Throwable t) {
        onError("No fue posible conectar con el servidor. Verifica tu conexión a internet", -1);
        onFinal();
    }

    protected void onSuccess(T data, String message) {
    }

    protected void onSuccessList(List<T> items, int total, String mensaje) {
    }

    protected abstract void onError(String message, int responseCode);

    protected void onFinal() {
    }
}
