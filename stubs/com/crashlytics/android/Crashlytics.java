// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting kit that no
// registry here serves. It only accepts the calls SPadMobile makes and reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
