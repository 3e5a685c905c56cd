package com.cybenia.talleraniversario.utilerias;

import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;

/**
 * Vista de una pregunta tipo Spinner de una encuesta, dentro de los CardViews
 */

public class EncuestaItemSpinner extends EncuestaItem{

    TextView tvTitulo;
    Spinner spOpciones;
    ArrayAdapter<String> adapterSpinner;
    EditText txtOtro;
    TextInputLayout tilOtro;
    String [] opciones;
    String titulo;
    /**
     * configurar always overwrites this value, so the default only matters before configuration.
     */
    boolean requiereOtro = true;
    EncuestaItemSpinnerEventListener listener;

    // Flag que indica si ya se definio el titulo y las opciones, y que el spinner tiene actualizado la lista de respuestas permitidas
    private boolean configurado = false;

    public static EncuestaItemSpinner newInstance(int id, ViewGroup parent, LayoutInflater layoutInflater) {
        // Crear la vista, con el contenido definido en encuesta_item_spinner.xml
        View v = layoutInflater.inflate(R.layout.encuesta_item_spinner, parent, false);

        parent.addView(v);

        // Obteniendo la instancia de nuestro view holder, que realmente es un View con campos y metodos para acceder
        // y manejar los objetos al interior de la View declarada en encuesta_item_spinner.xml
        EncuestaItemSpinner spinnerView = new EncuestaItemSpinner(id, v);

        // Regresando la vista recientemente creada
        return spinnerView;
    }

    public EncuestaItemSpinner(int id, View itemView){
        super(id, View.VISIBLE, itemView);

        // Obteniendo las instancias de los objetos visuales que son utilizados en encuesta_item_spinner.xml
        tvTitulo = itemView.findViewById(R.id.tvTitulo);
        spOpciones = itemView.findViewById(R.id.spOpciones);
        txtOtro = itemView.findViewById(R.id.txtOtro);
        tilOtro = itemView.findViewById(R.id.tilOtro);

        // Esconder el control de Otro
        tilOtro.setVisibility(View.GONE);
    }

    /**
     * Builds a new ArrayAdapter over the same array on every call, so a spinner position is always
     * an index into opciones.
     */
    public void configurar(String titulo, String [] options, boolean requiereOtro){
        // Guardando las opciones y el titulo
        this.opciones = options;
        this.titulo = titulo;
        this.requiereOtro = requiereOtro;

        configurado = true;

        tvTitulo.setText(titulo);

        // Creando un ArrayAdapter para utilizar el mismo arreglo de las opciones,
        // en el spinner, y tambien con las etiquetas
        adapterSpinner = new ArrayAdapter<String>(view.getContext(), R.layout.item_spinner, options);

        if(requiereOtro)
        {
            tilOtro.setVisibility(View.VISIBLE);
        }else{
            tilOtro.setVisibility(View.GONE);
        }

        spOpciones.setAdapter(adapterSpinner);

    }

    /**
     * The callback sends this question's id and the text at the selected position, or "" when
     * nothing is selected. It reads opciones, so configurar should run before any selection event.
     */
    public void setListener(EncuestaItemSpinnerEventListener listener) {
        this.listener = listener;

        // Agregando el listener para cuando hay un cambio en la seleccion del spinner
        spOpciones.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    EncuestaItemSpinner.this.listener.onRespuestaSeleccionada(EncuestaItemSpinner.this.id, opciones[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    EncuestaItemSpinner.this.listener.onRespuestaSeleccionada(EncuestaItemSpinner.this.id, "");
                }
            }
        );
    }

    @Override
    public void setValue(String valor) {
        // Si no se a configurado las opciones del control, entonces no se van a poder seleccionar
        if(!configurado){
            return;
        }

        // Cambiar la opcion seleccionada por valor, pero si no existe valor en las opciones, entonces
        // colocarlo directamente en el control de otro
        if(opciones != null) {
            for (int idx = 0; idx < opciones.length; idx++) {
                // Exact, case-sensitive match. The first equal option is selected and the Otro
                // text cleared. With no match the spinner keeps its current selection, and the
                // value goes to Otro only when requiereOtro is set.
                if (opciones[idx].equals(valor)) {
                    spOpciones.setSelection(idx);
                    txtOtro.setText("");
                    return;
                }
            }
        }

        if(requiereOtro){
            txtOtro.setText(valor);
        }
    }

    @Override
    void onDestroy() {
        if(configurado) {

        }
    }

    @Override
    public String getValue() {
        // No se ha definido las opciones
        if(!configurado){
            return "";
        }

        // The spinner always has a selection, so the Otro text, when allowed and filled, is the answer.
        if(requiereOtro && !txtOtro.getText().toString().isEmpty()){
            return txtOtro.getText().toString();
        }

        // Si las opciones estan definidas, regresar el valor seleccionado
        if(opciones != null && opciones.length > 0 && spOpciones.getSelectedItemPosition() < opciones.length){
            return opciones[spOpciones.getSelectedItemPosition()];
        }else{
            // Las opciones estan definidas, se permite agregar opcion otro, asi que regresar el valor capturado
            if(requiereOtro){
                return txtOtro.getText().toString();
            }else{
                // Regresar vacio
                return "";
            }
        }
    }

    @Override
    void setNumeroPregunta(int numero) {
        super.setNumeroPregunta(numero);
        // Label is "3. " followed by the title when numero is 3.
        tvTitulo.setText(numero_pregunta + ". " + titulo);
    }

    @Override
    void disable() {
        spOpciones.setEnabled(false);
        txtOtro.setEnabled(false);
    }

    @Override
    void enable() {
        spOpciones.setEnabled(true);
        txtOtro.setEnabled(true);
    }


    public interface EncuestaItemSpinnerEventListener{
        void onRespuestaSeleccionada(int pregunta_id, String respuesta);
    }
}
