/*
 * Builds KNX telegrams from KNX_Data with TelegramHelper.createTelegram and reads them back with
 * createKnxData, checking that the group address, data type and value survive the trip. The second
 * argument of createTelegram picks a response telegram, and the data-length byte it sets differs
 * by data type, as the asserted values show.
 */
package com.belneria.spad.spadmobile.Helpers;

import static org.junit.Assert.assertEquals;

import com.belneria.spad.spadmobile.UI.KNX_Data;
import com.belneria.spad.spadmobile.UI.Telegram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelegramHelperTest {
    @Test
    public void temperatureTelegramTurnsIntoKnxDataAndBack() {
        KNX_Data sent = new KNX_Data();
        sent.setDataType(3);
        sent.setTarget("1/2/3");
        sent.setData(21.5f);

        Telegram telegram = TelegramHelper.createTelegram(sent, false);
        // For data type 3 the length byte is 0xE3; below, type 1 gives 0xE1 and type 4 gives 0xE2.
        assertEquals((byte) 0xE3, telegram.getDataLength());

        KNX_Data received = TelegramHelper.createKnxData(telegram);
        assertEquals("1/2/3", received.getTarget());
        assertEquals(3, received.getDataType());
        assertEquals(21.5f, received.getData(), 0.001f);
    }

    @Test
    public void anInvertedTargetGoesToItsAddress() {
        KNX_Data sent = new KNX_Data();
        sent.setDataType(1);
        // The leading '!' is not part of the address: the telegram's two target bytes decode to
        // 1/2/3.
        sent.setTarget("!1/2/3");
        sent.setData(1f);

        Telegram telegram = TelegramHelper.createTelegram(sent, false);
        assertEquals((byte) 0xE1, telegram.getDataLength());
        assertEquals("1/2/3", TelegramHelper.getTargetGroupAddress(telegram.getTarget1(), telegram.getTarget2()));
    }

    @Test
    public void aResponseTelegramCarriesItsValue() {
        KNX_Data sent = new KNX_Data();
        sent.setDataType(3);
        sent.setTarget("1/2/3");
        sent.setData(21.5f);
        assertEquals(21.5f, TelegramHelper.createKnxData(TelegramHelper.createTelegram(sent, true)).getData(), 0.001f);

        sent.setDataType(4);
        sent.setData(7f);
        Telegram counter = TelegramHelper.createTelegram(sent, true);
        assertEquals((byte) 0xE2, counter.getDataLength());
        // For data type 4 the value 7 lands whole in the third user-data byte.
        assertEquals(7, counter.getUserData3());
    }
}
