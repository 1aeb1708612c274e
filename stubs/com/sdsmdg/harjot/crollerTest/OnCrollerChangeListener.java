// Stand-in for Croller's listener (com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener), a
// library no registry here serves: told of each progress change and of the start and end of a drag.
package com.sdsmdg.harjot.crollerTest;

public interface OnCrollerChangeListener {
    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
