/*
 * Login screen. It first makes sure the local catalog tables are populated, starting a background
 * sync service when any is empty. It then sends a session user straight to HomeActivity. Otherwise
 * it validates the identifier and password, calls the login API, inserts or refreshes the user in
 * the local database, stores the session, and opens HomeActivity. progressBar toggles between the
 * form and a loading view throughout. The screen also asks for external storage write permission
 * and offers a registration button and a help menu.
 */
package com.cybenia.talleraniversario;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.talleraniversario.modelo.ActualizarDBService;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.rest.services.Login;
import com.cybenia.talleraniversario.utilerias.Globales;
import com.cybenia.talleraniversario.utilerias.Helpers;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

public class LoginActivity extends AppCompatActivity {

    EditText txtMatricula, txtContrasenia;
    View vContenedorFormulario, vContenedorProgress;
    Context context;
    final String TAG = LoginActivity.class.getName();
    TextView tvInfoProgressbar;
    FloatingActionButton fab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getSupportActionBar().setTitle("");
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });
        context = getApplicationContext();
        txtMatricula = findViewById(R.id.txtMatriculaAlumno);
        txtContrasenia = findViewById(R.id.txtContraseniaAlumno);
        vContenedorFormulario = findViewById(R.id.vContenedorFormulario);
        vContenedorProgress = findViewById(R.id.vContenedorProgressbar);
        tvInfoProgressbar = findViewById(R.id.tvMensajeCarga);

        verificarPermisos();

        txtContrasenia.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_GO){
                    validar();
                    return true;
                }
                return false;
            }
        });

        Button btnLogin = findViewById(R.id.btnIniciarSesion);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validar();
            }
        });
        // Empty tables are downloaded first; otherwise a session user goes on to HomeActivity.
        // HomeActivity is started without finishing this activity, so it stays on the back stack.
        verificarNecesidadSincronizacion();
    }
    /**
     * Request code used both in verificarPermisos and to recognise the answer in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST__SD = 1;


    private void verificarPermisos(){

        // Asks only when the permission is not already granted, so a granted device sees no
        // prompt.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST__SD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST__SD){
            // Only an explicit denial reacts; an empty result array is ignored. "Reintentar"
            // repeats the request, and "Cerrar" just shows a toast.
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Helpers.mostrarDialogoMensaje("Permisos","Si no otorgas los permisos, es probable que algunas secciones de la app no funcionen correctamente",false,"Reintentar", "Cerrar", this, new Helpers.DialogMessageListener() {
                        @Override
                        public void onPositiveButton(int whichButton){
                            verificarPermisos();
                        }

                        @Override
                        public void onNegativeButton() {
                                Toast.makeText(LoginActivity.this, "No se asignó el permiso solicitado!!", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }
    }

    /**
     * A zero count in any one of the four catalog tables triggers a full sync. For example,
     * faculties present but no schedules still syncs. The session check then happens in the sync's
     * result instead of here.
     */
    private void verificarNecesidadSincronizacion(){
        DBHelper db = new DBHelper(context);
        int totalFacultades = db.obtenerTotalFacultades();
        int totalInstructores = db.obtenerTotalInstructores();
        int totalTalleres = db.obtenerTotalTalleres();
        int totalHTaller = db.obtenerTotalHorariosTalleres();
        if(totalFacultades == 0 || totalInstructores == 0 || totalTalleres == 0 || totalHTaller == 0){
            //si está vacía la bd
            Log.d(TAG, "verificarNecesidadSincronizacion: se debe actualizar la bd");
            iniciarSincronizacionDB();
        }else{
            existenciaSesion();
        }

    }
    /**
     * With no session user nothing happens and the login form stays as is.
     */
    void existenciaSesion(){
        Usuario usuario = Sesion.obtenerUsuarioLogueado(context);
        if(usuario != null){
            redigiriAPrincipal();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Usuario usuario = Sesion.obtenerUsuarioLogueado(context);
        if(usuario == null) {
            progressBar(false, null);
        }
    }
    /**
     * Hands the service a receiver built on a Handler created on this thread, passed under the
     * "receiver" extra. After a successful download a session user goes to HomeActivity; in every
     * other case the form is restored. A failure only shows a toast and does not retry.
     */
    private void iniciarSincronizacionDB(){
        progressBar(true,"Descargando los datos de los talleres...");
        Intent intent = new Intent(Intent.ACTION_SYNC  ,null,context, ActualizarDBService.class);
        Handler handler = new Handler();
        SyncResultReceiver receiver = new SyncResultReceiver(handler);
        receiver.setReceiver(new SyncResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if(resultCode == ActualizarDBService.ACTUALIZACION_CORRECTA){
                    Toast.makeText(context,"Datos descargados correctamente!",Toast.LENGTH_SHORT).show();
                    Usuario usuario = Sesion.obtenerUsuarioLogueado(context);
                    if(usuario != null) {
                        redigiriAPrincipal();
                    }else{
                        progressBar(false, null);
                    }
                }else{
                    progressBar(false, null);
                    Toast.makeText(context,"Falló la descarga de los datos. Se intentará mas tarde",Toast.LENGTH_SHORT).show();
                }
            }
        });
        intent.putExtra("receiver", receiver);
        startService(intent);
    }
    /**
     * The identifier is trimmed but the password is not. The identifier passes if it is a valid
     * email or exactly 4 or 8 characters long, whatever those characters are. For example, "1234"
     * passes and "123456" fails. The password must be at least 8 characters with no leading or
     * trailing whitespace.
     */
    private void validar(){
        Globales.esconderTeclado(this);
        String matricula = txtMatricula.getText().toString().trim();
        String contrasenia = txtContrasenia.getText().toString();
        String contraseniaSinEspacios = contrasenia.trim();
        if(!Helpers.esCorreoValido(matricula) && !(Helpers.esCorreoValido(matricula) || matricula.length() == 4 || matricula.length() == 8)){
            txtMatricula.setError("Debes ingresar un correo o una matrícula con 4 u 8 números");
        }else{
            if(contrasenia.equals(contraseniaSinEspacios) && contrasenia.length() >= 8){
                progressBar(true,null);
                ApiManager.getInstance(context).getUsuario().login(new Login(matricula,contrasenia)).enqueue(new MyCallBack<ResponseObject<Usuario>,Usuario>(this) {
                    @Override
                    protected void onError(String message, int responseCode) {
                        // A failed login shows the server's message in a dialog and returns to the
                        // form.
                        Helpers.showErrorMessage(LoginActivity.this,"Error",message);
                        progressBar(false,null);
                    }

                    @Override
                    protected void onSuccess(Usuario data, String message) {
                        usuarioVerificado(data);

                    }
                });
            }else{
                txtContrasenia.setError("Contraseña no válida. Mínimo 8 caracteres sin espacios");
            }
        }
    }

    /**
     * true shows the loading view and hides the form and the FAB, with a default text when mensaje
     * is null. false reverses all three.
     */
    private void progressBar(boolean estado,String mensaje){
        if(estado){
            vContenedorProgress.setVisibility(View.VISIBLE);
            vContenedorFormulario.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            if(mensaje == null){
                tvInfoProgressbar.setText("Verificando tus credenciales");
            }else{
                tvInfoProgressbar.setText(mensaje);
            }
        }else{
            vContenedorProgress.setVisibility(View.GONE);
            vContenedorFormulario.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A user missing from the local database is inserted. An existing row is rewritten only when
     * fecha_actualizacion differs, so an unchanged profile costs no write. The server's user then
     * becomes the session user before navigating.
     */
    private void usuarioVerificado(Usuario usuario){
        DBHelper db = new DBHelper(context);
        Usuario usuarioExistente = db.obtenerUsuario(usuario.getClave_usuario());
        if(usuarioExistente == null){
            db.crearUsuario(usuario);
        }else{
            if(!usuarioExistente.getFecha_actualizacion().equals(usuario.getFecha_actualizacion())){
                db.actualizarUsuario(usuario);
            }
        }
        db.close();
        Sesion.usuarioLogueado(usuario,context);
        redigiriAPrincipal();
    }
    private void redigiriAPrincipal(){
        startActivity(new Intent(this,HomeActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_ayuda) {
            Helpers.mostrarDialogoSimpleMensaje("Información","Para sugerencias o dudas puede acudir al Centro de Cómputo de la UMT.",true,"Aceptar",this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
