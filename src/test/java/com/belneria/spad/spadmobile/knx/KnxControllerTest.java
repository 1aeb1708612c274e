package com.belneria.spad.spadmobile.knx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.UI.AccountActivity;
import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.EditAccountsActivity;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;
import com.belneria.spad.spadmobile.UI.Telegram;
import com.belneria.spad.spadmobile.Welcome;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.google.firebase.provider.FirebaseInitProvider;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import knx.Controller;

/**
 * The IP-KNX controller mode against the broker (mosquitto on 127.0.0.1:11883, stubs/knx/mosquitto.conf)
 * and the controller stand-in (stubs/knx).
 */
@RunWith(RobolectricTestRunner.class)
public class KnxControllerTest {
    static final String MAC = "A0:B1:C2:D3:E4:F5";
    Controller controller;
    MqttService service;
    Welcome welcome;

    @Before
    public void start() throws Exception {
        System.setProperty("spad.mqtt.uri", "tcp://127.0.0.1:11883");
        System.setProperty("spad.mqtt.user", "spad");
        System.setProperty("spad.mqtt.password", "spad-knx");
        controller = new Controller(MAC, new File("stubs/knx/controller.xml"));
        System.setProperty("spad.knx.configxml.url", controller.start());
        // As the platform does on a phone: the manifest's MqttService binds in the app's process.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    @After
    public void stop() throws InterruptedException {
        // The service's end disconnects every client; MQTTService's callback is left out, as it
        // reads a cause that a disconnect does not give.
        if (MQTTService.getMqttAndroidClient() != null)
            MQTTService.getMqttAndroidClient().setCallback(null);
        service.onDestroy();
        idle();
        idle();
        MQTTService.setMqttAndroidClient(null);
        controller.stop();
    }

    /**
     * Pairs through the smart assistant, opened as Welcome's button opens it (the button first checks
     * the internet through /system/bin/ping, which this host lacks), and opens the Home it leads to.
     */
    Home pair() throws Exception {
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Robolectric.buildActivity(Configuration.class, new Intent(welcome, Configuration.class).putExtra("IPKNXAutoConfiguration", true)).setup();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null
                && shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName().equals(Home.class.getName()));
        return Robolectric.buildActivity(Home.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /** The smart home screen, opened from Home's first menu row. */
    Activity smartHome() throws Exception {
        Home home = pair();
        RecyclerView menu = home.findViewById(R.id.recyclerViewMenu);
        idle();
        menu.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartHomeFunctions.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SmartHomeFunctions.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * The MQTT connection check that the app's next start runs (CheckConnectionsOnStart): it connects
     * MQTTService's own client, which takes the controller's telegrams to KNXManager. Started directly
     * because the app's internet check runs /system/bin/ping, which this host lacks.
     */
    static void connectionCheck() throws InterruptedException {
        MqttAndroidClient pairing = MQTTService.getMqttAndroidClient();
        new ConnectivityManager.CheckMQTTConnectionTask(null).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("test"));
        waitFor(() -> MQTTService.getMqttAndroidClient() != pairing && MQTTService.isActiveMQTT());
        idle();
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
            idle();
        assertTrue(done.getAsBoolean());
    }

    static View find(View view, Predicate<View> match) {
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The component view in the row named name on the smart home screen. */
    static View component(Activity screen, String name) {
        View row = text(screen.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.linearLayoutComponent) == null)
            row = (View) row.getParent();
        return row.findViewById(R.id.linearLayoutComponent);
    }

    /** Whether the controller received a frame that starts with these bytes (the app's checksum byte aside). */
    boolean received(int... start) {
        return controller.received().stream().anyMatch(frame -> {
            if (frame.length < start.length)
                return false;
            for (int i = 0; i < start.length; i++)
                if ((frame[i] & 0xFF) != start[i])
                    return false;
            return true;
        });
    }

    @Test
    public void pairsWithTheControllerThroughTheSmartAssistant() throws Exception {
        controller.set("1/1/1", 1);
        pair();
        assertEquals(MAC, SPadMobile.getCurrentSpadAccount().getEthMac());
        assertEquals(KnxMode.IPKNXController, SPadMobile.getInstance().getKnxMode());
        // the controller's answer to the read after pairing sets the light's value
        waitFor(() -> SPadMobile.getInstance().GetRooms().get(0).getUIComponents().get(0).getRoomComponent().getValue() == 1f);
    }

    @Test
    public void configurationLoadsAndHomeShowsIt() throws Exception {
        Activity screen = smartHome();
        View root = screen.getWindow().getDecorView();
        for (String name : Arrays.asList("Living room", "Ceiling light", "Thermostat", "Set point"))
            assertNotNull(name, text(root, name));
    }

    @Test
    public void switchingALightSendsItsTelegramAndTheValueComesBack() throws Exception {
        Activity screen = smartHome();
        connectionCheck();
        Switch light = (Switch) find(component(screen, "Ceiling light"), v -> v instanceof Switch);
        light.performClick();
        // GroupValueWrite 1 to 1/1/1
        waitFor(() -> received(0xBC, 0x00, 0x00, 0x09, 0x01, 0xE1, 0x00, 0x81));
        // the controller's feedback on 1/1/2 sets the component's value
        waitFor(() -> SPadMobile.getInstance().GetRooms().get(0).getUIComponents().get(0).getRoomComponent().getValue() == 1f);
        assertTrue(light.isChecked());
    }

    @Test
    public void settingAThermostatSendsItsTelegramAndTheValueComesBack() throws Exception {
        Activity screen = smartHome();
        connectionCheck();
        View thermostat = component(screen, "Thermostat");
        thermostat.findViewById(R.id.imageButtonUp).performClick();
        thermostat.findViewById(R.id.btnThermostOk).performClick();
        // GroupValueWrite 22.0 (DPT 9: 0x0C4C) to 3/1/1
        waitFor(() -> received(0xBC, 0x00, 0x00, 0x19, 0x01, 0xE3, 0x00, 0x80, 0x0C, 0x4C));
        // the controller's feedback on 3/1/2 shows on the set point
        waitFor(() -> text(component(screen, "Set point"), "22.0\u00B0") != null);
    }

    @Test
    public void openingADoorSendsItsOutputFrame() throws Exception {
        Home home = pair();
        home.findViewById(R.id.buttonOpenDoors).performClick();
        idle();
        AlertDialog dialog = home.getChooseDoorDialog();
        ListView doors = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        assertNotNull(text(doors, "Front door"));
        doors.getChildAt(0).findViewById(R.id.openDoorButton).performClick();
        // output 1 on, then off again
        waitFor(() -> received(0x02, 0x05, 0x00, 0x01, 0x08, 0x00, 0x00, 0x0D, 0x03)
                && received(0x02, 0x05, 0x00, 0x01, 0x00, 0x00, 0x00, 0x0D, 0x03));
    }

    @Test
    public void theNextStartReachesHomeAndAnEnabledFireInputRaisesItsAlarmOnce() throws Exception {
        nextStart();
        DbHelper db = new DbHelper(SPadMobile.getInstance());
        // input 0, a fire detector in controller.xml, goes on
        controller.inputs(1);
        waitFor(() -> db.getNotificationRuntimeDao().countOf() > 0);
        idle();
        assertEquals(1, db.getNotificationRuntimeDao().countOf());
    }

    @Test
    public void aTwoByteFloatTelegramGivesItsValueInEveryControllerMode() {
        // 21.5 as DPT 9: 0x0C33
        Telegram telegram = new Telegram();
        telegram.setDataLength((byte) 0xE3);
        telegram.setUserData3((byte) 0x0C);
        telegram.setUserData4((byte) 0x33);
        for (KnxMode mode : Arrays.asList(KnxMode.ExternalKnxController, KnxMode.InternalKnxController, KnxMode.DigitalIOController)) {
            SPadMobile.upCatcher.putString("prefKnxMode", String.valueOf(mode.ordinal()));
            assertEquals(mode.toString(), 21.5f, TelegramHelper.getValue(telegram), 0.001f);
        }
    }

    @Test
    public void aHeldInputIsReportedOnceAndItsReleaseIsReported() throws Exception {
        nextStart();
        DbHelper db = new DbHelper(SPadMobile.getInstance());
        // input 0's alarm set to go off when the input is released
        SPadMobile.upCatcher.putString("prefGPIO_Input0_ChangeType", "1");
        controller.inputs(1);
        controller.inputs(1);
        controller.inputs(0);
        waitFor(() -> db.getNotificationRuntimeDao().countOf() > 0);
        idle();
        assertEquals(1, db.getNotificationRuntimeDao().countOf());
    }

    @Test
    public void anInputIsReadFromTheLowFourBitsOfTheStatusByte() throws Exception {
        nextStart();
        DbHelper db = new DbHelper(SPadMobile.getInstance());
        // input 0, the fire detector, goes on in a status byte that also has bit 4 set
        controller.inputs(0x11);
        waitFor(() -> db.getNotificationRuntimeDao().countOf() > 0);
    }

    /** Pairs, then starts the app again, up to its Home. */
    void nextStart() throws Exception {
        pair();
        // The app's next start: the last run's MQTT client ended with its process, the platform creates Firebase's
        // provider, and isOnline's ping (no /system/bin/ping here) would find the internet.
        MQTTService.getMqttAndroidClient().setCallback(null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belneria.spad.spadmobile.firebaseinitprovider");
        ConnectivityManager.isInternetConnected = true;
        Welcome next = Robolectric.buildActivity(Welcome.class).setup().get();
        waitFor(() -> shadowOf(next).peekNextStartedActivity() != null
                && shadowOf(next).peekNextStartedActivity().getComponent().getClassName().equals(Home.class.getName()));
    }

    @Test
    public void aSceneButtonShowsItsSceneWhenTheControllerHasIt() throws Exception {
        // the scene button's second address holds its scene number, 1
        controller.set("1/1/6", 1);
        pair();
        waitFor(() -> SPadMobile.getInstance().GetRooms().get(0).getUIComponents().stream().anyMatch(c ->
                c.getRoomComponent().getName().equals("Scene button") && c.getRoomComponent().getValue() == 1f));
    }

    @Test
    public void aReadOnlyOnOffComponentShowsTheControllersValue() throws Exception {
        controller.set("1/1/5", 1);
        pair();
        waitFor(() -> SPadMobile.getInstance().GetRooms().get(0).getUIComponents().stream().anyMatch(c ->
                c.getRoomComponent().getName().equals("Window contact") && c.getRoomComponent().getValue() == 1f));
    }

    @Test
    public void inANewProcessTheAccountsGoButtonAndAConfigurationUpdateDownloadTheControllersConfiguration() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.current = pair();
        // As in a new process: the smart assistant's screen, which hands in its information UI, never opened.
        Configuration.IPKNX_ConfigurationAsync.setInfoUI(null);
        // isOnline's ping (no /system/bin/ping here) would find the internet.
        ConnectivityManager.isInternetConnected = true;
        List<Room> paired = SPadMobile.getInstance().GetRooms();
        shadowOf(phone.current).clickMenuItem(R.id.action_accounts);
        assertTrue(phone.runUntil(() -> phone.current instanceof EditAccountsActivity, 5000));
        ListView list = phone.current.findViewById(R.id.lstv_accounts);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgbtn_go).performClick();
        assertTrue(phone.runUntil(() -> phone.current instanceof Home && SPadMobile.getInstance().GetRooms() != paired
                && !SPadMobile.getInstance().GetRooms().isEmpty(), 60000));

        shadowOf(phone.current).clickMenuItem(R.id.action_settings);
        assertTrue(phone.runUntil(() -> phone.current instanceof AccountActivity, 5000));
        phone.current.findViewById(R.id.btn_updateConfiguration).performClick();
        String updated = phone.current.getString(R.string.config_update);
        assertTrue(phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && updated.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 60000));
    }
}
