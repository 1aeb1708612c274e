// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the kit loader of Crashlytics, which no
// registry here serves. with() accepts the kit and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics kit) {
    }
}
