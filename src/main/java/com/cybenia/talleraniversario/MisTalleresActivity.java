/*
 * Shows the logged-in user's enrolled workshops and controls the download of certificates and the
 * attendance card. onCreate wires the list and buttons, may start the background sync service,
 * compares the server's enrolment total with the local count, and asks the server which downloads
 * are allowed. On first window focus, cargarDatosTask loads the local database and then
 * obtenerDatosRemotos replaces the list with the server's copy. The talleres list and
 * nombresInstructores map are shared with the adapter and refilled in place, so every change must
 * be followed by an adapter notification. Cancelling an enrolment calls the API, removes the row
 * and the local record, and sets actualizacionRealizada, which onBackPressed turns into RESULT_OK.
 */
package com.cybenia.talleraniversario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.adaptadores.TallerAdapter;
import com.cybenia.talleraniversario.fragmentos.ConfirmarDatosDialogFragment;
import com.cybenia.talleraniversario.fragmentos.DescargaConstanciaDialogFragment;
import com.cybenia.talleraniversario.fragmentos.EncuestaDialogFragment;
import com.cybenia.talleraniversario.fragmentos.TarjetaAsistenciaDialogFragment;
import com.cybenia.talleraniversario.interfaces.onTallerListener;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.SincronizarTalleresUsuarioService;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.VolleySingleton;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseList;
import com.cybenia.talleraniversario.utilerias.Globales;
import com.cybenia.talleraniversario.utilerias.Helpers;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's click listener, the data-confirmation dialog's listener and the survey
 * dialog's listener, so those components report back to this activity.
 */
public class MisTalleresActivity extends AppCompatActivity implements onTallerListener, ConfirmarDatosDialogFragment.OnConfirmarDatosDialogEventListener, EncuestaDialogFragment.EncuestaEventListener {
    static final String TAG = MisTalleresActivity.class.getCanonicalName();

    RecyclerView rvListaTalleres;
    TallerAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is always cleared and refilled, never
     * reassigned; a new list would not reach the adapter.
     */
    List<Taller> talleres = new ArrayList<>();
    LinearLayoutManager llm;

    Context context;
    /**
     * Shared with the adapter like talleres and refilled only from
     * DBHelper.obtenerNombresInstructores in cargarDatosTask; the remote refresh does not touch
     * it.
     */
    Map<Integer, String> nombresInstructores = new HashMap<>();
    Usuario usuarioLogueado;
    SwipeRefreshLayout swipeRefresh;
    TextView tvInfoNoResults;

    Button btnDescargarConstanciaAsistencia, btnDescargarTarjetaAsistencia;
    /**
     * Set by the eligibility check; combined with taller.permiteConstancia() to decide whether a
     * workshop's options include "Solicitar constancia".
     */
    boolean puedeSolicitarConstancias;
    /**
     * onWindowFocusChanged fires on every focus change, so this flag limits the initial load to
     * the first one.
     */
    boolean datosCargados = false;
    /**
     * Set after a cancellation or when the remote and local totals differ; saved under
     * "desinscripcionRealizada" and reported as RESULT_OK when leaving.
     */
    boolean actualizacionRealizada = false;

