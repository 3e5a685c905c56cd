package com.cybenia.talleraniversario.utilerias;

import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;

/**
 * Vista de una pregunta tipo RadioButton de una encuesta, dentro de los CardViews
 */

public class EncuestaItemRadioButton extends EncuestaItem {

    TextView tvTitulo;
    RadioGroup radioGroup;
    RadioButton viewsRadioButtons[];
    TextInputLayout tilOtro;
    EditText txtOtro;
    String opciones[];
    String titulo;

    // Flag que indica que se ya se cargaron las opciones de la encuesta
    boolean configurado = false;

    // Flag que indica que esta pregunta requiere que muestre un TextInputEditText cuando la opción seleccionada sea Otro
    boolean mostrarOpcionOtro = false;

    /**
     * The view is inflated unattached and then added to parent, so it sits in the container before
     * configurar draws any option.
     */
    public static EncuestaItemRadioButton newInstance(int encuestaPreguntaId, ViewGroup parent, LayoutInflater layoutInflater) {
        // El parent es la ViewGroup dentro del CardView,
        // Se crea un View con layout encuesta_item_radiobutton.xml dentro del parent
        View v = layoutInflater.inflate(R.layout.encuesta_item_radiobutton, parent, false);
        parent.addView(v);

        // Obteniendo la instancia de nuestro view holder, que realmente es un View con campos y metodos para acceder
        // y manejar los objetos al interior de la View declarada en encuesta_item_radiobutton.xml
        EncuestaItemRadioButton radioButtonView = new EncuestaItemRadioButton(encuestaPreguntaId, v);

        return radioButtonView;
    }

    public EncuestaItemRadioButton(int encuestaPreguntaId, View itemView){
        super(encuestaPreguntaId, View.VISIBLE, itemView);
        tvTitulo = itemView.findViewById(R.id.tvTitulo);
        radioGroup = itemView.findViewById(R.id.radioGroup);
        tilOtro = itemView.findViewById(R.id.tilOtro);
        txtOtro = itemView.findViewById(R.id.txtOtro);
        // The Otro field starts hidden and only configurar can make it visible.
        tilOtro.setVisibility(View.GONE);
    }

    /**
     * May be called more than once. drawOpciones first removes the buttons from the previous call
     * and then builds one button per option in the same order.
     */
    void configurar(String titulo, String opciones[], final boolean mostrarOpcionOtro){
        tvTitulo.setText(titulo);

        // Guardando el titulo
        this.titulo = titulo;

        // Guardando las opciones
        this.opciones = opciones;

        this.mostrarOpcionOtro = mostrarOpcionOtro;

        if(this.mostrarOpcionOtro){
            tilOtro.setVisibility(View.VISIBLE);
        }else{
            tilOtro.setVisibility(View.GONE);
        }


        // Se completo la carga de datos
        configurado = true;

        // Se dibujan las opciones en el radiogroup
        drawOpciones();
    }

    /**
     * viewsRadioButtons[i] always shows opciones[i]. getValue and setValue rely on this pairing to
     * map a button to its text and back.
     */
    private void drawOpciones(){
        // Eliminando las opciones anteriores
        if(viewsRadioButtons != null && viewsRadioButtons.length > 0){
            for (int idx = 0; idx < viewsRadioButtons.length; idx++) {
                radioGroup.removeView(viewsRadioButtons[idx]);
            }
        }

        // Recreando las opciones
        viewsRadioButtons = new RadioButton[opciones.length];
        for(int idx = 0; idx < opciones.length; idx++){
            RadioButton radioButton = new RadioButton(view.getContext());
            radioButton.setText(opciones[idx]);
            viewsRadioButtons[idx] = radioButton;
            radioGroup.addView(radioButton);
        }
    }


    @Override
    String getValue() {
        String respuesta = "";

        if(!configurado){
            return respuesta;
        }

        // The first checked button wins. The Otro text is read only when no option is checked and
        // Otro is allowed; otherwise the result is "".
        for (int idx = 0; idx < viewsRadioButtons.length; idx++) {
            if(viewsRadioButtons[idx].isChecked()) {
                respuesta = opciones[idx];
                return respuesta;
            }
        }

        // Si ninguno de la lista esta seleccionado, revisar si existe el texto de Otro
        if(mostrarOpcionOtro){
            respuesta = txtOtro.getText().toString();
        }

        return respuesta;
    }

    @Override
    void setValue(String valor) {
        // Si no se han cargado las opciones de la encuesta, no configurar el RadioGroup
        if(!configurado){
            return;
        }

        // Se pone la variable a false antes de revisar las opciones
        boolean seEncontroMatch = false;

        // Cambiando valor
        for (int idx = 0; idx < opciones.length; idx++) {
            // Options are compared with equals, so only an exact, case-sensitive match checks a
            // button. Every button after the match is unchecked.
            if(seEncontroMatch){
                /*
                    tenemos que desseleccionarlas, ya que puede ser que .setValue fue llamado en una lista que ya tenia valor seleccionado
                    previamente y se esta pidiendo cambiar dicho valor
                 */
                viewsRadioButtons[idx].setChecked(false);
            }else if(opciones[idx].equals(valor)) {
                viewsRadioButtons[idx].setChecked(true);
                seEncontroMatch = true;
            }
        }

        // A value that matches no option goes into the Otro text, with no option checked, only
        // when Otro is allowed; otherwise it is dropped.
        if(!seEncontroMatch && mostrarOpcionOtro){
            // Si no se hizo match de alguna opcion, y esta permitida la opcion Otro, entonces poner el valor en el texto Otro
            radioGroup.clearCheck();
            txtOtro.setText(valor);
        }
    }


    @Override
    void onDestroy(){
        // Eliminando informacion relacionada a las opciones
        if(configurado && viewsRadioButtons != null && viewsRadioButtons.length > 0){
            for (int idx = 0; idx < viewsRadioButtons.length; idx++) {
                radioGroup.removeView(viewsRadioButtons[idx]);
            }
        }
    }

    @Override
    void setNumeroPregunta(int numero) {
        super.setNumeroPregunta(numero);
        // Same label rule as the other items: "3. " followed by the stored title.
        tvTitulo.setText(numero_pregunta + ". " + titulo);
    }

    @Override
    void disable() {
        // Deshabilitar todos los items
        for(RadioButton rb : viewsRadioButtons){
            rb.setEnabled(false);
        }
        txtOtro.setEnabled(false);
    }

    @Override
    void enable() {
        // Habilitar todos los items
        for(RadioButton rb : viewsRadioButtons){
            rb.setEnabled(true);
        }
        txtOtro.setEnabled(true);
    }
}
