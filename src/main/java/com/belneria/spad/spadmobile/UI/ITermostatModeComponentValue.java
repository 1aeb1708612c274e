/*
 * Getter and setter for a component value held as a TermostatMode.
 */
package com.belneria.spad.spadmobile.UI;

public interface ITermostatModeComponentValue {
    TermostatMode getValue();
    void setValue(TermostatMode value);
}
