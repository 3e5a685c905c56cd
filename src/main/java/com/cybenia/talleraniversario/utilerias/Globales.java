/*
 * Static helpers for screens: hiding the soft keyboard, resolving a folder under public Pictures
 * for the app's images, showing a one-button informational alert and saving a Bitmap as JPEG. The
 * methods keep no state between calls.
 */
package com.cybenia.talleraniversario.utilerias;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Globales {

    /**
     * Android keys notification channels by this id, so a new value is treated as a separate
     * channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

    public static void esconderTeclado(Activity actividad) {

        View view = actividad.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public static final File carpetaImagenes() {
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "reservacion talleres");

        // If mkdirs fails, the path is still returned after a debug log, so later writes into it
        // can fail.
        if (!file.exists() && !file.mkdirs()) {
            Log.d(Globales.class.getName(), "error al crear el directorio para las imagenes");
        }

        return file;
    }
    public static void mostrarMensajeInformativo(Activity context, String titulo, String texto){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo).setMessage(texto)
                .setCancelable(true)

                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener()
                {
                    // Nothing to do here: AlertDialog dismisses itself after a button click, so
                    // Cerrar just closes it.
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    public static boolean guardarBitmap(Bitmap bitmap, File file)
    {

        FileOutputStream fOut=null;
        boolean bandera = false;
        try
        {
            fOut = new FileOutputStream(file);
            // Quality is 90 out of 100. Success is recorded once compress returns without
            // throwing, regardless of its boolean result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            bandera = true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }finally
        {

            if(fOut!=null){
                try{
                    // Closing in finally releases the stream on both paths. An IOException here is
                    // only printed, while any other exception logs the path and turns the result
                    // to false.
                    fOut.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }catch(Exception ex){
                    Log.e("namefile", file.getAbsolutePath());
                    bandera = false;
                }
            }

        }

        return bandera;

    }

}
