/*
 * Callback notified with the new P2PConnectionStatus when a connection changes.
 */
package com.belneria.spad.spadmobile.Helpers;

public interface IConnectionStatusListener {
    void ConnectionChanged(P2PConnectionStatus status);
}
