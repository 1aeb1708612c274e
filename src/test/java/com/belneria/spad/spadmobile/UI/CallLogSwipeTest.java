package com.belneria.spad.spadmobile.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.CallType;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CallLogSwipeTest.App.class)
public class CallLogSwipeTest {

    /** The app without its start-up (services, network); only its instance is needed here. */
    public static class App extends SPadMobile {
        @Override
        public void onCreate() {
        }
    }

    @Test
    public void swipingACallRowAwayDeletesThatCall() throws Exception {
        Field app = SPadMobile.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        DbHelper db = new DbHelper(SPadMobile.getInstance());
        for (String caller : new String[]{"Door", "Lobby"}) {
            com.belneria.spad.spadmobile.Database.CallLog call = new com.belneria.spad.spadmobile.Database.CallLog();
            call.setCallerName(caller);
            call.setType(CallType.Intercom.ordinal());
            call.setStatus(CallStatus.Answered.ordinal());
            call.setDate(new Date());
            db.getCallLoRuntimeDao().create(call);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallLog.PlaceholderFragment fragment = new CallLog.PlaceholderFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) fragment.rootView.findViewById(R.id.listViewCallLog);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.getCallLoRuntimeDao().countOf());
    }
}
