// Stand-in for linphone's service (org.linphone.LinphoneService), part of the linphone SIP stack that
// no registry here serves. Created, it starts the LinphoneManager and reports isReady().
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
    private static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(getApplicationContext());
        ready = true;
    }

    @Override
    public void onDestroy() {
        ready = false;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
