/*
 * Names twelve GPIO inputs, Input0 through Input11, with ordinals 0 to 11.
 */
package com.belneria.spad.spadmobile.Enum;

public enum GPIO_Input {
    Input0,
    Input1,
    Input2,
    Input3,
    Input4,
    Input5,
    Input6,
    Input7,
    Input8,
    Input9,
    Input10,
    Input11
}
