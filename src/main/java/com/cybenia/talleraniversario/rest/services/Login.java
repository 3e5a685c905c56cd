/*
 * Holds the user key and password that Gson writes into the JSON body of the login request, under
 * the names clave_usuario and contrasenia.
 */
package com.cybenia.talleraniversario.rest.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Login {

    @SerializedName("clave_usuario")
    @Expose
    String clave_usuario;

    @SerializedName("contrasenia")
    @Expose
    String contrasenia;

    public Login(String clave_usuario, String contrasenia) {
        this.clave_usuario = clave_usuario;
        this.contrasenia = contrasenia;
    }
}
