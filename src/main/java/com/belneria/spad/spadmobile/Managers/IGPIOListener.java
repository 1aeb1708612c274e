/*
 * Callback through which GPIOManager reports each changed input with its enabled flag.
 */
package com.belneria.spad.spadmobile.Managers;

import com.belneria.spad.spadmobile.Enum.GPIO_Input;

public interface IGPIOListener
{
	public void inputChanged(final GPIO_Input input, boolean oldState, boolean newState, boolean isEnabled);
}
