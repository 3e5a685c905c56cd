/*
 * Shows a non-cancelable dialog where the logged-in user checks and corrects their name before a
 * certificate is issued, telling the host activity through OnConfirmarDatosDialogEventListener
 * once the data counts as confirmed. On creation the form is pre-filled from the user stored in
 * Sesion. Each time the fragment starts, obtenerDatos asks the server for the user and a
 * "datos_validados" flag, and either closes the dialog at once or refills the form. Pressing
 * accept runs guardarYConfirmarDatos, which validates the fields, sends them, copies them into the
 * stored session user and then notifies the listener.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseJson;
import com.cybenia.talleraniversario.utilerias.Helpers;

import es.dmoral.toasty.Toasty;

public class ConfirmarDatosDialogFragment extends DialogFragment {

    /**
     * Restored into tvInformacionProceso by both onFinal handlers, replacing the progress
     * messages.
     */
    final String mensajePredeterminado = "Es necesario confirmar que su información es correcta para incluir en su constancia.";

    EditText txtNombreUsuario, txtApellidoP, txtApellidoM, txtGradoEstudio;
    Button btnCancelar, btnAceptar;
    TextView tvInformacionProceso;
    ProgressBar progressbar;

    Context context;
    OnConfirmarDatosDialogEventListener listener;

    /**
     * Both values come from the arguments and are handed back unchanged to the listener, so the
     * host knows which certificate and workshop the confirmation was for.
     */
    boolean esConstanciaAsistencia;
    Taller taller;

    /**
     * The taller entry is only written when non-null, so getSerializable in onCreateDialog returns
     * null in that case and the listener later receives null.
     */
    public static ConfirmarDatosDialogFragment newInstance(boolean esConstanciaAsistencia, Taller taller) {
        Bundle args = new Bundle();
        args.putBoolean("es_constancia_asistencia", esConstanciaAsistencia);

        if (taller != null)
            args.putSerializable("taller", taller);

        ConfirmarDatosDialogFragment fragment = new ConfirmarDatosDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Helpers.removerTituloDialog(dialog);
        dialog.setContentView(R.layout.dialog_fragment_confirmar_datos);
        Helpers.maximizarDialogo(dialog, false);
        dialog.setCancelable(false);

        context = getContext();

        // The default of true only applies to arguments not built by newInstance, which always
        // writes this key.
        esConstanciaAsistencia = getArguments().getBoolean("es_constancia_asistencia", true);
        taller = (Taller)getArguments().getSerializable("taller");

        tvInformacionProceso = dialog.findViewById(R.id.tvInformacionProceso);
        progressbar = dialog.findViewById(R.id.progressbar);
        txtApellidoP = dialog.findViewById(R.id.txtApellidoP);
        txtApellidoM = dialog.findViewById(R.id.txtApellidoM);
        txtNombreUsuario = dialog.findViewById(R.id.txtNombreUsuario);
        txtGradoEstudio = dialog.findViewById(R.id.txtGradoEstudio);
        btnCancelar = dialog.findViewById(R.id.btnCancelar);
        btnAceptar = dialog.findViewById(R.id.btnAceptar);

        txtNombreUsuario.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The study-grade field is hidden but still filled by cargarDatos and sent by
        // guardarYConfirmarDatos, so the server receives whatever grade the loaded user had.
        txtGradoEstudio.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarYConfirmarDatos();
            }
        });

        // Fills the form from the locally stored user straight away, so fields are not blank while
        // the request from onStart is still running.
        cargarDatos(Sesion.obtenerUsuarioLogueado(context));

        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again every time the fragment starts, for example on returning from the background,
        // so the server check and form refill repeat each time.
        obtenerDatos();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface causes a ClassCastException that is
        // swallowed here; listener stays null and confirmations are then silently not reported.
        try {
            listener = (OnConfirmarDatosDialogEventListener) context;
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a response arriving after detachment does not call into an activity that is
        // gone.
        listener = null;
    }

    public interface OnConfirmarDatosDialogEventListener {
        void datosConfirmados(boolean esConstanciaAsistencia, Taller taller);
    }

    void obtenerDatos() {
        progressbar.setVisibility(View.VISIBLE);
        tvInformacionProceso.setText("Espere un momento...");
        btnAceptar.setEnabled(false);
        btnCancelar.setEnabled(false);
        getDialog().setCancelable(false);

        // Buttons stay disabled until onFinal re-enables them, which keeps the user from saving or
        // closing while the check is in progress.
        ApiManager.getInstance(context).getUsuario().obtenerDatosParaConfirmar().enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {
            @Override
            protected void onSuccess(JsonElement data, String mensaje) {

                try {
                    JsonObject jobjPadre = data.getAsJsonObject();

                    // A response without "usuario" leaves the form and session untouched.
                    if (!jobjPadre.has("usuario")) return;
                    Usuario user = ApiManager.getInstance(context).getGSON().fromJson(jobjPadre.get("usuario"), Usuario.class);

                    if (user == null) return;
                    Sesion.usuarioLogueado(user, context);

                    // A missing "datos_validados" key makes get return null, and the resulting
                    // exception is caught below and shown as a read error. When the flag is true
                    // the user never sees the form: the listener is told and the dialog closes;
                    // when false the fresh server data replaces the pre-filled values.
                    if (jobjPadre.get("datos_validados").getAsBoolean()) {
                        if (listener != null)
                            listener.datosConfirmados(esConstanciaAsistencia, taller);

                        dismiss();
                    } else {
                        cargarDatos(user);
                    }

                } catch (Exception ex) {
                    Toasty.warning(context, "Ha ocurrido un error al leer los datos").show();
                }
            }

            @Override
            protected void onError(String mensaje, int codigo) {
                Toasty.warning(context, mensaje).show();
            }

            @Override
            protected void onFinal() {
                progressbar.setVisibility(View.GONE);
                tvInformacionProceso.setText(mensajePredeterminado);
                btnAceptar.setEnabled(true);
                btnCancelar.setEnabled(true);
            }
        });
    }

    /**
     * A null user leaves the fields as they are, which covers an empty session.
     */
    void cargarDatos(Usuario usuario) {
        if (usuario != null) {
            txtNombreUsuario.setText(usuario.getNombre_usuario());
            txtApellidoP.setText(usuario.getApellido_p());
            txtApellidoM.setText(usuario.getApellido_m());
            txtGradoEstudio.setText(usuario.getGrado());
        }
    }

    /**
     * Checks run in order name, paternal surname, maternal surname and stop at the first empty
     * one, so only one error shows at a time. Only empty text is rejected; a value of spaces
     * passes. Grade is never checked.
     */
    void guardarYConfirmarDatos() {
        // Read into final locals so the callback can reuse exactly the values that were sent.
        final String nombre = txtNombreUsuario.getText().toString();
        final String apellido_p = txtApellidoP.getText().toString();
        final String apellido_m = txtApellidoM.getText().toString();
        final String grado = txtGradoEstudio.getText().toString();

        if (nombre.isEmpty()) {
            txtNombreUsuario.setError("El nombre no es válido");
            txtNombreUsuario.requestFocus();
            return;
        }

        if (apellido_p.isEmpty()) {
            txtApellidoP.setError("El apellido paterno no es válido");
            txtApellidoP.requestFocus();
            return;
        }

        if (apellido_m.isEmpty()) {
            txtApellidoM.setError("El apellido materno no es válido");
            return;
        }

        Usuario usuario = new Usuario();
        usuario.setNombre_usuario(nombre);
        usuario.setApellido_p(apellido_p);
        usuario.setApellido_m(apellido_m);
        usuario.setGrado(grado);

        progressbar.setVisibility(View.VISIBLE);
        tvInformacionProceso.setText("Guardando los datos");
        btnAceptar.setEnabled(false);
        btnCancelar.setEnabled(false);
        // Inputs are locked while the request runs so what is on screen matches what was sent;
        // onFinal unlocks them.
        txtNombreUsuario.setEnabled(false);
        txtApellidoP.setEnabled(false);
        txtApellidoM.setEnabled(false);
        txtGradoEstudio.setEnabled(false);

        ApiManager.getInstance(context).getUsuario().guardarDatosConfirmar(usuario).enqueue(new MyCallBack<ResponseJson, JsonElement>(getActivity()) {
            @Override
            protected void onSuccess(JsonElement data, String mensaje) {
                // The session copy is updated field by field from the sent values instead of the
                // response, keeping any other stored user data and making later cargarDatos calls
                // show the saved names.
                Usuario user = Sesion.obtenerUsuarioLogueado(context);
                user.setNombre_usuario(nombre);
                user.setApellido_p(apellido_p);
                user.setApellido_m(apellido_m);
                user.setGrado(grado);
                Sesion.usuarioLogueado(user, context);

                Toasty.success(context, mensaje).show();
                if (listener != null)
                    listener.datosConfirmados(esConstanciaAsistencia, taller);
                dismiss();
            }

            @Override
            protected void onError(String mensaje, int codigo) {
                // On failure the dialog stays open with the entered values, so the user can retry.
                Toasty.error(context, mensaje).show();
            }

            @Override
            protected void onFinal() {
                progressbar.setVisibility(View.GONE);
                tvInformacionProceso.setText(mensajePredeterminado);
                btnAceptar.setEnabled(true);
                btnCancelar.setEnabled(true);
                txtNombreUsuario.setEnabled(true);
                txtApellidoP.setEnabled(true);
                txtApellidoM.setEnabled(true);
                txtGradoEstudio.setEnabled(true);
            }
        });
    }
}
