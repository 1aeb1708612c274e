/*
 * Loads a home configuration from a parsed XML DOM into the local ORMLite database and into live
 * app state. The floor, room and scenario imports each delete their stored rows first, then
 * re-create rows from the elements they find and return the new objects. ImportRooms also rebuilds
 * two static id-to-flag maps for fan-control and on/off components and saves them as JSON in the
 * prefs held by SPadMobile.upCatcher. ImportSettings copies grouped key/value settings into
 * upCatcher. ImportComponentForUI and ImportScenariosForUI push values from a value document into
 * the rooms and scenarios SPadMobile already holds, without touching the database, and two helpers
 * split semicolon-separated group address strings.
 */
package com.belneria.spad.spadmobile.DataImport;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.MediaPlayerComponent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess", "unchecked"})
public class SmartHomeImport {

    // Log tag used by every Log.e call in this class.
    private static final String TAG = "SPM_SmartHomeImport";

    // XML node keys
    static final String KEY_SCENARIOS = "menu_scenarios"; // parent node
    // Each KEY_ value is an XML element name passed either to getElementsByTagName or to
    // XMLParser.getValue, so changing one changes which elements the import reads.
    static final String KEY_SCENARIO = "scenario";
    static final String KEY_SCENARIO_VALUES = "scenariovalues";
    static final String KEY_ROOMS = "rooms";
    static final String KEY_ROOM = "room";
    static final String KEY_COMPONENT = "component";
    static final String KEY_ADMIN_ID = "admin_id";
    static final String KEY_ICON_INDEX = "iconIndex";
    static final String KEY_COMPONENT_VALUES = "componentvalues";
    static final String KEY_NAME = "name";
    static final String KEY_RUNNING = "running";
    static final String KEY_ID = "id";
    static final String KEY_TYPE = "type";
    static final String KEY_INDEX = "index";
    static final String KEY_SOURCE = "source";
    static final String KEY_VALUE = "value";
    static final String KEY_EXT_VALUE = "extValue";
    static final String KEY_MODULETYPE = "moduletype";
    static final String KEY_GROUPADRRESS = "groupaddress";
    static final String KEY_SECOND_GROUPADRRESS = "secondgroupaddress";
    static final String KEY_FEEDBACK_GROUPADRRESS = "feedbackgroupaddress";
    static final String FLOORS = "floors";
    static final String FLOOR = "floor";
    static final String KEY_FLOOR_ID = "floorId";

    //<editor-fold desc="FanControl Listesi">
    // Fan Control Komponent
    public static HashMap<Integer, Boolean> fanCompAutoList = new HashMap<>(); // key: Komponent Id; value: Otomatik bağlı mı?
    //</editor-fold>

    //<editor-fold desc="Taşeron Senaryo Komponenti Listesi">
    // ETS Senaryo Komponent
    public static HashMap<Integer, Boolean> etsScenarioCompList = new HashMap<>(); // key: Komponent Id; value: ETS Senaryo mu ?
    //</editor-fold>

