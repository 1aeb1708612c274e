/*
 * Stretches the action bar title to the full screen width and centers its text. From Honeycomb on,
 * the title view is found by the platform's action_bar_title id, and on earlier versions by the
 * app's own resource id.
 */
package com.belneria.spad.spadmobile.Helpers;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;

public class UI_Helper {

    public static void centerActionBarTitle(ExtendedActionBarActivity activity){
        int titleId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
        }else{
            titleId = R.id.action_bar_title;
        }
        // getIdentifier returns 0 when no such id exists, and the title is then left untouched;
        // the cast assumes the title sits in a LinearLayout.
        if(titleId > 0){
            TextView textView = (TextView)activity.findViewById(titleId);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = metrics.widthPixels;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
        }
    }
}
