/*
 * Barcode capture activity that adds no behavior of its own.
 */
package com.belneria.spad.spadmobile.UI;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QrScanner  extends CaptureActivity
{

}
