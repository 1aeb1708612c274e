// Stand-in for the WebSocket relay server that joins a phone away from home with its panel (the
// app's WebSocketService address), on 127.0.0.1 only. Each text frame is the JSON of the app's
// MessageModel: Command 0 registers the sender's device id (From) and is echoed back; Command 1 goes
// to the connection registered under To, or to the panel stand-in (stubs/panel) when To is its
// device id; Command 2 tells the sender that neither was there.
package relay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import panel.Panel;

public class Relay extends WebSocketServer {
    public static final String HOST = "127.0.0.1";

    private final Panel panel;
    private final Map<String, WebSocket> devices = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public Relay(int port, Panel panel) {
        super(new InetSocketAddress(HOST, port));
        this.panel = panel;
        setReuseAddr(true);
    }

    public static Relay start(int port, Panel panel) throws InterruptedException {
        Relay relay = new Relay(port, panel);
        relay.start();
        relay.started.await(5, TimeUnit.SECONDS);
        log("listening on " + HOST + ":" + port);
        return relay;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        devices.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log("error " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        int command = message.get("Command").getAsInt();
        final String from = string(message, "From");
        String to = string(message, "To");
        log("<- " + command + " " + from + " -> " + to);
        if (command == 0) {
            devices.put(from, conn);
            conn.send(text);
            return;
        }
        if (command != 1)
            return;
        WebSocket target = devices.get(to);
        if (target != null && target.isOpen()) {
            target.send(text);
            return;
        }
        if (panel != null && to.equals(panel.getDeviceId())
                && panel.receive(from, string(message, "Message"), json -> toDevice(from, to, json)))
            return;
        JsonObject undelivered = model(2, to, from, string(message, "Message"));
        conn.send(undelivered.toString());
    }

    /** Passes what the panel sends to a phone on, as a message from the panel's device id. */
    private void toDevice(String phoneId, String panelId, String json) {
        WebSocket phone = devices.get(phoneId);
        if (phone != null && phone.isOpen())
            phone.send(model(1, panelId, phoneId, json).toString());
    }

    private static JsonObject model(int command, String from, String to, String text) {
        JsonObject model = new JsonObject();
        model.addProperty("Command", command);
        model.addProperty("From", from);
        model.addProperty("To", to);
        model.addProperty("Message", text);
        model.addProperty("DeviceId", from);
        model.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        return model;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static void log(String line) {
        System.out.println("relay: " + line);
    }
}
