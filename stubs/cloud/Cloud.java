// Stand-in for the cloud service that joins a phone away from home with its panel (the app's
// CloudServiceCall addresses), on 127.0.0.1 only, with plain HTTP and JSON bodies: messages held
// per recipient until GetMessages, the panel test, the phone's listener registrations and the
// notification store. Messages for the panel go to the panel stand-in (stubs/panel). It also
// answers the public-IP look-up (/ip). main starts it with the panel and the relay (stubs/relay).
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import panel.Panel;
import relay.Relay;

public class Cloud {
    public static final String HOST = "127.0.0.1";

    private final Panel panel;
    private final Map<String, JsonArray> held = new HashMap<>();
    private final Map<String, JsonArray> notifications = new HashMap<>();
    private final Map<String, JsonObject> registrations = new HashMap<>();
    private HttpServer server;

    public Cloud(Panel panel) {
        this.panel = panel;
    }

    public static Cloud start(int port, Panel panel) throws IOException {
        Cloud cloud = new Cloud(panel);
        cloud.server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        cloud.server.createContext("/", cloud::serve);
        cloud.server.start();
        log("listening on " + HOST + ":" + port);
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Panel panel = Panel.start(args.length > 0 ? args[0] : "stubs/panel");
        start(8283, panel);
        Relay.start(8083, panel);
        Thread.currentThread().join();
    }

    // What a test may read back or set.

    /** The body of the last registration at this endpoint (e.g. AddFirebaseNotifyListener) for a phone, or null. */
    public synchronized JsonObject getRegistration(String endpoint, String phoneId) {
        return registrations.get(endpoint + " " + phoneId);
    }

    /** Stores a notification for a phone, as the panel's alerts are; returns its id. */
    public synchronized String addNotification(String phoneId, String body) {
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", UUID.randomUUID().toString().replace("-", ""));
        notification.addProperty("body", body);
        notification.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list(notifications, phoneId).add(notification);
        return notification.get("_id").getAsString();
    }

    public synchronized int getNotificationCount(String phoneId) {
        return list(notifications, phoneId).size();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log("<- " + endpoint + " " + body);
        String answer;
        try {
            answer = answer(endpoint, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            log("error " + e);
            answer = null;
        }
        byte[] bytes = (answer == null ? "{\"Status\":\"false\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String endpoint, JsonObject request) {
        switch (endpoint) {
            case "SentMessageToClient": {
                String from = string(request, "From");
                String to = string(request, "To");
                String message = string(request, "Message");
                if (panel != null && to.equals(panel.getDeviceId())) {
                    // The panel's answers are held for the phone, as a panel's own posts would be.
                    boolean delivered = panel.receive(from, message, json -> hold(from, to, json));
                    return String.valueOf(delivered);
                }
                hold(to, from, message);
                return "true";
            }
            case "GetMessages": {
                synchronized (this) {
                    JsonArray messages = list(held, string(request, "To"));
                    held.remove(string(request, "To"));
                    return messages.toString();
                }
            }
            case "P2PConnectionTest": {
                boolean reachable = panel != null && panel.isRunning() && string(request, "DeviceId").equals(panel.getDeviceId());
                return status(reachable);
            }
            case "AddMobileListenerDB":
                return register(endpoint, string(request, "DeviceId"), request);
            case "AddFirebaseNotifyListener":
            case "AddMqttNotifyListener":
                return register(endpoint, string(request, "mobileDeviceId"), request);
            case "RemoveMqttNotifyListener":
                synchronized (this) {
                    registrations.remove("AddMqttNotifyListener " + string(request, "mobileDeviceId"));
                }
                return status(true);
            case "getAllMyNotifications":
                synchronized (this) {
                    return list(notifications, string(request, "deviceId")).toString();
                }
            case "deleteThisNotification":
                synchronized (this) {
                    for (JsonArray list : notifications.values()) {
                        for (JsonElement element : list) {
                            if (string(element.getAsJsonObject(), "_id").equals(string(request, "notifyId"))) {
                                list.remove(element);
                                return status(true);
                            }
                        }
                    }
                    return status(false);
                }
            case "deleteMyAllNotifications":
                synchronized (this) {
                    notifications.remove(string(request, "deviceId"));
                    return status(true);
                }
            case "ip":
                return "{\"ip\":\"" + HOST + "\"}";
            default:
                return null;
        }
    }

    /** Holds a message for its recipient; a security notification or missed call also enters the notification store. */
    private synchronized void hold(String to, String from, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("From", from);
        entry.addProperty("To", to);
        entry.addProperty("Message", message);
        entry.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        list(held, to).add(entry);
        try {
            JsonObject command = JsonParser.parseString(string(JsonParser.parseString(message).getAsJsonObject(), "Message")).getAsJsonObject();
            String name = string(command, "Command");
            if (name.equals("SecurityNotification") || name.equals("NotAnsweredCall"))
                addNotification(to, string(command, "Value"));
        } catch (RuntimeException e) {
            // Not an envelope of the app: held as it is.
        }
    }

    private synchronized String register(String endpoint, String phoneId, JsonObject request) {
        registrations.put(endpoint + " " + phoneId, request);
        return status(true);
    }

    private static JsonArray list(Map<String, JsonArray> lists, String key) {
        return lists.computeIfAbsent(key, k -> new JsonArray());
    }

    private static String status(boolean ok) {
        return "{\"Status\":\"" + ok + "\"}";
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static void log(String line) {
        System.out.println("cloud: " + line);
    }
}
