/*
 * Plain holder for a call's name, number and intercom name, exposed both as public fields and
 * through matching getters and setters.
 */
package com.belneria.spad.spadmobile;

public class FakeCallModel {
    public String Name;
    public int Number;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getNumber() {
        return Number;
    }

    public String IntercomName;

    public void setNumber(int number) {
        Number = number;
    }

    public String getIntercomName() {
        return IntercomName;
    }

    public void setIntercomName(String intercomName) {
        IntercomName = intercomName;
    }
}
