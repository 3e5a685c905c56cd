/*
 * Shows one workshop's details. It starts from the Taller passed in the launching intent, asks the
 * REST API for fresh data, and falls back to the local database when that request fails. A remote
 * success fills taller, facultad, instructor, horarios, cupoDisponible, usuarioInscrito and
 * permiteInscripcion, then reloadViews(false) paints every view. The local fallback fills only
 * enrollment status, instructor and facultad, and reloadViews(true) also loads schedules from the
 * database on a background task. The enroll button opens InscribirTallerFragment, which reports
 * back through inscripcionFinalizada; after a successful enrollment, going back returns the
 * updated taller, its list position and the enrollment to the caller.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.cybenia.talleraniversario.adaptadores.HorarioTallerAdapter;
import com.cybenia.talleraniversario.fragmentos.InscribirTallerFragment;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Facultad;
import com.cybenia.talleraniversario.modelo.HorarioTaller;
import com.cybenia.talleraniversario.modelo.InscripcionUsuario;
import com.cybenia.talleraniversario.modelo.Instructor;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.VolleySingleton;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Fecha;
import com.cybenia.talleraniversario.utilerias.Globales;
import com.cybenia.talleraniversario.utilerias.Helpers;
import com.cybenia.talleraniversario.utilerias.ImageHelper;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the enrollment dialog's listener, so the dialog can hand its result straight back to
 * this screen.
 */
