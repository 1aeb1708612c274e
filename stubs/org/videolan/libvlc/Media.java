// Stand-in for LibVLC's media (org.videolan.libvlc.Media): the address is accepted, never opened.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }
}
