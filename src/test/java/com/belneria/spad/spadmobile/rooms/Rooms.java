package com.belneria.spad.spadmobile.rooms;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;

import panel.Panel;

/** What the rooms tests do as a user: open the rooms screen from Home, find a component's tile, choose a floor. */
public final class Rooms {
    private Rooms() {
    }

    /** Pairs with the panel stand-in and opens the rooms screen from Home's menu, its values loaded. */
    static SmartHomeFunctions open(PhoneHost phone) {
        phone.pairManually("127.0.0.1");
        phone.openMenuRow(0);
        assertTrue(phone.runUntil(() -> phone.current instanceof SmartHomeFunctions && tile(phone, "Ceiling light") != null, 10000));
        phone.runUntil(() -> SPadMobile.lastReqStatsGetCompVals != 2, 5000);
        phone.run(500);
        return (SmartHomeFunctions) phone.current;
    }

    /** The tile of the component whose name (its header) starts with name, or null. */
    public static View tile(PhoneHost phone, String name) {
        TextView header = find(phone.current.getWindow().getDecorView(), name);
        if (header == null)
            return null;
        View view = header;
        while (!(view.getParent() instanceof GridLayout))
            view = (View) view.getParent();
        return view;
    }

    static TextView header(PhoneHost phone, String name) {
        return find(phone.current.getWindow().getDecorView(), name);
    }

    private static TextView find(View view, String name) {
        if (view.getId() == R.id.textViewComponentName && ((TextView) view).getText().toString().startsWith(name))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the floor button and the floor in the list it opens; the screen of that floor comes up. */
    static SmartHomeFunctions chooseFloor(PhoneHost phone, String floor) {
        SmartHomeFunctions before = (SmartHomeFunctions) phone.current;
        before.findViewById(R.id.fab_openroom).performClick();
        phone.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.openDoorListView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_doorName)).getText().toString().equals(floor))
                row = list.getChildAt(i);
        row.findViewById(R.id.openDoorButton).performClick();
        assertTrue(phone.runUntil(() -> phone.current != before, 5000));
        phone.run(1500);
        return (SmartHomeFunctions) phone.current;
    }

    /** Waits until the panel holds this value for the component. */
    static void assertPanelValue(PhoneHost phone, Panel panel, int id, float value) {
        assertTrue("component " + id + " at the panel: " + panel.getComponentValue(id) + ", expected " + value,
                phone.runUntil(() -> panel.getComponentValue(id) == value, 5000));
    }
    /** The first view of this class in the tile's component part. */
    @SuppressWarnings("unchecked")
    static <T extends View> T component(View tile, Class<T> type) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(tile.findViewById(R.id.linearLayoutComponent));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view))
                return (T) view;
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    views.add(((ViewGroup) view).getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the tile");
    }

    static void clickTab(PhoneHost phone, String room) {
        ArrayList<View> found = new ArrayList<>();
        phone.current.findViewById(R.id.tabs).findViewsWithText(found, room, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        phone.run(500);
    }

    /** A finger put down, moved and lifted at this place of the view (fractions of its width and height). */
    static void touch(PhoneHost phone, View view, float x, float y) {
        assertTrue(phone.runUntil(() -> view.getWidth() > 0, 2000));
        float px = view.getWidth() * x - 1, py = view.getHeight() * y - 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, px, py, 0));
    }
}
