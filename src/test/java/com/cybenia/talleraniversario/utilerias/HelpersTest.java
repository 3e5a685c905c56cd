/*
 * Checks the helpers the screens share, under Robolectric: a message dialog that cannot be
 * cancelled, a dialog whose confirm button reaches the listener and then closes it, the IP check,
 * ImageHelper taking its context from the view when none is given, and DownloadFile reacting only
 * to the completion notice of its own download, and only once. The dialog and image tests build a
 * bare AppCompatActivity of their own, while the download test works on the app taken from
 * PruebaApp.
 */
package com.cybenia.talleraniversario.utilerias;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cybenia.talleraniversario.PruebaApp;
import com.cybenia.talleraniversario.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs, checks, image fallback and downloads that Helpers, ImageHelper and DownloadFile give the screens. */
public class HelpersTest extends PruebaApp {

    @Test
    public void losDialogosSeCierranAlAceptarYRespetanSiSePuedenCancelar() {
        AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Helpers.basicMessage(actividad, "Información", "Texto", false, SweetAlertDialog.NORMAL_TYPE, null);
        // The false passed as the fourth argument must give a dialog that is not cancelable.
        // ShadowDialog.getLatestDialog picks the dialog just shown.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        // A one-element array, because the anonymous listener can only capture locals that are
        // effectively final, yet it has to record the click.
        boolean[] aceptado = {false};
        Helpers.mostrarDialogoSimpleMensaje("Alerta", "Texto", true, "Aceptar", actividad, new Helpers.DialogMessageListener() {
            @Override
            public void onPositiveButton(int id) {
                aceptado[0] = true;
            }

            @Override
            public void onNegativeButton() {
            }
        });
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.confirm_button).performClick();
        assertTrue(aceptado[0]);
        // Closing is checked by waiting, not at once: the listener has already run by this point,
        // but the dialog may still be showing.
        esperar(() -> !dialogo.isShowing());
    }

    @Test
    public void unaIPTieneCuatroPartes() {
        assertTrue(Helpers.esIPValida("10.0.0.1"));
        assertFalse(Helpers.esIPValida("10.0.0.1.5"));
        // A trailing dot must fail as well. String.split drops trailing empty pieces, so counting
        // its pieces alone would find four parts here.
        assertFalse(Helpers.esIPValida("10.0.0.1."));
    }

    @Test
    public void sinContextoLaImagenUsaElDeSuVista() {
        AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView imagen = new ImageView(actividad);
        // With a null context the load must still start, using the ImageView's own context.
        ImageHelper.setImage(null, imagen, "", ImageHelper.UMTTypeImage.USUARIO, true);
        // Glide keeps the load it started for the view in the view's tag.
        assertNotNull(imagen.getTag());
        // With a null view the call must simply return without throwing.
        ImageHelper.setImage(actividad, null, "", ImageHelper.UMTTypeImage.USUARIO, true);
    }

    @Test
    public void unaDescargaAtiendeSoloSuAvisoYUnaVez() {
        DownloadManager descargas = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(app.getString(R.string.url_base_api) + "constancia.pdf");
        // An unrelated download is queued first. The test relies on the shadow DownloadManager
        // handing out consecutive ids, so the one DownloadFile queues next is otra + 1.
        long otra = descargas.enqueue(new DownloadManager.Request(uri));
        int[] avisos = {0};
        DownloadFile descarga = new DownloadFile(uri.toString(), "constancia.pdf", app, new DownloadFile.onDownloadListener() {
            @Override
            public void onSuccess(String file) {
                avisos[0]++;
            }

            @Override
            public void onError() {
                avisos[0]++;
            }
        });
        descarga.convertToUri();
        descarga.iniciarDescarga();

        // Traced: the foreign id otra leaves the count at 0; the own id otra + 1 raises it to 1; a
        // second notice for the same id must leave it at 1. onSuccess and onError both count, so
        // the check also covers the case where the download reports an error.
        for (long id : new long[]{otra, otra + 1, otra + 1}) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Runs the pending main-looper work, so the broadcast reaches the receiver before the
            // count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(id == otra ? 0 : 1, avisos[0]);
        }
    }
}
