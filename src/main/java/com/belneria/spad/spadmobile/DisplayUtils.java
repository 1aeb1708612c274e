package com.belneria.spad.spadmobile;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    /**
     * A screen of the large size class or bigger counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
