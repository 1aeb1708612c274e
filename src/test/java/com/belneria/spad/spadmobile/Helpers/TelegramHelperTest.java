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
        assertEquals((byte) 0xE3, telegram.getDataLength());

        KNX_Data received = TelegramHelper.createKnxData(telegram);
        assertEquals("1/2/3", received.getTarget());
        assertEquals(3, received.getDataType());
        assertEquals(21.5f, received.getData(), 0.001f);
    }
}
