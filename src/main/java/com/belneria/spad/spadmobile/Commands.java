/*
 * Defines command names as string constants, each value spelled exactly as its own identifier.
 * Most come in Get and Set pairs or in a sending name paired with a Response name; the rest are
 * single actions, refresh names, change names and listener registrations.
 */
package com.belneria.spad.spadmobile;

/**
 * Holds only static constants, so members are read straight from the class and no instance is ever
 * needed.
 */
public class Commands {
    /**
     * Get and Set names form matching pairs for each kind of data: appointments, contacts, media
     * lists, services and service receipts.
     */
    public final static String GetAppointments = "GetAppointments";
    public final static String SetAppointments = "SetAppointments";
    public final static String GetContacts = "GetContacts";
    public final static String SetContacts = "SetContacts";
    public final static String GetMediaList = "GetMediaList";
    public final static String SetMediaList = "SetMediaList";
    public final static String GetServices = "GetServices";
    public final static String SetServices = "SetServices";
    public final static String GetServiceReceipts = "GetServiceReceipts";
    public final static String SetServiceReceipts = "SetServiceReceipts";
    /**
     * Configuration has a Set and Get pair plus a separate ConfigurationUpdate name.
     */
    public final static String SetConfiguration = "SetConfiguration";
    public final static String GetConfiguration = "GetConfiguration";
    public final static String ConfigurationUpdate = "ConfigurationUpdate";
    /**
     * Message names cover sending, a Get and Set pair, a reply to a new message and a refresh
     * name.
     */
    public final static String SendNewMessage = "SendNewMessage";
    public final static String GetMessages = "GetMessages";
    public final static String SetMessages = "SetMessages";
    public final static String ResponseNewMessage = "ResponseNewMessage";
    public final static String MessageRefreshRequired = "MessageRefreshRequired";
    /**
     * Component values, scenario values and alarm system status follow the same Set and Get
     * pattern, and the alarm system also has its own Response name.
     */
    public final static String SetComponentValues = "SetComponentValues";
    public final static String GetComponentValues = "GetComponentValues";
    public final static String SetScenariosValues = "SetScenariosValues";
    public final static String GetScenariosValues = "GetScenariosValues";
    public final static String SetAlarmSystemStatus = "SetAlarmSystemStatus";
    public final static String GetAlarmSystemStatus = "GetAlarmSystemStatus";
    public final static String ResponseAlarmSystem = "ResponseAlarmSystem";
    public final static String SendDeviceId = "SendDeviceId";
    public static final String RemoveThisSpad = "RemoveThisSpad";
    public static final String SetPictureFrame = "SetPictureFrame";
    /**
     * Refresh names exist for services, receipts, appointments and messages, alongside
     * MessageRefreshRequired above.
     */
    public static final String ServicesRefresh = "ServicesRefresh";
    public static final String ServiceReceiptsRefresh = "ServiceReceiptsRefresh";
    public static final String ServiceAppointmentsRefresh = "ServiceAppointmentsRefresh";
    public static final String MessagesRefresh = "MessagesRefresh";
    /**
     * A name starting with Response pairs with a sending name, as ResponseNewServiceAppointment
     * does with SendNewServiceAppointment.
     */
    public static final String SendNewServiceAppointment = "SendNewServiceAppointment";
    public static final String ResponseNewServiceAppointment = "ResponseNewServiceAppointment";
    public static final String ResponseNotification = "ResponseNotification";
    public static final String OpenDoor = "OpenDoor";
    public static final String RemoveThisSpadMobile = "RemoveThisSpadMobile";
    /**
     * RegisterClient and ResponseRegisterClient form a request and reply pair.
     */
    public static final String RegisterClient = "RegisterClient";
    public static final String ResponseRegisterClient = "ResponseRegisterClient";
    public static final String ConnectionTest = "ConnectionTest";
    public static final String P2PConnectionTest = "P2PConnectionTest";
    /**
     * Smart home names pair a run with its response and an Add with a Remove listener name, plus
     * two change names for data and scenarios.
     */
    public static final String RunSmartHomeFunction = "RunSmartHomeFunction";
    public static final String ResponseSmartHomeFunction = "ResponseSmartHomeFunction";
    public static final String AddSmartHomeDataListener = "AddSmartHomeDataListener";
    public static final String RemoveSmartHomeDataListener = "RemoveSmartHomeDataListener";
    public static final String SmartHomeDataChange = "SmartHomeDataChange";
    public static final String SmartHomeScenarioChange = "SmartHomeScenarioChange";
    /**
     * SecurityNotification, NotAnsweredCall, DeleteServiceRequest and ResponseTimeout stand alone,
     * with no Get, Set, Add or sending partner.
     */
    public static final String SecurityNotification = "SecurityNotification";
    public static final String NotAnsweredCall = "NotAnsweredCall";
    public static final String DeleteServiceRequest = "DeleteServiceRequest";
    public static final String ResponseTimeout = "ResponseTimeout";
    /**
     * Listener registration names come in Add and Remove pairs, one pair for notifications and one
     * for SIP notifications.
     */
    public static final String AddNotificationListener = "AddNotificationListener";
    public static final String RemoveNotificationListener = "RemoveNotificationListener";
    public static final String AddSIPNotificationListener = "AddSIPNotificationListener";
    public static final String RemoveSIPNotificationListener = "RemoveSIPNotificationListener";
    public static final String Toast = "Toast";
}
