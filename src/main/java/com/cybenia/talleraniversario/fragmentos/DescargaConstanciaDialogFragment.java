/*
 * Shows a fixed, non-cancelable dialog that asks the server for a certificate PDF, either the
 * general attendance one or the one for a given Taller, optionally asking the server to email it
 * too. A click runs a step-one method that makes the REST call. Its success callback reads "url"
 * and "filename" and hands them to descargarConDownloadManager, which queues the file with the
 * system DownloadManager and keeps the id in refConstancia. The onComplete receiver matches that
 * id, checks the final status and opens the PDF through abrirDocumento. The receiver is registered
 * in onCreateDialog and unregistered in onDestroy. If queuing fails, the user is offered to open
 * the URL in a browser instead.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.Manifest;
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
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.utilerias.Globales;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

/**
 * Mode and optional Taller come from the arguments bundle built by newInstance; every view field
 * is assigned in onCreateDialog, so they are null until it has run.
 */
public class DescargaConstanciaDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and used both to queue the download and to query its final status in
     * onComplete.
     */
    DownloadManager downloadManager;
    /**
     * Holds -1 while no download is pending, otherwise the id returned by enqueue; the receiver
     * compares against it so completions of other downloads are ignored, and a second request is
     * refused while it is set.
     */
    long refConstancia = -1;
    Context context;
    /**
     * Default status text for the Taller mode; onCreateDialog replaces it with only the PDF-viewer
     * sentence in attendance mode, and each request resets the status text to it.
     */
    String mensajeGeneral = "La constancia se otorga a quienes asistieron a la totalidad del taller. \n" +
            "Recuerde que si no tiene una app para visualizar documentos PDF sólo podrá descargar la constancia pero no visualizarla";
    boolean esConstanciaAsistencia;
    CheckBox chEnviarACorreo;
    ProgressBar progressbar;
    TextView tvInfoProceso, tvTituloDialogo;
    Button btnSolicitarConstancia;
    /**
     * Resolved once in onCreateDialog and reused for error text in the Taller path and in the
     * download receiver.
     */
    int colorDanger;
    View view;

    Taller taller;

    /**
     * A null taller is simply not put in the bundle, so getSerializable returns null later; the
     * boolean is always stored, so the default of true in onCreateDialog applies only if the
     * arguments are built elsewhere.
     */
    public static DescargaConstanciaDialogFragment newInstance(boolean esConstanciaAsistencia, Taller taller) {
        Bundle args = new Bundle();
        if (taller != null) args.putSerializable("taller", taller);
        args.putBoolean("es_constancia_asistencia", esConstanciaAsistencia);
        DescargaConstanciaDialogFragment descargaConstanciaDialogFragment = new DescargaConstanciaDialogFragment();
        descargaConstanciaDialogFragment.setArguments(args);
        return descargaConstanciaDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Helpers.removerTituloDialog(dialog);
        dialog.setContentView(R.layout.dialog_fragment_descarga_constancia);
        Helpers.maximizarDialogo(dialog, false);
        // Not cancelable from the start; the step-one callbacks make it cancelable again once a
        // server response arrives.
        dialog.setCancelable(false);

        colorDanger = ContextCompat.getColor(getContext(), R.color.colorDangerDark);

        taller = (Taller) getArguments().getSerializable("taller");
        esConstanciaAsistencia = getArguments().getBoolean("es_constancia_asistencia", true);
        // Attendance mode drops the first sentence about full attendance and keeps only the
        // PDF-viewer reminder.
        if (esConstanciaAsistencia) {
            mensajeGeneral = "Recuerde que si no tiene una app para visualizar documentos PDF sólo podrá descargar la constancia pero no visualizarla";
        }

        context = getContext();
        tvTituloDialogo = dialog.findViewById(R.id.tvTituloDialogo);
        progressbar = dialog.findViewById(R.id.progressbar);
        tvInfoProceso = dialog.findViewById(R.id.tvInfoProceso);
        chEnviarACorreo = dialog.findViewById(R.id.chEnviarACorreo);
        btnSolicitarConstancia = dialog.findViewById(R.id.btnSolicitarConstancia);
        view = dialog.findViewById(R.id.view);

        progressbar.setVisibility(View.INVISIBLE);
        tvInfoProceso.setText(mensajeGeneral);

        // Falls back to an empty string when no Taller was passed.
        String titulo = taller != null ? taller.getTipoEventoFormal() : "";

        // Attendance mode shows a fixed title; otherwise, with a formal event type "taller" and
        // name "Redes", the title becomes "Solicitar constancia del taller Redes".
        tvTituloDialogo.setText(esConstanciaAsistencia ? "Solicitar constancia de asistencia" : "Solicitar constancia del " + titulo + " " + taller.getNombre_taller());

        btnSolicitarConstancia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the endpoint by mode; in Taller mode a null taller makes the click do
                // nothing.
                if (esConstanciaAsistencia) descargarConstanciaAsistenciaPaso1();
                else {
                    if (taller != null) descargarConstanciaPaso1();
                }
            }
        });

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver is registered on the same context kept in the field, so onDestroy can
        // unregister it; the two calls must stay paired.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateDialog, using the same context object.
        context.unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * Locks the button and cancelation while the request is in flight; the email checkbox is sent
     * as 1 when checked and 0 otherwise.
     */
    void descargarConstanciaAsistenciaPaso1() {
        btnSolicitarConstancia.setEnabled(false);
        getDialog().setCancelable(false);
        progressbar.setVisibility(View.VISIBLE);
        tvInfoProceso.setText(mensajeGeneral);
        tvInfoProceso.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        ApiManager.getInstance(getContext())
                .getUsuario()
                .obtenerConstanciaAsistencia(chEnviarACorreo.isChecked() ? 1 : 0).enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {
            @Override
            protected void onError(String message, int codigo) {
                // Restores the button, cancelation and spinner so the user can retry, then shows
                // the server message in the danger color.
                btnSolicitarConstancia.setEnabled(true);
                getDialog().setCancelable(true);
                progressbar.setVisibility(View.INVISIBLE);
                tvInfoProceso.setText(message);
                tvInfoProceso.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDangerDark));
                Toasty.error(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onSuccess(JsonElement data, String message) {
                btnSolicitarConstancia.setEnabled(true);
                getDialog().setCancelable(true);
                progressbar.setVisibility(View.INVISIBLE);
                tvInfoProceso.setText(message);
                tvInfoProceso.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSuccessDark));
                try {
                    JsonObject dataJson = data.getAsJsonObject();
                    // A missing or JSON-null "url" becomes null and leads to the "No se ha
                    // obtenido" toast; a missing "filename" makes get return null, so getAsString
                    // throws and the catch shows the read-error toast.
                    String urlConstancia = (dataJson.has("url") && !dataJson.get("url").isJsonNull()) ? dataJson.get("url").getAsString() : null;
                    String nombreArchivo = dataJson.get("filename").getAsString();
                    if (urlConstancia != null) {
                        // The download is queued first, so the email feedback below appears while
                        // it runs.
                        descargarConstanciaPaso2(urlConstancia, nombreArchivo);
                        if (chEnviarACorreo.isChecked()) {
                            // Email feedback only when the box was checked: a true
                            // "correo_enviado" gives a success toast, otherwise a
                            // "mensaje_warning", if present, is shown in a dialog and its absence
                            // shows nothing.
                            if (dataJson.has("correo_enviado") && dataJson.get("correo_enviado").getAsBoolean()) {
                                Toasty.success(getContext(), "Constancia de asistencia enviada a su correo").show();
                            } else {
                                if (dataJson.has("mensaje_warning")) {
                                    Helpers.mostrarDialogoSimpleMensaje("Alerta", dataJson.get("mensaje_warning").getAsString(),
                                            true, "Aceptar", getActivity());
                                }
                            }
                        }
                    } else {
                        Toasty.error(getContext(), "No se ha obtenido la constancia").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), "Ha ocurrido un error al leer la respuesta").show();
                }
            }
        });
    }

    /**
     * Same flow as the attendance request, but sends the Taller id; the click handler only calls
     * it when taller is not null.
     */
    void descargarConstanciaPaso1() {
        btnSolicitarConstancia.setEnabled(false);
        getDialog().setCancelable(false);
        progressbar.setVisibility(View.VISIBLE);
        tvInfoProceso.setText(mensajeGeneral);
        tvInfoProceso.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        ApiManager.getInstance(getContext()).getUsuario()
                .obtenerConstanciaTaller(taller.getId_taller(), chEnviarACorreo.isChecked() ? 1 : 0)
                .enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {
                    @Override
                    protected void onError(String message, int codigo) {
                        btnSolicitarConstancia.setEnabled(true);
                        getDialog().setCancelable(true);
                        progressbar.setVisibility(View.INVISIBLE);
                        tvInfoProceso.setText(message);
                        // Uses the color cached in onCreateDialog instead of resolving it again.
                        tvInfoProceso.setTextColor(colorDanger);
                        Toasty.error(context, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        btnSolicitarConstancia.setEnabled(true);
                        getDialog().setCancelable(true);
                        progressbar.setVisibility(View.INVISIBLE);
                        tvInfoProceso.setText(message);
                        tvInfoProceso.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSuccessDark));
                        try {
                            JsonObject dataJson = data.getAsJsonObject();
                            String urlConstancia = (dataJson.has("url") && !dataJson.get("url").isJsonNull()) ? dataJson.get("url").getAsString() : null;
                            String nombreArchivo = dataJson.get("filename").getAsString();
                            if (urlConstancia != null) {
                                descargarConstanciaPaso2(urlConstancia, nombreArchivo);
                                if (chEnviarACorreo.isChecked()) {
                                    if (dataJson.has("correo_enviado") && dataJson.get("correo_enviado").getAsBoolean()) {
                                        Toasty.success(getContext(), "Constancia enviada a tu correo").show();
                                    } else {
                                        if (dataJson.has("mensaje_warning")) {
                                            Helpers.mostrarDialogoSimpleMensaje("Alerta", dataJson.get("mensaje_warning").getAsString(),
                                                    true, "Aceptar", getActivity());
                                        }
                                    }
                                }
                            } else {
                                Toasty.error(getContext(), "No se ha obtenido la constancia").show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.error(getContext(), "Ha ocurrido un error al leer la respuesta").show();
                        }
                    }
                });
    }

    // Reacts when the DownloadManager finishes the download started by this dialog
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        // Runs for every ACTION_DOWNLOAD_COMPLETE broadcast received while the dialog exists.
        public void onReceive(Context ctxt, Intent intent) {
            long referencia = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the download this dialog queued is handled; refConstancia is reset first so a
            // new request is allowed and a repeated broadcast for the same id is ignored.
            if (referencia != -1 && referencia == refConstancia) {
                refConstancia = -1;
                // Filtering by a single id yields at most one row.
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(referencia);
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // On success the button stays disabled so the same certificate is not
                    // requested again, and the local file URI from the row is passed to the
                    // viewer.
                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        btnSolicitarConstancia.setEnabled(false);
                        tvInfoProceso.setText("La constancia se encuentra en la carpeta de descargas");
                        Toasty.success(context, "La constancia se encuentra en la carpeta de descargas", Toast.LENGTH_SHORT).show();
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        abrirDocumento(Uri.parse(uriString));
                    } else {
                        Toasty.warning(context, "Falló la descarga de la constancia").show();
                        tvInfoProceso.setText("Falló la descarga de la constancia");
                        tvInfoProceso.setTextColor(colorDanger);
                    }
                } else {
                    Toasty.warning(context, "Ha ocurrido un error al descargar la constancia").show();
                    tvInfoProceso.setText("Ha ocurrido un error al descargar la constancia");
                    tvInfoProceso.setTextColor(colorDanger);
                }
                // The cursor is closed after every branch that obtained it.
                if (c != null) c.close();
            }
        }
    };

    /**
     * Only delegates, so the two step-one callbacks share one download path.
     */
    void descargarConstanciaPaso2(String urlConstancia, String fileName) {
        descargarConDownloadManager(urlConstancia, fileName);
    }

    private void descargarConDownloadManager(String urlConstancia, String fileName) {
        try {
            // While a download is pending, a second call only shows a toast and queues nothing.
            if (refConstancia != -1) {
                Toast.makeText(context, "Descarga en proceso", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = Uri.parse(urlConstancia);
            tvInfoProceso.setText("Constancia de participación obtenida. Descargando...");
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allowed over Wi-Fi or mobile data, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(fileName);
            request.setDescription(fileName);
            request.setVisibleInDownloadsUi(true);
            // The file is saved under the public Downloads folder with the name given by the
            // server and also listed in the system downloads UI.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // The id is kept so onComplete can recognize this download.
            refConstancia = downloadManager.enqueue(request);
        } catch (Exception e) {
            // Any exception from parsing, request setup or enqueue arrives here; the permission
            // check only changes the wording of the message.
            boolean permisoDeEscritura = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            String mensaje = "Ha ocurrido un error al intentar descargar la constancia";
            if (!permisoDeEscritura) mensaje += " (Debes permitirle permisos de escritura a la aplicación)";
            // Without write permission the text reads "Ha ocurrido un error al intentar descargar
            // la constancia (Debes permitirle permisos de escritura a la aplicación). Se intentará
            // abrir en el navegador".
            mensaje += ". Se intentará abrir en el navegador";
            tvInfoProceso.setText(mensaje);
            Helpers.mostrarMensajeError(getActivity(), "Error", mensaje, "Aceptar", new Helpers.DialogMessageListener() {
                @Override
                public void onPositiveButton(int buttonIndex) {
                    // Accepting opens the URL with ACTION_VIEW and closes this dialog; if no
                    // activity can handle it, only a toast is shown and the dialog stays.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlConstancia));
                        startActivity(intent);
                        dismiss();
                    } catch (Exception e) {
                        Toasty.error(getContext(), "Ha ocurrido un error al abrir la constancia").show();
                    }
                }

                @Override
                public void onNegativeButton() {
                }
            });
            // This toast is shown right away, together with the error dialog.
            Toasty.error(context, "Ha ocurrido un error").show();
        }
    }

    /**
     * Asks any app that handles application/pdf to show the file; NO_HISTORY keeps the viewer out
     * of the back stack, and the dialog is dismissed only after startActivity succeeds.
     */
    private void abrirDocumento(Uri documentoUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(documentoUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            dismiss();
        } catch (Exception e) {
            // Reached when no viewer can be started; the dialog stays open and the user is told
            // the file is already in Downloads.
            Globales.mostrarMensajeInformativo(getActivity(),
                    "Constancia descargada",
                    "No se pudo abrir la constancia. El documento se encuentra en la carpeta Descargas"
            );
        }
    }
}
