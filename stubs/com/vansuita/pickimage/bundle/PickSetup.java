// Stand-in for PickImage's settings (com.vansuita.pickimage.bundle.PickSetup), a library no
// registry here serves. The code only uses the defaults: camera or gallery.
package com.vansuita.pickimage.bundle;

public class PickSetup {
}
