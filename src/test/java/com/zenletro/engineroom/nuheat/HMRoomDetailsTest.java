package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        GridView tiles = (GridView) grid.findViewById(R.id.gridTemps);
        int position = statId - 1;
        tiles.performItemClick(tiles.getChildAt(position), position, 0);
        return follow(HMRoomDetails.class);
    }

    /** The screen's next poll, with the pause after a tap over. */
    void poll(HMRoomDetails details) {
        details.lastLocked = 0;
        details.lastScrolled = 0;
        idleFor(10000);
    }

    String text(HMRoomDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void heatingRoomShowsItsTemperatureAndKeyLockIsSent() throws Exception {
        HMRoomDetails details = open(1);
        assertEquals("21.5\u2103", text(details, R.id.txtTemp));
        ListView list = (ListView) details.findViewById(R.id.tempValues);
        assertEquals(21, list.getAdapter().getItem(details.selectedIndex));

        ((ToggleButton) details.findViewById(R.id.tglBtnLock)).performClick();
        waitFor("key lock", () -> hub.stats.get(1).keyLock() == 1);
        poll(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgLock).getVisibility());
    }
}
