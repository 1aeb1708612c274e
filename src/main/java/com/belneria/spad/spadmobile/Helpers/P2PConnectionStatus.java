/*
 * Kinds of host connection: none, local, cloud, WebSocket, Parse or MQTT.
 */
package com.belneria.spad.spadmobile.Helpers;

public enum P2PConnectionStatus {
    None,
    LocalHost,
    CloudHost,
    WebSocket,
    Parse,
    MQTT
}
