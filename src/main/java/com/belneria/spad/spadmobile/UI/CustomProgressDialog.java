/*
 * A ProgressDialog whose constructor applies the app's CustomDialogTheme style.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.ProgressDialog;
import android.content.Context;

import com.belneria.spad.spadmobile.R;

public class CustomProgressDialog extends ProgressDialog
{
    public CustomProgressDialog(Context context)
    {
        super(context, R.style.CustomDialogTheme);
    }
}
