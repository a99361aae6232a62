package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.pickDate;
import static com.zenletro.engineroom.nuheat.HubTestSupport.text;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenletro.engineroom.nuheat.tools.HMStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import hub.StandInHub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMRoomDetailsTest {

    StandInHub hub;
    HeatMiserActivity grid;

    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
        grid = HMStart.login("127.0.0.1", "1234");
    }

    /** Taps the tile of a stat and opens the room's details when its data arrives. */
    HMRoomDetails open(int statId) throws Exception {
        HubTestSupport.tapTile(grid, statId);
        return follow(HMRoomDetails.class);
    }

    /** The screen's next poll, with the pause after a tap over. */
    void poll(HMRoomDetails details) {
        // Tests call this after a write, before checking icons, since those follow what the poll
        // reads rather than the tap itself.
        details.lastLocked = 0;
        details.lastScrolled = 0;
        idleFor(10000);
    }

    @Test
    public void heatingRoomShowsItsTemperatureAndKeyLockIsSent() throws Exception {
        HMRoomDetails details = open(1);
        assertEquals("21.5\u2103", text(details, R.id.txtTemp));
        ListView list = (ListView) details.findViewById(R.id.tempValues);
        // The selected list item is the stat's set temperature of 21. Across these tests, list
        // position n holds n + 5 degrees: 15 is 20, 17 is 22 and 19 is 24.
        assertEquals(21, list.getAdapter().getItem(details.selectedIndex));

        ((ToggleButton) details.findViewById(R.id.tglBtnLock)).performClick();
        waitFor("key lock", () -> hub.stats.get(1).keyLock() == 1);
        poll(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgLock).getVisibility());
    }

    @Test
    public void scrollingTheListSendsTheTemperatureItStopsOn() throws Exception {
        HMRoomDetails details = open(1);
        ListView list = (ListView) details.findViewById(R.id.tempValues);
        // ListView offers no public getter for its scroll listener, so AbsListView's private field
        // is read by reflection and called directly to play a touch scroll.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        OnScrollListener scroll = (OnScrollListener) field.get(list);

        // A touch scroll, a move to position 19 and then going idle is what sends a temperature.
        // By the n + 5 pairing, position 19 sends 24.
        scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(19);
        idleFor(100);
        scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("set temperature", () -> hub.stats.get(1).setTemp() == 24);
    }

    @Test
    public void awaySendsFrostAndTheGridTileShowsItAfterLeaving() throws Exception {
        HMRoomDetails details = open(1);
        ((ToggleButton) details.findViewById(R.id.tglBtnAway)).performClick();
        waitFor("frost run mode", () -> hub.stats.get(1).runMode() == 1);
        poll(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgFrost).getVisibility());

        // After leaving and closing, the grid is back and the room details static is expected to
        // be cleared.
        details.onBackPressed();
        HeatMiserActivity back = (HeatMiserActivity) HubTestSupport.close();
        assertNull(HMStatics.roomDetails);
        // The idle gives the grid its next poll. Its first tile is then expected to show stat 1's
        // frost icon.
        idleFor(3000);
        View tile = ((GridView) back.findViewById(R.id.gridTemps)).getChildAt(0);
        waitFor("the tile's frost icon", () -> tile.findViewById(R.id.frostImg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void hotWaterBoostAndSummerTogglesOfAHotWaterStat() throws Exception {
        HMRoomDetails details = open(3);
        ((ToggleButton) details.findViewById(R.id.tglBtnBoost)).performClick();
        waitFor("hot water", () -> hub.stats.get(3).hotWater());
        ((ToggleButton) details.findViewById(R.id.tglSummer)).performClick();
        waitFor("summer run mode", () -> hub.stats.get(3).runMode() == 1);
        poll(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgHotWater).getVisibility());
        assertTrue(((ToggleButton) details.findViewById(R.id.tglSummer)).isChecked());
    }

    @Test
    public void tempHoldSendsTheHoldAndSelectsTheReturnedTemperature() throws Exception {
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowTempHold).performClick();
        // The first visit backs out unchanged, and the index stays 15, which is the 20℃ the second
        // visit shows.
        follow(HMPlusMinus.class).onBackPressed();
        HubTestSupport.close();
        assertEquals(15, details.selectedIndex);

        details.findViewById(R.id.tblRowTempHold).performClick();
        HMPlusMinus hold = follow(HMPlusMinus.class);
        assertEquals("20\u2103", ((TextView) hold.findViewById(R.id.txtTemp)).getText().toString());
        // Two temperature taps raise 20 to 22, and three time taps reach 1.5 hr. That is half an
        // hour a tap, sent as 90 minutes.
        hold.findViewById(R.id.imgPlusTemp).performClick();
        hold.findViewById(R.id.imgPlusTemp).performClick();
        for (int step = 0; step < 3; step++) {
            hold.findViewById(R.id.imgPlusTime).performClick();
        }
        assertEquals("1.5 hr", ((TextView) hold.findViewById(R.id.txtHours)).getText().toString());
        hold.findViewById(R.id.btnRooms).performClick();

        // btnRooms finishes the hold screen. After close, the details select index 17, which is 22
        // degrees.
        assertTrue(hold.isFinishing());
        HubTestSupport.close();
        assertEquals(17, details.selectedIndex);
        waitFor("the hold", () -> hub.stats.get(3).holdMinutes() == 90);
        assertEquals(22, hub.stats.get(3).setTemp());
    }

    /** Picks the end date the dialog offers (a week ahead) and sets the holiday. */
    void setHoliday(HMHolidayName holiday) {
        holiday.findViewById(R.id.tblRowEnd).performClick();
        pickDate();
        holiday.findViewById(R.id.btnSetHoliday).performClick();
    }

    @Test
    public void holidayIsSetThenShownWithItsEndAndCancelled() throws Exception {
        HMRoomDetails details = open(2);
        details.findViewById(R.id.tblRowHoliday).performClick();
        setHoliday(follow(HMHolidayName.class));
        waitFor("the holiday", () -> hub.stats.get(2).onHoliday());
        HubTestSupport.close();
        poll(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgHoliday).getVisibility());

        details.findViewById(R.id.tblRowHoliday).performClick();
        HMHolidayName running = follow(HMHolidayName.class);
        // The expected end is a week ahead, written day-month-year without zero padding. The month
        // adds 1 because Calendar months count from 0, and the year is rebuilt as "20" plus its
        // last two digits.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals("Holiday Ends : " + end.get(Calendar.DAY_OF_MONTH) + "-" + (end.get(Calendar.MONTH) + 1)
                + "-20" + (end.get(Calendar.YEAR) - 2000), text(running, R.id.txtStatEnd));
        assertEquals("Cancel Holiday", ((Button) running.findViewById(R.id.btnSetHoliday)).getText().toString());
        running.findViewById(R.id.btnSetHoliday).performClick();
        waitFor("the holiday's end", () -> !hub.stats.get(2).onHoliday());
    }

    @Test
    public void anRfHubsRunningHolidayEndsOnADayOfTheCalendar() throws Exception {
        HMRoomDetails details = open(2);
        Calendar now = Calendar.getInstance();
        // daysLeft counts the days to the month's end. The holiday time below is that many days in
        // hours plus 5, which is expected to end on the 1st of next month. For example, with 2
        // days left it is "53", and 3 days ahead is the 1st.
        int daysLeft = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        // Set after the details load, so the holiday screen opened next reads these fields rather
        // than the hub's own holiday state.
        HMStatics.connectionType = 3;
        HMStatics.roomDetails.module.isHoliday = 1;
        HMStatics.roomDetails.module.holiday_time = String.valueOf(24 * daysLeft + 5);
        details.findViewById(R.id.tblRowHoliday).performClick();
        HMHolidayName running = follow(HMHolidayName.class);
        now.add(Calendar.DATE, daysLeft + 1);
        assertEquals("Holiday Ends : 1-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR),
                text(running, R.id.txtStatEnd));
    }

    @Test
    public void aScreenOpenedWithoutARoomClosesWithTheMessage() throws Exception {
        // The phone and tablet details classes are checked in turn. roomDetails is cleared before
        // each so the screen starts with no room.
        for (Class<? extends Activity> screen : List.of(HMRoomDetails.class, com.zenletro.engineroom.nuheat.tablets.HMRoomDetails.class)) {
            HMStatics.roomDetails = null;
            // setup() runs create, start and resume. The screen is expected to have finished
            // itself by then and shown the error toast.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(controller.get().isFinishing());
            assertEquals("Error reading details from stat please check IP and try again.", ShadowToast.getTextOfLatestToast());
            // Tearing down before the next pass keeps the second screen from running beside the
            // first.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void awayBlocksTheHolidayRow() throws Exception {
        // Seeds a byte of stat 2's dcb before the details load. The holiday row is then expected
        // to refuse with the Away Mode toast and start no screen.
        hub.stats.get(2).dcb[24] = 1;
        HMRoomDetails details = open(2);
        details.findViewById(R.id.tblRowHoliday).performClick();
        assertEquals("To set a holiday, please cancel Away Mode", ShadowToast.getTextOfLatestToast());
        assertNull(HubTestSupport.nextStarted());
    }

    @Test
    public void waterBoostScreenSetsHalfHoursAsMinutesAndCancels() throws Exception {
        HMRoomDetails details = open(3);
        details.findViewById(R.id.tblRowHWBoost).performClick();
        HMWaterBoost boost = follow(HMWaterBoost.class);
        // Three taps give the 90 boost minutes the wait expects, half an hour a tap.
        for (int step = 0; step < 3; step++) {
            boost.findViewById(R.id.imgPlusTemp).performClick();
        }
        boost.findViewById(R.id.btnRooms).performClick();
        waitFor("the boost", () -> hub.stats.get(3).boostMinutes() == 90);
        HubTestSupport.close();
        poll(details);

        details.findViewById(R.id.tblRowHWBoost).performClick();
        HMWaterBoost again = follow(HMWaterBoost.class);
        assertEquals("1.0 hr", ((TextView) again.findViewById(R.id.txtTemp)).getText().toString());
        again.findViewById(R.id.btnCancelBoost).performClick();
        waitFor("no boost", () -> !hub.stats.get(3).hotWater());
    }

    @Test
    public void timerUnitSwitchesOnLocksAndGoesAway() throws Exception {
        HMRoomDetails details = open(5);
        // The timer unit's temperature field reads OFF here and is expected to read ON after the
        // switch and a poll.
        assertEquals("OFF", text(details, R.id.txtTemp));
        assertEquals("5/2 day\n Mode", text(details, R.id.txtStaticSet));
        ((ToggleButton) details.findViewById(R.id.tglTimer)).performClick();
        waitFor("timer on", () -> hub.stats.get(5).hotWater());
        ((ToggleButton) details.findViewById(R.id.tglBtnLock)).performClick();
        ((ToggleButton) details.findViewById(R.id.tglBtnAway)).performClick();
        // The lock and away taps go out without a wait between them, and one wait covers both.
        waitFor("away", () -> hub.stats.get(5).away() == 1 && hub.stats.get(5).keyLock() == 1);
        poll(details);
        waitFor("ON", () -> text(details, R.id.txtTemp).equals("ON"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgLock).getVisibility());
    }

    @Test
    public void countdownTimerShowsTheTimeLeftAndSetsIt() throws Exception {
        HMRoomDetails details = open(6);
        // 1:30 is the countdown's 90 minutes, the value the countdown screen also shows. Seven
        // taps of 30 give 90 + 7 × 30 = 300, shown after a poll as 5:00.
        assertEquals("1:30\n Remaining", text(details, R.id.txtStaticSet));
        details.findViewById(R.id.tblRowTimer).performClick();
        HMSetTimerTime countdown = follow(HMSetTimerTime.class);
        assertEquals("90", text(countdown, R.id.txtTemper));
        for (int step = 0; step < 7; step++) {
            countdown.findViewById(R.id.imgPlus).performClick();
        }
        waitFor("300 minutes", () -> hub.stats.get(6).countdownMinutes() == 300);
        HubTestSupport.close();
        poll(details);
        waitFor("5:00", () -> text(details, R.id.txtStaticSet).equals("5:00\n Remaining"));
    }
}
