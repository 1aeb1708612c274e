/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.belneria.spad.spadmobile.UI;

public interface INotifyListener {
    public void NotifyParse();
}
