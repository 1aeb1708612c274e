package com.belneria.spad.spadmobile.DataImport;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads values out of the panel's configuration XML.
 */
public class XMLParser {

    /**
     * Text of the first element named tag below item, or "" when there is none or it has no text.
     */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