    public static List<Floor> ImportFloor(Context context, Document doc) {
        // Replaces all stored floors with the floor elements found at any depth in doc, in
        // document order, and returns the new Floor objects. Each floor needs a numeric index and
        // either a numeric admin_id or a numeric id, because Integer.valueOf throws
        // NumberFormatException on a missing or non-numeric value. Such a throw leaves the floor
        // table already emptied and only partly refilled.
        XMLParser parser = new XMLParser();
        List<Floor> floor = new ArrayList<>();

        // Katları al
        NodeList nl = doc.getElementsByTagName(FLOOR);

        // floor veritabanı nesnesini al
        DbHelper dbHelper = new DbHelper(context);
        RuntimeExceptionDao<Floor, Integer> floorDao = dbHelper.getFloorRuntimeDao();

        // Deletion happens before the loop, so a document with no floor elements leaves the table
        // empty and returns an empty list.
        dbHelper.deleteAllFloors();

        // her katı döngüye al.
        for (int ii = 0; ii < nl.getLength(); ii++) {
            Element element = (Element) nl.item(ii);

            Floor flr = new Floor();

            // İsmi al
            flr.setFloorName(parser.getValue(element, KEY_NAME));
            flr.setIndex(Integer.valueOf(parser.getValue(element, KEY_INDEX)));

            // admin_id falls back to id when it is null or empty: with admin_id absent and id 7
            // the floor gets adminId 7, while admin_id 12 gives 12 regardless of id.
            if (parser.getValue(element, KEY_ADMIN_ID) == null || parser.getValue(element, KEY_ADMIN_ID).equals("")) {
                flr.setAdminId(Integer.valueOf(parser.getValue(element, KEY_ID)));
            } else {
                flr.setAdminId(Integer.valueOf(parser.getValue(element, KEY_ADMIN_ID)));
            }

            Log.e(TAG, "Floor name : " + flr.getFloorName() + ", adminId : " + flr.getAdminId() + ", Id : " + flr.getId());

            // The row is created before the floor is added to the returned list, so every returned
            // floor has been passed to the DAO.
            floorDao.create(flr);

            // listeye ekle.
            floor.add(flr);
        }

        return floor;
    }

    // Spar ve IP KNX xml yapısında odanın bulunduğu katın index'ini döndürür, oda bulunamazsa -1
    public static int SparAndIPKNXXMLParse(Document doc, int activeRoomId){
        // Finds the index of the floor whose rooms elements list activeRoomId, or -1 if none does,
        // and the whole text of each rooms element must be a single integer. The break leaves only
        // the inner loop, so later floors are still scanned and the last matching floor's index
        // wins. For example, rooms 3 under floor index 0 and rooms 3 under floor index 2 gives 2.
        XMLParser parser = new XMLParser();

        // Katları al
        NodeList nl = doc.getElementsByTagName(FLOOR);

        int floorIndexOfRoom = -1;

        // her katı döngüye al.
        for (int ii = 0; ii < nl.getLength(); ii++) {
            Element element2 = (Element) nl.item(ii);

            NodeList nl2 = element2.getElementsByTagName(KEY_ROOMS);
            // The floor's index is parsed before its rooms are checked, so a floor without a
            // numeric index throws even if it holds no rooms.
            Integer floorIndex = Integer.valueOf(parser.getValue(element2,KEY_INDEX));
            for (int i = 0; i < nl2.getLength(); i++) {
                Integer localroomid = Integer.valueOf(nl2.item(i).getTextContent());
                if(localroomid == activeRoomId) {
                    floorIndexOfRoom = floorIndex;
                    break;
                }
            }
        }
        return floorIndexOfRoom;
    }

