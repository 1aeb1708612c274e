// Stand-in for Crashlytics' core kit (com.crashlytics.android.core.CrashlyticsCore), which no
// registry here serves. It only accepts the calls SPadMobile makes.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
