/*
 * Accessors for a source address and a target address, both held as strings.
 */
package com.belneria.spad.spadmobile.UI;

public interface IKNX_DataAddress {
    String getSource();
    void setSource(String source);
    String getTarget();
    void setTarget(String target);
}
