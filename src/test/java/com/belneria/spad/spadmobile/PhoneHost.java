package com.belneria.spad.spadmobile;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.Home;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the phone's platform does for the app under Robolectric: it creates the content provider
 * that Firebase declares, puts the phone on Wi-Fi, creates the services and activities that the app starts, and runs the
 * main looper while the app's own threads and the stand-ins on this machine work.
 */
public class PhoneHost {
    public Activity current;

    public PhoneHost() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belneria.spad.spadmobile.firebaseinitprovider");
        ConnectivityManager cm = (ConnectivityManager) SPadMobile.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        current = activity;
        return activity;
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(SPadMobile.getInstance(), activityClass));
    }

    /** Pairs with the panel at the address as a user does: Welcome, manual configuration, OK. */
    public Home pairManually(String address) {
        launch(Welcome.class);
        run(300);
        current.findViewById(R.id.buttonManualConfig).performClick();
        runUntil(() -> current instanceof Configuration, 5000);
        ((EditText) current.findViewById(R.id.editTextLocalIp)).setText(address);
        current.findViewById(R.id.buttonOk).performClick();
        runUntil(() -> current instanceof Home && !SPadMobile.getInstance().GetRooms().isEmpty(), 30000);
        return (Home) current;
    }

    /** A copy of the panel stand-in's home (stubs/panel) in target/name, for a test that changes it. */
    public static File panelCopy(String name) throws IOException {
        File data = new File("target", name);
        data.mkdirs();
        for (String file : new String[]{"home.xml", "home.json"})
            Files.copy(new File("stubs/panel", file).toPath(), new File(data, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return data;
    }

    /** Writes the home.xml of a panelCopy with the text replaced. */
    public static void replaceInHome(File data, String text, String replacement) throws IOException {
        File xml = new File(data, "home.xml");
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                .replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    /** Swipes the list's row at the position away to the side, as a finger does, and runs its slide-out. */
    public static void swipeAway(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the row of Home's menu, on the screen now, that opens a screen, as a user does. */
    public void openMenuRow(int position) {
        RecyclerView menu = current.findViewById(R.id.recyclerViewMenu);
        menu.scrollToPosition(position);
        runUntil(() -> menu.findViewHolderForAdapterPosition(position) != null, 5000);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The texts that the screen shows, one a line. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        collectText(current.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }

    /** Writes a picture of the screen as a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the phone until the condition holds or the time is up; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            startPending();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    @SuppressWarnings("unchecked")
    private void startPending() {
        ShadowApplication app = Shadows.shadowOf(SPadMobile.getInstance());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("PhoneHost: " + intent + " leaves the app; not started");
                continue;
            }
            try {
                launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
