// Stand-in for the KNX IP controller, the device the app pairs with in the IP-KNX controller mode.
// It announces its EthMac on the broker's SearchTopic, serves its configuration XML (controller.xml
// beside it) over HTTP on 127.0.0.1, and on the broker reads what the app publishes to <EthMac>-R:
// it answers group read telegrams with the value it holds, applies group write telegrams and
// publishes the new value on the feedback address, and acknowledges door outputs with the state of
// its outputs, each on <EthMac>-S.
package knx;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Controller implements MqttCallback {

    public static final String SEARCH_TOPIC = "SearchTopic";

    /** The value of one group address; a component's address and feedback address share one. */
    static class Point {
        float value;
        int width; // 1: bit (E1), 2: byte (E2), 3: 2-byte float (E3)
        String feedback;
    }

    private final String ethMac;
    private final byte[] xml;
    private final Map<String, Point> points = new HashMap<>();
    private final List<byte[]> received = new ArrayList<>();
    private int outputs;
    private HttpServer http;
    private MqttAsyncClient mqtt;
    private Timer timer;

    public Controller(String ethMac, File xmlFile) throws Exception {
        this.ethMac = ethMac;
        xml = Files.readAllBytes(xmlFile.toPath());
        NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(xmlFile).getElementsByTagName("component");
        for (int i = 0; i < components.getLength(); i++) {
            Element c = (Element) components.item(i);
            String address = text(c, "groupaddress");
            // An address already held (another component's feedback) keeps its first owner.
            if (!address.matches("\\d+/\\d+/\\d+") || points.containsKey(address))
                continue;
            int type = Integer.parseInt(text(c, "type"));
            Point p = new Point();
            p.value = text(c, "value").isEmpty() ? 0 : Float.parseFloat(text(c, "value"));
            p.width = (type == 4 || type == 5) ? 3 : (type == 1 ? 2 : 1);
            p.feedback = text(c, "feedbackgroupaddress").isEmpty() ? address : text(c, "feedbackgroupaddress");
            points.put(address, p);
            points.put(p.feedback, p);
        }
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** Starts serving; returns the configuration download address. */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/DownloadConfigXml", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, xml.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(xml);
            }
        });
        http.start();

        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(System.getProperty("spad.mqtt.user", "spad"));
        options.setPassword(System.getProperty("spad.mqtt.password", "spad-knx").toCharArray());
        mqtt = new MqttAsyncClient(System.getProperty("spad.mqtt.uri", "tcp://127.0.0.1:11883"), "knx-" + ethMac, new MemoryPersistence());
        mqtt.setCallback(this);
        mqtt.connect(options).waitForCompletion();
        mqtt.subscribe(ethMac + "-R", 0).waitForCompletion();

        // The announcement the smart assistant waits for on SearchTopic.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                publish(SEARCH_TOPIC, ("{\"EthMac\":\"" + ethMac + "\"}").getBytes());
            }
        }, 0, 500);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/DownloadConfigXml";
    }

    public void stop() {
        timer.cancel();
        try {
            mqtt.disconnect().waitForCompletion();
            mqtt.close();
        } catch (Exception ignored) {
        }
        http.stop(0);
    }

    /** Sets the value held on a group address, as a switch on the bus does. */
    public synchronized void set(String address, float value) {
        points.get(address).value = value;
    }

    /** The alarm inputs' state changed on the bus: sent as the outputs' acknowledgement, the state in byte 3, module 0 in byte 4. */
    public void inputs(int state) {
        publish(ethMac + "-S", new byte[]{0x02, 0x07, 0x00, (byte) state, 0x00, 0x00, 0x00, 0x0D, 0x03});
    }

    /** The frames received from the app on <EthMac>-R, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    // Not waited for: the callback thread that calls this also completes the delivery.
    private void publish(String topic, byte[] data) {
        try {
            mqtt.publish(topic, data, 0, false);
        } catch (Exception e) {
            System.err.println("knx controller: publish failed: " + e);
        }
    }

    @Override
    public synchronized void messageArrived(String topic, MqttMessage message) {
        byte[] b = message.getPayload();
        received.add(b);
        if (b.length >= 9 && b[0] == (byte) 0xBC) {
            String address = ((b[3] & 0xFF) >> 3) + "/" + (b[3] & 0x07) + "/" + (b[4] & 0xFF);
            Point p = points.get(address);
            if (p == null)
                return;
            if ((b[7] & 0xC0) == 0x00) {
                // GroupValueRead: answer with a GroupValueResponse on the address read.
                publish(ethMac + "-S", telegram(address, p, 0x40));
            } else if ((b[7] & 0xC0) == 0x80) {
                // GroupValueWrite: the actuator takes the value and reports it on its feedback address.
                int width = b[5] & 0x0F;
                if (width == 1)
                    p.value = b[7] & 0x01;
                else if (width == 2)
                    p.value = b[8] & 0xFF;
                else if (width == 3 && b.length >= 10)
                    p.value = decodeFloat(b[8], b[9]);
                publish(ethMac + "-S", telegram(p.feedback, p, 0x80));
            }
        } else if (b.length >= 5 && b[0] == 0x02 && b[1] == 0x05) {
            // Output frame: byte 3 selects the output, byte 4 not zero switches it on. The
            // acknowledgement carries the outputs' state in byte 3, module 0 in byte 4.
            outputs = b[4] != 0 ? outputs | (b[3] & 0xFF) : outputs & ~(b[3] & 0xFF);
            publish(ethMac + "-S", new byte[]{0x02, 0x05, 0x00, (byte) outputs, 0x00, 0x00, 0x00, 0x0D, 0x03});
        }
    }

    /** A bus telegram as the controller forwards it: control, source 1.1.10, target, length, TPCI/APCI, data, checksum. */
    private static byte[] telegram(String address, Point p, int apci) {
        String[] a = address.split("/");
        byte[] t = new byte[p.width == 1 ? 9 : (p.width == 2 ? 10 : 11)];
        t[0] = (byte) 0xBC;
        t[1] = 0x11;
        t[2] = 0x0A;
        t[3] = (byte) ((Integer.parseInt(a[0]) << 3) + Integer.parseInt(a[1]));
        t[4] = (byte) Integer.parseInt(a[2]);
        t[5] = (byte) (0xE0 + p.width);
        t[7] = (byte) apci;
        if (p.width == 1) {
            t[7] |= p.value != 0 ? 1 : 0;
        } else if (p.width == 2) {
            t[8] = (byte) Math.round(p.value);
        } else {
            int raw = encodeFloat(p.value);
            t[8] = (byte) (raw >> 8);
            t[9] = (byte) raw;
        }
        int sum = 0;
        for (int i = 0; i < t.length - 1; i++)
            sum ^= t[i];
        t[t.length - 1] = (byte) ~sum;
        return t;
    }

    /** KNX 2-byte float (DPT 9): MEEEEMMM MMMMMMMM, value = 0.01 * M * 2^E. */
    static int encodeFloat(float value) {
        float m = value * 100;
        int e = 0;
        while (m < -2048 || m > 2047) {
            m /= 2;
            e++;
        }
        int mantissa = Math.round(m);
        return (mantissa < 0 ? 0x8000 : 0) | (e << 11) | (mantissa & 0x7FF);
    }

    static float decodeFloat(byte high, byte low) {
        int raw = ((high & 0xFF) << 8) | (low & 0xFF);
        int mantissa = (raw & 0x7FF) - ((raw & 0x8000) != 0 ? 2048 : 0);
        return 0.01f * mantissa * (1 << ((raw >> 11) & 0x0F));
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("knx controller: connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /** Usage: Controller [EthMac] (broker from spad.mqtt.uri, user and password as the tests set them). */
    public static void main(String[] args) throws Exception {
        String mac = args.length > 0 ? args[0] : "A0:B1:C2:D3:E4:F5";
        Controller c = new Controller(mac, new File("stubs/knx/controller.xml"));
        System.out.println("KNX controller " + mac + ", configuration at " + c.start());
        Thread.currentThread().join();
    }
}