    /**
     * These flags stay false until the eligibility check answers, so both buttons are hidden and
     * refuse downloads before then.
     */
    boolean puedeSolicitarConstanciaAsistencia = false;
    boolean puedeSolicitarTarjetaAsistencias = false;
    boolean encuestaRespondida = false;
    /**
     * Default prompt text, replaced whenever the server's response carries
     * mensaje_encuesta_no_respondida.
     */
    String mensajeEncuestaNoRespondida = "Para descargar la tarjeta de asistencia, primero responde la encuesta por favor";
    /**
     * True when the server reports the user's data as validated or after the confirmation dialog
     * succeeds; when false the confirmation dialog is shown before any certificate dialog.
     */
    boolean datosConfirmados = false;
    /**
     * Guards against overlapping eligibility requests; a call made while one is pending returns at
     * once and its listener is not run.
     */
    boolean verificando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_talleres);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        context = getApplicationContext();
        usuarioLogueado = Sesion.obtenerUsuarioLogueado(context);
        rvListaTalleres = findViewById(R.id.rvMisTalleres);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvInfoNoResults = findViewById(R.id.tvInfoNoResults);
        btnDescargarConstanciaAsistencia = findViewById(R.id.btnDescargarConstanciaAsistencia);
        btnDescargarTarjetaAsistencia = findViewById(R.id.btnDescargarTarjetaAsistencia);
        // The swipe must travel 200 pixels before a refresh starts.
        swipeRefresh.setDistanceToTriggerSync(200);
        llm = new LinearLayoutManager(this);
        rvListaTalleres.setLayoutManager(llm);
        adapter = new TallerAdapter(context, talleres, nombresInstructores, this, true, false);
        rvListaTalleres.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                obtenerDatosRemotos();
            }
        });


        // Both buttons start hidden; only the eligibility check's onFinal makes them visible, from
        // the flags it received.
        btnDescargarConstanciaAsistencia.setVisibility(View.GONE);
        btnDescargarTarjetaAsistencia.setVisibility(View.GONE);
        // The sync service may be started here and again from validarTotalTalleres if the totals
        // differ.
        if(Sesion.debeActualizar(context)){
            iniciarSincronizacionMisTalleres();
        }
        validarTotalTalleres();
        verificarSiPuedeSolicitarConstancia(null);
        //OPCION PARA CONSTANCIAS DE ASISTENCIA
        btnDescargarConstanciaAsistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag matches the button's visibility from the last check, so the warning
                // covers a click made before that check resets it.
                if (puedeSolicitarConstanciaAsistencia) {
                    descargarConstanciaAsistencia();
                } else {
                    String message = "Esta opción no está disponible por el momento";
                    Toasty.warning(context, message).show();
                }
            }
        });


        //OPCION PARA TARJETAS DE ASISTENCIA
        btnDescargarTarjetaAsistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attendance card needs two conditions: server permission and an answered
                // survey; without the survey the user is offered the survey dialog instead.
                if (puedeSolicitarTarjetaAsistencias) {
                    if (encuestaRespondida) {
                        dialogDescargarTarjetaAsistencia();
                    } else {
                        mensajeDebeResponderEncuesta();
                    }
                } else {
                    String err = "La tarjeta no está disponible por el momento";
                    Toasty.info(context, err, Toast.LENGTH_LONG, true).show();
                }
            }
        });

    }

    private void dialogDescargarTarjetaAsistencia() {
        TarjetaAsistenciaDialogFragment dialog = new TarjetaAsistenciaDialogFragment();
        dialog.show(getSupportFragmentManager(), "tag_dialog_fragment_tarjeta_asistencia");
    }

    @Override
    public void onEncuestaFinalizada() {
        // Re-queries the server so encuestaRespondida reflects the survey just submitted before
        // deciding whether to open the card dialog. If a check is already pending, this call
        // returns early and the callback does not run.
        verificarSiPuedeSolicitarConstancia(new VerificacionFinalizadaEventListener() {
            @Override
            public void onVerificacionFinalizada() {
                if (encuestaRespondida) {
                    dialogDescargarTarjetaAsistencia();
                } else {
                    Toasty.info(context, "No se respondió la encuesta").show();
                }
            }
        });
    }

    private void mensajeDebeResponderEncuesta() {
        // The positive button leads to the survey dialog, whose completion comes back through
        // onEncuestaFinalizada.
        new AlertDialog.Builder(this)
                .setTitle("Responder encuesta")
                .setMessage(mensajeEncuestaNoRespondida == null ? "Debes responder la encuesta primero" : mensajeEncuestaNoRespondida)
                .setCancelable(true)
                .setPositiveButton("Responder ahora", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        abrirDialogoEncuesta();
                    }
                }).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private void abrirDialogoEncuesta() {
        EncuestaDialogFragment dialog = new EncuestaDialogFragment();
        dialog.show(getSupportFragmentManager(), "tag_dialog_encuesta");
    }

    /**
     * Asks the server which downloads are allowed and stores the answer in the activity's flags;
     * the optional listener runs once the flags are set, whether the call succeeded or failed.
     */
    void verificarSiPuedeSolicitarConstancia(final VerificacionFinalizadaEventListener listener){
        if(verificando){
            return;
        }
        verificando = true;
        ApiManager.getInstance(context).getShared().validarSolicitudConstancia().enqueue(new MyCallBack<ResponseJson, JsonElement>(this) {
            @Override
            protected void onError(String mensaje, int codigo) {
                Log.i(TAG, "onError: error");
                // On failure the four permission flags are reset; datosConfirmados and the survey
                // message keep their previous values.
                puedeSolicitarConstancias = puedeSolicitarConstanciaAsistencia = puedeSolicitarTarjetaAsistencias = encuestaRespondida =  false;
                verificando = false;
                if(listener != null){listener.onVerificacionFinalizada();}
            }

            @Override
            protected void onSuccess(JsonElement data, String mensajeAPI) {
                try {
                    JsonObject object = data.getAsJsonObject();
                    // Each key falls back to false when missing or JSON null; for example
                    // {"permitir_tarjeta_asistencia": null} leaves the card button hidden.
                    puedeSolicitarConstancias = object.has("puede_solicitar_constancia") && !object.get("puede_solicitar_constancia").isJsonNull() ?
                            object.get("puede_solicitar_constancia").getAsBoolean() : false;
                    puedeSolicitarConstanciaAsistencia = object.has("puede_solicitar_constancia_asistencia") && !object.get("puede_solicitar_constancia_asistencia").isJsonNull() ?
                            object.get("puede_solicitar_constancia_asistencia").getAsBoolean() : false;
                    datosConfirmados = object.has("usuario_datos_validados") && !object.get("usuario_datos_validados").isJsonNull() ?
                            object.get("usuario_datos_validados").getAsBoolean() : false;
                    puedeSolicitarTarjetaAsistencias = object.has("permitir_tarjeta_asistencia") && !object.get("permitir_tarjeta_asistencia").isJsonNull() &&
                            object.get("permitir_tarjeta_asistencia").getAsBoolean();
                    encuestaRespondida = object.has("encuesta_respondida") && !object.get("encuesta_respondida").isJsonNull() &&
                                                object.get("encuesta_respondida").getAsBoolean();

                    if(object.has("mensaje_encuesta_no_respondida") && !object.get("mensaje_encuesta_no_respondida").isJsonNull()){
                        mensajeEncuestaNoRespondida = object.get("mensaje_encuesta_no_respondida").getAsString();
                    }
                }catch (Exception e){
                    // A body that is not a JSON object or holds a non-boolean value lands here and
                    // disables all four permissions.
                    puedeSolicitarConstancias = puedeSolicitarConstanciaAsistencia = puedeSolicitarTarjetaAsistencias = encuestaRespondida =  false;
                }
                verificando = false;
                if(listener != null){listener.onVerificacionFinalizada();}
            }

            @Override
            protected void onFinal() {
                super.onFinal();
                // Clears the guard again so a later check can start even if neither onSuccess nor
                // onError cleared it.
                verificando = false;
                Log.d(TAG, "onFinal: ==========> llega aqui con valores: puedeSolicitarTarjetaAsistencias: " + puedeSolicitarTarjetaAsistencias);
                // Button visibility follows the flags as they stand at this point.
                btnDescargarConstanciaAsistencia.setVisibility(puedeSolicitarConstanciaAsistencia ? View.VISIBLE : View.GONE);
                btnDescargarTarjetaAsistencia.setVisibility(puedeSolicitarTarjetaAsistencias ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Compares the server's total_talleres with the local enrolment count; any difference means
     * the local data is stale. For example, remote 3 and local 2 start a sync and mark the screen
     * as updated. Any exception, such as a missing key, leaves everything unchanged.
     */
    void validarTotalTalleres(){
        ApiManager.getInstance(context).getTaller().totalInscripciones().enqueue(new MyCallBack<ResponseJson, JsonElement>(this) {
            @Override
            protected void onSuccess(JsonElement data, String mensajeAPI) {
                try {
                    JsonObject object = data.getAsJsonObject();
                    int totalRemoto = object.get("total_talleres").getAsInt();
                    int totalLocal = new DBHelper(context).totalInscripcionesAlumno(usuarioLogueado.getClave_usuario());
                    Log.d(MisTalleresActivity.class.getName(), "###################################: rem: " + totalRemoto + ", local: " + totalLocal);
                    if(totalRemoto != totalLocal){
                        actualizacionRealizada = true;
                        iniciarSincronizacionMisTalleres();
                    }
                }catch (Exception e){}
            }

            @Override
            protected void onError(String mensaje, int codigo) {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!datosCargados) {
            datosCargados = true;
            // Passing true shows the local data first and then requests the server's list.
            new cargarDatosTask(true).execute();
        }
    }

    /**
     * A pull-to-refresh or the initial load also refreshes the download permissions.
     */
    void obtenerDatosRemotos() {
        swipeRefresh.setRefreshing(true);
        verificarSiPuedeSolicitarConstancia(null);
        ApiManager.getInstance(context).getTaller().talleresAlumno().enqueue(new MyCallBack<ResponseList<Taller>, Taller>(this) {
            @Override
            protected void onError(String mensaje, int codigo) {
                Toasty.error(context, mensaje).show();
                // On failure the list is reloaded from the local database with false, so the
                // failure does not lead to another remote request.
                new cargarDatosTask(false).execute();
            }

            @Override
            protected void onSuccessList(List<Taller> lista, int total, String mensajeAPI) {
                Log.d(TAG, "onSuccessList: ==============> descargando talleres");
                // Replaces the list with the server's copy; instructor names still come from the
                // last local load.
                talleres.clear();
                talleres.addAll(lista);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinal() {
                swipeRefresh.setRefreshing(false);
                // The empty-state text depends on whatever the list holds after success or
                // failure.
                tvInfoNoResults.setVisibility(talleres.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller only receives RESULT_OK when an enrolment changed; otherwise the result stays
        // at its default.
        if(actualizacionRealizada){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts SincronizarTalleresUsuarioService with the user and a result receiver; when the
     * service reports code 1 the list is reloaded from the local database without a remote
     * request.
     */
    private void iniciarSincronizacionMisTalleres() {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, SincronizarTalleresUsuarioService.class);
        intent.putExtra("usuario", usuarioLogueado);
        // The receiver is built with a Handler on the current thread's looper, so its result is
        // delivered on that thread.
        SyncResultReceiver syncResultReceiver = new SyncResultReceiver(new Handler());
        syncResultReceiver.setReceiver(new SyncResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // 1: sincronizacion finalizada
                if (resultCode == 1) {
                    new cargarDatosTask(false).execute();
                }
            }
        });
        intent.putExtra("receiver", syncResultReceiver);
        startService(intent);
    }


    private void finalizarCargaConError(String titulo, String mensaje) {
        Globales.mostrarMensajeInformativo(this, titulo, mensaje);
    }

    /**
     * Reads the user's workshops and instructor names from the local database off the UI thread
     * and publishes them into the shared collections on the UI thread.
     */
    class cargarDatosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Only the initial load passes true; the sync and error paths pass false so the remote
         * request is not repeated.
         */
        boolean solicitarRemotos;
        List<Taller> talleresLocales;
        Map<Integer, String> nombresLocales;

        public cargarDatosTask(boolean solicitarRemotos) {
            this.solicitarRemotos = solicitarRemotos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DBHelper dbHelper = new DBHelper(context);
            // Read here; the collections the adapter holds are cleared and refilled on the UI
            // thread in onPostExecute, where the adapter is notified.
            talleresLocales = dbHelper.obtenerTalleresDeUsuario(usuarioLogueado);
            nombresLocales = dbHelper.obtenerNombresInstructores();
            dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both collections are replaced together so the adapter never sees workshops without
            // the matching names.
            talleres.clear();
            nombresInstructores.clear();
            talleres.addAll(talleresLocales);
            nombresInstructores.putAll(nombresLocales);
            adapter.notifyDataSetChanged();
            tvInfoNoResults.setVisibility(talleres.size() == 0 ? View.VISIBLE : View.GONE);
            // With no remote request to follow, an empty result is reported to the user here.
            if (solicitarRemotos) {
                obtenerDatosRemotos();
            } else if (talleres.size() == 0) {
                Toasty.info(context, "No se encontraron talleres").show();
            }
        }
    }

    @Override
    public void onOptionsClick(final Taller taller, final int position) {
        mostrarOpcionesTaller(taller, position);
    }

    @Override
    public void onTallerClick(final Taller taller, final int position) {
        abrirDetallesTaller(taller);
    }

    private void mostrarDialogoSolicitudConstancia(boolean isAsistencia, Taller taller) {
        DescargaConstanciaDialogFragment dialog = DescargaConstanciaDialogFragment.newInstance(isAsistencia, taller);
        dialog.show(getSupportFragmentManager(), "tag_descargar_constancia");
    }

    private void mostrarOpcionesTaller(final Taller taller, final int position) {
        // Index positions matter: the switch below maps 0, 1 and 2 to these entries, and entry 2
        // exists only when certificates are allowed for this workshop.
        String[] opciones = null;
        String message = "Selecciona una opción";
        if((puedeSolicitarConstancias && taller.permiteConstancia())){
            opciones = new String[]{"Cancelar inscripción", "Ver detalles", "Solicitar constancia"};
        }else {
            opciones = new String[]{"Cancelar inscripción", "Ver detalles"};
        }
        Helpers.mostrarDialogoListaOpciones(message, opciones, true, "Cancelar", this, new Helpers.DialogMessageListener() {
            @Override
            public void onPositiveButton(int optionSelected) {
                switch (optionSelected){
                    case 0: mostrarDialogConfirmacionEliminacionTaller(taller, position);break;
                    case 1: abrirDetallesTaller(taller);break;
                    // false selects a workshop certificate rather than the attendance certificate,
                    // and passes the chosen workshop.
                    case 2: verificacionPreviaConstanciaDatosConfirmados(false, taller);break;
                }

            }
            @Override
            public void onNegativeButton() {
            }
        });

    }

    private void mostrarDialogConfirmacionEliminacionTaller(final Taller taller, final int position) {
        String titulo = "Confirmación de cancelación";
        String mensaje = "Estas a punto de desinscribirte de un taller.\n¿Estas seguro de cancelar tu inscripción al taller '" + taller.getNombre_taller() + "'?";
        Helpers.mostrarDialogoMensaje(titulo, mensaje, true, "Si", "Cerrar", this, new Helpers.DialogMessageListener() {
            @Override
            public void onPositiveButton(int optionSelected) {
                iniciarProcesoDeCancelacionTaller(taller, position);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the "changed" state across recreation so the result is still reported after a
        // rotation.
        outState.putBoolean("desinscripcionRealizada", actualizacionRealizada);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        actualizacionRealizada = savedInstanceState.getBoolean("desinscripcionRealizada", false);
    }

    /**
     * Sends the cancellation for one workshop behind a non-cancellable progress dialog; on success
     * the row, the local record and the empty-state text are all updated.
     */
    private void iniciarProcesoDeCancelacionTaller(final Taller taller, final int position) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Realizando solicitud");
        progress.setMessage("Cancelando tu inscripción al taller '" + taller.getNombre_taller() + "'. Espera mientras este proceso finaliza");
        progress.show();
        HashMap<String, String> datos = new HashMap<>();
        // The id is sent as a string form field.
        datos.put("taller_id", "" + taller.getId_taller());
        ApiManager.getInstance(context).getTaller().desinscribir(datos).enqueue(new MyCallBack<ResponseJson, JsonElement>(this) {
            @Override
            protected void onError(String mensaje, int codigo) {
                progress.dismiss();
                Toasty.error(context, "Ha ocurrido un error. " + mensaje).show();
            }

            @Override
            protected void onSuccess(JsonElement data, String mensajeAPI) {
                // The list may have been reloaded since the options menu was opened, so the
                // workshop is looked up by id at its current index. The range change rebinds the
                // rows after it so their callbacks get current indices. For example, removing
                // index 2 of 5 rebinds indexes 2 to 3 of the remaining 4.
                for (int indice = 0; indice < talleres.size(); indice++) {
                    if (talleres.get(indice).getId_taller() == taller.getId_taller()) {
                        talleres.remove(indice);
                        adapter.notifyItemRemoved(indice);
                        adapter.notifyItemRangeChanged(indice, talleres.size());
                        break;
                    }
                }
                // The local record is deleted too, so later loads from the database do not bring
                // the workshop back.
                DBHelper dbHelper = new DBHelper(context);
                dbHelper.eliminarInscripcionUsuario(usuarioLogueado.getClave_usuario(), taller.getId_taller());
                progress.dismiss();
                // Marks the screen as changed so the caller gets RESULT_OK on exit.
                actualizacionRealizada = true;

                tvInfoNoResults.setVisibility(talleres.size() == 0 ? View.VISIBLE : View.GONE);
                String titulo = "Finalizado";
                String mensaje = "Se ha cancelado tu inscripción al taller '" + taller.getNombre_taller() + "'. \nRecuerda que puedes inscribirte nuevamente siempre y cuando exista cupo disponible.";
                Helpers.showSuccessMessage(MisTalleresActivity.this, titulo, mensaje);
            }
        });
    }

    private void abrirDetallesTaller(Taller taller) {
        Intent intent = new Intent(this, DetallesTallerActivity.class);
        intent.putExtra("taller", taller);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The filter accepts every request, so each pending request in the shared Volley queue is
        // cancelled, not only this screen's.
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * The attendance certificate is not tied to a workshop, so it passes true and a null workshop.
     */
    void descargarConstanciaAsistencia() {
        verificacionPreviaConstanciaDatosConfirmados(true, null);
    }

    /**
     * Routes both certificate kinds through the data-confirmation step when the user's data has
     * not yet been validated.
     */
    void verificacionPreviaConstanciaDatosConfirmados(boolean asistencia, Taller taller){
        if(datosConfirmados){
            mostrarDialogoSolicitudConstancia(asistencia, taller);
        }else {
            mostrarDialogConfirmacionDatos(asistencia, taller);
        }
    }

    void mostrarDialogConfirmacionDatos(boolean asistencia, Taller taller) {
        ConfirmarDatosDialogFragment dialog = ConfirmarDatosDialogFragment.newInstance(asistencia, taller);
        dialog.show(getSupportFragmentManager(), "tag_dialog_confirmar_datos");
    }

    @Override
    public void datosConfirmados(boolean asistencia, Taller taller) {
        datosConfirmados = true;
        mostrarDialogoSolicitudConstancia(asistencia, taller);
    }

    /**
     * Callback run after the eligibility check has stored its flags, used to act on the fresh
     * values.
     */
    public interface  VerificacionFinalizadaEventListener{
        public void onVerificacionFinalizada();
    }
}
