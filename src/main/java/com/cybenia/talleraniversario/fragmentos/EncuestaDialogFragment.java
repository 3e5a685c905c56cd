/*
 * Shows a survey in a maximized dialog, fetches it from the server each time the dialog starts,
 * and sends the user's answers back. After a successful fetch, EncuestaGroup builds the question
 * views inside the container, and the save button appears only if the survey is editable. Saving
 * validates through that group and locks the dialog and its inputs while the request runs. On
 * success it notifies the host through EncuestaEventListener and then dismisses. The listener is
 * taken from the host in onAttach and cleared in onDetach.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Encuesta;
import com.cybenia.talleraniversario.utilerias.EncuestaGroup;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

public class EncuestaDialogFragment extends DialogFragment {

    TextView tvTituloEncuesta;
    TextView tvDescripcionEncuesta;
    Button btnGuardar;
    ProgressBar progressbar;
    LinearLayout viewGroupMainContainer;

    EncuestaGroup encuestaGroupView;
    Context context;
    Encuesta encuesta;

    /**
     * Null when the host does not implement EncuestaEventListener; the save path checks for that
     * before calling it.
     */
    EncuestaEventListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        Helpers.removerTituloDialog(dialog);

        dialog.setContentView(R.layout.dialog_fragment_encuesta);

        Helpers.maximizarDialogo(dialog, false);

        dialog.setCancelable(true);

        context = getContext();

        tvTituloEncuesta = dialog.findViewById(R.id.tvTituloEncuesta);
        tvDescripcionEncuesta = dialog.findViewById(R.id.tvDescripcionEncuesta);
        viewGroupMainContainer = dialog.findViewById(R.id.viewGroupMainContainer);

        progressbar = dialog.findViewById(R.id.progressbar);
        btnGuardar = dialog.findViewById(R.id.btnGuardar);

        // The button stays hidden until a survey has loaded, so a click always finds
        // encuestaGroupView already built.
        btnGuardar.setVisibility(View.GONE);

        tvTituloEncuesta.setText("Encuesta");
        tvDescripcionEncuesta.setText("Obteniendo encuesta");


        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isValid gets the context, and a false result ends the click here with nothing
                // sent.
                boolean valido = encuestaGroupView.isValid(context);

                if(!valido)
                    return;

                // Held as final so that onFinal can check whether the answered survey is editable
                // before re-enabling the inputs.
                final Encuesta encuestaAGuardar = encuestaGroupView.obtenerEncuestaRespondida();

                progressbar.setVisibility(View.VISIBLE);

                btnGuardar.setEnabled(false);
                // Back presses and outside taps are blocked while the answers are being sent, so
                // the dialog cannot close mid-request.
                getDialog().setCancelable(false);

                encuestaGroupView.disableAll();

                ApiManager.getInstance(context).getUsuario().guardarRespuestasEncuesta(encuestaAGuardar)
                        .enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {
                    @Override
                    protected void onSuccess(JsonElement result, String mensaje) {
                        Toasty.success(context, mensaje,Toast.LENGTH_LONG).show();

                        if(listener != null)
                            listener.onEncuestaFinalizada();

                        // The dialog closes only on success. After an error the answers stay on
                        // screen for another attempt.
                        dismiss();
                    }

                    @Override
                    protected void onError(String error, int code) {
                        Toasty.error(context, error).show();
                    }

                    // Restores the save button and cancelability once the request ends. Inputs
                    // come back only when the survey is editable.
                    @Override
                    protected void onFinal() {
                        progressbar.setVisibility(View.GONE);

                        btnGuardar.setEnabled(true);
                        getDialog().setCancelable(true);

                        if(encuestaAGuardar.isEditable())
                            encuestaGroupView.enableAll();

                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs on every start, so the survey is requested again each time the dialog becomes
        // visible.
        cargarEncuesta();
    }


    void cargarEncuesta(){
        // The dialog cannot be cancelled while the fetch runs; onFinal restores this.
        getDialog().setCancelable(false);

        btnGuardar.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);

        ApiManager.getInstance(context).getUsuario().obtenerEncuesta()
                .enqueue(new MyCallBack<ResponseObject<Encuesta>, Encuesta>(getActivity()) {
            @Override
            protected void onSuccess(Encuesta e, String mensaje) {
                encuesta = e;

                tvTituloEncuesta.setText(encuesta.getTitulo());
                tvDescripcionEncuesta.setText(encuesta.getDescripcion());

                // Each successful load builds a new group in the same container.
                encuestaGroupView = new EncuestaGroup(getActivity(), viewGroupMainContainer);

                encuestaGroupView.construirDesde(encuesta);

                // A read-only survey is shown with no save button, so it cannot be submitted.
                btnGuardar.setVisibility(encuesta.isEditable() ? View.VISIBLE : View.GONE);
                btnGuardar.setEnabled(encuesta.isEditable());


            }

            @Override
            protected void onError(String error, int code) {

                // On failure, the error text takes the place of the description and the save
                // button stays hidden.
                tvTituloEncuesta.setText("Encuesta");
                tvDescripcionEncuesta.setText(error);

            }

            @Override
            protected void onFinal() {
                getDialog().setCancelable(true);
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {

        // Still null if no load ever succeeded.
        if(encuestaGroupView != null)
            encuestaGroupView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            // If the host does not implement the interface, the cast failure is swallowed and
            // listener stays null.
            this.listener = (EncuestaEventListener)context;
        } catch (Exception e){

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface EncuestaEventListener {
        void onEncuestaFinalizada();
    }
}
