/*
 * Shows a dialog that cannot be cancelled. The dialog asks the server for the user's attendance
 * report, downloads the returned PDF through the system DownloadManager and opens it.
 * onCreateDialog binds the views, starts the request and registers a completion receiver. The
 * request's success callback passes the URL to descargarConDownloadManager, which stores the
 * download id in refConstancia. onComplete then matches that id, shows the result and launches a
 * PDF viewer. The loading and result panels are switched by progress and resultadoProceso, and
 * refConstancia also marks whether a download is still pending.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.utilerias.Globales;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

public class TarjetaAsistenciaDialogFragment extends DialogFragment {

    Context context;
    View viewLoading;
    ProgressBar progressBar;
    TextView tvMensajeCarga;

    View viewResultados;
    ImageView ivResultadoOk;
    ImageView ivResultadoError;
    TextView tvMensajeResultado;
    Button btnAceptar;

    /**
     * Id of the download this dialog waits for. -1 means none is pending, which lets a new
     * download start and makes onComplete ignore every broadcast.
     */
    long refConstancia = -1;
    DownloadManager downloadManager;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        Helpers.removerTituloDialog(dialog);

        dialog.setContentView(R.layout.dialog_fragment_tarjeta_asistencia);

        Helpers.maximizarDialogo(dialog, false);

        // Neither back nor a touch outside the dialog closes it. It closes through the Cerrar
        // button or the dismiss calls made after a document or URL is opened.
        dialog.setCancelable(false);

        // Kept in a field because the receiver and the network callback use it after this method
        // returns, and onDestroy unregisters from this same context.
        context = getContext();

        viewLoading = dialog.findViewById(R.id.viewLoading);
        progressBar = dialog.findViewById(R.id.progressBar);
        tvMensajeCarga = dialog.findViewById(R.id.tvMensajeCarga);

        viewResultados = dialog.findViewById(R.id.viewResultados);
        ivResultadoOk = dialog.findViewById(R.id.ivResultadoOk);
        ivResultadoError = dialog.findViewById(R.id.ivResultadoError);
        tvMensajeResultado = dialog.findViewById(R.id.tvMensajeResultado);
        btnAceptar = dialog.findViewById(R.id.btnAceptar);

        // Both panels start hidden. The views must already be bound above, since these helpers
        // change them directly.
        progress(false);
        resultadoProceso(false, false, "");

        // The request is enqueued, and its callbacks update the panels and start the download.
        solicitarPeticionTarjetaAsistencia();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // This receives completion broadcasts for every download on the device, so onComplete
        // filters them by refConstancia. It is unregistered in onDestroy on the same context.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        btnAceptar.setText("Cerrar");
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateDialog so the receiver does not outlive
        // the dialog.
        context.unregisterReceiver(onComplete);
        super.onDestroy();
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A broadcast lacking the id extra yields -1 and is dropped by the check below, as is
            // any id other than the one stored in refConstancia.
            long referenceId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (referenceId != -1 && referenceId == refConstancia) {

                // imagen o archivo descargado

                refConstancia = -1;

                // refConstancia was cleared just above so another download may start. The row for
                // this id is read to tell success from failure, because the completion broadcast
                // is also sent for failed downloads.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                Cursor c = downloadManager.query(query);

                // A null or empty cursor means the download record could not be read, and it is
                // reported as a generic error.
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        resultadoProceso(true, true, "El reporte de asistencias se encuentra en la carpeta de descargas");
                        Toasty.success(context, "El reporte de asistencias se encuentra en la carpeta de descargas", Toast.LENGTH_SHORT).show();
                        // COLUMN_LOCAL_URI is the file on the device that the viewer is pointed
                        // at.
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        abrirDocumento(Uri.parse(uriString));
                    } else {
                        Toasty.warning(context, "Falló la descarga del reporte").show();
                    }
                } else {
                    Toasty.warning(context, "Ha ocurrido un error al descargar el reporte").show();
                }
                // Closed after the row is read, whichever branch ran.
                if (c != null) c.close();
            }
        }

    };

    /**
     * Showing the loader also hides the result panel, so the two are never shown together. Hiding
     * the loader leaves the result panel as it is.
     */
    private void progress(boolean mostrar) {
        viewLoading.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        if (mostrar) {
            resultadoProceso(false, false, "");
        }
    }

    /**
     * exito picks which icon is visible even while the panel itself is hidden. A null message is
     * shown as empty text.
     */
    private void resultadoProceso(boolean mostrar, boolean exito, String mensaje) {
        viewResultados.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        ivResultadoOk.setVisibility(exito ? View.VISIBLE : View.GONE);
        ivResultadoError.setVisibility(exito ? View.GONE : View.VISIBLE);
        tvMensajeResultado.setText(mensaje == null ? "" : mensaje);
    }

    private void solicitarPeticionTarjetaAsistencia() {

        // Loader first, so the result panel stays hidden until a callback fills it.
        progress(true);

        ApiManager.getInstance(context).getUsuario().generarTarjetaAsistencia()
                .enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {

            @Override
            protected void onError(String message, int code) {
                progress(false);
                // The message passed to onError is shown next to the error icon.
                resultadoProceso(true, false, message);
            }

            @Override
            protected void onSuccess(JsonElement response, String message) {

                progress(false);

                try {
                    // A missing url_tarjeta, a body that is not an object, or no logged-in user
                    // each throw inside this block and end in the generic read error below.
                    String urlTarjetaAsistencia = response.getAsJsonObject().get("url_tarjeta").getAsString();
                    Usuario usuario = Sesion.obtenerUsuarioLogueado(context);
                    resultadoProceso(true, true, message + ". Descargando...");
                    // The file name embeds the user code; for example, code 1234 gives
                    // Reporte-asistencia-1234.pdf in the public Downloads folder.
                    descargarConstanciaPaso2(urlTarjetaAsistencia, "Reporte-asistencia-" + usuario.getClave_usuario() + ".pdf");

                } catch (Exception ex) {
                    resultadoProceso(true, false, "Ha ocurrido un error inesperado al leer la respuesta");
                }
            }
        });
    }

    void descargarConstanciaPaso2(String urlDescarga, String nombre) {
        descargarConDownloadManager(urlDescarga, nombre);
    }

     // Descarga archivos por medio del DownloadManager
     private void descargarConDownloadManager(final String url, String nombre) {
        try {

            // A stored id means a download is already running, so a second one is refused rather
            // than replacing the id that onComplete waits for.
            if (refConstancia != -1) {
                Toast.makeText(
                        context,
                        "Descarga en proceso",
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }

            final Uri uri = Uri.parse(url);

            resultadoProceso(true, true, "Descargando el formato al dispositivo...");

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile data are allowed, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(nombre);
            request.setDescription(nombre);
            request.setVisibleInDownloadsUi(true);
            // Writing to the shared Downloads folder can throw here or at enqueue, and the catch
            // below then checks the storage permission to explain the failure.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nombre);

            // Stored only after enqueue succeeds, so a failure leaves -1 and a later attempt is
            // still possible.
            refConstancia = downloadManager.enqueue(request);
        } catch (Exception ex) {
            String mensaje = "Ha ocurrido un error al intentar descargar la constancia";

            // The permission hint is appended only when write access is not granted.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mensaje += " (Debes permitirle permisos de escritura a la aplicación)";
            }

            mensaje += ". Se intentará abrir en el navegador";

            Toasty.warning(context, mensaje, Toast.LENGTH_LONG).show();
            // Accepting the error dialog hands the URL to another app through ACTION_VIEW and
            // closes this dialog. If that fails, an error toast is shown instead.
            Helpers.mostrarMensajeError(getActivity(), "Error", mensaje, "Aceptar", new Helpers.DialogMessageListener() {
                @Override
                public void onPositiveButton(int tag) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        dismiss();

                    } catch (Exception ex) {
                        Toasty.error(getContext(), "Ha ocurrido un error al abrir la constancia").show();
                    }

                }

                @Override
                public void onNegativeButton() {

                }
            });

            Toasty.error(context, "Ha ocurrido un error").show();
        }
    }

    private void abrirDocumento(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            // The dialog closes only after a viewer was started without an exception.
            dismiss();

        } catch (Exception ex) {
            // Reached when no app accepts the PDF or the URI cannot be opened, while the file
            // itself stays in Downloads.
            Globales.mostrarMensajeInformativo(getActivity(), "Reporte descargado",
                    "No se pudo abrir el reporte. El documento se encuentra en la carpeta Descargas");
        }
    }
}