public class DetallesTallerActivity extends AppCompatActivity implements InscribirTallerFragment.alFinalizarInscripcion {
    private static final String TAG = DetallesTallerActivity.class.getCanonicalName();
    /**
     * Holds the application context rather than the activity, and is used for toasts, database
     * helpers and API singletons.
     */
    Context context;
    Taller taller;
    Facultad facultad;
    /**
     * Defaults to -1 when the caller sent no position, and is echoed back unchanged in the result
     * intent.
     */
    int position;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView tvNombreTaller, tvNombreInstructor, tvGradoInstructor, tvDescripcionTaller,
            tvTipoTaller, tvDuracionTaller, tvCupoMaximo, tvRequisitos, tvInfoInscripcion,
            tvFechaTaller, tvMensajeInscripcionesPendientes,
            tvTipoEvento;
    ImageView imagenTaller;
    Button btnInscribirse;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager llm;
    HorarioTallerAdapter adapter;
    RecyclerView rvListaHorarios;
    /**
     * The adapter keeps this same list instance, so every reload clears and refills it in place
     * instead of assigning a new list.
     */
    List<HorarioTaller> horarios = new ArrayList<>();
    Instructor instructor;
    boolean datosCargados = false,
            usuarioInscrito = false;
    String infoCasoInscripcionExistente = "";
    /**
     * Starts at 0, so the screen reads "Sin cupo" until a remote response supplies the real count;
     * the local fallback never changes it.
     */
    int cupoDisponible = 0;
    /**
     * registroRealizado decides whether going back returns a result, and it survives recreation
     * through the saved instance state. permiteInscripcion starts false and is only set by a
     * remote response, so until then the button shows an info toast instead of the dialog.
     */
    boolean registroRealizado = false,
            permiteInscripcion;
    Usuario usuarioLogueado;
    /**
     * The enrollment returned by the dialog, sent back to the caller under "iu" when present.
     */
    InscripcionUsuario iuFinal = null;
    TableRow tableRowTipoTaller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_taller);

        toolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        context = getApplicationContext();
        taller = (Taller) getIntent().getSerializableExtra("taller");
        position = getIntent().getIntExtra("position", -1);
        usuarioLogueado = Sesion.obtenerUsuarioLogueado(context);
        // Uses a generic title when the intent carried no taller.
        collapsingToolbarLayout.setTitle(taller != null ? taller.getNombre_taller() : "Detalles del taller");

        //enlazar componentes
        imagenTaller = findViewById(R.id.ivImagenTaller);
        tvNombreTaller = findViewById(R.id.tvNombreTaller);
        tvNombreInstructor = findViewById(R.id.tvNombreInstructor);
        tvGradoInstructor = findViewById(R.id.tvGradoInstructor);
        tvDescripcionTaller = findViewById(R.id.tvDescripcionTaller);
        tvTipoTaller = findViewById(R.id.tvTipoTaller);
        tvDuracionTaller = findViewById(R.id.tvDuracionTaller);
        tvCupoMaximo = findViewById(R.id.tvCupoTaller);
        tvRequisitos = findViewById(R.id.tvRequisitosTaller);
        rvListaHorarios = findViewById(R.id.rvHorarios);
        tvFechaTaller = findViewById(R.id.tvFechaTaller);
        btnInscribirse = findViewById(R.id.btnInscribirse);
        tvInfoInscripcion = findViewById(R.id.tvInfoInscripcion);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvMensajeInscripcionesPendientes = findViewById(R.id.tvMensajeInscripcionesPendientes);
        tvTipoEvento = findViewById(R.id.tvTipoEvento);
        tableRowTipoTaller = findViewById(R.id.tableRowTipoTaller);

        // Both stay hidden until reloadViews has data to decide their state, so the user cannot
        // tap enroll before status is known.
        tvMensajeInscripcionesPendientes.setVisibility(View.GONE);
        btnInscribirse.setVisibility(View.INVISIBLE);

        //establecer el listado de horarios
        llm = new LinearLayoutManager(this);
        adapter = new HorarioTallerAdapter(horarios);
        rvListaHorarios.setLayoutManager(llm);
        rvListaHorarios.setAdapter(adapter);


        btnInscribirse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the dialog until the server has allowed enrollment.
                if (permiteInscripcion) {
                    //abrir fragment
                    if (taller != null && !usuarioInscrito && usuarioLogueado != null) {
                        InscribirTallerFragment fragment = InscribirTallerFragment.newInstance(taller, usuarioLogueado);
                        // Non-cancelable, so the dialog closes only through its own flow, which
                        // ends in inscripcionFinalizada.
                        fragment.setCancelable(false);

                        fragment.show(getSupportFragmentManager(), "fragment_dialog_inscripcion");
                    }
                } else
                    Toasty.info(context, "Las inscripciones aún no estan disponibles").show();
            }
        });

        swipeRefresh.setDistanceToTriggerSync(200);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarDatosRemotos();
            }
        });

        // Initial load; pull-to-refresh repeats the same request.
        cargarDatosRemotos();
    }

    /**
     * Without an enrollment, finish() leaves the default canceled result, so the caller only
     * updates its list after a successful registration. The launching intent is reused so its
     * original extras travel back as well.
     */
    public void onBackPressed() {
        if (registroRealizado) {
            Log.d(TAG, "############# onBackPressed: registro realizado");
            // Marks the taller so the caller can tell which item was just enrolled.
            taller.setRecienRegistrado(registroRealizado);
            Intent intent = getIntent();
            intent.putExtra("position", position);
            intent.putExtra("taller", taller);
            if (iuFinal != null)
                intent.putExtra("iu", iuFinal);

            setResult(RESULT_OK, intent);
        } else
            Log.d(TAG, "############# onBackPressed: registro NOOOOOO realizado");

        finish();
    }

    private void cargarDatosRemotos() {
        ApiManager.getInstance(context).getTaller().taller(taller.getId_taller()).enqueue(new MyCallBack<ResponseObject<JsonElement>, JsonElement>(this) {
            @Override
            protected void onError(String mensaje, int codigo) {
                // The button is hidden here, but cargarDatosLocales makes it visible again and
                // reloadViews then sets its final visibility and enabled state.
                btnInscribirse.setEnabled(false);
                btnInscribirse.setVisibility(View.GONE);
                Toasty.warning(context, mensaje).show();
                cargarDatosLocales();
            }

            @Override
            protected void onSuccess(JsonElement data, String mensaje) {
                Log.d(TAG, "onSuccess: ################################### parseando ");
                if (data.isJsonObject()) {
                    try {
                        String respuestaString = data.toString();
                        Log.i(TAG, "onSuccess: " + respuestaString);
                        JSONObject jsonObject = new JSONObject(respuestaString);
                        taller = Taller.parsearJSON(jsonObject.optJSONObject("taller"));
                        facultad = Facultad.parsearJSON(jsonObject.optJSONObject("facultad"));
                        instructor = Instructor.parsearJSON(jsonObject.optJSONObject("instructor"));
                        // Fields assigned before a parse failure keep their new values, while
                        // later ones keep the old ones. For example, a response without "horarios"
                        // makes getJSONArray throw after taller, facultad and instructor are
                        // replaced and the list is cleared, and only the warning toast is shown.
                        horarios.clear();
                        horarios.addAll(HorarioTaller.parseJSONList(jsonObject.getJSONArray("horarios")));
                        // Missing keys fall back to no seats, not enrolled and enrollment closed.
                        cupoDisponible = jsonObject.optInt("cupo_disponible", 0);
                        usuarioInscrito = jsonObject.optBoolean("inscrito", false);
                        permiteInscripcion = jsonObject.optBoolean("permite_inscripcion", false);
                        // The pending message shows only when enrollment is closed and the user is
                        // not enrolled. With permite_inscripcion false and inscrito true it stays
                        // hidden.
                        tvMensajeInscripcionesPendientes.setVisibility(permiteInscripcion || usuarioInscrito ? View.GONE : View.VISIBLE);
                        if (!permiteInscripcion) {
                            tvMensajeInscripcionesPendientes.setText("Las inscripciones no estan disponibles");
                        }
                        // Passes false because the schedules already came in this response, so
                        // only the adapter needs notifying.
                        reloadViews(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(context, "Ha ocurrido un error al leer la respuesta").show();
                    }
                } else
                    Toasty.warning(context, "No se pudo leer la respuesta").show();
            }

            @Override
            protected void onFinal() {
                // Stops the pull-to-refresh spinner started by the swipe gesture.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Fallback when the API fails; it reads only from the local database and does nothing when no
     * taller is loaded.
     */
    private void cargarDatosLocales() {
        btnInscribirse.setVisibility(View.VISIBLE);

        if (taller != null) {
            DBHelper dbHelper = new DBHelper(context);
            // The user counts as enrolled when a local enrollment row exists for this user and
            // workshop.
            usuarioInscrito = dbHelper.obtenerInscripcionUsuario(usuarioLogueado.getClave_usuario(), taller.getId_taller()) != null;
            instructor = dbHelper.obtenerInstructor(taller.getId_instructor(), true);
            facultad = dbHelper.obtenerFacultad(taller.getId_facultad());
            dbHelper.close();
            // Passes true so the schedules are also read from the database, since the list was not
            // refreshed remotely.
            reloadViews(true);
        }
    }

    /**
     * Paints every view from the current fields. cargarHorarios chooses between a background
     * database read of the schedules and a plain notify on the list already filled.
     */
    private void reloadViews(boolean cargarHorarios) {
        if (usuarioInscrito) {
            infoCasoInscripcionExistente = "Ya se encuentra registrado";
            btnInscribirse.setText(infoCasoInscripcionExistente);
        }

        // Visible only for a taller-type event with enrollment open, and then when the user is not
        // enrolled or no seats remain. Enrolled with 5 seats gives GONE; enrolled with 0 seats
        // gives VISIBLE but disabled, showing "Ya se encuentra registrado".
        btnInscribirse.setVisibility(taller.isTaller() && permiteInscripcion && (!usuarioInscrito || cupoDisponible <= 0) ? View.VISIBLE : View.GONE);
        // Clickable only when not enrolled and at least one seat is left, so a visible button with
        // 0 seats stays disabled.
        btnInscribirse.setEnabled(taller.isTaller() && !usuarioInscrito && cupoDisponible > 0);

        // Enrollment takes priority over seat count, so an enrolled user never sees "Sin cupo" or
        // the seat count.
        if (usuarioInscrito) {
            tvInfoInscripcion.setText("Ya se encuentra inscrito a este " + taller.getTipoEventoFormal());
            tvInfoInscripcion.setTextColor(getResources().getColor(R.color.colorInfoDark));
        } else if (cupoDisponible > 0) {
            tvInfoInscripcion.setTextColor(getResources().getColor(R.color.colorSuccessDark));
            tvInfoInscripcion.setText(cupoDisponible + " lugares disponibles");
        } else {
            tvInfoInscripcion.setTextColor(getResources().getColor(R.color.colorDangerDark));
            tvInfoInscripcion.setText("Sin cupo");
        }
        // The image address is the fixed upload path followed by the workshop's image name.
        ImageHelper.setImage(context, imagenTaller, "http://talleres.example/upload/" + taller.getImagen_taller(), ImageHelper.UMTTypeImage.TALLER, true);
        String facultadString = facultad != null ? facultad.getNombre_facultad() : "Facultad desconocida";
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(taller.getNombre_taller());

        tvTipoEvento.setText(taller.getTipoEventoFormal());
        tableRowTipoTaller.setVisibility(taller.isTaller() ? View.VISIBLE : View.GONE);
        tvNombreTaller.setText(taller.getNombre_taller());
        tvNombreInstructor.setText("Por " + instructor.getNombre_instructor());
        tvGradoInstructor.setText(instructor.getGrado_instructor().isEmpty() ? "Grado desconocido" : instructor.getGrado_instructor());
        tvDescripcionTaller.setText(taller.getDescripcion() == null || taller.getDescripcion().isEmpty() ? "Sin descripción" : taller.getDescripcion());
        // A workshop whose faculty id equals the general faculty constant is labeled "General";
        // any other shows the faculty name, or "Facultad desconocida" when it was not found.
        tvTipoTaller.setText(taller.getId_facultad() != DBHelper.ID_FACULTAD_UMT ? "Específico para " + facultadString : "General");
        // The singular is used only when the value is exactly 1.0f; 1.5 reads "horas".
        tvDuracionTaller.setText(taller.getDuracion() + (taller.getDuracion(true) == 1.0f ? " hora" : " horas"));
        tvCupoMaximo.setText(taller.getCupo() + " personas");
        tvRequisitos.setText(taller.getObservaciones().isEmpty() ? "Sin requisitos" : taller.getObservaciones());
        Fecha fechaInicial = Fecha.convertir(taller.getFecha_ini(), false);
        // The raw start and end strings are compared, so a one-day event shows a single long date
        // and otherwise a "Del … al …" range.
        if (taller.getFecha_ini().equals(taller.getFecha_fin())) {
            tvFechaTaller.setText(fechaInicial.formatoFormalLargo());
        } else {
            Fecha fechaFinal = Fecha.convertir(taller.getFecha_fin(), false);
            tvFechaTaller.setText("Del " + fechaInicial.formatoFormalLargo() + " al " + fechaFinal.formatoFormalLargo());
        }
        if (cargarHorarios) listarHorariosTalleres();
        else adapter.notifyDataSetChanged();
    }

    private void listarHorariosTalleres() {
        new ObtenerHorarioTaller().execute();
    }

    /**
     * Reads the schedules in the background. The shared horarios list, which the adapter holds, is
     * replaced and the adapter notified on the UI thread in onPostExecute.
     */
    class ObtenerHorarioTaller extends AsyncTask<Void, Void, List<HorarioTaller>> {
        @Override
        protected List<HorarioTaller> doInBackground(Void... voids) {
            // Opens and closes its own helper on the background thread, so no database handle is
            // shared with the UI thread.
            DBHelper dbHelper = new DBHelper(context);
            List<HorarioTaller> lista = dbHelper.obtenerHorariosTalleres(taller);
            dbHelper.close();
            return lista;
        }

        @Override
        protected void onPostExecute(List<HorarioTaller> lista) {
            super.onPostExecute(lista);
            // Runs on the UI thread, so the list the adapter reads is never changed while it
            // draws.
            horarios.clear();
            horarios.addAll(lista);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the registration flag is saved; everything else is reloaded, because onCreate
        // requests remote data again after recreation.
        outState.putBoolean("registroRealizado", registroRealizado);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag so a rotation after enrolling still returns RESULT_OK on back.
        registroRealizado = savedInstanceState.getBoolean("registroRealizado", false);
    }

    @Override
    public void inscripcionFinalizada(InscripcionUsuario inscripcionUsuario, boolean correcto) {
        Log.d(TAG, "############# inscripcionFinalizada: " + correcto);
        if (correcto) {
            btnInscribirse.setText("Inscripción realizada");
            btnInscribirse.setEnabled(false);
            registroRealizado = true;
            usuarioInscrito = true;
            iuFinal = inscripcionUsuario;
            // With usuarioInscrito now true, reloadViews replaces the text just set with "Ya se
            // encuentra registrado" and leaves the button disabled.
            reloadViews(false);

            // Accepting the dialog leaves through onBackPressed, which sends the enrollment back
            // to the caller.
            Helpers.showSuccessMessage(this, "Correcto", "Ya se encuentra inscrito a este " + taller.getTipoEventoFormal() + ". Podrá encontrar más opciones en el menú <Mis Eventos>", new Helpers.DialogMessageListener() {
                @Override
                public void onPositiveButton(int id) {
                    onBackPressed();
                }

                @Override
                public void onNegativeButton() {
                }
            });
        } else {
            // On failure the state is fetched again, so seat count and enrollment reflect the
            // server.
            cargarDatosRemotos();
        }
    }

    /**
     * Saves a bitmap to a file off the UI thread, then shows the saved file as the cover, or the
     * square logo when saving failed or the file is missing.
     */
    class DescargarImagenTask extends AsyncTask<Bitmap, Void, Boolean> {
        File imgFile;
        Bitmap bm;

        public DescargarImagenTask(File imgFile, Bitmap bm) {
            this.imgFile = imgFile;
            this.bm = bm;
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Ignores the execute() arguments and saves the bitmap given to the constructor.
            return Globales.guardarBitmap(bm, imgFile);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Integer resID = R.drawable.logo_cuadrado;
            if (aBoolean) {
                registroRealizado = true;
                // Checks the file really exists before loading it, falling back to the logo
                // otherwise.
                if (imgFile.exists() && imgFile.isFile()) {
                    Glide.with(DetallesTallerActivity.this).load(imgFile).centerCrop().into(imagenTaller);
                } else {
                    Glide.with(context).load(resID).centerCrop().into(imagenTaller);
                }
            } else {
                Glide.with(context).load(resID).centerCrop().into(imagenTaller); //logo como imagen de portada
                Toast.makeText(context, "Portada no descargada. Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it returns the same result as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The filter returns true for every request, so the whole shared Volley queue is cleared,
        // including requests started by other screens that use it.
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
