/*
 * Receives either a Volley request's JSON object response or its error.
 */
package com.cybenia.talleraniversario.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface onResponseListener {
    void onResponse(JSONObject response);

    void onError(VolleyError error);
}
