/*
 * Single-method callback that extends Serializable, so implementations can be serialized.
 */
package com.belneria.spad.spadmobile.UI;

import java.io.Serializable;

public interface ICustomToastDismissListener extends Serializable {
    void customToastDismissed();
}
