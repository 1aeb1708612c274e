/*
 * Callback interface that delivers a single Boolean result to its caller.
 */
package com.belneria.spad.spadmobile.Helpers;

public interface IBooleanListener {
    void result(Boolean obj);
}
