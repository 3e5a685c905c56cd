/*
 * Builds a survey form inside a container from an Encuesta, with one view per question, and later
 * reads the answers back out. construirDesde must run first. It creates the items in question
 * order, fills in earlier answers, locks answered questions and hides dependent questions. It also
 * wires spinner selections so that they show or hide the questions that depend on them. isValid
 * checks the required visible questions, obtenerEncuestaRespondida packs the answers into a new
 * Encuesta, and onDestroy clears the container. All methods share the item list and the encuesta
 * field, and the list order is the screen order that numbering relies on.
 */
package com.cybenia.talleraniversario.utilerias;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class EncuestaGroup {

    static final String TAG = EncuestaGroup.class.getName();
    /**
     * Holds the items in the order they were added, which is also their order in the container;
     * lookups match items to questions by id.
     */
    private List<EncuestaItem> preguntas = new ArrayList<>();

    ViewGroup mainContainer;
    LayoutInflater inflater;
    Activity activity;

    Encuesta encuesta;

    public EncuestaGroup(Activity context, ViewGroup container) {
        mainContainer = container;
        activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void construirDesde(Encuesta encu) {
        encuesta = encu;
        // A null survey or one with no questions builds nothing and leaves the container empty.
        if( encuesta != null && encuesta.preguntas.size() > 0) {

            for (EncuestaPregunta pregunta : encuesta.preguntas) {

                // Types other than spinner, checkbox and radiobutton, unknown ones included, fall
                // through to a free-text field. Required questions get a trailing asterisk on
                // their title.
                if( pregunta.getTipo().equals("spinner") ){
                    EncuestaItemSpinner view = addSpinner(pregunta.getId(), pregunta.getTitulo() + (pregunta.isRequerido() ? " *" : ""), pregunta.getOpciones(), pregunta.isPermite_opcion_otro());
                    if( pregunta.getRespuesta() != null)
                        view.setValue(pregunta.getRespuesta());
                    // Questions with a nonzero pregunta_previa_id start hidden, and a question
                    // stays editable only while its respuesta_id is 0.
                    view.setVisibility(pregunta.getPregunta_previa_id() == 0 ? View.VISIBLE : View.GONE);
                    view.setEditable(pregunta.getRespuesta_id() == 0);
                } else if( pregunta.getTipo().equals("checkbox") ) {

                    EncuestaItemCheckbox view = addCheckbox(pregunta.getId(), pregunta.getTitulo() + (pregunta.isRequerido() ? " *" : ""), pregunta.getOpciones(), pregunta.isPermite_opcion_otro());
                    if( pregunta.getRespuesta() != null)
                        view.setValue(pregunta.getRespuesta());
                    view.setVisibility(pregunta.getPregunta_previa_id() == 0 ? View.VISIBLE : View.GONE);
                    view.setEditable(pregunta.getRespuesta_id() == 0);

                } else if( pregunta.getTipo().equals("radiobutton") ) {

                    EncuestaItemRadioButton view = addRadioGroup(pregunta.getId(), pregunta.getTitulo() + (pregunta.isRequerido() ? " *" : ""), pregunta.getOpciones(), pregunta.isPermite_opcion_otro());
                    if( pregunta.getRespuesta() != null)
                        view.setValue(pregunta.getRespuesta());
                    view.setVisibility(pregunta.getPregunta_previa_id() == 0 ? View.VISIBLE : View.GONE);
                    view.setEditable(pregunta.getRespuesta_id() == 0);

                } else {

                    EncuestaItemEditText view = addEditText(pregunta.getId(), pregunta.getTitulo() + (pregunta.isRequerido() ? " *" : ""));
                    if( pregunta.getRespuesta() != null)
                        view.setValue(pregunta.getRespuesta());
                    view.setVisibility(pregunta.getPregunta_previa_id() == 0 ? View.VISIBLE : View.GONE);
                    view.setEditable(pregunta.getRespuesta_id() == 0);

                }
            }

            // Only spinners get a selection listener, so only spinner answers change which
            // dependent questions are visible.
            for( EncuestaItem item : preguntas ) {
                if( item instanceof EncuestaItemSpinner ) {

                    EncuestaItemSpinner spinner = (EncuestaItemSpinner)item;
                    spinner.setListener(new EncuestaItemSpinner.EncuestaItemSpinnerEventListener() {
                        @Override
                        public void onRespuestaSeleccionada(int id_pregunta, String respuesta) {
                            // Muestra u oculta las preguntas que dependen de la respuesta elegida
                            for( EncuestaPregunta otraPregunta : encuesta.preguntas ) {
                                if( otraPregunta.getId() != id_pregunta ) {
                                    if(otraPregunta.getPregunta_previa_id() != 0) {
                                        if( otraPregunta.getPregunta_previa_id() == id_pregunta ) {
                                            // A dependent question is hidden only when it names a
                                            // required answer and the selection differs. For
                                            // example, a required answer of "Sí" hides the
                                            // question when "No" is chosen, while an empty
                                            // requirement shows it for any choice.
                                            int visibility = (otraPregunta.getRespuesta_requerida_pregunta_previa() != null && !otraPregunta.getRespuesta_requerida_pregunta_previa().isEmpty() && !respuesta.equals(otraPregunta.getRespuesta_requerida_pregunta_previa())) ? View.GONE : View.VISIBLE;
                                            for (EncuestaItem item : preguntas) {
                                                if (item.getId() == otraPregunta.getId()) {
                                                    item.setVisibility(visibility);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Visibility may have just changed, so the question numbers are
                            // recomputed.
                            renumerar();
                        }
                    });

                }
            }

            // Numbers the questions once their initial visibility is set.
            renumerar();

            // A non-editable survey disables every item, including items whose own editable flag
            // is true.
            if( !encuesta.isEditable() )
                disableAll();
        }
    }

    public void disableAll() {
        for( EncuestaItem item : preguntas ) {
            item.disable();
        }
    }

    /**
     * Re-enables only items whose editable flag is set, so answers locked by construirDesde stay
     * disabled.
     */
    public void enableAll() {
        for( EncuestaItem item : preguntas ) {
            if( item.isEditable() )
                item.enable();
        }
    }

    /**
     * Linear search by id that returns null when no question matches.
     */
    private EncuestaPregunta encontrarPregunta(int id){
        for( EncuestaPregunta pregunta : encuesta.preguntas ) {
            if( pregunta.getId() == id )
                return pregunta;
        }

        return null;
    }

    private EncuestaItem encontrarPreguntaView(int id){
        for( EncuestaItem view : preguntas ) {
            if( view.getId() == id )
                return view;
        }
        return null;
    }

    /**
     * Checks items in screen order and stops at the first visible, editable, required one whose
     * value is null or empty. It then shows that item's current number in a toast and returns
     * false. Hidden and locked items are never checked, and an item with no matching question
     * counts as valid.
     */
    public boolean isValid(Context context) {

        for( EncuestaItem view : preguntas ) {
            if( view.getVisibility() == View.VISIBLE && view.isEditable() ) {
                Log.d(TAG, "isValid:======> validando view con id " + view.getId());

                EncuestaPregunta pregunta = encontrarPregunta(view.getId());
                if( pregunta != null ){
                    Log.d(TAG, "isValid: ====> encontrado. Es requerido: " + pregunta.isRequerido());
                    if( pregunta.isRequerido() ) {
                        Log.d(TAG, "isValid: =======> isRequerido");
                        if( view.getValue() == null || view.getValue().isEmpty() ) {
                            Log.d(TAG, "isValid: =====> no es vlido " +view.getId());
                            Toasty.info(context,"La pregunta " + view.getNumeroPregunta() + " es obligatoria").show();
                            return false;
                        }

                    }
                }
            }
            Log.d(TAG, "isValid: =======> " + view.getId() + " es valido");
        }

        return true;
    }

    /**
     * Collects only visible, editable items, so hidden dependents and locked answers are left out.
     * Each copy carries the question's id, survey id, type, required flag and respuesta_id, and
     * takes the view's current value as its answer. The other arguments are blank, null, false or
     * 0.
     */
    public Encuesta obtenerEncuestaRespondida() {
        List<EncuestaPregunta> preguntas_respondidas = new ArrayList<>();

        for( EncuestaPregunta pregunta : encuesta.preguntas ) {
            EncuestaItem view = encontrarPreguntaView(pregunta.getId());
            if( view != null ) {

                if (view.isEditable()) {

                    if (view.getVisibility() == View.VISIBLE) {

                        EncuestaPregunta pregunta_respondida = new EncuestaPregunta(
                                pregunta.getId(),
                                pregunta.getEncuesta_id(),
                                "",
                                pregunta.getTipo(),
                                pregunta.isRequerido(),
                                "",
                                pregunta.getRespuesta_id(),
                                null, false, 0, 0, "");
                        pregunta_respondida.setRespuesta(view.getValue());

                        preguntas_respondidas.add(pregunta_respondida);
                    }

                }

            }
        }

        // The result keeps the original survey id and holds only the questions collected above.
        return new Encuesta(encuesta.id, "","", preguntas_respondidas, true );
    }

    /**
     * Numbers visible items from 1 in list order and skips hidden ones. With items A visible, B
     * hidden and C visible, A becomes 1 and C becomes 2, while B keeps whatever number it had.
     */
    private void renumerar() {
        int numero_pregunta = 1;
        for( EncuestaItem item : preguntas ) {
            if( item.getVisibility() == View.VISIBLE  ) {
                item.setNumeroPregunta(numero_pregunta++);
            }
        }
    }

    /**
     * Each item removes its own child views before the container drops all item views.
     */
    public void onDestroy() {
        for( EncuestaItem item : preguntas )
            item.onDestroy();
        mainContainer.removeAllViews();
    }

    /**
     * Each add method inflates its item into the container, configures it and appends it to the
     * list. The call order therefore fixes both the screen order and the numbering order.
     */
    public EncuestaItemCheckbox addCheckbox(int id, String titulo, String[] opciones, boolean permite_opcion_otro) {
        EncuestaItemCheckbox item = EncuestaItemCheckbox.newInstance(id, mainContainer, inflater);
        item.configurar(titulo, opciones, permite_opcion_otro);
        preguntas.add(item);
        return item;
    }

    public EncuestaItemRadioButton addRadioGroup(int id, String titulo, String[] opciones, boolean permite_opcion_otro) {
        EncuestaItemRadioButton item = EncuestaItemRadioButton.newInstance(id, mainContainer, inflater);
        item.configurar(titulo, opciones, permite_opcion_otro);
        preguntas.add(item);
        return item;
    }

    public EncuestaItemSpinner addSpinner(int id, String titulo, String[] opciones, boolean permite_opcion_otro) {
        EncuestaItemSpinner item = EncuestaItemSpinner.newInstance(id, mainContainer, inflater);
        item.configurar(titulo, opciones, permite_opcion_otro);
        preguntas.add(item);
        return item;
    }

    public EncuestaItemEditText addEditText(int id, String titulo ) {
        EncuestaItemEditText item = EncuestaItemEditText.newInstance(id, mainContainer, inflater);
        item.configurar(titulo);
        preguntas.add(item);
        return item;
    }

}
