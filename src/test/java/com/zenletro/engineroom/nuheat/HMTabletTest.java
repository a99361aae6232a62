package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.pickTime;
import static com.zenletro.engineroom.nuheat.HubTestSupport.text;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.zenletro.engineroom.nuheat.tablets.HMRoomDetails;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.views.HMNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import hub.StandInHub;

/**
 * The first test expects large-land to make HMStatics.isTablet true and open the tablet screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class HMTabletTest {

    StandInHub hub;

    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
    }

    /** Logs in on this screen and taps the tile of a stat. */
    void tap(int statId) throws Exception {
        HubTestSupport.tapTile(HMStart.login("127.0.0.1", "1234"), statId);
    }

    HMRoomDetails open(int statId) throws Exception {
        tap(statId);
        return follow(HMRoomDetails.class);
    }

    @Test
    public void aLargeScreenOpensTheTabletRoomScreen() throws Exception {
        HMRoomDetails details = open(1);
        assertTrue(HMStatics.isTablet);
        assertEquals("21.5\u2103", text(details, R.id.txtTemp));
    }

    /**
     * Method-level qualifiers override the class's large-land. The phone HMRoomDetails is named in
     * full because the import binds the short name to the tablet class.
     */
    @Test
    @Config(qualifiers = "normal-port")
    public void aPhoneSizedScreenStillOpensThePhoneScreen() throws Exception {
        tap(1);
        follow(com.zenletro.engineroom.nuheat.HMRoomDetails.class);
        assertFalse(HMStatics.isTablet);
    }

    @Test
    public void setTemperatureIsSentThreeSecondsAfterTheLastTap() throws Exception {
        // Three taps raise 21 to 24, the last one 2 s after the first two. Two seconds later the
        // value shows but is not yet sent. The sleep gives an early write real time to reach the
        // hub before 21 is asserted.
        HMRoomDetails details = open(1);
        details.findViewById(R.id.imgPlusTemp).performClick();
        details.findViewById(R.id.imgPlusTemp).performClick();
        idleFor(2000);
        details.findViewById(R.id.imgPlusTemp).performClick();
        idleFor(2000);
        Thread.sleep(300);
        assertEquals(21, hub.stats.get(1).setTemp());
        assertEquals("24\u2103", text(details, R.id.txtSetTemp));
        // This makes 3 s since the last tap. Exactly one set temp line is then expected, carrying
        // 24, so the earlier taps sent nothing of their own.
        idleFor(1000);
        waitFor("the set temperature", () -> hub.log.contains("pin 1234 write stat 1 (Living Room) set temp 24"));
        assertEquals(1, hub.log.stream().filter(line -> line.contains("set temp")).count());
    }

    @Test
    public void aSetTemperatureStillWaitingIsSentWhenTheScreenIsLeft() throws Exception {
        HMRoomDetails details = open(1);
        details.findViewById(R.id.imgPlusTemp).performClick();
        // One tap to 22, then the screen is left at once. The pending value is still expected to
        // reach the hub.
        details.onBackPressed();
        HubTestSupport.close();
        idleFor(3000);
        waitFor("the set temperature", () -> hub.stats.get(1).setTemp() == 22);
    }

    @Test
    public void theTempHoldRowSendsTheHoldAndReturnsToTheRoom() throws Exception {
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowTempHold).performClick();
        HMPlusMinus hold = follow(HMPlusMinus.class);
        hold.findViewById(R.id.imgPlusTemp).performClick();
        hold.findViewById(R.id.btnRooms).performClick();
        // btnRooms returns to the very same details instance.
        assertSame(details, HubTestSupport.close());
        waitFor("the hold temperature", () -> hub.stats.get(3).setTemp() == 21);
    }

    @Test
    public void tempHoldTimeButtonsSendTheHold() throws Exception {
        HMRoomDetails details = open(3);
        // Here the hold time is set on the details screen itself. Two half-hour steps give 1.0 hr,
        // sent as 60 minutes.
        details.findViewById(R.id.btnTempHold).performClick();
        details.findViewById(R.id.imgPlusTime).performClick();
        details.findViewById(R.id.imgPlusTime).performClick();
        assertEquals("1.0 hr", text(details, R.id.txtHours));
        waitFor("the hold", () -> hub.stats.get(3).holdMinutes() == 60);
    }

    @Test
    public void keyLockToggleIsSent() throws Exception {
        HMRoomDetails details = open(3);
        ((ToggleButton) details.findViewById(R.id.tglBtnLock)).performClick();
        waitFor("key lock", () -> hub.stats.get(3).keyLock() == 1);
    }

    @Test
    public void heatingAndHotWaterTimesAreEditedInPlace() throws Exception {
        HMRoomDetails details = open(4);
        // Row three is Wednesday, block 2. After picking 6:44 and 19, the expected block begins 6,
        // 30, 19.
        details.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).performClick();
        pickTime(6, 44, DialogInterface.BUTTON_POSITIVE);
        Dialog temperature = ShadowDialog.getLatestDialog();
        ((HMNumberPicker) temperature.findViewById(R.id.numberPicker1)).setValue(19);
        temperature.findViewById(R.id.btnSet).performClick();
        byte[] wednesday = {6, 30, 19, 9, 0, 16, 17, 0, 21, 22, 30, 16};
        waitFor("Wednesday's heating", () -> Arrays.equals(wednesday, hub.stats.get(4).program(false, 2)));

        // btnWater brings the hot water table into view on the same screen, where row two is
        // Tuesday, block 1.
        details.findViewById(R.id.btnWater).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.tblHotWater).getVisibility());
        details.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).performClick();
        pickTime(5, 0, DialogInterface.BUTTON_POSITIVE);
        pickTime(9, 30, DialogInterface.BUTTON_POSITIVE);
        waitFor("Tuesday's hot water", () -> hub.stats.get(4).program(true, 1)[0] == 5
                && hub.stats.get(4).program(true, 1)[2] == 9);
    }

    /** The stand-in's readings of a day numbered as Date.getDay() numbers it (0 is Sunday). */
    static String readings(int id, int day) {
        return HubTestSupport.readings(id, (day + 6) % 7);
    }

    @Test
    public void historyChartFollowsTheChosenDay() throws Exception {
        HMRoomDetails details = open(3);
        int today = new Date().getDay();
        waitFor("today's chart", () -> readings(3, today).equals(hub.lastChartData));
        details.findViewById(R.id.imgNextDay).performClick();
        waitFor("tomorrow's chart", () -> readings(3, (today + 1) % 7).equals(hub.lastChartData));
        waitFor("the image", () -> ((ImageView) details.findViewById(R.id.imgGraph)).getDrawable() != null);

        hub.chartType = "image/png";
        details.findViewById(R.id.imgNextDay).performClick();
        waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This funtion requires internet access please ensure a connection is available and try again",
                ShadowToast.getTextOfLatestToast());
    }
}
