package com.belneria.spad.spadmobile.Services.WebSocket;

public enum WebSocketConnectionStatus {
    None,
    Connected,
    Registered,
    P2pConnected //websocket ile diğer spada bağlıyız artık ve mesajlaşmaya başladık.
}
