/*
 * Confirms a user's enrollment in a workshop through a dialog that cannot be cancelled.
 * newInstance packs the workshop and user into arguments, and onCreateDialog reads them, shows the
 * workshop name and wires the buttons. Confirming builds an InscripcionUsuario and sends it to the
 * server while a progress card shows. On success the returned enrollment is saved in the local
 * database, reported to the host's alFinalizarInscripcion listener, and the dialog closes. On
 * failure the card shows the error and both buttons come back, while cancelling reports a null
 * enrollment with exitoso false.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.InscripcionUsuario;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

public class InscribirTallerFragment extends DialogFragment {

    TextView tvNombreTaller;
    TextView tvInfoEstado;

    Button btnInscribirse;
    Button btnCancelar;

    ProgressBar progressBar;

    CardView cvContenedor;

    Taller taller;
    Usuario usuario;
    Context context;

    alFinalizarInscripcion listener;

    /**
     * Checked by the cancel button, which refuses to close while this is true.
     */
    boolean realizandoProceso = false;

    public static InscribirTallerFragment newInstance(Taller taller, Usuario usuario){
        Bundle args = new Bundle();

        args.putSerializable("taller", taller);
        args.putSerializable("usuario", usuario);

        InscribirTallerFragment fragment = new InscribirTallerFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        Helpers.removerTituloDialog(dialog);

        dialog.setContentView(R.layout.dialogo_inscripcion_taller);

        Helpers.maximizarDialogo(dialog, false);

        // Back presses and outside taps cannot close the dialog. Only the cancel button or a
        // successful enrollment dismisses it.
        dialog.setCancelable(false);

        // The application context is used for toasts, colors, the ApiManager and the database
        // helper.
        context = getActivity().getApplicationContext();

        taller = (Taller)getArguments().getSerializable("taller");
        usuario = (Usuario)getArguments().getSerializable("usuario");

        // Missing arguments are reported with a toast, and the confirm button then returns without
        // sending.
        if(taller == null || usuario == null)
            Toast.makeText(context, "Error taller o usuario es null", Toast.LENGTH_SHORT).show();

        tvNombreTaller = dialog.findViewById(R.id.tvNombreTallerDialgo);
        cvContenedor = dialog.findViewById(R.id.cvContenedorLoader);
        tvInfoEstado = dialog.findViewById(R.id.tvEstadoProceso);

        progressBar = dialog.findViewById(R.id.progressbar);

        btnInscribirse = dialog.findViewById(R.id.btnConfirmarInscripcionTaller);
        btnCancelar = dialog.findViewById(R.id.btnCancelarInscripcion);

        tvNombreTaller.setText(taller.getNombre_taller());

        btnInscribirse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(taller == null || usuario == null)
                    return;

                intentarInscribirAlumno();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(realizandoProceso){
                    Toast.makeText(context, "Espera un momento por favor", Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.inscripcionFinalizada(null, false);

                dismiss();
            }
        });

        // Starts idle, with the card hidden and both buttons enabled.
        progress(false);

        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Unlike progress(false), this keeps the card visible so the error stays readable. It colors
     * the error text with the danger color and re-enables both buttons so the user can retry or
     * cancel.
     */
    private void finalizarConError(String error){
        progressBar.setVisibility(View.INVISIBLE);
        cvContenedor.setVisibility(View.VISIBLE);

        btnCancelar.setEnabled(true);
        btnInscribirse.setEnabled(true);

        tvInfoEstado.setText(error);
        tvInfoEstado.setTextColor(ContextCompat.getColor(context, R.color.colorDangerDark));
    }

    /**
     * true shows the card and spinner with the verifying message and disables both buttons. false
     * removes the card with GONE, makes the spinner invisible and enables the buttons.
     */
    private void progress(boolean mostrar){

        cvContenedor.setVisibility(mostrar ? View.VISIBLE : View.GONE);

        btnCancelar.setEnabled(!mostrar);
        btnInscribirse.setEnabled(!mostrar);

        progressBar.setVisibility(!mostrar ? View.INVISIBLE : View.VISIBLE);

        if(mostrar){
            tvInfoEstado.setText("Verificando disponibilidad de taller");
            tvInfoEstado.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }

    }

    private void intentarInscribirAlumno(){

        progress(true);

        // The request carries only the workshop id and the user key.
        InscripcionUsuario inscripcion = new InscripcionUsuario();

        inscripcion.setId_taller(taller.getId_taller());
        inscripcion.setClave_usuario(usuario.getClave_usuario());

        ApiManager.getInstance(context).getTaller().inscribir(inscripcion).enqueue(new MyCallBack<ResponseObject<InscripcionUsuario>, InscripcionUsuario>(getActivity()) {
            @Override
            protected void onError(String error, int code) {
                finalizarConError(error);

                Toasty.error(context, error).show();
            }

            @Override
            protected void onSuccess(InscripcionUsuario datos, String mensaje) {

                // The enrollment returned by the server, not the one sent, is stored locally
                // before the listener is told.
                DBHelper db = new DBHelper(context);

                db.crearInscripcionUsuario(datos);

                db.close();

                // Reported with exitoso true, and then the dialog closes.
                listener.inscripcionFinalizada(datos, true);

                dismiss();

            }
        });
    }

    /**
     * Implemented by the host activity. It receives the saved enrollment with true on success, or
     * null with false on cancel.
     */
    public interface alFinalizarInscripcion{
        void inscripcionFinalizada(InscripcionUsuario inscripcion, boolean exitoso);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {

            // If the host does not implement this interface, the ClassCastException is printed and
            // listener stays null.
            listener = (alFinalizarInscripcion)context;

        }catch (ClassCastException e){e.printStackTrace();}
    }
}
