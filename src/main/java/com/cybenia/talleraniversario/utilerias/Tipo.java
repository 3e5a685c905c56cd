/*
 * Declares Tipo with an empty nested static class Cadena.
 */
package com.cybenia.talleraniversario.utilerias;

public class Tipo {
    public static class Cadena {
    }
}
