/*
 * Callback contract for received socket text: DataReceived gets the sender IP and the data,
 * returns a String, and may throw I/O or XML-parsing exceptions.
 */
package com.belneria.spad.spadmobile.Services;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface ISocketReceiverListener {
    String DataReceived(String fromIp, String socketData) throws IOException, SAXException, ParserConfigurationException;
}
