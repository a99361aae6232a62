package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.close;
import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.pickTime;
import static com.zenletro.engineroom.nuheat.HubTestSupport.text;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.views.HMNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import hub.StandInHub;

/**
 * The tall, phone-width screen keeps rows and tiles laid out, since a GridView only has child
 * views for the items on screen. Under it, the phone HMRoomDetails is the screen followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMProgramTest {

    StandInHub hub;
    HeatMiserActivity grid;

    /**
     * Runs before each test. Tests seed hub bytes and HMStatics fields directly, so both are set
     * up again here rather than once for the class.
     */
    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
    }

    /** Logs in and opens the details of a stat. */
    HMRoomDetails open(int statId) throws Exception {
        // Every call logs in afresh with the loopback address and PIN 1234. The PIN heads the hub
        // log line checked below.
        grid = HMStart.login("127.0.0.1", "1234");
        HubTestSupport.tapTile(grid, statId);
        return follow(HMRoomDetails.class);
    }

    @Test
    public void heatingSlotOfAFiveTwoDayStatIsWrittenAndReadBack() throws Exception {
        HMRoomDetails details = open(1);
        details.findViewById(R.id.tblRowTimes).performClick();
        HMSetTimes times = follow(HMSetTimes.class);
        assertEquals("07:00", text(times, R.id.txtMondayHour));
        times.findViewById(R.id.btnLeave).performClick();
        times.findViewById(R.id.tblRowSeven).performClick();
        // Confirming the time opens a second dialog for the slot's temperature. It is the latest
        // dialog once pickTime returns, so getLatestDialog finds it.
        pickTime(8, 44, DialogInterface.BUTTON_POSITIVE);
        Dialog temperature = ShadowDialog.getLatestDialog();
        ((HMNumberPicker) temperature.findViewById(R.id.numberPicker1)).setValue(17);
        temperature.findViewById(R.id.btnSet).performClick();

        // The picked 8:44 is read back below as 08:30, so the stored minutes are not the ones
        // picked.
        byte[] weekend = {7, 0, 21, 8, 30, 17, 17, 0, 21, 22, 30, 16};
        waitFor("the weekend block", () -> Arrays.equals(weekend, hub.stats.get(1).program(false, 1)));
        // The write is the hub's latest log line only once the wait above has passed, so this
        // check must follow it.
        assertEquals("hub: 47 is the weekday, 59 the weekend", "pin 1234 write stat 1 (Living Room) heating program +12 "
                + Arrays.toString(weekend), hub.log.get(hub.log.size() - 1));
        // Closing returns to the details. Reopening the times screen is how the test sees the
        // program as read back rather than as typed.
        close();
        details.findViewById(R.id.tblRowTimes).performClick();
        HMSetTimes again = follow(HMSetTimes.class);
        again.findViewById(R.id.btnLeave).performClick();
        assertEquals("08:30", text(again, R.id.txtSundayHours));
        assertEquals("17\u2103 ", text(again, R.id.txtSundayTemp));
    }

    @Test
    public void clearingASlotOfASevenDayStatWritesHour24() throws Exception {
        HMRoomDetails details = open(4);
        details.findViewById(R.id.tblRowTimes).performClick();
        HMSetTimes times = follow(HMSetTimes.class);
        times.findViewById(R.id.tblRowThree).performClick();
        // BUTTON_NEUTRAL clears the slot instead of confirming it, so the picked 7:00 is not
        // stored.
        pickTime(7, 0, DialogInterface.BUTTON_NEUTRAL);

        // Only the first three bytes differ from the Tuesday block asserted below, with 24 where a
        // picked hour would go.
        byte[] wednesday = {24, 0, 15, 9, 0, 16, 17, 0, 21, 22, 30, 16};
        waitFor("Wednesday's block", () -> Arrays.equals(wednesday, hub.stats.get(4).program(false, 2)));
        // Tuesday, block 1, is unchanged, so the clear touched only the day tapped.
        assertArrayEquals(new byte[] {7, 0, 21, 9, 0, 16, 17, 0, 21, 22, 30, 16}, hub.stats.get(4).program(false, 1));
        assertEquals("--:--", text(times, R.id.txtWednesdayHours));
    }

    /** Sets the first slot of a day row on the hot water screen: on, then off. */
    void hotWater(HMHotWater screen, int row) {
        screen.findViewById(row).performClick();
        pickTime(6, 0, DialogInterface.BUTTON_POSITIVE);
        pickTime(7, 30, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void hotWaterSlotOfAHeatingAndHotWaterStat() throws Exception {
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowWater).performClick();
        HMHotWater water = follow(HMHotWater.class);
        assertEquals("06:30 - 08:00", text(water, R.id.txtMondayHour));
        hotWater(water, R.id.tblRowSeven);
        waitFor("the weekend's hot water", () -> hub.stats.get(3).program(true, 1)[0] == 6
                && hub.stats.get(3).program(true, 1)[3] == 30);
        // The weekday block still starts at the 06:30 the Monday row showed before the edit.
        assertEquals(6, hub.stats.get(3).program(true, 0)[0]);
        assertEquals(30, hub.stats.get(3).program(true, 0)[1]);
    }

    @Test
    public void aLongPressCopiesTheOnTimeToTheNextRowTouchedOnly() throws Exception {
        // Seeds a dcb byte of stat 3 before login. The wait below expects that 5 to reach the
        // weekend block through the long-press copy from row one.
        hub.stats.get(3).dcb[75] = 5;
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowWater).performClick();
        HMHotWater water = follow(HMHotWater.class);
        water.findViewById(R.id.tblRowOne).performLongClick();
        water.findViewById(R.id.tblRowSeven).performClick();
        waitFor("the weekend's on time", () -> hub.stats.get(3).program(true, 1)[0] == 5);

        // A second tap on the same row opens the time picker again, so the copied on time was used
        // by the first tap only.
        water.findViewById(R.id.tblRowSeven).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    @Test
    public void hotWaterSlotOfATimerUnit() throws Exception {
        HMRoomDetails details = open(5);
        details.findViewById(R.id.tblRowWater).performClick();
        HMHotWater water = follow(HMHotWater.class);
        hotWater(water, R.id.tblRowOne);
        waitFor("the weekday's switching", () -> hub.stats.get(5).program(true, 0)[1] == 0
                && hub.stats.get(5).program(true, 0)[3] == 30);
        assertEquals("06:00 - 7:30", text(water, R.id.txtMondayHour));
    }

    @Test
    public void heatingProgramIsCopiedToTheChosenRoomOfTheSameModeOnly() throws Exception {
        byte[] own = {6, 0, 22, 8, 0, 18, 16, 30, 22, 23, 0, 15};
        // Overwrites 12 bytes of stat 1's dcb from offset 48 before login. This gives the room a
        // heating program the wait can recognise on stat 2 after the copy.
        System.arraycopy(own, 0, hub.stats.get(1).dcb, 48, 12);
        HMRoomDetails details = open(1);
        details.findViewById(R.id.tblRowTimes).performClick();
        HMSetTimes times = follow(HMSetTimes.class);
        // Taken before the copy, to show afterwards that a room not chosen kept its own program.
        byte[] kitchen = hub.stats.get(3).program(false, 0);
        times.findViewById(R.id.btnCopy).performClick();
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        GridView tiles = (GridView) picker.findViewById(R.id.gridTemps);
        // Two rooms are offered, and the first is Bedroom, the room whose stat the copy is then
        // expected to reach.
        assertEquals(2, tiles.getAdapter().getCount());
        assertEquals("Bedroom", HMStart.text(tiles.getChildAt(0), R.id.txtRoomName).trim());
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        picker.onBackPressed();

        waitFor("the copy", () -> Arrays.equals(own, hub.stats.get(2).program(false, 0)));
        assertArrayEquals(kitchen, hub.stats.get(3).program(false, 0));
    }

    @Test
    public void hotWaterProgramIsCopiedToATimerOfTheSameMode() throws Exception {
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowWater).performClick();
        HMHotWater water = follow(HMHotWater.class);
        byte[] kitchen = hub.stats.get(3).program(true, 1);
        kitchen[0] = 5;
        // Patches the app's own hot water data for the room (16 bytes from offset 16), not the
        // hub's. The 5 in the first byte can therefore reach stat 5 only through the copy.
        System.arraycopy(kitchen, 0, HMStatics.roomDetails.module.hotWaterArray, 16, 16);
        water.findViewById(R.id.btnCopy).performClick();
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        GridView tiles = (GridView) picker.findViewById(R.id.gridTemps);
        // One timer is offered. Stat 5 is expected to receive the copy, while stat 6 keeps its own
        // 6.
        assertEquals(1, tiles.getAdapter().getCount());
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        picker.onBackPressed();

        waitFor("the copy", () -> hub.stats.get(5).program(true, 1)[0] == 5);
        assertEquals(6, hub.stats.get(6).program(true, 1)[0]);
    }
}
