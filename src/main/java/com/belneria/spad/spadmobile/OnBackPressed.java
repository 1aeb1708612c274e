/*
 * Single-method interface for objects that handle a back press.
 */
package com.belneria.spad.spadmobile;

public interface OnBackPressed {
    public void onBackPressed();
}
