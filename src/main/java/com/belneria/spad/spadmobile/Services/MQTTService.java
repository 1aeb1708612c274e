/*
 * Wraps one shared Paho MqttAndroidClient: the constructor builds the client and its connect
 * options, and connectMQTT(subTopic) connects, subscribes on success and installs a callback that
 * decodes each incoming byte payload and hands it to the app's KNX and GPIO managers. The client,
 * options and timer are static, so every instance and the static helpers (publishMessage,
 * subscribeToTopic, unSubscribe, Disconnected) act on whichever client was last created or set.
 * Until a constructor or setMqttAndroidClient call, mqttAndroidClient is null. ConnectionTest runs
 * a repeating timer that sends a test payload, and messageArrived sets the isActiveMQTT field when
 * a payload with the matching prefix comes in. messageArrived also carries state from one message
 * to the next in the deger field.
 */
package com.belneria.spad.spadmobile.Services;

import android.util.Log;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.KNX_Data;
import com.belneria.spad.spadmobile.UI.Telegram;
import com.belneria.spad.spadmobile.util.DataUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTService {

    private static final String TAG = "SPM_MQTTService";
    /**
     * Static, so it is shared by all instances and replaced by each constructor call; the connect,
     * publish, subscribe and disconnect methods use it without a null check, and only isActiveMQTT
     * and DisconnectedMQTT test for null first.
     */
    static MqttAndroidClient mqttAndroidClient;
    /**
     * Read from the spad.mqtt.uri system property when the class loads, with a built-in fallback
     * when the property is unset.
     */
    static String serverUri = System.getProperty("spad.mqtt.uri", "tcp://mqtt.broker.example:1883");

    /**
     * Static base id; each constructor call appends the current time in milliseconds to it, so a
     * second instance gets the first instance's id plus another timestamp.
     */
    static String clientId = MqttClient.generateClientId();

    /**
     * Subscribed to after a successful connect when there is no current account or the account has
     * no ethMac.
     */
    public static String searchTopic = "SearchTopic";
    public static String subscriptionTopic = "";
    public static String publishTopic = "";
    public static String publishMessage = "TEST VERISI GONDERILDI. ";
    /**
     * Built by the constructor and passed to both connectMQTT overloads.
     */
    static MqttConnectOptions mqttConnectOptions = null;
    /**
     * Replaced on each connectMQTT(String) call with the callback it installs.
     */
    public static MqttCallbackExtended mqttCallback;
    /**
     * Only subs2 reads this; subscribeToTopic passes a literal 0 instead.
     */
    short qos = 0;
    /**
     * Created by ConnectionTest and cancelled by stopCheckConnectionTimerMQTT; each ConnectionTest
     * call overwrites it with a new Timer.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * Counts ConnectionTest ticks; it wraps to 0 on the eleventh tick and then only triggers a log
     * line.
     */
    private static int tryCount = 0;
    /**
     * Set by certain frames in messageArrived and cleared only at the end of the door/IO block, so
     * it persists between messages and decides whether a START_BYTE_1 frame is parsed as a
     * telegram.
     */
    boolean deger = false;
    /**
     * Last values decoded from a 12-byte sensor frame; each such frame overwrites all three.
     */
    float humidity, tempature, dewpoint;

    /**
     * Byte patterns compared with payload bytes in messageArrived; START_BYTE_1 leads a telegram
     * frame, and BYTE_LENGTH_1 to _3 are the index-5 bytes that set deger for it.
     */
    final byte START_BYTE_ACK = 0x02;
    final byte START_BYTE_1 = (byte) 0xBC;
    final byte START_BYTE_1_2 = 0x11;
    final byte BYTE_LENGTH_1 = (byte) 0xE1;
    final byte BYTE_LENGTH_2 = (byte) 0xE2;
    final byte BYTE_LENGTH_3 = (byte) 0xE3;
    /**
     * ACK_BYTE_FIRST to ACK_BYTE_FOUR followed by END_BYTE_1_1 and END_BYTE_1_2 form the six-byte
     * prefix that messageArrived logs as ACK and then drops.
     */
    final byte ACK_BYTE_FIRST = 0x02;
    final byte ACK_BYTE_TWO = (byte) 0xF0;
    final byte ACK_BYTE_THREE = 0x01;
    final byte ACK_BYTE_FOUR = (byte) 0xCC;
    final byte END_BYTE_1_1 = 0x0D;
    final byte END_BYTE_1_2 = 0x03;

    /**
     * Compared with targetByte in messageArrived: 0 routes to IpInternalIOReceived, 1 to 5 to
     * IpExternalIOReceived.
     */
    public static final byte DGIO_MODULNO_1 = (byte) 0x01;
    public static final byte DGIO_MODULNO_2 = (byte) 0x02;
    public static final byte DGIO_MODULNO_3 = (byte) 0x03;
    public static final byte DGIO_MODULNO_4 = (byte) 0x04;
    public static final byte DGIO_MODULNO_5 = (byte) 0x05;
    public static final byte DGIO_MASTER_MODULNO_0 = (byte) 0x00;

    /**
     * Starts true and is set true again by a matching payload in messageArrived; nothing in this
     * class sets it false. It is separate from the isActiveMQTT() method, which asks the client.
     */
    public static boolean isActiveMQTT = true;

    /**
     * Builds a new client with in-memory persistence and automatic acknowledgement and fills the
     * shared options; it does not connect. Any exception is only logged, so a failure before the
     * assignment leaves the earlier client, or null, in place.
     */
    public MQTTService() {
        Log.e(TAG, "MQTTService()");
        try {
            mqttConnectOptions = new MqttConnectOptions();
            MemoryPersistence persistence = new MemoryPersistence();
            clientId = clientId + System.currentTimeMillis();

            mqttAndroidClient = new MqttAndroidClient(SPadMobile.getInstance().getApplicationContext(), serverUri, clientId, persistence, MqttAndroidClient.Ack.AUTO_ACK);
            // Keep-alive of 1800 seconds and a 30-second connect timeout; with clean session the
            // broker drops subscriptions between sessions.
            mqttConnectOptions.setKeepAliveInterval(1800);
            mqttConnectOptions.setConnectionTimeout(30);
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(true);
            // Credentials come from system properties, with built-in fallbacks when they are
            // unset.
            mqttConnectOptions.setUserName(System.getProperty("spad.mqtt.user", "<MQTT_USERNAME>"));
            mqttConnectOptions.setPassword(System.getProperty("spad.mqtt.password", "<MQTT_PASSWORD>").toCharArray());
        } catch (Exception e) {
            Log.e(TAG, "Connection Initialize Failed.." + e.toString());
        }
    }

    public static MqttAndroidClient getMqttAndroidClient() {
        return mqttAndroidClient;
    }

    /**
     * Replaces the shared client for all instances and static helpers; the options and the
     * callback are left unchanged.
     */
    public static void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient) {
        MQTTService.mqttAndroidClient = mqttAndroidClient;
    }

    public short getQos() {
        return qos;
    }

    public void setQos(short qos) {
        this.qos = qos;
    }

    /**
     * Connects without installing a message callback or subscribing; success and failure are only
     * logged, and exceptions, including a null client, are caught and logged.
     */
    public void connectMQTT() {
        try {
            mqttAndroidClient.connect(mqttConnectOptions, SPadMobile.getInstance(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "MQTT onSuccess : ");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MQTT onFailure : " + exception.getMessage());
                    Log.e(TAG, "MQTT onFailure dv : " + exception.toString());
                    Log.e(TAG, "MQTT onFailure dv  2: ");
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "Exception connectMQTT()-> " + e.toString());
        }
    }

    /**
     * Connects asynchronously and subscribes in the success listener; the message callback is
     * installed right after connect() is called, not after the connection succeeds.
     */
    public void connectMQTT(final String subTopic) {
        Log.e(TAG, "connectMQTT(subTopic : " + subTopic + ")");
        try {
            mqttAndroidClient.connect(mqttConnectOptions, SPadMobile.getInstance(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "MQTT onSuccess : ");
                    // Stores the client's live connection state, read through the isActiveMQTT()
                    // method rather than the field of the same name.
                    ConnectivityManager.mqttConnection = isActiveMQTT();
                    // With an account that has an ethMac, subscribes to every subtopic under
                    // ethMac + "-S" through the MQTT # wildcard; otherwise subscribes to
                    // searchTopic.
                    if (SPadMobile.getInstance().getCurrentSpadAccount() != null && SPadMobile.getInstance().getCurrentSpadAccount().getEthMac() != null) {
                        subscribeToTopic(SPadMobile.getInstance().getCurrentSpadAccount().getEthMac() + "-S/#");
                    } else {
                        subscribeToTopic(searchTopic);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MQTT onFailure : " + exception.getMessage());
                    Log.e(TAG, "MQTT onFailure dv : " + exception.toString());
                    Log.e(TAG, "MQTT onFailure dv  2: ");
                    // A failed connect unsubscribes the topic passed to this method.
                    unSubscribe(subTopic);
                }
            });

            // Assigns the static mqttCallback and installs it in one step; connectComplete and
            // connectionLost only log.
            mqttAndroidClient.setCallback(mqttCallback = new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.e(TAG, "MQTT connectComplete  ,reconnect : " + reconnect + ", serverURI : " + serverURI);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, "MQTT connectionLost : " + cause.toString() + " , " + cause.getLocalizedMessage());
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // Filled only by the 0xC0 and 0x05 IO branches below; when neither fills them
                    // they stay 0, which the door/IO block treats as module 0 with data 0.
                    byte[] targetByte = new byte[2];
                    byte[] dataByte = new byte[2];
                    byte[] mqttBytes = message.getPayload();
                    // Reply to the "connectiontest" message
                    if (mqttBytes.length >= 7
                            && mqttBytes[0] == (byte) 0x63
                            && mqttBytes[1] == (byte) 0x6F
                            && mqttBytes[2] == (byte) 0x6E
                            && mqttBytes[3] == (byte) 0x6E
                            && mqttBytes[4] == (byte) 0x65
                            && mqttBytes[5] == (byte) 0x63
                            && mqttBytes[6] == (byte) 0x74
                    ) {
                        Log.e(TAG, "ConnectionTest Response : Connected");
                        isActiveMQTT = true;
                    }

                    // Send-OK and ACK frames are logged and end processing here, so they never
                    // reach the telegram or IO handling.
                    if (mqttBytes.length >= 4
                            && mqttBytes[0] == (byte) 0x02
                            && mqttBytes[1] == (byte) 0xAA
                            && mqttBytes[2] == (byte) 0x0D
                            && mqttBytes[3] == (byte) 0x03
                    ) {
                        Log.e(TAG, "Knx Send Ok : " + DataUtils.getStringFromByteArray(message.getPayload()));
                        return;
                    } else if (mqttBytes.length >= 6
                            && mqttBytes[0] == ACK_BYTE_FIRST
                            && mqttBytes[1] == ACK_BYTE_TWO
                            && mqttBytes[2] == ACK_BYTE_THREE
                            && mqttBytes[3] == ACK_BYTE_FOUR
                            && mqttBytes[4] == END_BYTE_1_1
                            && mqttBytes[5] == END_BYTE_1_2
                    ) {
                        Log.e(TAG, "ACK : " + DataUtils.getStringFromByteArray(message.getPayload()));
                        return;
                    } else {
                        Log.e(TAG, "MQTT messageArrived : " + topic + " - message : " + DataUtils.getStringFromByteArray(mqttBytes));
                        // A frame with BYTE_LENGTH_1 at index 5 and two zero bytes after it is
                        // dropped before the deger checks.
                        if (mqttBytes.length >= 8
                                && mqttBytes[5] == BYTE_LENGTH_1
                                && mqttBytes[6] == (byte) 0x00
                                && mqttBytes[7] == (byte) 0x00
                        ) {
                            return;
                        }
                        // Greenhouse sensor frame: humidity, temperature and dew point, each scaled by 10
                        if (mqttBytes.length == 12) {
                            if (mqttBytes[0] == 0x02 && mqttBytes[1] == 0x34 && mqttBytes[9] == 0x03 && mqttBytes[10] == 0x0D && mqttBytes[11] == 0x0A) {
                                // Each value is read as a big-endian signed 16-bit number: bytes
                                // 0x02 0x1C give 540, so 54.0, and 0xFF 0x9C give -100, so -10.0.
                                short tempHumidity = (short) (((mqttBytes[3] & 0xff) << 8) | ((mqttBytes[4] & 0xff)));
                                humidity = tempHumidity / 10.0f;
                                tempHumidity = (short) (((mqttBytes[5] & 0xff) << 8) | ((mqttBytes[6] & 0xff)));
                                tempature = tempHumidity / 10.0f;
                                tempHumidity = (short) (((mqttBytes[7] & 0xff) << 8) | ((mqttBytes[8] & 0xff)));
                                dewpoint = tempHumidity / 10.0f;
                                Log.e(TAG, "Humidity : " + humidity + ", Tempature :  " + tempature + ", dewPoint : " + dewpoint);
                                // Targets are "/<byte 2>/1", "/2" and "/3"; the byte is signed, so
                                // 0x05 gives "/5/1" while 0x85 gives "/-123/1".
                                String newtarget = "" + "/" + (int) mqttBytes[2] + "/1";
                                SPadMobile.getInstance().getKNXManager().dataChangedGreenHouse(newtarget, humidity, ComponentType.HUMIDITY_INFO.ordinal());
                                // Each 50 ms sleep blocks the callback thread, so one sensor frame
                                // holds it for about 150 ms; the frame then falls through to the
                                // later checks instead of returning.
                                Thread.sleep(50);
                                newtarget = "" + "/" + (int) mqttBytes[2] + "/2";
                                SPadMobile.getInstance().getKNXManager().dataChangedGreenHouse(newtarget, tempature, ComponentType.TEMPERATURE_INFO_CONTROL.ordinal());
                                Thread.sleep(50);
                                newtarget = "" + "/" + (int) mqttBytes[2] + "/3";
                                SPadMobile.getInstance().getKNXManager().dataChangedGreenHouse(newtarget, dewpoint, ComponentType.TEMPERATURE_INFO_CONTROL.ordinal());
                                Thread.sleep(50);
                            }
                        }

                        // For 0x02 0x05 frames of three or more bytes, the door/IO block clears
                        // deger again in the same call; a two-byte frame leaves it set.
                        if (mqttBytes.length >= 2 && mqttBytes[0] == (byte) 0x02 && mqttBytes[1] == (byte) 0x05) {
                            deger = true;
                        }
                        // Telegram frames whose index-5 byte is BYTE_LENGTH_1, _2 or _3 set deger
                        // themselves; frames with other length bytes are parsed only if deger is
                        // still set from an earlier message.
                        if (mqttBytes.length >= 6
                                && mqttBytes[0] == START_BYTE_1
                                && (mqttBytes[5] == BYTE_LENGTH_1
                                || mqttBytes[5] == BYTE_LENGTH_2
                                || mqttBytes[5] == BYTE_LENGTH_3
                        )) {
                            deger = true;
                        }

                        // KNX telegram
                        if (deger && mqttBytes.length >= 8 && mqttBytes[0] == START_BYTE_1) {
                            Telegram telegram = new Telegram();
                            telegram.setSource1(mqttBytes[1]);
                            telegram.setSource2(mqttBytes[2]);
                            telegram.setTarget1(mqttBytes[3]);
                            telegram.setTarget2(mqttBytes[4]);
                            telegram.setDataLength(mqttBytes[5]);
                            telegram.setUserData1(mqttBytes[6]);
                            telegram.setUserData2(mqttBytes[7]);
                            // The length byte picks how many data bytes follow: -32/-48/-64 and
                            // -31/-47/-63 keep two (type 1), -30/-46/-62 add byte 8 (type 2), and
                            // -29/-45/-61 add bytes 8 and 9 (type 3). -31 is 0xE1, which equals
                            // BYTE_LENGTH_1, and -30 and -29 equal BYTE_LENGTH_2 and _3. Other
                            // length bytes set no data type here.
                            if (telegram.getDataLength() == Byte.parseByte("-32")||
                                    telegram.getDataLength() == Byte.parseByte("-48")||
                                    telegram.getDataLength() == Byte.parseByte("-64") ) {
                                telegram.setDataType(1);
                            } else if (telegram.getDataLength() == Byte.parseByte("-31")||
                                    telegram.getDataLength() == Byte.parseByte("-47")||
                                    telegram.getDataLength() == Byte.parseByte("-63")) {
                                telegram.setDataType(1);
                            } else if (telegram.getDataLength() == Byte.parseByte("-30")||
                                    telegram.getDataLength() == Byte.parseByte("-46")||
                                    telegram.getDataLength() == Byte.parseByte("-62") ) {
                                // A frame too short for its declared length is dropped without any
                                // dispatch.
                                if (mqttBytes.length < 9) {
                                    return;
                                }
                                telegram.setUserData3(mqttBytes[8]);
                                telegram.setDataType(2);
                            } else if (telegram.getDataLength() == Byte.parseByte("-29")||
                                    telegram.getDataLength() == Byte.parseByte("-45")||
                                    telegram.getDataLength() == Byte.parseByte("-61") ) {
                                if (mqttBytes.length < 10) {
                                    return;
                                }
                                telegram.setUserData3(mqttBytes[8]);
                                telegram.setUserData4(mqttBytes[9]);
                                telegram.setDataType(3);
                            }
                            // After this dispatch no other branch of the chain runs, and because
                            // byte 0 is not 0x02 the door/IO block is skipped too, so deger stays
                            // set.
                            KNX_Data knxData = TelegramHelper.createKnxData(telegram);
                            SPadMobile.getInstance().getKNXManager().knxDataReceived(knxData.getTarget(), knxData.getData(), knxData.getDataType());


                        } else if (mqttBytes.length >= 6 && mqttBytes[0] == 0x02 && mqttBytes[2] == (byte) 0xC0) {
                            if (mqttBytes[1] != 0) {
                                targetByte[0] = mqttBytes[1];
                            } else {
                                targetByte[0] = mqttBytes[1];
                            }
                            dataByte[0] = mqttBytes[5];
                            if (mqttBytes[1] != 0) {
                                SPadMobile.getInstance().getGPIOManager().ExternalIODataReceived(mqttBytes);
                            } else {
                                SPadMobile.getInstance().getGPIOManager().IODataReceived(mqttBytes);
                            }
                        } else if (mqttBytes.length >= 5 && mqttBytes[0] == 0x02 && mqttBytes[1] == 0x05) {
                            targetByte[0] = mqttBytes[4];
                            dataByte[0] = mqttBytes[3];
                        } else if (mqttBytes.length >= 5 && mqttBytes[0] == 0x02 && mqttBytes[1] == 0x07) {
                            if (mqttBytes[4] != 0) {
                                SPadMobile.getInstance().getGPIOManager().ExternalIODataReceived(mqttBytes);
                            } else {
                                SPadMobile.getInstance().getGPIOManager().IODataReceived(mqttBytes);
                            }
                        }

                        // (byte) 165 is 0xA5; such a frame ends here, before the door/IO block.
                        if (mqttBytes.length >= 3 && mqttBytes[0] == (byte) 2 && mqttBytes[1] == (byte) 165 && mqttBytes[2] == (byte) 1) {
                            return;
                        }


                        // Matches when byte 1 is 0x05 or byte 2 is 0xC0 (192); an 0x02 0x05 frame
                        // of three or four bytes gets here with targetByte and dataByte still 0.
                        if (mqttBytes.length >= 3 && mqttBytes[0] == (byte) 2 && (mqttBytes[1] == (byte) 5 || mqttBytes[2] == (byte) 192)) {
                            // The listener, if set, receives the current SPadMobile.OpenDoorValue,
                            // which is then reset to 0 in both branches.
                            if (SPadMobile.getInstance().doorOpenListener != null) {
                                if (SPadMobile.OpenDoorValue != 0) {
                                    SPadMobile.getInstance().doorOpenListener.doorListener(SPadMobile.OpenDoorValue);
                                    SPadMobile.OpenDoorValue = 0;
                                } else {
                                    SPadMobile.getInstance().doorOpenListener.doorListener(SPadMobile.OpenDoorValue);
                                    SPadMobile.OpenDoorValue = 0;
                                }

                            }
                            // Module 0 goes to IpInternalIOReceived and modules 1 to 5 go to
                            // IpExternalIOReceived with the module number; any other value
                            // dispatches nothing but still sleeps and clears deger.
                            if (targetByte[0] == DGIO_MASTER_MODULNO_0) {
                                Log.e(TAG, "modul 0 ");
                                SPadMobile.getInstance().getGPIOManager().IpInternalIOReceived("", dataByte[0], 0);
                            } else if (targetByte[0] == DGIO_MODULNO_1) {
                                Log.e(TAG, "modul 1 ");
                                SPadMobile.getInstance().getGPIOManager().IpExternalIOReceived(dataByte[0], targetByte[0]);
                            } else if (targetByte[0] == DGIO_MODULNO_2) {
                                Log.e(TAG, "modul 2");
                                SPadMobile.getInstance().getGPIOManager().IpExternalIOReceived(dataByte[0], targetByte[0]);
                            } else if (targetByte[0] == DGIO_MODULNO_3) {
                                Log.e(TAG, "modul 3");
                                SPadMobile.getInstance().getGPIOManager().IpExternalIOReceived(dataByte[0], targetByte[0]);
                            } else if (targetByte[0] == DGIO_MODULNO_4) {
                                Log.e(TAG, "modul 4 ");
                                SPadMobile.getInstance().getGPIOManager().IpExternalIOReceived(dataByte[0], targetByte[0]);
                            } else if (targetByte[0] == DGIO_MODULNO_5) {
                                Log.e(TAG, "modul 5 ");
                                SPadMobile.getInstance().getGPIOManager().IpExternalIOReceived(dataByte[0], targetByte[0]);
                            }

                            // deger is cleared only here, after the pause.
                            Thread.sleep(50);
                            deger = false;
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // Logs the broker's response for a finished publish.
                    Log.i(TAG, "MQTT deliveryComplete : " + token.getResponse().toString());
                }
            });
            Log.e(TAG, "MQTT Connected.");
        } catch (MqttException mqttEx) {
            Log.e(TAG, "Connected Failed : " + mqttEx.getMessage());
        } catch (Exception mqttexc) {
            Log.e(TAG, "Connected MQTT Exception. " + mqttexc.toString());
        }
    }

    /**
     * Starts a new Timer that runs at once and then every 15 seconds; calling it again starts
     * another timer and drops the reference to the previous one.
     */
    public static void ConnectionTest() {
        Log.e(TAG, "ConnectionTest()");
        final byte[] connectiontest = new byte[]{'c', 'o', 'n', 'n', 'e', 'c', 't', 'i', 'o', 'n', 't', 'e', 's', 't'};
        Log.e(TAG, "connectiontest : " + DataUtils.getStringFromByteArray(connectiontest));
        Log.i(TAG, "startCheckConnectionTimerMQTT()");
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Thread.currentThread().setName("SpadThreads: Timer - MQTTService.Class startCheckConnectionTimerMQTT() connectMQTTTimer.schedule delay: 300, period: 10 * 1000");

                // The test payload is sent only while ConnectivityManager reports internet; the
                // tick is counted either way.
                if (ConnectivityManager.isInternetConnected) {
                    CloudServiceCall.SendMQTT(connectiontest);
                } else {
                    Log.e(TAG, "startCheckConnectionTimerMQTT() Already SpadMobile not connected to internet!");
                }
                // tryCount is static, so it keeps counting across timers; after 11 ticks it resets
                // to 0 and logs, and nothing else happens.
                tryCount++;
                if (tryCount > 10) {
                    tryCount = 0;
                    Log.i(TAG, "startCheckConnectionTimerMQTT tryCount = 10 ->connectMQTT()");
                }
            }
        };

        try {
            mTimer.schedule(mTimerTask, 0, 15 * 1000);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "startCheckConnectionTimerMQTT()  IllegalStateException : " + ise.toString());
            ise.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "startCheckConnectionTimerMQTT() Exception : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Cancels and purges the current timer and sets it to null, so a second call does nothing.
     */
    private static void stopCheckConnectionTimerMQTT() {
        Log.i(TAG, "stopCheckConnectionTimerMQTT()");

        if (mTimer != null) {
            try {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Publishes data on the given topic; an empty topic only logs, and a null topic or null client
     * throws inside the try and is logged.
     */
    public static void publishMessage(String publishTopic, byte[] data) {
        Log.i(TAG, "MQTT publishMessage, publishTopic : " + publishTopic + ", data : " + DataUtils.getStringFromByteArray(data));
        try {
            if (publishTopic.equals("")) {
                Log.e(TAG, "Not Publish -> Mac Address : ");

            } else {
                MqttMessage message = new MqttMessage();
                message.setPayload(data);
                mqttAndroidClient.publish(publishTopic, message);
                mqttAndroidClient.isConnected();
            }
        } catch (MqttException e) {
            Log.e(TAG, "MQTT publishMessage : " + e.getMessage());

        } catch (Exception e1) {
            Log.e(TAG, "MQTT publishMessage : " + e1.getMessage());
        }
    }

    /**
     * Subscribes at QoS 0 with a listener that only logs; messages on the topic arrive through the
     * callback set by connectMQTT(String). Only MqttException is caught, so a null client throws
     * to the caller.
     */
    public static void subscribeToTopic(String topic) {
        try {
            Log.e(TAG, "subscribeToTopic() , " + topic);
            mqttAndroidClient.subscribe(topic, 0).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "MQTT onSuccess ");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MQTT Failed ");
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "Exception MQTT subscribeToTopic : " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Subscribes with the qos field and a per-topic listener that only logs each message, so this
     * topic's messages go to that listener; an MqttException is ignored.
     */
    public void subs2(String topicName){
        Log.e(TAG,"subs2() ");
        final IMqttMessageListener o = new IMqttMessageListener() {

            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.e(TAG, "gelen mesaj : topic : " + topic + " - " + msg.toString());
            }
        };
        try {
            mqttAndroidClient.subscribe(topicName, qos,
                   o);
        } catch (MqttException e) {

        }
    }

    /**
     * The parameter shadows the static publishTopic field; the given topic is unsubscribed
     * asynchronously, and any exception, including a null client, is logged.
     */
    public static void unSubscribe(final String publishTopic) {
        Log.e(TAG, "unSubscribe(" + publishTopic + ")");
        try {
            mqttAndroidClient.unsubscribe(publishTopic).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, " Unsub onSuccess : ");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, " Unsub onFailure : ");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, " Unsub exception : " + e.toString());
        }
    }

    /**
     * Starts an asynchronous disconnect without checking the connection state; the results are
     * only logged, and exceptions thrown by the call are ignored.
     */
    public static void Disconnected() {
        Log.e(TAG, "Disconnected()");
        try {
            mqttAndroidClient.disconnect().setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "Disconnected onSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "Disconnetced onFailure");
                }
            });
        } catch (MqttException e) {

        } catch (Exception e) {

        }
    }

    /**
     * Reports the client's own connection state, or false when no client exists; it is unrelated
     * to the isActiveMQTT field.
     */
    public static boolean isActiveMQTT() {
        boolean isConnected = false;
        if (mqttAndroidClient != null) {
            isConnected = mqttAndroidClient.isConnected();
        }
        return isConnected;
    }

    /**
     * Disconnects only a client that is non-null and connected, with no completion listener;
     * exceptions are logged.
     */
    public void DisconnectedMQTT() {
        Log.e(TAG, "DisconnectedMQTT()");
        try {
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException e) {
            Log.e(TAG, "Disconnected MQTT Failed. " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Disconnected MQTT Exception. " + e.toString());
        }
    }

}
