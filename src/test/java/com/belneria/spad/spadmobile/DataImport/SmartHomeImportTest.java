/*
 * Parses a small configuration document with the JDK DOM parser and runs the floor, room and
 * scenario imports on it in that order. It then checks both the lists the imports return and the
 * rows left in the database, read through a new DbHelper on the same context.
 */
package com.belneria.spad.spadmobile.DataImport;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.util.UpCatcher;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartHomeImportTest {
    /**
     * One floor (id 1, empty admin_id) holding room 10, whose single KNX component has a main and
     * a feedback group address and an empty second one, plus one scenario named Night.
     */
    private static final String XML = "<smarthome>"
            + "<floors><floor><id>1</id><name>Ground floor</name><index>0</index><admin_id></admin_id>"
            + "<rooms>10</rooms></floor></floors>"
            + "<room><id>10</id><name>Living room</name><index>0</index><floorId>1</floorId>"
            + "<component><id>100</id><name>Ceiling light</name><source>knx</source><type>0</type>"
            + "<value>1</value><index>0</index><moduletype>0</moduletype><groupaddress>1/1/1</groupaddress>"
            + "<secondgroupaddress></secondgroupaddress><feedbackgroupaddress>1/1/2</feedbackgroupaddress>"
            + "</component></room>"
            + "<menu_scenarios><scenario><id>5</id><name>Night</name><running>true</running></scenario></menu_scenarios>"
            + "</smarthome>";

    @Test
    public void configurationXmlImportsIntoTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app-wide static field is filled before any import runs.
        SPadMobile.upCatcher = new UpCatcher(context);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));

        List<Floor> floors = SmartHomeImport.ImportFloor(context, doc);
        List<Room> rooms = SmartHomeImport.ImportRooms(context, doc);
        // No component list is returned; the component is checked only through the database after
        // these calls.
        List<Scenario> scenarios = SmartHomeImport.ImportScenarios(context, doc);

        assertEquals("Ground floor", floors.get(0).getFloorName());
        // an empty admin_id falls back to the floor's id
        assertEquals(1, (int) floors.get(0).getAdminId());
        assertEquals("Living room", rooms.get(0).getName());
        assertEquals(1, (int) rooms.get(0).getFloorId());
        assertEquals("Night", scenarios.get(0).getName());

        DbHelper db = new DbHelper(context);
        // A count of 1 in each table means the document's one floor, room and scenario were each
        // stored once.
        assertEquals(1, db.getFloorRuntimeDao().countOf());
        assertEquals(1, db.getRoomRuntimeDao().countOf());
        assertEquals(1, db.getScenarioRuntimeDao().countOf());
        List<RoomComponent> components = db.getRoomComponentRuntimeDao().queryForAll();
        assertEquals("Ceiling light", components.get(0).getName());
        assertEquals("1/1/1", components.get(0).getGroupaddress());
        // The component's room column must equal the id the imported room reports, whichever value
        // the import gave it.
        assertEquals((int) rooms.get(0).getId(), (int) components.get(0).getRoom());
    }
}
