package com.zenletro.engineroom.nuheat.tools;

import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfile;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfileCollection;
import com.zenletro.engineroom.nuheat.dataobjects.PRTHW;
import com.zenletro.engineroom.nuheat.dataobjects.TMONE;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import hub.StandInHub;

@RunWith(RobolectricTestRunner.class)
public class HMCoreTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestFrameCarriesPinAndCcittCrcLowByteFirst() {
        // Command 0x98, length 8 low byte first, PIN 1234 as 0xD2 0x04, device 3, then the CRC low
        // byte first.
        byte[] frame = new HMFrameFactory().createDCBRequestFrameForMCU("1234", "3");
        assertArrayEquals(new byte[] {(byte) 0x98, 0x08, 0x00, (byte) 0xD2, 0x04, 0x03, (byte) 0x88, 0x38}, frame);

        byte[] check = new byte[11];
        // The CRC lands in the two bytes after the nine digits: 0x29B1, the CRC-16/CCITT check
        // value with start 0xFFFF, stored low byte first.
        HMUtils.getCRCString("123456789".getBytes(), check);
        assertEquals((byte) 0xB1, check[9]);
        assertEquals((byte) 0x29, check[10]);
    }

    @Test
    public void aWriteToSeveralRoomsEndsInTheCrcOfItsItems() {
        byte[] frame = new HMFrameFactory().createMultiWriteFrameForMCBData(2, 1, "1234", 22, new byte[] {19},
                new int[] {3, 4}, null, 0, 0);
        // Header 0xA8 and length 18, the PIN, item count 2, then for each stat its id, location 22
        // low byte first, data length 1 and the value 19.
        byte[] items = {(byte) 0xA8, 18, 0, (byte) 0xD2, 0x04, 2, 3, 22, 0, 1, 19, 4, 22, 0, 1, 19};
        byte[] expected = new byte[18];
        // getCRCString fills indices 16 and 17; the copy then puts the 16 item bytes ahead of
        // them.
        HMUtils.getCRCString(items, expected);
        System.arraycopy(items, 0, expected, 0, items.length);
        assertArrayEquals(expected, frame);
    }

    @Test
    public void anRfTimersHolidayEndsWhenItsHoursRunOut() {
        HMStatics.connectionType = 3;
        byte[] dcb = new byte[21];
        // A nonzero byte at index 12 starts the timer on holiday; the all-zero event of 5 + 21
        // bytes ends it.
        dcb[12] = 48;
        TMONE timer = new TMONE(dcb, context);
        assertEquals(1, timer.isHoliday);
        timer.event(new byte[5 + 21]);
        assertEquals(0, timer.isHoliday);
        // Put back to 1, the value hub() sets, since the static is shared by later tests in the
        // JVM.
        HMStatics.connectionType = 1;
    }

    @Test
    public void shortValueReadsEitherByteOrderSigned() {
        // false takes the first byte as high (0x012C = 300); the result is signed, so 0xFFFE gives
        // -2.
        assertEquals(300, HMUtils.getShortValue(new byte[] {0x01, 0x2C}, false));
        assertEquals(300, HMUtils.getShortValue(new byte[] {0x2C, 0x01}, true));
        assertEquals(-2, HMUtils.getShortValue(new byte[] {(byte) 0xFF, (byte) 0xFE}, false));
    }

    /** Queues a call on the app's downloader and waits for its reply. */
    byte[] ask(int callType, int deviceID) throws Exception {
        // The AtomicReference hands the reply over from whichever thread runs the callback;
        // waitFor fails after ten seconds if it stays null.
        AtomicReference<byte[]> reply = new AtomicReference<>();
        HMNetworkCall call = new HMNetworkCall();
        call.callType = callType;
        call.deviceID = deviceID;
        call.dataUpdate = reply::set;
        HMUtils.getDownloader(context).download("", call);
        waitFor("reply", () -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void statListParsesIntoTheHubsRooms() throws Exception {
        StandInHub hub = hub();
        byte[] list = ask(0, 0);

        // Byte 4 is the count; 22-byte records follow from byte 5, so the second starts at 27. An
        // air temperature of 215 tenths reads as "215".
        assertEquals(hub.stats.size(), list[4]);
        HMIBoxStat first = new HMIBoxStat(Arrays.copyOfRange(list, 5, 27), context);
        assertEquals("Living Room", first.statName.trim());
        assertEquals("215", first.temp);
        assertEquals("21", first.holdetemp);
        assertEquals(2, first.iType);
        HMIBoxStat second = new HMIBoxStat(Arrays.copyOfRange(list, 27, 49), context);
        assertEquals("Bedroom", second.statName.trim());
        assertEquals("188", second.temp);
    }

    PRTHW readKitchen() throws Exception {
        // Byte 4 echoes the id; bytes 6 and 7 are the DCB's own length, high byte first, which
        // bounds the copy.
        byte[] reply = ask(1, 3);
        assertEquals(3, reply[4]);
        int length = HMUtils.getShortValue(new byte[] {reply[6], reply[7]}, false);
        PRTHW module = new PRTHW(Arrays.copyOfRange(reply, 6, 6 + length), context);
        module.device_id = "3";
        return module;
    }

    @Test
    public void deviceDataParsesAndASetTemperatureWriteShowsOnTheNextRead() throws Exception {
        StandInHub hub = hub();
        PRTHW kitchen = readKitchen();
        assertEquals(4, kitchen.type);
        assertEquals(201f, kitchen.room_temp, 0f);
        assertEquals(hub.stats.get(3).setTemp(), kitchen.set_room_temp);
        assertArrayEquals(hub.stats.get(3).program(true, 0), Arrays.copyOf(kitchen.hotWaterArray, 16));

        // The new read shows 23 only if the write reached the hub first; the log line shows that
        // stat 3 got it with PIN 1234.
        int writes = hub.stats.get(3).writeCount;
        kitchen.setTemp("23");
        PRTHW again = readKitchen();
        assertEquals(23, again.set_room_temp);
        assertTrue(hub.stats.get(3).writeCount > writes);
        assertTrue(hub.log.contains("pin 1234 write stat 3 (Kitchen) set temp 23"));
    }

    @Test
    public void profilesAreSavedAndLoadedBack() {
        HMProfile profile = new HMProfile();
        profile.profileName = "Upstairs";
        profile.ints = new HashMap<>();
        profile.ints.put(2, 2);
        HMProfileCollection collection = new HMProfileCollection();
        collection.map.put(7, profile);
        HMUtils.saveprofiles(collection, context);

        // Clearing the in-memory collection makes setupProfiles load what saveprofiles stored.
        HMStatics.collection = null;
        HMUtils.setupProfiles(context);
        assertEquals("Upstairs", HMStatics.collection.map.get(7).profileName);
        assertEquals(Integer.valueOf(2), HMStatics.collection.map.get(7).ints.get(2));
    }
}
