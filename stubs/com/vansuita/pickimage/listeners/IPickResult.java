// Stand-in for PickImage's callback (com.vansuita.pickimage.listeners.IPickResult), a library no
// registry here serves: receives the picked image.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
