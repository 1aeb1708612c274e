// Stand-in for the home panel, the device the app pairs with on the local network. It serves the
// home held in home.xml and home.json beside it, on this machine's addresses, through the app's socket protocol:
// one JSON message per connection on port 4446, each answer a new connection to port 4448 of the
// phone's address. A phone away from home reaches it through the relay and cloud stand-ins
// (stubs/relay, stubs/cloud), which hand its messages to receive().
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Panel {
    public static final String HOST = "127.0.0.1";
    public static final int PANEL_PORT = 4446;
    public static final int PHONE_PORT = 4448;
    private static final String HELP = "panel: type  security <text> | missedcall <caller> | update <text> | toast <text> | remove | quit";

    private final File dataDir;
    private Document home;
    private JsonObject lists;
    private String deviceId;
    private final Map<Integer, Element> components = new TreeMap<>();
    private final Map<Integer, Element> scenarios = new TreeMap<>();
    private final Map<Integer, String> extValues = new TreeMap<>();
    private final Set<String> phones = new LinkedHashSet<>();
    private final Set<String> dataListeners = new LinkedHashSet<>();
    private final Set<String> notificationListeners = new LinkedHashSet<>();
    private final Set<String> sipListeners = new LinkedHashSet<>();
    private final Map<String, String> lastValues = new TreeMap<>();
    private final List<String> openedDoors = new ArrayList<>();
    private byte[] pictureFrame;
    private boolean alarmArmed;
    private boolean homeEmpty = true;
    private ServerSocket server;
    private final Map<String, Route> routes = new TreeMap<>();
    // The address each phone reaches the panel at (the To of its local messages).
    private final Map<String, String> hostIds = new TreeMap<>();

    /** The way back to a phone away from home: takes the envelope the panel sends it. */
    public interface Route {
        void deliver(String json);
    }

    public Panel(String dataDir) {
        this.dataDir = new File(dataDir);
    }

    public static Panel start(String dataDir) throws Exception {
        Panel panel = new Panel(dataDir);
        panel.start();
        return panel;
    }

    public synchronized void start() throws Exception {
        load();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(PANEL_PORT));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "panel");
        thread.setDaemon(true);
        thread.start();
        log("listening on port " + PANEL_PORT + ", QR code text " + getQrText());
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        Panel panel = start(args.length > 0 ? args[0] : "stubs/panel");
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "security": panel.securityNotification(rest); break;
                case "missedcall": panel.notAnsweredCall(rest); break;
                case "update": panel.configurationUpdate(rest); break;
                case "toast": panel.toast(rest); break;
                case "remove": panel.removeThisSpad(); break;
                case "quit": panel.stop(); return;
                case "": break;
                default: System.out.println(HELP);
            }
        }
        // Standard input closed (started in the background): keep serving.
        Thread.currentThread().join();
    }

    // What a panel sends by itself. Notifications go to the phones that asked for them, or to every
    // phone that has talked to the panel when none has.

    public void securityNotification(String text) {
        notify(notificationListeners, "SecurityNotification", text, null);
    }

    public void notAnsweredCall(String caller) {
        notAnsweredCall(caller, null);
    }

    /** A missed call with the picture the door camera took, or null. */
    public void notAnsweredCall(String caller, byte[] image) {
        JsonObject value = new JsonObject();
        value.addProperty("Caller", caller);
        if (image != null)
            value.addProperty("Image", Base64.getEncoder().encodeToString(image));
        notify(sipListeners, "NotAnsweredCall", value.toString(), null);
    }

    public void configurationUpdate(String text) throws Exception {
        synchronized (this) {
            load();
        }
        notify(notificationListeners, "ConfigurationUpdate", text, text);
    }

    public void toast(String text) {
        notify(notificationListeners, "Toast", text, null);
    }

    public synchronized void removeThisSpad() {
        for (String phone : phones) {
            send(phone, deviceId, UUID.randomUUID().toString(), "RemoveThisSpad", "-", null);
        }
        phones.clear();
        dataListeners.clear();
        notificationListeners.clear();
        sipListeners.clear();
    }

    /** A component changed at the panel itself; the phones listening hear of it when tell is true. */
    public synchronized void changeComponent(int id, float value, boolean tell) {
        setText(components.get(id), "value", String.valueOf(value));
        JsonObject change = new JsonObject();
        change.addProperty("Id", String.valueOf(id));
        change.addProperty("Value", String.valueOf(value));
        for (String phone : tell ? dataListeners : new LinkedHashSet<String>()) {
            send(phone, deviceId, UUID.randomUUID().toString(), "SmartHomeDataChange", change.toString(), null);
        }
    }

    /** A message from a phone away from home, known by its device id; false when the panel is off. */
    public synchronized boolean receive(String phoneId, String json, Route route) {
        if (!isRunning())
            return false;
        routes.put(phoneId, route);
        handle(phoneId, json);
        return true;
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isClosed();
    }

    // What a test may read back.

    public String getDeviceId() {
        return deviceId;
    }

    public String getQrText() {
        return "{\"DeviceId\":\"" + deviceId + "\",\"HostId\":\"" + HOST + "\"}";
    }

    public synchronized float getComponentValue(int id) {
        return Float.parseFloat(text(components.get(id), "value"));
    }

    public synchronized boolean isScenarioRunning(int id) {
        return Boolean.parseBoolean(text(scenarios.get(id), "running"));
    }

    public synchronized boolean isAlarmArmed() {
        return alarmArmed;
    }

    public synchronized List<String> getOpenedDoors() {
        return new ArrayList<>(openedDoors);
    }

    public synchronized byte[] getPictureFrame() {
        return pictureFrame;
    }

    /** The phones that asked for notifications, and for SIP notifications. */
    public synchronized Set<String> getNotificationListeners() {
        return new LinkedHashSet<>(notificationListeners);
    }

    public synchronized Set<String> getSipListeners() {
        return new LinkedHashSet<>(sipListeners);
    }

    /** The Value of the last message received with this command, or null. */
    public synchronized String getLastValue(String command) {
        return lastValues.get(command);
    }

    private void load() throws Exception {
        home = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, "home.xml"));
        lists = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "home.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        deviceId = text(home.getDocumentElement(), "deviceId");
        components.clear();
        scenarios.clear();
        extValues.clear();
        NodeList list = home.getElementsByTagName("component");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            components.put(Integer.valueOf(text(element, "id")), element);
        }
        list = home.getElementsByTagName("scenario");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            scenarios.put(Integer.valueOf(text(element, "id")), element);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                String phone = socket.getInetAddress().getHostAddress();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line != null && line.startsWith("GET ")) {
                    // An intercom whose open-door command is a URL on the panel.
                    synchronized (this) {
                        openedDoors.add(line.split(" ")[1]);
                    }
                    log("<- " + line);
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nOk".getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                // The LAN scan sends bare text; only JSON lines are messages.
                for (; line != null; line = in.readLine()) {
                    if (line.trim().startsWith("{"))
                        handle(phone, line.trim());
                }
            } catch (Exception e) {
                if (!server.isClosed())
                    log("error " + e);
            }
        }
    }

    private synchronized void handle(String phone, String json) {
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        JsonObject command = JsonParser.parseString(message.get("Message").getAsString()).getAsJsonObject();
        String name = string(command, "Command");
        String value = string(command, "Value");
        String id = string(message, "Id");
        log("<- " + name + " " + shorten(value));
        lastValues.put(name, value);
        phones.add(phone);
        hostIds.put(phone, string(message, "To"));
        switch (name) {
            case "SendDeviceId": {
                // The app takes the panel's device id from Id, and knows the panel by the address it used.
                String hostId = string(message, "To");
                send(phone, hostId.isEmpty() ? HOST : hostId, deviceId, name, deviceId, null);
                break;
            }
            case "ConnectionTest": reply(phone, id, name, "-"); break;
            case "GetConfiguration": reply(phone, id, "SetConfiguration", xml()); break;
            case "GetComponentValues": reply(phone, id, "SetComponentValues", componentValues()); break;
            case "GetScenariosValues": reply(phone, id, "SetScenariosValues", scenarioValues()); break;
            case "GetAlarmSystemStatus": reply(phone, id, "SetAlarmSystemStatus", alarmStatus()); break;
            case "GetMessages": reply(phone, id, "SetMessages", lists.get("Messages").toString()); break;
            case "GetContacts": reply(phone, id, "SetContacts", lists.get("Contacts").toString()); break;
            case "GetServices": reply(phone, id, "SetServices", lists.get("Services").toString()); break;
            case "GetServiceReceipts": reply(phone, id, "SetServiceReceipts", lists.get("Receipts").toString()); break;
            case "GetAppointments": reply(phone, id, "SetAppointments", lists.get("Appointments").toString()); break;
            case "GetMediaList": reply(phone, id, "SetMediaList", lists.get("Media").toString()); break;
            case "RunSmartHomeFunction": run(phone, id, JsonParser.parseString(value).getAsJsonObject()); break;
            case "OpenDoor": {
                JsonObject door = JsonParser.parseString(value).getAsJsonObject();
                String doorCommand = string(door, "OpenDoorCommand");
                boolean known = doorCommand.startsWith("#") && setting("prefGPIO_" + doorCommand.substring(1) + "_Name") != null;
                if (known)
                    openedDoors.add(doorCommand);
                reply(phone, id, "Toast", string(door, "DoorName") + "-" + (known ? "DoorOpened" : "DoorNotOpened"));
                break;
            }
            case "SendNewMessage": {
                JsonObject sent = JsonParser.parseString(value).getAsJsonObject();
                JsonArray messages = lists.getAsJsonArray("Messages");
                JsonObject stored = new JsonObject();
                stored.addProperty("Id", nextId(messages));
                stored.addProperty("isOutbox", true);
                stored.addProperty("Status", 0);
                stored.addProperty("Header", string(sent, "Header"));
                stored.addProperty("Detail", string(sent, "Detail"));
                stored.addProperty("ReceiverId", sent.get("ReceiverId").getAsInt());
                stored.addProperty("SenderId", 0);
                stored.addProperty("Receiver", string(sent, "Receiver"));
                stored.addProperty("Date", now());
                messages.add(stored);
                reply(phone, id, "ResponseNewMessage", "Ok");
                break;
            }
            case "SendNewServiceAppointment": {
                JsonObject request = JsonParser.parseString(value).getAsJsonObject();
                JsonObject service = find(lists.getAsJsonArray("Services"), "ServiceId", request.get("ServiceId").getAsInt());
                if (service == null) {
                    reply(phone, id, "ResponseNewServiceAppointment", "Fail");
                    break;
                }
                JsonArray appointments = lists.getAsJsonArray("Appointments");
                JsonObject stored = new JsonObject();
                stored.addProperty("Id", nextId(appointments));
                stored.addProperty("ServiceId", request.get("ServiceId").getAsInt());
                stored.addProperty("Title", string(service, "Title"));
                stored.addProperty("SubTypeId", request.get("SubType").getAsInt());
                stored.addProperty("Amount", request.get("Amount").getAsInt());
                stored.addProperty("Description", string(request, "Description"));
                stored.addProperty("StartDate", string(request, "StartDate"));
                stored.addProperty("EndDate", string(request, "EndDate"));
                stored.addProperty("RequestDate", now());
                stored.addProperty("Status", "Pending");
                appointments.add(stored);
                reply(phone, id, "ResponseNewServiceAppointment", "Ok");
                break;
            }
            case "DeleteServiceRequest": {
                int requestId = JsonParser.parseString(value).getAsJsonObject().get("RequestId").getAsInt();
                lists.getAsJsonArray("Appointments").remove(find(lists.getAsJsonArray("Appointments"), "Id", requestId));
                break;
            }
            case "SetPictureFrame":
                pictureFrame = Base64.getMimeDecoder().decode(string(JsonParser.parseString(value).getAsJsonObject(), "Bitmap"));
                break;
            case "AddSmartHomeDataListener": dataListeners.add(phone); break;
            case "RemoveSmartHomeDataListener": dataListeners.remove(phone); break;
            case "AddNotificationListener": notificationListeners.add(phone); reply(phone, id, name, "-"); break;
            case "RemoveNotificationListener": notificationListeners.remove(phone); reply(phone, id, name, "-"); break;
            case "AddSIPNotificationListener": sipListeners.add(phone); reply(phone, id, name, "-"); break;
            case "RemoveSIPNotificationListener": sipListeners.remove(phone); reply(phone, id, name, "-"); break;
            case "RemoveThisSpadMobile":
                phones.remove(phone);
                dataListeners.remove(phone);
                notificationListeners.remove(phone);
                sipListeners.remove(phone);
                break;
            default:
                break;
        }
    }

    // Type 0 is a component, 1 a scenario, 3 the alarm (Id 1 arms, Value 1 when the home is empty;
    // Id 0 disarms, Value the password).
    private void run(String phone, String id, JsonObject function) {
        int type = function.get("Type").getAsInt();
        int target = function.get("Id").getAsInt();
        float value = function.get("Value").getAsFloat();
        if (type == 3) {
            boolean ok = true;
            if (target == 1) {
                alarmArmed = true;
                homeEmpty = value == 1;
            } else {
                ok = value == Float.parseFloat(setting("prefSettingsPassword"));
                if (ok)
                    alarmArmed = false;
            }
            reply(phone, id, "ResponseAlarmSystem", ok ? "Ok" : "Fail");
            if (ok)
                reply(phone, id, "ResponseSmartHomeFunction", "Ok");
            toListeners(phone, "SetAlarmSystemStatus", alarmStatus());
            return;
        }
        Element element = (type == 1 ? scenarios : components).get(target);
        if (element == null) {
            reply(phone, id, "ResponseSmartHomeFunction", "Fail");
            return;
        }
        reply(phone, id, "ResponseSmartHomeFunction", "Ok");
        JsonObject change = new JsonObject();
        change.addProperty("Id", String.valueOf(target));
        if (type == 1) {
            setText(element, "running", String.valueOf(value != 0));
            change.addProperty("Value", String.valueOf(value != 0));
            toListeners(phone, "SmartHomeScenarioChange", change.toString());
        } else {
            setText(element, "value", String.valueOf(value));
            change.addProperty("Value", String.valueOf(value));
            if (function.has("ExtValue") && !function.get("ExtValue").isJsonNull()) {
                extValues.put(target, function.get("ExtValue").getAsString());
                change.addProperty("ExtValue", extValues.get(target));
            }
            toListeners(phone, "SmartHomeDataChange", change.toString());
        }
    }

    private void reply(String phone, String id, String command, String value) {
        send(phone, deviceId, id, command, value, null);
    }

    private void toListeners(String phone, String command, String value) {
        Set<String> targets = new LinkedHashSet<>(dataListeners);
        targets.add(phone);
        for (String target : targets) {
            send(target, deviceId, UUID.randomUUID().toString(), command, value, null);
        }
    }

    private synchronized void notify(Set<String> listeners, String command, String value, String notification) {
        if (phones.isEmpty())
            log("no phone has talked to the panel yet; " + command + " not sent");
        for (String phone : new ArrayList<>(listeners.isEmpty() ? phones : listeners)) {
            // The phone answers ResponseNotification to From: locally the panel's address, away its device id.
            String from = routes.containsKey(phone) ? deviceId : hostIds.get(phone);
            send(phone, from, UUID.randomUUID().toString(), command, value, notification);
        }
    }

    // The envelope Message.getJSON writes; its Message field is the text of {"Command","Value"}.
    private void send(String phone, String from, String id, String command, String value, String notification) {
        JsonObject inner = new JsonObject();
        inner.addProperty("Command", command);
        inner.addProperty("Value", value);
        if (notification != null)
            inner.addProperty("Notification", notification);
        JsonObject message = new JsonObject();
        message.addProperty("From", from);
        message.addProperty("To", phone);
        message.addProperty("isCloud", false);
        message.addProperty("DeviceId", deviceId);
        message.addProperty("Date", now());
        message.addProperty("Id", id);
        message.addProperty("Message", inner.toString());
        if (routes.containsKey(phone)) {
            routes.get(phone).deliver(message.toString());
            log("-> " + command + " " + shorten(value) + " (away)");
            return;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(phone, PHONE_PORT), 2000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(message.toString() + "\n");
            out.flush();
            log("-> " + command + " " + shorten(value));
        } catch (IOException e) {
            log("cannot reach the phone at " + phone + ":" + PHONE_PORT + " (" + e.getMessage() + "); " + command + " not sent");
        }
    }

    private String xml() {
        try {
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(home), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String componentValues() {
        StringBuilder xml = new StringBuilder("<componentvalues>");
        for (Map.Entry<Integer, Element> entry : components.entrySet()) {
            String ext = extValues.containsKey(entry.getKey()) ? extValues.get(entry.getKey()) : "";
            xml.append("<component><id>").append(entry.getKey()).append("</id><value>").append(text(entry.getValue(), "value"))
                    .append("</value><extValue>").append(ext.replace("&", "&amp;").replace("<", "&lt;")).append("</extValue></component>");
        }
        return xml.append("</componentvalues>").toString();
    }

    private String scenarioValues() {
        StringBuilder xml = new StringBuilder("<scenariovalues>");
        for (Map.Entry<Integer, Element> entry : scenarios.entrySet()) {
            xml.append("<scenario><id>").append(entry.getKey()).append("</id><value>").append(text(entry.getValue(), "running")).append("</value></scenario>");
        }
        return xml.append("</scenariovalues>").toString();
    }

    private String alarmStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("Value", alarmArmed);
        status.addProperty("isHomeEmpty", homeEmpty);
        return status.toString();
    }

    private String setting(String key) {
        NodeList settings = home.getElementsByTagName("Setting");
        for (int i = 0; i < settings.getLength(); i++) {
            if (key.equals(text((Element) settings.item(i), "key")))
                return text((Element) settings.item(i), "value");
        }
        return null;
    }

    // The text of the first descendant named tag, as the app's XMLParser reads it.
    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static void setText(Element element, String tag, String value) {
        element.getElementsByTagName(tag).item(0).setTextContent(value);
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject find(JsonArray array, String key, int value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsInt() == value)
                return element.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray array) {
        int max = 0;
        for (JsonElement element : array) {
            max = Math.max(max, element.getAsJsonObject().get("Id").getAsInt());
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String shorten(String value) {
        return value.length() > 80 ? value.substring(0, 80) + "..." : value;
    }

    private static void log(String line) {
        System.out.println("panel: " + line);
    }
}
