/*
 * Callback that receives each Message passed to MessageReceived.
 */
package com.belneria.spad.spadmobile;

public interface IMessageListener {
    void MessageReceived(com.belneria.spad.spadmobile.Message message);
}
