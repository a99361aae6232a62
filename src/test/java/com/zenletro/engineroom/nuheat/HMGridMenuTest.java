package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.close;
import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.launch;
import static com.zenletro.engineroom.nuheat.HubTestSupport.pickDate;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.adapters.HMTempAdapter;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfile;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.LocalDateTime;

import hub.StandInHub;

/**
 * The screen size sets how many tiles a GridView lays out as child views, and pick can only tap
 * tiles that exist as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMGridMenuTest {

    StandInHub hub;

    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
    }

    HeatMiserActivity grid() throws Exception {
        return HMStart.login("127.0.0.1", "1234");
    }

    /** Opens the side menu and taps one of its rows. */
    void menu(HeatMiserActivity grid, int row) {
        grid.findViewById(R.id.btnMenu).performClick();
        // Checks that the button opened the menu before its row is tapped.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.menuList).getVisibility());
        grid.findViewById(row).performClick();
    }

    /** Taps the tiles of these stats in a room picker. */
    void pick(HeatMiserActivity picker, int... ids) {
        GridView tiles = (GridView) picker.findViewById(R.id.gridTemps);
        for (int id : ids) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View tile = tiles.getChildAt(i);
                // Tiles are matched by the stat id in their holder tag, not by position; an id
                // with no laid-out tile is skipped without failing.
                if (((HMTempAdapter.holder) tile.getTag()).stat.iStatID == id) {
                    tiles.performItemClick(tile, i, 0);
                }
            }
        }
    }

    /** Presses back on a picker and answers its dialog. */
    void back(HeatMiserActivity picker, boolean confirm) {
        picker.onBackPressed();
        // The back press raises a confirm dialog, and either answer is expected to close the
        // picker.
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.btnConfirm : R.id.btnCancel).performClick();
        assertTrue(picker.isFinishing());
    }

    String away(HeatMiserActivity grid) {
        return ((TextView) grid.findViewById(R.id.txtAway)).getText().toString();
    }

    @Test
    public void awayForAllFollowsTheHubsReplyAndTheOverlayHidesOnLongPress() throws Exception {
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowAway);
        // The first away tap sets globalAway to 1 and relabels the row Set home; the second tap
        // sets it back to 0 and the label to Set away.
        waitFor("Set home", () -> away(grid).equals("Set home"));
        assertEquals(1, hub.globalAway);
        // Choosing a row also hides the menu.
        assertEquals(View.GONE, grid.findViewById(R.id.menuList).getVisibility());
        menu(grid, R.id.tblRowAway);
        waitFor("Set away", () -> away(grid).equals("Set away"));
        assertEquals(0, hub.globalAway);

        // tglAway brings up the awayMode overlay, and a long press on imgSlideClick removes it.
        grid.findViewById(R.id.tglAway).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.awayMode).getVisibility());
        grid.findViewById(R.id.imgSlideClick).performLongClick();
        assertEquals(View.GONE, grid.findViewById(R.id.awayMode).getVisibility());
    }

    @Test
    public void timeOpensOnTheHubsClockAndSendsTheSteppedClock() throws Exception {
        HeatMiserActivity grid = grid();
        // Waits past a status poll so the grid has a last-updated time before the clock screen
        // opens.
        idleFor(3000);
        waitFor("a status poll", () -> HMStart.lastUpdated(grid).length() > 0);
        menu(grid, R.id.tblRowTime);
        HMSetTime time = follow(HMSetTime.class);
        LocalDateTime now = LocalDateTime.now();
        // The screen opens on the current year and a two-digit month, for example 03 for March.
        assertEquals(String.valueOf(now.getYear()), ((TextView) time.findViewById(R.id.txtYear)).getText().toString());
        assertEquals(String.format("%02d", now.getMonthValue()), ((TextView) time.findViewById(R.id.txtMonth)).getText().toString());

        time.findViewById(R.id.plusYear).performClick();
        time.findViewById(R.id.imgPlusHour).performClick();
        time.findViewById(R.id.btnSet).performClick();
        waitFor("the clock write", () -> hub.log.stream().anyMatch(line -> line.contains("hub clock")));
        // One year plus one hour ahead is at least 8761 hours, past the bound of 8640 hours (24 ×
        // 360); a lone hour step would fail this check.
        long ahead = hub.clockOffset().toHours();
        assertTrue(String.valueOf(ahead), ahead > 24 * 360);
    }

    @Test
    public void lockPickerLocksTheChosenRoomsAndUnlocksTheOthers() throws Exception {
        HeatMiserActivity grid = grid();
        // Byte 22 starts stat 4 locked, so the test can see an unchosen room being unlocked.
        hub.stats.get(4).dcb[22] = 1;
        menu(grid, R.id.tblRowLock);
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        pick(picker, 1, 3);
        back(picker, true);
        // The chosen rooms 1 and 3 end locked, and the unchosen rooms 2 and 4 end unlocked; the
        // log also shows a key-lock frame sent to stat 6.
        waitFor("the lock frames", () -> hub.stats.get(1).keyLock() == 1 && hub.stats.get(4).keyLock() == 0);
        assertEquals(1, hub.stats.get(3).keyLock());
        assertEquals(0, hub.stats.get(2).keyLock());
        assertTrue(hub.log.contains("pin 1234 write stat 3 (Kitchen) key lock 1"));
        assertTrue(hub.log.contains("pin 1234 write stat 6 (Towel Rail) key lock 0"));

        close();
        idleFor(3000);
        // After the picker closes and a poll runs, the first tile is expected to show the lock
        // icon.
        View tile = ((GridView) grid.findViewById(R.id.gridTemps)).getChildAt(0);
        waitFor("the lock icon", () -> tile.findViewById(R.id.lockImg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void summerPickerCancelledSendsNothing() throws Exception {
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowSummer);
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        pick(picker, 3);
        // The frame count is taken after the pick, so only frames sent because of the cancel would
        // change it.
        int frames = hub.log.size();
        back(picker, false);
        // Gives any queued frame time to reach the hub before the count is compared.
        Thread.sleep(300);
        idleFor(100);
        assertEquals(frames, hub.log.size());
        assertEquals(0, hub.stats.get(3).runMode());
    }

    @Test
    public void summerPickerSetsRunModeOnTheChosenRooms() throws Exception {
        // Byte 23 starts stat 2 in run mode 1, so the check covers clearing an unchosen room as
        // well as setting the chosen room 3.
        hub.stats.get(2).dcb[23] = 1;
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowSummer);
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        pick(picker, 3);
        back(picker, true);
        waitFor("summer", () -> hub.stats.get(3).runMode() == 1 && hub.stats.get(2).runMode() == 0);
    }

    /**
     * The taller screen leaves room for all 18 tiles to be laid out, so pick can reach every one.
     */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void tempHoldOnMoreThanSixteenRoomsGoesInTwoFrames() throws Exception {
        // Adds fourteen stats with ids 7 to 20; the picker then lists 18 tiles.
        for (int id = 7; id <= 20; id++) {
            StandInHub.Stat room = new StandInHub.Stat(id, "Room " + id, 2, 0);
            room.setAirTemp(200);
            hub.stats.put(id, room);
        }
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowTempHold);
        HMPlusMinus hold = follow(HMPlusMinus.class);
        // One temperature step and one time step: from the type-1 start of 20 this gives 21 and
        // 0.5 hours, sent as 30 minutes, as checked on stat 20 below.
        hold.findViewById(R.id.imgPlusTemp).performClick();
        hold.findViewById(R.id.imgPlusTime).performClick();
        hold.findViewById(R.id.btnRooms).performClick();
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        assertEquals(18, ((GridView) picker.findViewById(R.id.gridTemps)).getAdapter().getCount());
        for (StandInHub.Stat stat : hub.stats.values()) {
            if (stat.kind != 5) {
                // Every room whose kind is not 5 is chosen.
                pick(picker, stat.id);
            }
        }
        back(picker, true);
        close();
        // The picker's RESULT_OK makes HMPlusMinus finish itself in onActivityResult.
        assertTrue(hold.isFinishing());

        // Each room's own data object also sends it the hold, so the frames are told by their size:
        // 16 rooms of set temperature and hold, then the other 2.
        waitFor("the first frame", () -> hub.log.contains("pin 1234 write of 32 items"));
        // The second frame is not sent straight after the first.
        assertFalse(hub.log.contains("pin 1234 write of 4 items"));
        // Waits five seconds so that the second frame can go.
        Thread.sleep(5000);
        waitFor("the second frame", () -> hub.log.contains("pin 1234 write of 4 items"));
        assertEquals(30, hub.stats.get(20).holdMinutes());
        assertEquals(21, hub.stats.get(20).setTemp());
        // Stat 5 is left without a hold.
        assertEquals(0, hub.stats.get(5).holdMinutes());
    }

    @Test
    public void holidayForChosenRoomsThenOnlyCancelAllIsOffered() throws Exception {
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowHolidays);
        HMHolidayName holiday = follow(HMHolidayName.class);
        // Sets an end date through the date picker before adding rooms.
        holiday.findViewById(R.id.tblRowEnd).performClick();
        pickDate();
        holiday.findViewById(R.id.tblRowAddRooms).performClick();
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        pick(picker, 2);
        back(picker, true);
        close();
        assertTrue(holiday.isFinishing());
        // With room 2 tapped in the picker, rooms 1 and 6 get the holiday and room 2 does not.
        waitFor("the holidays", () -> hub.stats.get(1).onHoliday() && hub.stats.get(6).onHoliday());
        assertFalse(hub.stats.get(2).onHoliday());
        close();

        idleFor(3000);
        // A poll must first bring the holiday flag back into HMStatics.statList.
        waitFor("the holiday flags", () -> HMStatics.statList[0].is_holiday == 1);
        menu(grid, R.id.tblRowHolidays);
        HMHolidayName cancel = follow(HMHolidayName.class);
        // While a holiday is set, the form is hidden and only the cancel button remains, and that
        // button clears the holiday from every room.
        assertEquals(View.GONE, cancel.findViewById(R.id.tblLayout).getVisibility());
        cancel.findViewById(R.id.btnCancelHoliday).performClick();
        waitFor("no holidays", () -> hub.stats.values().stream().noneMatch(StandInHub.Stat::onHoliday));
    }

    @Test
    public void groupsAreMadeEditedAndKeptOverARestart() throws Exception {
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowGroups);
        HMGroupList groups = follow(HMGroupList.class);
        groups.findViewById(R.id.btnAddGroup).performClick();
        HMGroupName name = follow(HMGroupName.class);
        ((TextView) name.findViewById(R.id.editTextGroupName)).setText("Upstairs");
        name.findViewById(R.id.btnSelectRooms).performClick();
        HeatMiserActivity picker = follow(HeatMiserActivity.class);
        pick(picker, 2, 4);
        // This picker is left with onBackPressed alone, without a dialog being answered.
        picker.onBackPressed();
        close();
        close();
        ListView list = (ListView) groups.findViewById(R.id.listView);
        idleFor(100);
        // idleFor lets the list lay out its rows before they are counted.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        HeatMiserActivity edit = follow(HeatMiserActivity.class);
        // The edit picker starts with the group's two rooms, 2 and 4, selected.
        assertEquals(2, ((HMTempAdapter) ((GridView) edit.findViewById(R.id.gridTemps)).getAdapter()).selected.size());
        // Tapping 4 again removes it and tapping 1 adds it, so the group holds two rooms including
        // room 1, as checked after the restart.
        pick(edit, 4, 1);
        edit.onBackPressed();
        close();
        close();

        grid.finish();
        close();
        // The process is killed, so the group can only come back from what was saved.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clearing the static collection makes the check depend on the splash loading it again.
        HMStatics.collection = null;
        launch(new Intent(RuntimeEnvironment.getApplication(), HMSplash.class));
        assertEquals("Upstairs", HMStatics.collection.map.values().iterator().next().profileName);
        assertEquals(2, HMStatics.collection.map.values().iterator().next().ints.size());
        assertTrue(HMStatics.collection.map.values().iterator().next().ints.containsKey(1));
    }

    @Test
    public void profilesRowListsTheSavedGroups() throws Exception {
        HeatMiserActivity grid = grid();
        HMProfile saved = new HMProfile();
        saved.profileName = "Evenings";
        // Put straight into the static collection under key 3, without saving.
        HMStatics.collection.map.put(3, saved);
        menu(grid, R.id.tblRowProfiles);
        HMGroupList groups = follow(HMGroupList.class);
        ListView list = (ListView) groups.findViewById(R.id.listView);
        idleFor(100);
        assertEquals("Evenings", HMStart.text(list.getChildAt(0), R.id.txtGroupName));
    }

    @Test
    public void logoutReturnsToTheLoginAndLoggingInAgainShowsTheGrid() throws Exception {
        HeatMiserActivity grid = grid();
        menu(grid, R.id.tblRowLogout);
        // Logout returns to the login screen without killing the process.
        HMLogin login = follow(HMLogin.class);
        assertTrue(grid.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ((TextView) login.findViewById(R.id.editLAN)).setText("127.0.0.1");
        ((TextView) login.findViewById(R.id.editPIN)).setText("1234");
        // A new HMLogin starts with requested false, so this submit queues a fresh stat-list
        // request.
        login.findViewById(R.id.btnSubmit).performClick();
        HeatMiserActivity again = follow(HeatMiserActivity.class);
        assertTrue(HMStart.tiles(again).contains("Kitchen"));
    }
}
