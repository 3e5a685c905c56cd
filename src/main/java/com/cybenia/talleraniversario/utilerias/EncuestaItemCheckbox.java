/*
 * Shows one multiple-choice question as a title, one checkbox per option and, when allowed, a
 * free-text "otro" field. It converts the selection to and from a JSON array string. newInstance
 * inflates the layout and adds it to the container, configurar sets the title and draws the
 * checkboxes, and getValue and setValue then read and write the checks. No checkboxes exist until
 * configurar runs, so setValue, disable and enable depend on it having been called first.
 */
package com.cybenia.talleraniversario.utilerias;

import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;

import org.json.JSONArray;

public class EncuestaItemCheckbox extends EncuestaItem {

    TextView tvTitulo;
    LinearLayout viewGroup;

    TextInputLayout tilOtro;
    EditText txtOtro;

    CheckBox[] viewsCheckboxes;
    String[] opciones;
    String titulo;
    /**
     * Set by configurar; until then getValue returns an empty string and onDestroy does nothing.
     */
    boolean configurado = false;
    boolean mostrarOpcionOtro = false;

    public static  EncuestaItemCheckbox newInstance(int id, ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.encuesta_item_checkbox, container, false);
        container.addView(view);
        return new EncuestaItemCheckbox(id, view);
    }

    public EncuestaItemCheckbox(int id, View view) {
        super(id, View.VISIBLE, view);

        tvTitulo = view.findViewById(R.id.tvTitulo);
        viewGroup = view.findViewById(R.id.viewGroup);

        tilOtro = view.findViewById(R.id.tilOtro);
        txtOtro = view.findViewById(R.id.txtOtro);
        // The "otro" field starts hidden and is shown only if configurar allows it.
        tilOtro.setVisibility(View.GONE);
    }

    void configurar(String titulo, String[] opciones, boolean permite_opcion_otro){
        this.titulo = titulo;
        tvTitulo.setText(titulo);
        this.opciones = opciones;
        this.mostrarOpcionOtro = permite_opcion_otro;
        tilOtro.setVisibility(permite_opcion_otro ? View.VISIBLE : View.GONE);
        configurado = true;
        drawOpciones();
    }

    /**
     * Removes the previous checkboxes before adding new ones, so calling configurar again replaces
     * the options instead of duplicating them.
     */
    private void drawOpciones() {
        if( viewsCheckboxes != null && viewsCheckboxes.length > 0) {
            for( int i = 0; i < viewsCheckboxes.length; i++ ) {
                viewGroup.removeView(viewsCheckboxes[i]);
            }
        }

        viewsCheckboxes = new CheckBox[opciones.length];
        for( int i = 0; i < opciones.length; i++ ) {
            CheckBox item = new CheckBox(view.getContext());
            item.setText(opciones[i]);
            viewsCheckboxes[i] = item;
            viewGroup.addView(item);
        }
    }

    @Override
    String getValue() {
        // Builds a JSON array of the checked option texts in option order, then adds the "otro"
        // text if that field is allowed and not empty. With options A and B, B checked and "C"
        // typed, the result is ["B","C"]. No selection gives an empty string, which isValid treats
        // as unanswered, and any exception also leaves the empty string.
        String resultado = "";

        try {
            if( configurado ) {
                JSONArray opciones_seleccionadas = new JSONArray();
                for (int i = 0; i < viewsCheckboxes.length; i++) {
                    if (viewsCheckboxes[i].isChecked())
                        opciones_seleccionadas.put(opciones[i]);
                }

                if (mostrarOpcionOtro && !txtOtro.getText().toString().isEmpty())
                    opciones_seleccionadas.put(txtOtro.getText().toString());

                if (opciones_seleccionadas.length() > 0)
                    resultado = opciones_seleccionadas.toString();

            }
        } catch( Exception e ) {

        }

        return resultado;
    }

    @Override
    void setValue(String value) {
        try {
            // A value that is not a JSON array, or an empty array, leaves the current checks and
            // the "otro" text as they are.
            JSONArray opciones_seleccionadas = new JSONArray(value);
            if( opciones_seleccionadas.length() > 0 ) {

                // Existing checks and text are cleared before the array is applied, so the result
                // reflects only its entries. An exception partway through keeps the entries
                // applied so far.
                for( CheckBox item : viewsCheckboxes )
                    item.setChecked(false);
                txtOtro.setText("");

                for( int resp = 0; resp < opciones_seleccionadas.length(); resp++ ) {
                    String opcion = opciones_seleccionadas.getString(resp);
                    if( opcion != null && !opcion.isEmpty() ) {
                        boolean resolved = false;
                        for( int i = 0; i < opciones.length; i++ ) {
                            // Every option equal to the answer is checked, so duplicate option
                            // texts are checked together.
                            if( opciones[i].equals(opcion) ) {
                                viewsCheckboxes[i].setChecked(true);
                                resolved = true;
                            }
                        }

                        // Una respuesta que no coincide con ninguna opción va al campo "otro"
                        if( !resolved ) {
                            if( mostrarOpcionOtro ) {
                                // Each unmatched answer overwrites the text, so only the last one
                                // remains. When "otro" is not allowed, an unmatched answer is
                                // dropped.
                                txtOtro.setText(opcion);
                            }
                        }
                    }
                }

            }

        } catch( Exception e ) {

        }
    }

    @Override
    void onDestroy() {
        if( configurado ) {
            if( viewsCheckboxes != null && viewsCheckboxes.length > 0) {
                for( int i = 0; i < viewsCheckboxes.length; i++ ) {
                    viewGroup.removeView(viewsCheckboxes[i]);
                }
            }
        }
    }

    @Override
    void setNumeroPregunta(int numero) {
        super.setNumeroPregunta(numero);
        // Redraws the title with the number in front, as in "3. " followed by the stored title,
        // which may end with the asterisk EncuestaGroup adds for required questions.
        tvTitulo.setText(numero_pregunta + ". " + titulo);
    }

    /**
     * The checkboxes and txtOtro are toggled together.
     */
    @Override
    void disable() {
        for( CheckBox checkBox : viewsCheckboxes ) {
            checkBox.setEnabled(false);
        }
        txtOtro.setEnabled(false);
    }
    @Override
    void enable() {
        for( CheckBox checkBox : viewsCheckboxes ) {
            checkBox.setEnabled(true);
        }
        txtOtro.setEnabled(true);
    }
}