    // Replaces all stored rooms and room components with the room elements in doc and returns the
    // rooms with their components attached. It also rebuilds fanCompAutoList and
    // etsScenarioCompList from scratch and writes both to prefs only after the loop ends. The
    // saved JSON therefore reflects the last import that ran to completion, because a throw
    // partway through skips that save.
    public static List<Room> ImportRooms(Context context, Document doc) throws SQLException {
        // The maps are cleared in place when present, so any code holding a reference to them sees
        // the new contents rather than a detached old map.
        if(fanCompAutoList != null){
            fanCompAutoList.clear();
        }
        else{
            fanCompAutoList = new HashMap<>();
        }

        if(etsScenarioCompList != null){
            etsScenarioCompList.clear();
        }
        else{
            etsScenarioCompList = new HashMap<>();
        }

        XMLParser parser = new XMLParser();
        List<Room> room = new ArrayList<>();

        // Odaları al
        NodeList nl = doc.getElementsByTagName(KEY_ROOM);

        // room veritabanı nesnelerini al
        DbHelper dbHelper = new DbHelper(context);
        RuntimeExceptionDao<Room, Integer> roomDao = dbHelper.getRoomRuntimeDao();
        RuntimeExceptionDao<RoomComponent, Integer> componentDao = dbHelper.getRoomComponentRuntimeDao();

        // Both tables are emptied before any row is written, and rooms and components are then
        // re-created together inside the loop below.
        dbHelper.deleteAllRooms();
        dbHelper.deleteAllRoomComponents();

        // her odayı döngüye al.
        for (int ii = 0; ii < nl.getLength(); ii++) {
            Element element = (Element) nl.item(ii);

            Room rm = new Room();

            // İsmi al
            rm.setName(parser.getValue(element, KEY_NAME));

            SparAndIPKNXXMLParse(doc, Integer.valueOf(parser.getValue(element, KEY_ID)));

            // index and floorId must both be numeric; either one failing throws
            // NumberFormatException after the room and component tables have already been emptied.
            rm.setIndex(Integer.valueOf(parser.getValue(element, KEY_INDEX)));
            rm.setFloorId(Integer.valueOf(parser.getValue(element, KEY_FLOOR_ID)));

            Log.e(TAG, "Room name :  " + rm.getName() + " - floorId : " + rm.getFloorId() + ", Index : " + rm.getIndex() + ", Id : " + rm.getId());

            // The room is created before its components, so component.setRoom below reads
            // rm.getId() as it stands after this insert.
            roomDao.create(rm);

            // Şimdi componentleri al.
            NodeList nlComponent = element.getElementsByTagName(KEY_COMPONENT);

            // componentlerin altını gez.
            for (int iic = 0; iic < nlComponent.getLength(); iic++) {

                // getElementsByTagName searches all descendants of the room element, so component
                // elements at any depth under it are taken as this room's components.
                Element elementComponent = (Element) nlComponent.item(iic);

                // Componentleri al
                RoomComponent component = new RoomComponent();

                component.setName(parser.getValue(elementComponent, KEY_NAME));
                component.setSource(parser.getValue(elementComponent, KEY_SOURCE));
                // type, id, index and moduletype are required integers, while name, source and the
                // three group addresses are stored as the raw strings the parser returns.
                component.setType(Integer.valueOf(parser.getValue(elementComponent, KEY_TYPE)));
                component.setId(Integer.valueOf(parser.getValue(elementComponent, KEY_ID)));
                // An absent or empty value defaults to 0: value "" stores 0.0 and value "42.5"
                // stores 42.5, while a non-empty non-numeric value throws.
                if (parser.getValue(elementComponent, KEY_VALUE) != null && parser.getValue(elementComponent, KEY_VALUE).length() > 0) {
                    component.setValue(Float.valueOf(parser.getValue(elementComponent, KEY_VALUE)));
                } else {
                    component.setValue(0f);
                }
                component.setIndex(Integer.valueOf(parser.getValue(elementComponent, KEY_INDEX)));
                component.setModuleindex(Integer.valueOf(parser.getValue(elementComponent, KEY_MODULETYPE)));
                component.setGroupaddress(parser.getValue(elementComponent, KEY_GROUPADRRESS));
                component.setSecondgroupaddress(parser.getValue(elementComponent, KEY_SECOND_GROUPADRRESS));
                component.setFeedbackgroupaddress(parser.getValue(elementComponent, KEY_FEEDBACK_GROUPADRRESS));
                component.setRoom(rm.getId());
                try {
                    // iconIndex is optional: when it is missing or not an integer the exception is
                    // swallowed and the component keeps the icon index it had at construction.
                    component.setIconIndex(Integer.valueOf(parser.getValue(elementComponent, KEY_ICON_INDEX)));
                } catch (Exception e) {
                    // iconIndex yoksa veya geçersizse atla
                }

                try {
                    // For fan-control components, a groupaddress that splits into exactly 2 or 5
                    // entries marks the component true. For example "1/1/1;1/1/2" gives 2 and
                    // true, "1/1/1" gives 1 and false, and "a;b;" also gives 2 because
                    // String.split drops trailing empty strings. If groupaddress is null, contains
                    // throws inside getGroupAddresses, the catch prints it, and no map entry is
                    // written for that id.
                    if (component.getType() == ComponentType.FAN_CONTROL.ordinal()) {
                        int groupAddressCount = getGroupAddresses(parser.getValue(elementComponent, KEY_GROUPADRRESS)).size();
                        if ((groupAddressCount == 2) || (groupAddressCount == 5)) {
                            // Map keys are the XML component ids, so a later component with a
                            // duplicate id overwrites the earlier flag.
                            fanCompAutoList.put(component.getId(), true);
                        } else {
                            fanCompAutoList.put(component.getId(), false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // For on/off components with a non-empty secondgroupaddress, the map records
                    // true when that address has no slash and false when it has one, so "12" gives
                    // true and "1/2/3" gives false. A null or empty second address adds no entry,
                    // which keeps absence from the map distinct from false.
                    if (component.getType() == ComponentType.ON_OFF.ordinal()) {
                        String secondGroupAddress = parser.getValue(elementComponent, KEY_SECOND_GROUPADRRESS);
                        if ((null != secondGroupAddress) && (!secondGroupAddress.isEmpty())) {
                            if (!secondGroupAddress.contains("/")) {
                                etsScenarioCompList.put(component.getId(), true);
                            } else {
                                etsScenarioCompList.put(component.getId(), false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "Component  name : " + component.getName() + " - Id : " + component.getId() + " , Index : " + component.getIndex() + ", room : " + component.getRoom());

                // The row is written and then attached to the in-memory room, so the returned
                // rooms carry the same components that were stored.
                componentDao.create(component);

                // odaya komponentleri ekle
                rm.addComponent(component);
            }
            room.add(rm);
        }
        // FanControl listesini diske kaydet
        SPadMobile.upCatcher.prefs.edit().putString("pref_fanCompAutoList", SPadMobile.gson.toJson(fanCompAutoList)).apply();
        // TaşeronScenario listesini diske kaydet
        SPadMobile.upCatcher.prefs.edit().putString("pref_etsScenarioCompList", SPadMobile.gson.toJson(etsScenarioCompList)).apply();

        return room;
    }

    // Replaces all stored scenarios with every scenario element in doc, at any depth, and returns
    // them. id is required and numeric, and iconIndex is optional as in ImportRooms. running uses
    // Boolean.valueOf, which yields true only for "true" in any letter case and false for anything
    // else, including a missing value.
    public static List<Scenario> ImportScenarios(Context context, Document doc) throws SQLException {
        XMLParser parser = new XMLParser();
        List<Scenario> scenes = new ArrayList<>();

        // Senaryoları al
        NodeList nl = doc.getElementsByTagName(KEY_SCENARIO);

        // Veritabanı nesneleri
        DbHelper dbHelper = new DbHelper(context);
        RuntimeExceptionDao<Scenario, Integer> scenarioDao = dbHelper.getScenarioRuntimeDao();

        // Deletion precedes the loop, so a document with no scenario elements leaves the table
        // empty.
        dbHelper.deleteAllScenarios();

        // her senaryoyu döngüye al.
        for (int ii = 0; ii < nl.getLength(); ii++) {
            Element element = (Element) nl.item(ii);

            Scenario scene = new Scenario();

            // İsmi al
            scene.setName(parser.getValue(element, KEY_NAME));
            scene.setId(Integer.valueOf(parser.getValue(element, KEY_ID)));
            try {
                scene.setIconIndex(Integer.valueOf(parser.getValue(element, KEY_ICON_INDEX)));
            } catch (Exception e) {
                // iconIndex yoksa veya geçersizse atla
            }
            scene.setRunning(Boolean.valueOf(parser.getValue(element, KEY_RUNNING)));

            scenarioDao.create(scene);

            // listeye ekle.
            scenes.add(scene);
        }

        return scenes;
    }

    // Copies key/value settings from recognised SettingsHeader groups into upCatcher and may
    // update the current account's device id. Returns true when doc contains at least one
    // SettingsHeader element, whether or not any title matched, and false only when there are
    // none.
    public static boolean ImportSettings(Context context, Document doc) throws SQLException {
        XMLParser parser = new XMLParser();
        // deviceId is read from the document root. An empty or missing value leaves the account
        // unchanged, while a non-empty one is set and then saved through updateSpadAccounts.
        String deviceId = parser.getValue(doc.getDocumentElement(), "deviceId");
        if ((deviceId != null) && (!deviceId.isEmpty())) {
            SPadMobile.getCurrentSpadAccount().setDeviceId(deviceId);
            SPadMobile.getInstance().updateSpadAccounts();
        }
        boolean settingAdded = false;

        NodeList nl = doc.getElementsByTagName("SettingsHeader");

        for (int i = 0; i < nl.getLength(); i++) {
            Element element = (Element) nl.item(i);

            // If the parser returns null for a missing title, the first equals below throws
            // NullPointerException, so every header needs a title.
            String settingHeader = parser.getValue(element, "title");

            // Each of the seven title checks accepts eight fixed strings, one check per setting
            // category, and every matching group is handled the same way: each Setting element
            // under the header has its key and value copied through upCatcher.putString. A header
            // whose title matches none of the lists is skipped.
            if (settingHeader.equals("SIP Ayarlar\u0131") || settingHeader.equals("SIP Settings") || settingHeader.equals("\u0625\u0639\u062f\u0627\u062f\u0627\u062a SIP") || settingHeader.equals("Param\u00e8tres SIP") || settingHeader.equals("SIP\u8a2d\u5b9a") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a SIP") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 SIP") || settingHeader.equals("SIP-Einstellungen")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            if (settingHeader.equals("Kamera Ayarlar\u0131") || settingHeader.equals("Camera Settings") || settingHeader.equals("\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627") || settingHeader.equals("Les param\u00e8tres de cam\u00e9ra") || settingHeader.equals("\u30ab\u30e1\u30e9\u8a2d\u5b9a") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u062f\u0648\u0631\u0628\u06cc\u0646 \u0647\u0627") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u0430\u043c\u0435\u0440\u044b") || settingHeader.equals("Kamera-Einstellungen")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            if (settingHeader.equals("Ip Radio Ayarlar\u0131") || settingHeader.equals("IP Radio Settings") || settingHeader.equals("\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0631\u0627\u062f\u064a\u0648 \u0625\u0628") || settingHeader.equals("Param\u00e8tres de la radio Ip") || settingHeader.equals("IP\u30e9\u30b8\u30aa\u8a2d\u5b9a") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0631\u0627\u062f\u06cc\u0648 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0440\u0430\u0434\u0438\u043e\u0441\u0442\u0430\u043d\u0446\u0438\u0438 Ip") || settingHeader.equals("Ip Radio Einstellungen")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            if (settingHeader.equals("G\u00fcvenlik Ayarlar\u0131") || settingHeader.equals("Security Settings") || settingHeader.equals("\u0627\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0627\u0645\u0627\u0646") || settingHeader.equals("Les param\u00e8tres de s\u00e9curit\u00e9") || settingHeader.equals("\u30bb\u30ad\u30e5\u30ea\u30c6\u30a3\u306e\u8a2d\u5b9a") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0633\u06cc\u0633\u062a\u0645 \u0627\u0645\u0646\u06cc\u062a\u06cc") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u0438") || settingHeader.equals("Sicherheitseinstellungen")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            // Here the "Quick Access" entry comes last; order does not matter because the checks
            // are joined with ||.
            if (settingHeader.equals("H\u0131zl\u0131 Eri\u015fim") || settingHeader.equals("\u0431\u044b\u0441\u0442\u0440\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f") || settingHeader.equals("\u9ad8\u901f\u30a2\u30af\u30bb\u30b9") || settingHeader.equals("Acc\u00e8s Rapide") || settingHeader.equals("\u062f\u0633\u062a\u0631\u0633\u06cc \u0633\u0631\u06cc\u0639") || settingHeader.equals("Schnellzugriff") || settingHeader.equals("\u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u0633\u0631\u064a\u0639") || settingHeader.equals("Quick Access")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            if (settingHeader.equals("Konsiyerj Ayarlar\u0131") || settingHeader.equals("Concierge Settings") || settingHeader.equals("Param\u00e8tres de conciergerie") || settingHeader.equals("\u30b3\u30f3\u30b7\u30a7\u30eb\u30b8\u30e5\u8a2d\u5b9a") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0441\u044c\u0435\u0440\u0436\u0430") || settingHeader.equals("\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0643\u0648\u0646\u0633\u064a\u0631\u062c") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0646\u06af\u0647\u0628\u0627\u0646\u06cc") ||
                    settingHeader.equals("Concierge-Einstellungen")) {

                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }

            }

            if(settingHeader.equals("KNX Ayarlar\u0131") || settingHeader.equals("KNX Settings") ||  settingHeader.equals("KNX\u306e\u8a2d\u5b9a") || settingHeader.equals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 KNX") || settingHeader.equals("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a KNX") || settingHeader.equals("Param\u00e8tres KNX") || settingHeader.equals("\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0643\u0646\u0643\u0633") || settingHeader.equals("KNX-Einstellungen")) {
                NodeList settingsFromHeader = element.getElementsByTagName("Setting");

                for (int d = 0; d < settingsFromHeader.getLength(); d++) {

                    Element settingElement = (Element) settingsFromHeader.item(d);
                    SPadMobile.upCatcher.putString(parser.getValue(settingElement, "key"), parser.getValue(settingElement, "value"));
                }
            }

            // Set on every pass regardless of any title matching, which is why the return value
            // only reports whether a SettingsHeader exists.
            settingAdded = true;
        }

        return settingAdded;

    }

    // Applies live component values from doc to the UI components of the rooms SPadMobile
    // currently holds, and writes nothing to the database. For each component under a
    // componentvalues element, rooms are scanned in order. The first UI component whose room
    // component id equals the element's id is updated and redrawn, and then both the UI loop and
    // the room loop stop. An id that matches no UI component is ignored.
    public static void ImportComponentForUI(Document doc) {
        XMLParser parser = new XMLParser();

        // Komponent değerlerini al
        NodeList nl = doc.getElementsByTagName(KEY_COMPONENT_VALUES);

        // parent childları gez
        for (int i = 0; i < nl.getLength(); i++) {

            Element element = (Element) nl.item(i);

            // Componentleri al
            NodeList subComponentNodeList = element.getElementsByTagName(KEY_COMPONENT);

            for (int ii = 0; ii < subComponentNodeList.getLength(); ii++) {

                Element subcomponent = (Element) subComponentNodeList.item(ii);

                // Odaları gez
                if (SPadMobile.getInstance() != null && SPadMobile.getInstance().GetRooms() != null) {

                    // The instance and room list are checked for each component, so with no
                    // instance or no rooms every value is skipped without error.
                    for (Room room : SPadMobile.getInstance().GetRooms()) {

                        boolean isFindUiComponent = false;

                        if (room.getUIComponents() != null) {

                            for (final IComponentUI ui : room.getUIComponents()) {

                                // The element's id is parsed again for each comparison. The value
                                // has no empty-string fallback here, unlike in ImportRooms, so an
                                // empty or non-numeric value throws NumberFormatException.
                                if (ui.getRoomComponent().getId() == Integer.valueOf(parser.getValue(subcomponent, KEY_ID))) {

                                    ui.getRoomComponent().setValue(Float.valueOf(parser.getValue(subcomponent, KEY_VALUE)));
                                    // Only media-control components take extValue, and the cast
                                    // requires every UI component of that type to be a
                                    // MediaPlayerComponent.
                                    if (ui.getRoomComponent().getType() == ComponentType.MEDIA_CONTROL.ordinal()) {
                                        ((MediaPlayerComponent) ui).SetExtValue(parser.getValue(subcomponent, KEY_EXT_VALUE));
                                    }
                                    // UpdateScreen runs after the value and any extValue are set,
                                    // so the redraw shows both.
                                    ui.UpdateScreen();

                                    // UI componenti bulduysa da döngüyü bitirmek için
                                    isFindUiComponent = true;
                                    break;
                                }
                            }
                        }

                        // Ends the room scan after the first match, so a component id present in
                        // two rooms updates only the first.
                        if (isFindUiComponent) {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Sets the running flag on the scenarios SPadMobile holds from each scenario under a
    // scenariovalues element, and leaves the database untouched. A scenario counts as running only
    // if value equals the exact lowercase string "true", unlike ImportScenarios, whose
    // Boolean.valueOf ignores case, so "TRUE" is false here. An id that matches no scenario is
    // ignored.
    public static void ImportScenariosForUI(Document doc) {
        XMLParser parser = new XMLParser();

        // Senaryo değerlerini al
        NodeList nl = doc.getElementsByTagName(KEY_SCENARIO_VALUES);

        // parent childları gez
        for (int i = 0; i < nl.getLength(); i++) {

            Element element = (Element) nl.item(i);

            // Senaryoları al
            NodeList subComponentNodeList = element.getElementsByTagName(KEY_SCENARIO);

            for (int ii = 0; ii < subComponentNodeList.getLength(); ii++) {

                Element subcomponent = (Element) subComponentNodeList.item(ii);

                // Senaryoları gez
                if (SPadMobile.getInstance() != null && SPadMobile.getInstance().GetScenarios() != null) {

                    for (Scenario scenario : SPadMobile.getInstance().GetScenarios()) {

                        if (scenario.getId() == Integer.valueOf(parser.getValue(subcomponent, KEY_ID))) {

                            scenario.setRunning(parser.getValue(subcomponent, KEY_VALUE).equals(String.valueOf(true)));

                            // Scenario ids are treated as unique: the first match ends the scan.
                            break;
                        }
                    }
                }
            }
        }
    }

    // Splits a semicolon-separated address list and keeps empty entries between separators. "a;;b"
    // gives three entries with an empty middle one, "a" and "" each give one, and split drops
    // trailing separators, so "a;b;" gives two. groupAddresses must be non-null, since contains is
    // called on it.
    public static List<String> getGroupAddresses(String groupAddresses) {
        List<String> adress = new ArrayList<>();

        if (!groupAddresses.contains(";")) {
            adress.add(groupAddresses);
        } else {
            adress.addAll(Arrays.asList(groupAddresses.split(";")));
        }

        return adress;
    }

    // Works like getGroupAddresses but skips empty entries: "" gives an empty list, "1/1/1;;1/1/2"
    // gives two entries, and ";" gives none. The argument must be non-null.
    public static List<String> getSecondGroupAddresses(String secondGroupAdresses) {
        List<String> adress = new ArrayList<>();

        if (!secondGroupAdresses.contains(";")) {
            if (!secondGroupAdresses.isEmpty()) {
                adress.add(secondGroupAdresses);
            }
        } else {

            String[] aradress = secondGroupAdresses.split(";");

            for (String item : aradress) {
                if (!item.isEmpty()) {
                    adress.add(item);
                }
            }
        }

        return adress;
    }

}
