/*
 * Shows an about screen with a fixed version label, asks the server for the latest app version,
 * and then reveals either a confirmation panel or a panel whose button opens the download link.
 * onCreate binds the views, hides both panels, wires the button and starts the request. The reply
 * callback fills the two version fields, and the button's click handler reads them later. When the
 * reply fails or cannot be parsed, both panels stay hidden.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;

import es.dmoral.toasty.Toasty;

public class AcercaDeActivity extends AppCompatActivity {

    ImageView ivLogo;
    TextView tvTituloApp;
    TextView tvVersionApp;
    TextView tvInfo;
    TextView tvCorreoContacto;
    View viewContainerVersionOk;
    View viewContainerNuevaVersion;


    Context context;
    TextView tvMensajeNuevaVersion;
    Button btnDescargarNuevaVersion;
    /**
     * Both stay null until a successful reply is parsed; the click handler checks the URL for null
     * and empty before using it.
     */
    String comprobacionUltimaVersion=null;
    String comprobacionUltimaVersionUrl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);

        //ACTION BAR DE LA APP
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //CARGAR CONTROLES
        context = getApplicationContext();
        ivLogo = findViewById(R.id.ivLogo);
        tvTituloApp = findViewById(R.id.tvTituloApp);
        tvVersionApp = findViewById(R.id.tvVersionApp);
        tvInfo = findViewById(R.id.tvInfo);
        tvCorreoContacto = findViewById(R.id.tvCorreoContacto);
        viewContainerVersionOk=findViewById(R.id.viewContainerVersionOk);
        viewContainerNuevaVersion=findViewById(R.id.viewContainerNuevaVersion);

        tvMensajeNuevaVersion=findViewById(R.id.tvMensajeNuevaVersion);
        btnDescargarNuevaVersion=findViewById(R.id.btnDescargarNuevaVersion);

        tvVersionApp.setText("Versión 2.5");
        // Both panels start hidden so that neither result is shown before the server answers.
        viewContainerNuevaVersion.setVisibility(View.GONE);
        viewContainerVersionOk.setVisibility(View.GONE);

        //VALIDAR LA VERSION DE LA APP CON EL API

        btnDescargarNuevaVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is read at click time, so it holds whatever the latest parsed reply
                // stored; a missing or empty value shows an info toast instead.
                if (comprobacionUltimaVersionUrl!=null&&!comprobacionUltimaVersionUrl.isEmpty()) {
                    try {
                        //ABRIR URL DE DESCARGA DE LA NUEVA VERSION
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(comprobacionUltimaVersionUrl));
                        startActivity(browserIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(context, "No es posible abrir el enlace de descarga, comunícate al CTI de la UMT para más información", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toasty.info(context, "No se ha determinado la url de la app. Comunícate al CTI de la UMT para más información", Toast.LENGTH_LONG).show();
            }
        });

        // Runs after the listener is set; the request is queued asynchronously and its result
        // arrives in the callback below.
        verificarVersionApp();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // The Up arrow enabled in onCreate is routed to onBackPressed; the call to super still
        // runs for every item.
        return super.onOptionsItemSelected(item);
    }

    private void verificarVersionApp(){
        ApiManager.getInstance(context).getShared().obtenerUltimaVersionApp()
                .enqueue(new MyCallBack<ResponseJson, JsonElement>(this) {
            @Override
            protected void onSuccess(JsonElement jsonElement, String message) {
                super.onSuccess(jsonElement, message);

                try {
                    // A reply missing either key makes get return null and getAsString throw; the
                    // catch below then leaves the panels as they were.
                    JsonObject object = jsonElement.getAsJsonObject();
                    comprobacionUltimaVersion = object.get("version").getAsString();
                    comprobacionUltimaVersionUrl = object.get("url_descarga").getAsString();

                    // Compares against the same literal shown in the version label, so both must
                    // change together; for example, a reply version of 2.6 shows the update panel
                    // and the button reads Descargar nueva versión 2.6.
                    if (comprobacionUltimaVersion.equals("2.5")){
                        viewContainerVersionOk.setVisibility(View.VISIBLE);
                        viewContainerNuevaVersion.setVisibility(View.GONE);
                        btnDescargarNuevaVersion.setEnabled(false);
                    }else{
                        viewContainerVersionOk.setVisibility(View.GONE);
                        viewContainerNuevaVersion.setVisibility(View.VISIBLE);
                        btnDescargarNuevaVersion.setEnabled(true);
                        tvMensajeNuevaVersion.setText("Existe una nueva versión de la App, actualiza aquí.");
                        btnDescargarNuevaVersion.setText("Descargar nueva versión " + comprobacionUltimaVersion);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Errors are not reported to the user; both panels remain hidden as set in onCreate.
            @Override
            protected void onError(String s, int code) {

            }
        });
    }
}
