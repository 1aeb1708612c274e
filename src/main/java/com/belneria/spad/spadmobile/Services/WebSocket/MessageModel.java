/*
 * Plain payload that Gson writes to and reads from the WebSocket server.
 */
package com.belneria.spad.spadmobile.Services.WebSocket;

public class MessageModel {
    public int Command;
    public String From;
    public String To;
    public String Message;
    public String DeviceId;
    public String Date;
}
