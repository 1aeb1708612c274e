/*
 * Five named states: Stop, Down, Up, Top and Bottom.
 */
package com.belneria.spad.spadmobile.UI;

public enum UpDownValue {

	Stop,
	Down,
	Up,
	Top,
	Bottom;
}
