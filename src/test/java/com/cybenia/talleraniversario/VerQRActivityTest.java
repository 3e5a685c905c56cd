/*
 * Checks VerQRActivity for the logged-in user: its texts show the clave and a name built from the
 * registered fields, and the QR image, once the background task sets it, decodes with ZXing back
 * to the same clave.
 */
package com.cybenia.talleraniversario;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.talleraniversario.modelo.Usuario;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class VerQRActivityTest extends PruebaApp {

    @Test
    public void muestraLaClaveElNombreYUnQrQueSeLeeComoLaClave() throws Exception {
        Usuario usuario = registrarEIniciarSesion("ana@correo.mx", 2);
        VerQRActivity actividad = Robolectric.buildActivity(VerQRActivity.class).setup().get();
        assertEquals(usuario.getClave_usuario(), ((TextView) actividad.findViewById(R.id.tvClave)).getText().toString());
        // registrarEIniciarSesion passes Ana, Lopez, Perez in that constructor order; the shown
        // name puts the third value before the second.
        assertEquals("Ana Perez Lopez", ((TextView) actividad.findViewById(R.id.tvNombre)).getText().toString());

        // An AsyncTask draws the QR in the background and hands it to the view on the main looper.
        ImageView qr = actividad.findViewById(R.id.ivQR);
        esperar(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap imagen = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixeles = new int[imagen.getWidth() * imagen.getHeight()];
        // getPixels copies ARGB pixels row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        imagen.getPixels(pixeles, 0, imagen.getWidth(), 0, 0, imagen.getWidth(), imagen.getHeight());
        RGBLuminanceSource fuente = new RGBLuminanceSource(imagen.getWidth(), imagen.getHeight(), pixeles);
        // HybridBinarizer turns luminance into black and white; decode throws if no code is found,
        // which fails the test.
        String leido = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(fuente))).getText();
        assertEquals(usuario.getClave_usuario(), leido);
    }
}
