/*
 * Holds one telegram's fields behind plain getters and setters, which are reached through
 * IKNX_Data and IKNX_DataAddress. No setter checks its input, so until they are set the fields
 * keep the Java defaults of 0, 0f and null.
 */
package com.belneria.spad.spadmobile.UI;

/**
 * One KNX telegram's data type, value and source/target group addresses.
 */
public class KNX_Data implements IKNX_Data, IKNX_DataAddress {
    private int dataType;
    private float data;
    private String source;
    private String target;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
