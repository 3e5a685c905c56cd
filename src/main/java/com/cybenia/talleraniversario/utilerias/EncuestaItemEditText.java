package com.cybenia.talleraniversario.utilerias;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;

/**
 * Vista de una pregunta tipo EditText de una encuesta, dentro de los CardViews
 */

public class EncuestaItemEditText extends EncuestaItem{

    TextView tvTitulo;
    EditText txtRespuesta;
    String titulo;

    /**
     * Inflates without attaching and then adds the view to parent itself, so the view is already
     * in the container when the instance is returned.
     */
    public static EncuestaItemEditText newInstance(int id, ViewGroup parent, LayoutInflater layoutInflater) {
        // Crear la vista, con el contenido definido en encuesta_item_edittext.xml
        View v = layoutInflater.inflate(R.layout.encuesta_item_edittext, parent, false);

        // Agregar la vista al contenedor
        parent.addView(v);

        // Crear la instancia de la vista (y su ViewHolder), y regresarla
        EncuestaItemEditText editTextView = new EncuestaItemEditText(id, v);

        return editTextView;
    }

    public EncuestaItemEditText(int id, View itemView){
        super(id, View.VISIBLE, itemView);
        tvTitulo = itemView.findViewById(R.id.tvTitulo);
        txtRespuesta = itemView.findViewById(R.id.txtRespuesta);
    }

    /**
     * The title is kept so setNumeroPregunta can rebuild the label, and it doubles as the input
     * hint.
     */
    public void configurar(String titulo){
        this.titulo = titulo;
        tvTitulo.setText(titulo);
        txtRespuesta.setHint(titulo);

    }

    @Override
    String getValue() {
        return txtRespuesta.getText().toString();
    }

    @Override
    void setValue(String valor) {
        txtRespuesta.setText(valor);
    }

    @Override
    void setNumeroPregunta(int numero) {
        super.setNumeroPregunta(numero);
        // With numero 3 and title "Edad" the label reads "3. Edad". configurar must run first,
        // because the label is built from the stored title.
        tvTitulo.setText(numero_pregunta + ". " + titulo);
    }

    @Override
    void disable() {
        txtRespuesta.setEnabled(false);
    }

    @Override
    void enable() {
        txtRespuesta.setEnabled(true);
    }

    @Override
    void onDestroy() {

    }
}
