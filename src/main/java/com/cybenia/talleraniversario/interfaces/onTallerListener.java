/*
 * Handles taps on a Taller item or its options, with list position.
 */
package com.cybenia.talleraniversario.interfaces;

import com.cybenia.talleraniversario.modelo.Taller;

public interface onTallerListener {
    void onTallerClick(Taller taller, int position);

    void onOptionsClick(Taller taller, int position);
}
