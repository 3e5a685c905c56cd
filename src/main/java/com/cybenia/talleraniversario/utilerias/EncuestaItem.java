/*
 * Base class for the view of one survey question. It keeps the question id, display number,
 * visibility and editable flag next to the Android view, and subclasses supply the value, destroy,
 * enable and disable behaviour.
 */
package com.cybenia.talleraniversario.utilerias;

import android.view.View;

public abstract class EncuestaItem {

    View view;
    int id;
    int numero_pregunta;
    /**
     * Mirrors the view's visibility so callers can read it without querying the view; the
     * constructor stores it but does not apply it to the view.
     */
    int visibility;
    boolean editable;

    public EncuestaItem(int id, int visibility, View view) {
        this.view = view;
        this.id = id;
        this.visibility = visibility;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVisibility(){
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        this.view.setVisibility(visibility);
    }

    public int getId() {
        return id;
    }

    void setNumeroPregunta(int numero) {
        this.numero_pregunta = numero;
    }

    int getNumeroPregunta() {
        return this.numero_pregunta;
    }

    abstract String getValue();

    abstract void setValue(String value);

    abstract void onDestroy();

    /**
     * Stores the flag and applies it at once through enable or disable.
     */
    void setEditable(boolean editable){
        this.editable = editable;
        if( this.editable )
            enable();
        else
            disable();
    }

    boolean isEditable() {
        return editable;
    }

    abstract void disable();
    abstract void enable();

}
