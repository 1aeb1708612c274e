// Stand-in for PickImage's result (com.vansuita.pickimage.bean.PickResult), a library no registry
// here serves: the picked image as a bitmap.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {
    private final Bitmap bitmap;

    public PickResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
