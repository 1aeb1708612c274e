/*
 * Byte fields of a telegram: data length, two source bytes, two target bytes, a control byte, four
 * user-data bytes and a checksum, each with a getter and a byte setter.
 */
package com.belneria.spad.spadmobile.UI;

public interface ITelegram {
    byte getDataLength();
    void setDataLength(byte value);
    byte getSource1();
    void setSource1(byte value);
    void setSource1(String value);
    byte getSource2();
    void setSource2(byte value);
    void setSource2(String value);
    byte getTarget1();
    void setTarget1(byte value);
    void setTarget1(String value);
    byte getTarget2();
    void setTarget2(byte value);
    void setTarget2(String value);
    byte getControl();
    void setControl(byte value);
    void setControl(String value);
    byte getUserData1();
    void setUserData1(byte userData1);
    byte getUserData2();
    void setUserData2(byte userData2);
    byte getUserData3();
    void setUserData3(byte userData3);
    byte getUserData4();
    void setUserData4(byte userData4);
    byte getCheckSum();
    void setCheckSum(byte checkSum);

    /**
     * Source, target and control bytes also have String setters, and setSource and setTarget take
     * a whole address as one string.
     */
    void setSource(String source);

    void setTarget(String target);
}
