/*
 * Accessors for an integer data type code and a float data value.
 */
package com.belneria.spad.spadmobile.UI;

public interface IKNX_Data {
    int getDataType();
    void setDataType(int dataType);
    float getData();
    void setData(float data);
}
