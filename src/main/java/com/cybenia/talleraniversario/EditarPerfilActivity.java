/*
 * Lets a signed-in user edit their profile. On create it fills a faculty spinner from the local
 * database and the form from the session user. It then asks the server which optional inputs (key,
 * grade, faculty) to show. On save it validates the fields in order and sends an update; a
 * successful reply is written to the local database and the session, and the activity is marked so
 * that leaving returns RESULT_OK. Pending network requests are cancelled when the activity stops.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cybenia.talleraniversario.rest.base.ResponseObject;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class EditarPerfilActivity extends AppCompatActivity {

    EditText txtNombreUsuario, txtApellidoP, txtApellidoM, txtCorreo, txtMatricula, txtContrasenia,txtGradoEstudio;
    Spinner spFacultades;
    Context context;
    Usuario usuarioLogueado;
    LinearLayout layoutContenedorFormulario;
    RelativeLayout layoutContenedorProgressbar;
    TextView tvMensajeCarga;
    CheckBox checkBoxModificarContrasenia;
    TextInputLayout tilContrasenia;

    List<Facultad> facultades;
    /**
     * Faculty id 1. Only users whose faculty has this id keep the spinner enabled, both on load
     * and after a successful save.
     */
    final int ID_FACULTAD_UMT = 1;
    ScrollView scrollView;
    View viewClave, tilClave;
    TextView tvClave;

    View viewContainerClave,viewContainerGrado,viewContainerFacultad;
    /**
     * These three flags start false and are set only from the server's reply in
     * verificarInputsEditar. Until then configurarViewsInputs hides all three optional containers.
     */
    boolean inputMostrarClave = false;
    boolean inputMostrarGrado = false;
    boolean inputMostrarFacultad = false;
    /**
     * Set only after a successful update, so that regresar reports RESULT_OK to the caller.
     */
    boolean datosCambiados = false;

    TextView tvFac;
    View viewFacultadSp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);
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
        checkBoxModificarContrasenia = findViewById(R.id.checkboxModificarContrasenia);
        tilContrasenia = findViewById(R.id.tilContrasenia);
        txtGradoEstudio = findViewById(R.id.txtGradoEstudio);
        viewClave = findViewById(R.id.viewClave);
        tilClave = findViewById(R.id.tilClave);
        tvClave = findViewById(R.id.tvClave);
        viewContainerClave = findViewById(R.id.viewContainerClave);
        viewContainerGrado = findViewById(R.id.viewContainerGrado);
        viewContainerFacultad = findViewById(R.id.viewContainerFacultad);
        tvFac = findViewById(R.id.tvFac);
        viewFacultadSp = findViewById(R.id.viewFacultadSp);

        // Initial state before the server replies: the key is shown as read-only text instead of
        // an input, and the faculty spinner row is hidden. The optional containers are hidden
        // because all flags are still false.
        findViewById(R.id.tvFacultad).setVisibility(View.GONE);
        tilClave.setVisibility(View.GONE);
        viewClave.setVisibility(View.VISIBLE);
        viewFacultadSp.setVisibility(View.GONE);
        configurarViewsInputs();

        // If no user is in session, the loop below selects nothing. cargarDatosUsuarioLogueado
        // later finishes the activity.
        usuarioLogueado = Sesion.obtenerUsuarioLogueado(context);
        DBHelper db = new DBHelper(context);
        facultades = db.obtenerFacultades();
        db.close();
        String[] nombreFacultades = new String[facultades.size()];
        int posicionSeleccionada = 0;
        // Builds the spinner labels in database order and remembers the matching faculty. If two
        // entries share the user's id, the last one wins. With no match, position 0 stays selected
        // and tvFac keeps its layout text.
        for (int x = 0; x < facultades.size(); x++) {
            nombreFacultades[x] = facultades.get(x).getNombre_facultad();
            if(usuarioLogueado != null && facultades.get(x).getId_facultad() == usuarioLogueado.getId_facultad()){
                tvFac.setText(facultades.get(x).getNombre_facultad());
                posicionSeleccionada = x;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nombreFacultades);
        spFacultades.setAdapter(adapter);
        spFacultades.setSelection(posicionSeleccionada);


        txtMatricula.setEnabled(false);

        checkBoxModificarContrasenia.setVisibility(View.VISIBLE);
        tilContrasenia.setVisibility(View.GONE);

        // A user whose faculty is not ID_FACULTAD_UMT cannot change the spinner. A null session
        // user leaves it enabled, but the activity finishes anyway.
        if(usuarioLogueado != null && usuarioLogueado.getId_facultad() != ID_FACULTAD_UMT){
            spFacultades.setEnabled(false);
        }
        txtCorreo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        checkBoxModificarContrasenia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tilContrasenia.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        Button btn = findViewById(R.id.btnGuardar);
        btn.setText("Guardar mis cambios");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarYGuardar();
            }
        });
        // inputMostrarClave is still false here, so this call shows nothing. The snackbar only
        // appears when the server reply calls it again.
        mensajeNoModificarMatricula();
        cargarDatosUsuarioLogueado();
        verificarInputsEditar();
    }
    /**
     * Shows an indefinite snackbar only while the key input is enabled by the server. Its "Ok"
     * action has an empty handler, so tapping it only dismisses the bar.
     */
    private void mensajeNoModificarMatricula(){
        if(inputMostrarClave){
            Snackbar.make(layoutContenedorFormulario,"Recuerda que tu clave y facultad no pueden ser modificadas",Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(context,R.color.colorInfoDark))
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
        }
    }

    /**
     * Asks the server whether editing is open and which optional inputs to show. It passes null to
     * MyCallBack, unlike the save call.
     */
    private void verificarInputsEditar(){
        ApiManager.getInstance(context)
                .getShared()
                .verificarRegistroActivo()
                .enqueue(new MyCallBack<ResponseJson,JsonElement>(null) {
                    @Override
                    protected void onSuccess(JsonElement data, String mensaje) {
                        try {
                            JsonObject object = data.getAsJsonObject();
                            // If "activo" is absent, get returns null and the call throws. The
                            // catch below then shows "Error" and leaves the progress layout
                            // visible. Missing "mostrar_*" keys count as false.
                            if(object.get("activo").getAsBoolean()){
                                layoutContenedorFormulario.setVisibility(View.VISIBLE);
                                layoutContenedorProgressbar.setVisibility(View.GONE);
                                inputMostrarClave = object.has("mostrar_clave") && object.get("mostrar_clave").getAsBoolean();
                                inputMostrarGrado = object.has("mostrar_grado") && object.get("mostrar_grado").getAsBoolean();
                                inputMostrarFacultad= object.has("mostrar_facultad") && object.get("mostrar_facultad").getAsBoolean();
                                configurarViewsInputs();
                                mensajeNoModificarMatricula();
                            }else{
                                // When editing is closed, the form stays hidden and the progress
                                // area shows the server's message, or a default text.
                                String mensajeRegistro = object.has("mensaje") ? object.get("mensaje").getAsString() : "Registro no disponible";
                                tvMensajeCarga.setText(mensajeRegistro);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            tvMensajeCarga.setText("Error");
                        }
                    }

                    @Override
                    protected void onError(String message, int responseCode) {
                        Toasty.warning(context,message).show();
                        layoutContenedorFormulario.setVisibility(View.VISIBLE);
                        layoutContenedorProgressbar.setVisibility(View.GONE);
                    }
                });
    }
    private void configurarViewsInputs(){
        viewContainerClave.setVisibility((inputMostrarClave) ? View.VISIBLE : View.GONE);
        viewContainerGrado.setVisibility((inputMostrarGrado) ? View.VISIBLE : View.GONE);
        viewContainerFacultad.setVisibility((inputMostrarFacultad) ? View.VISIBLE : View.GONE);
    }

    void configuracionFacultad(){
    }


    /**
     * Without a successful save the activity finishes with the default result, so the caller can
     * tell whether anything changed.
     */
    private void regresar(){
        if(datosCambiados){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        regresar();
    }

    /**
     * Copies the session user into the inputs. The key goes both into the disabled matricula field
     * and into the read-only tvClave.
     */
    private void cargarDatosUsuarioLogueado(){
        if(usuarioLogueado != null){
            txtMatricula.setText(usuarioLogueado.getClave_usuario());
            txtNombreUsuario.setText(usuarioLogueado.getNombre_usuario());
            txtApellidoP.setText(usuarioLogueado.getApellido_p());
            txtApellidoM.setText(usuarioLogueado.getApellido_m());
            txtCorreo.setText(usuarioLogueado.getCorreo_usuario());
            txtGradoEstudio.setText(usuarioLogueado.getGrado());
            tvClave.setText(usuarioLogueado.getClave_usuario());
        }else{
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, finishing and possibly setting RESULT_OK. The call then
        // still falls through to the superclass.
        if(item.getItemId() == android.R.id.home){
            regresar();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one error is shown per
     * tap. The key is checked only when the server enabled it: "1234" and "12345678" pass, while
     * "" or "12345" fail. Names must be non-blank after trimming.
     */
    private void validarYGuardar(){
        String matricula = txtMatricula.getText().toString();
        String nombre = txtNombreUsuario.getText().toString();
        String apellidoP = txtApellidoP.getText().toString();
        String apellidoM = txtApellidoM.getText().toString();
        String correo = txtCorreo.getText().toString();
        String contrasenia = txtContrasenia.getText().toString();
        String gradoEstudio = txtGradoEstudio.getText().toString();
        int posicionSpinner = spFacultades.getSelectedItemPosition();
        if(inputMostrarClave && (matricula.isEmpty() || (matricula.length() != 4 && matricula.length() != 8) )){
            txtMatricula.setError("Matricula o clave no válida (deben ser 4 u 8 dígitos)");
        }else if(nombre.trim().isEmpty()){
            txtNombreUsuario.setError("Nombre no válido");
        }else if(apellidoP.trim().isEmpty()){
            txtApellidoP.setError("Apellido no válido");
        }else if(apellidoM.trim().isEmpty()){
            txtApellidoM.setError("Apellido no válido");
        }else if(!correo.trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(correo).matches()){
            if(checkBoxModificarContrasenia.isChecked()){
                // Rejects a password with leading or trailing whitespace, such as " abcdefgh", or
                // one shorter than 8 characters. With the checkbox unchecked, an empty password is
                // sent.
                if(!contrasenia.equals(contrasenia.trim()) || contrasenia.length() < 8){
                    txtContrasenia.setError("Contraseña no válida (mínimo 8 caracteres)");
                    return;
                }
            }else{
                contrasenia = "";
            }
            // The faculty id stays 0 when the server hid the faculty input. If the spinner has no
            // items, its position is -1 and the guard below asks the user to select one.
            int id_facultad=0;
            if(inputMostrarFacultad){
                if(posicionSpinner >= 0 && posicionSpinner < facultades.size()) {
                    id_facultad = facultades.get(posicionSpinner).getId_facultad();
                }else{
                    Toast.makeText(context,"Selecciona tu facultad",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            layoutContenedorFormulario.setVisibility(View.GONE);
            layoutContenedorProgressbar.setVisibility(View.VISIBLE);
            // Career and semester are taken unchanged from the session user rather than from the
            // form.
            Usuario usuario = new Usuario(matricula,contrasenia,nombre,apellidoM,apellidoP,correo, id_facultad,usuarioLogueado.getId_carrera(),usuarioLogueado.getNum_semestre(),"","","",gradoEstudio);
            tvMensajeCarga.setText("Actualizando tus datos");
            // The form is hidden before this call, and onFinal restores it. On success the local
            // row and the session are replaced with the server's user, and the spinner lock is
            // re-evaluated against the returned faculty.
            ApiManager.getInstance(context).getUsuario().actualizar(usuario).enqueue(new MyCallBack<ResponseObject<Usuario>,Usuario>(this) {
                @Override
                protected void onError(String message, int responseCode) {
                    Toasty.error(context,message,Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onSuccess(Usuario data, String message) {
                    DBHelper db = new DBHelper(context);
                    db.actualizarUsuario(data);
                    db.close();
                    datosCambiados = true;
                    Sesion.usuarioLogueado(data,context);
                    if(data.getId_facultad() != ID_FACULTAD_UMT) {
                        spFacultades.setEnabled(false);
                    }
                    Toasty.success(context,"Datos actualizados correctamente",Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onFinal() {
                    layoutContenedorProgressbar.setVisibility(View.GONE);
                    layoutContenedorFormulario.setVisibility(View.VISIBLE);
                }
            });
        }else{
            txtCorreo.setError("Correo no válido");
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
