// Stand-in for LibVLC (org.videolan.libvlc.LibVLC), whose native libraries load on no machine here.
// It takes the options and is released; it decodes nothing.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(ArrayList<String> options) {
    }

    public void release() {
    }
}
