/*
 * Names the thermostat modes; None is first, so its ordinal is zero.
 */
package com.belneria.spad.spadmobile.UI;

public enum TermostatMode {
	None,
	Comfort,
	Standby,
	Night,
	Protection
}
