/*
 * Runs the registration screen. On creation it hides the form behind a loading panel, asks the
 * server whether registration is open and which optional inputs (key, study grade, faculty) to
 * show, and separately fetches the faculty list for the spinner. The three inputMostrar flags set
 * from that reply are shared by configurarViewsInputs and validarYGuardar, so validation only
 * checks the key and faculty when they are shown. Saving asks for confirmation and posts the user.
 * On success it stores the returned user locally, then either opens the home screen or shows a
 * success dialog that goes back. onStop cancels every request in the shared Volley queue.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Facultad;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.VolleySingleton;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseList;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    EditText txtMatricula, txtNombreUsuario, txtApellidoP, txtApellidoM, txtCorreo, txtContrasenia, txtGradoEstudio;
    Spinner spFacultades;
    LinearLayout layoutContenedorFormulario;
    RelativeLayout layoutContenedorProgressbar;
    ProgressBar progressbar;
    TextView tvMensajeCarga;
    Context context;
    ScrollView scrollView;
    View viewContainerClave, viewContainerGrado, viewContainerFacultad;

    /**
     * All three start false, so the optional inputs stay hidden until a successful server reply
     * enables them, and they stay hidden if that check fails.
     */
    boolean inputMostrarClave = false, inputMostrarGrado = false, inputMostrarFacultad = false;

    /**
     * Kept in spinner order minus the placeholder: spinner position p maps to facultades.get(p -
     * 1), because position 0 is always the "Selecciona tu facultad" entry.
     */
    List<Facultad> facultades = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = getApplicationContext();
        txtMatricula = findViewById(R.id.txtMatriculaUsuario);
        txtNombreUsuario = findViewById(R.id.txtNombreUsuario);
        txtApellidoP = findViewById(R.id.txtApellidoP);
        txtApellidoM = findViewById(R.id.txtApellidoM);
        txtCorreo = findViewById(R.id.txtCorreo);
        txtContrasenia = findViewById(R.id.txtContrasenia);
        spFacultades = findViewById(R.id.spFacultad);
        layoutContenedorFormulario = findViewById(R.id.vContenedorFormulario);
        layoutContenedorProgressbar = findViewById(R.id.vContenedorProgressbar);
        tvMensajeCarga = findViewById(R.id.tvMensajeCarga);
        scrollView = findViewById(R.id.scrollView);
        txtGradoEstudio = findViewById(R.id.txtGradoEstudio);
        progressbar = findViewById(R.id.progressbar);
        viewContainerClave = findViewById(R.id.viewContainerClave);
        viewContainerGrado = findViewById(R.id.viewContainerGrado);
        viewContainerFacultad = findViewById(R.id.viewContainerFacultad);

        //configurar los views
        configurarViewsInputs();

        // The list is reset here, so the array below has length 1 and holds only the placeholder.
        // The loop does nothing until obtenerFacultadesRemotas rebuilds the adapter.
        facultades = new ArrayList<>();
        String[] nombreFacultades = new String[facultades.size() + 1];
        nombreFacultades[0] = "Selecciona tu facultad";
        for (int i = 0; i < facultades.size(); i++) {
            nombreFacultades[i + 1] = facultades.get(i).getNombre_facultad();
        }
        ArrayAdapter AAfacultades = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, nombreFacultades);
        spFacultades.setAdapter(AAfacultades);
        // After the reset above the size is always 0, so the faculty request is always sent from
        // onCreate.
        if (facultades.size() == 0) {
            obtenerFacultadesRemotas();
        }

        Button btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setText("Registrar mis datos");

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarYGuardar();
            }
        });

        // The form stays hidden, with the wait message showing, until the registration-open check
        // answers; each branch of the callback decides what becomes visible.
        layoutContenedorFormulario.setVisibility(View.GONE);
        layoutContenedorProgressbar.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        tvMensajeCarga.setText("Espere un momento por favor");
        //verificar si el registro esta activo
        ApiManager.getInstance(context).getShared().verificarRegistroActivo().enqueue(new MyCallBack<ResponseJson, JsonElement>(null) {
            @Override
            protected void onSuccess(JsonElement response, String mensaje) {
                try {
                    // If the reply is not a JSON object, or "activo" is missing (get returns
                    // null), an exception is thrown and the catch below shows "Error" with the
                    // form still hidden.
                    JsonObject result = response.getAsJsonObject();
                    if (result.get("activo").getAsBoolean()) {
                        layoutContenedorFormulario.setVisibility(View.VISIBLE);
                        layoutContenedorProgressbar.setVisibility(View.GONE);
                        // A missing key counts as false. For example,
                        // {"activo":true,"mostrar_grado":true} shows only the grade container and
                        // leaves key and faculty hidden.
                        inputMostrarClave = result.has("mostrar_clave") && result.get("mostrar_clave").getAsBoolean();
                        inputMostrarGrado = result.has("mostrar_grado") && result.get("mostrar_grado").getAsBoolean();
                        inputMostrarFacultad = result.has("mostrar_facultad") && result.get("mostrar_facultad").getAsBoolean();
                        // Must run again after the flags change, because the call in onCreate
                        // applied the all-false defaults.
                        configurarViewsInputs();
                    } else {
                        // Closed registration leaves the form hidden and turns the loading panel
                        // into a message panel. It uses the server's "mensaje" when present and a
                        // fixed text otherwise.
                        progressbar.setVisibility(View.INVISIBLE);
                        String mensajeNoActivo = result.has("mensaje") ? result.get("mensaje").getAsString() : "Registro no disponible";
                        tvMensajeCarga.setText(mensajeNoActivo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressbar.setVisibility(View.GONE);
                    tvMensajeCarga.setText("Error");
                }
            }

            @Override
            protected void onError(String mensaje, int errorNumber) {
                Toasty.warning(context, mensaje).show();
                // On a failed check the form is still shown, but with all flags false, so the
                // optional inputs stay hidden and validation skips the key and faculty checks.
                layoutContenedorFormulario.setVisibility(View.VISIBLE);
                layoutContenedorProgressbar.setVisibility(View.GONE);
            }
        });
    }

    private void configurarViewsInputs() {
        // Each flag maps to VISIBLE or GONE. GONE removes the container from the layout instead of
        // leaving a blank gap.
        viewContainerClave.setVisibility(inputMostrarClave ? View.VISIBLE : View.GONE);
        viewContainerGrado.setVisibility(inputMostrarGrado ? View.VISIBLE : View.GONE);
        viewContainerFacultad.setVisibility(inputMostrarFacultad ? View.VISIBLE : View.GONE);
    }

    /**
     * On success it replaces the faculty list and rebuilds the adapter. The selection listener is
     * attached only there, so after a failed fetch the spinner holds just the placeholder and
     * shows no notice.
     */
    void obtenerFacultadesRemotas() {
        ApiManager.getInstance(context).getShared().facultades().enqueue(new MyCallBack<ResponseList<Facultad>, Facultad>(null) {
            @Override
            protected void onError(String mensaje, int errorNumber) {
                Toasty.error(context, "Ha ocurrido un error al obtener las facultades").show();
            }

            @Override
            protected void onSuccessList(List<Facultad> items, int total, String mensaje) {
                // Clearing before addAll keeps a repeated fetch from duplicating faculties and
                // keeps spinner positions aligned with list indexes.
                facultades.clear();
                facultades.addAll(items);
                String[] nombreFacultades = new String[facultades.size() + 1];
                nombreFacultades[0] = "Selecciona tu facultad";
                for (int i = 0; i < facultades.size(); i++) {
                    nombreFacultades[i + 1] = facultades.get(i).getNombre_facultad();
                }
                ArrayAdapter AAfacultades = new ArrayAdapter(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, nombreFacultades);
                spFacultades.setAdapter(AAfacultades);
                spFacultades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder and shows nothing. For example, position 3
                        // maps to facultades.get(2) and opens a warning dialog about which
                        // workshops that faculty allows.
                        int selectedPos = spFacultades.getSelectedItemPosition();
                        if (selectedPos > 0) {
                            Facultad facultadSeleccionada = facultades.get(selectedPos - 1);
                            String mensaje;
                            // The faculty whose id equals DBHelper.ID_FACULTAD_UMT gets the
                            // general-workshops-only notice; every other faculty gets a notice
                            // that names it.
                            if (facultadSeleccionada.getId_facultad() == DBHelper.ID_FACULTAD_UMT) {
                                mensaje = "La opción GENERAl sólo permitirá inscripciones a talleres generales (no podrás inscribirte a talleres para las facultades)";
                            } else {
                                mensaje = "Podrás inscribirte sólo a los talleres generales y a los talleres específicos de la facultad: " + facultadSeleccionada.getNombre_facultad();
                            }
                            Helpers.basicMessage(RegisterActivity.this, "Información", mensaje, true, SweetAlertDialog.WARNING_TYPE, null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen. The call still falls through to super and returns its
        // result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, putting the error on that
     * field. Only when all pass is a Usuario built and a confirmation dialog shown.
     */
    private void validarYGuardar() {
        String matricula = txtMatricula.getText().toString(),
                nombreUsuario = txtNombreUsuario.getText().toString(),
                apellidoP = txtApellidoP.getText().toString(),
                apellidoM = txtApellidoM.getText().toString(),
                correo = txtCorreo.getText().toString(),
                pass = txtContrasenia.getText().toString(),
                gradoEstudio = txtGradoEstudio.getText().toString();

        int selectedPos = spFacultades.getSelectedItemPosition();

        // Checked only when the key input is shown. Only the length is tested: "1234" and
        // "12345678" pass, while "12345" fails. This branch sets the error without moving focus.
        if (inputMostrarClave && (matricula.isEmpty() || (matricula.length() != 4 && matricula.length() != 8))) {
            txtMatricula.setError("Matricula o clave no válida (deben ser 4 u 8 dígitos)");
        } else if (apellidoP.trim().isEmpty()) {
            txtApellidoP.setError("Apellido no válido");
            txtApellidoP.requestFocus();
        } else if (apellidoM.trim().isEmpty()) {
            txtApellidoM.setError("Apellido no válido");
            txtApellidoM.requestFocus();
        } else if (nombreUsuario.trim().isEmpty()) {
            txtNombreUsuario.setError("Nombre no válido");
            txtNombreUsuario.requestFocus();
        } else if (correo.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(correo).matches()) {
            txtCorreo.setError("Correo no válido");
            txtCorreo.requestFocus();
        } else if (!pass.equals(pass.trim()) || pass.length() < 8) {
            txtContrasenia.setError("Contraseña no válida (mínimo 8 caracteres)");
            txtContrasenia.requestFocus();
        } else {
            //obtener la facultad
            int facultadId = 0;
            // When the faculty input is hidden, facultadId stays 0 and no spinner check is made.
            if (inputMostrarFacultad) {
                // Both bounds keep selectedPos - 1 a valid index into facultades, including while
                // the spinner holds only the placeholder.
                if (selectedPos <= 0 || selectedPos > facultades.size()) {
                    Toast.makeText(context, "Selecciona tu facultad", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Facultad facultadSeleccionada = facultades.get(selectedPos - 1);
                    facultadId = facultadSeleccionada.getId_facultad();
                }
            }

            // The grade text is sent as typed even when its input is hidden, in which case it is
            // whatever the hidden field holds.
            final Usuario usuario = new Usuario(matricula, pass, nombreUsuario, apellidoM, apellidoP, correo, facultadId, 0, 0, "", "", "", gradoEstudio);
            Helpers.mostrarDialogoMensaje("Confirmación", "¿Esta seguro de que todos sus datos son correctos?", true, "Si", "No", RegisterActivity.this, new Helpers.DialogMessageListener() {
                @Override
                public void onPositiveButton(int id) {
                    // The form is hidden while the request is pending; onError shows it again so
                    // the user can correct and retry.
                    layoutContenedorFormulario.setVisibility(View.GONE);
                    layoutContenedorProgressbar.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.VISIBLE);

                    // Unlike the other two calls, this callback is given the activity instead of
                    // null.
                    ApiManager.getInstance(getApplicationContext()).getUsuario().registrar(usuario).enqueue(new MyCallBack<ResponseObject<Usuario>, Usuario>(RegisterActivity.this) {
                        @Override
                        protected void onError(String mensaje, int errorCode) {
                            Toasty.warning(context, mensaje, Toast.LENGTH_LONG).show();
                            layoutContenedorFormulario.setVisibility(View.VISIBLE);
                            layoutContenedorProgressbar.setVisibility(View.GONE);
                        }

                        @Override
                        protected void onSuccess(Usuario result, String mensaje) {
                            //guardar en la base de datos y abrir el activity
                            DBHelper dBhelper = new DBHelper(context);
                            // The returned user is stored locally before its active state is
                            // checked, so both branches below have it saved.
                            dBhelper.crearUsuario(result);
                            dBhelper.close();
                            // An active user is recorded as the logged-in session and the home
                            // screen is opened.
                            if (result.isActivo()) {
                                Sesion.usuarioLogueado(result, context);
                                Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                                startActivity(intent);
                            } else {
                                // An inactive user sees the server's message in a dialog that
                                // cannot be cancelled; its only button calls onBackPressed.
                                progressbar.setVisibility(View.INVISIBLE);
                                SweetAlertDialog sadDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Registro realizado")
                                        .setContentText(mensaje)
                                        .setConfirmText("Aceptar");
                                sadDialog.setCancelable(false);
                                sadDialog.setConfirmButton("Aceptar", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        onBackPressed();
                                    }
                                });
                                sadDialog.show();
                            }
                        }

                        @Override
                        protected void onFinal() {

                        }
                    });
                }

                @Override
                public void onNegativeButton() {
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A filter that accepts every request cancels all pending requests in the shared Volley
        // queue, not only those started by this screen.
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
