/*
 * Shows the logged-in user's key and full name, with a 512×512 QR code that encodes that key. The
 * session user is read once in onCreate; if it is null, no QR is generated and tvClave keeps the
 * wait text. The bitmap is built in a background AsyncTask, and onPostExecute places it in the
 * image view on the main thread.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;

import java.io.File;

import net.glxn.qrgen.android.QRCode;

public class VerQRActivity extends AppCompatActivity {

    ImageView ivQR;
    Context context;
    TextView tvClave;
    TextView tvNombre;
    Usuario usuario;
    CardView cvContainerQR;
    ProgressBar progressBar;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_qr);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = getApplicationContext();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tvClave = findViewById(R.id.tvClave);
        ivQR = findViewById(R.id.ivQR);
        cvContainerQR = findViewById(R.id.cvContainerQR);
        progressBar = findViewById(R.id.progressBar);
        tvNombre = findViewById(R.id.tvNombre);
        //obteniendo el usuario
        usuario = Sesion.obtenerUsuarioLogueado(context);
        // Puts the wait text into tvClave. When a user exists, the next lines overwrite it with
        // the key, so the wait text only remains when there is no logged-in user.
        progressLoading(true);
        if (usuario != null) {
            tvClave.setText(usuario.getClave_usuario());
            tvNombre.setText(usuario.getNombreCompleto());
            obtenerQR();
        }
    }

    private void progressLoading(boolean visible){
        // With visible false it shows the user's key, or an empty string when there is no user.
        tvClave.setText(visible ? "Espere por favor" : (usuario != null ? usuario.getClave_usuario() : ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void obtenerQR(){
        progressLoading(false);
        //generar el QR
        new GenerarQR().execute();
    }

    private File getArchivoQR(){
        return null;
    }

    private void guardarBitmap2Archivo(Bitmap bitmap){
    }

    class GenerarQR extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Encodes the key as the QR content. Any exception returns null instead of
                // crashing the background thread.
                Bitmap myBitmap = QRCode.from(usuario.getClave_usuario()).withSize(512, 512).bitmap();
                return myBitmap;
            } catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                guardarBitmap2Archivo(bitmap);
            }
            // Runs even for a null bitmap, which leaves the image view with no image after a
            // failed generation.
            ivQR.setImageBitmap(bitmap);
            progressLoading(false);
        }
    }

}
