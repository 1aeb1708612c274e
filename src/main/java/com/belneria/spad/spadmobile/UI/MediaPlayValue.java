/*
 * Media playback commands, with ordinals running from Prev at 0 to Resume at 4.
 */
package com.belneria.spad.spadmobile.UI;

public enum MediaPlayValue {
    Prev,
    Play,
    Next,
    Pause,
    Resume
}
