// Stand-in for LibVLC's media (org.videolan.libvlc.Media): the address is kept, never opened; it is
// released as LibVLC's media is.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void release() {
    }
}
