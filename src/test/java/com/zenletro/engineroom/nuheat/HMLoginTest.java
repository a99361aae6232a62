/*
 * Robolectric tests of logging in. Some go through the splash via HMStart.login and check that the
 * grid shows the rooms and updates on each poll. Others use the HMLogin screen itself, with an
 * empty PIN and with an address that cannot be reached. Checks read the tile text, toasts, the
 * hub's frame log and the next started activity.
 */
package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.nextStarted;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import hub.StandInHub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMLoginTest {

    StandInHub hub;

    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
    }

    @Test
    public void splashLoginShowsTheGridAndItsPollsFollowTheHub() throws Exception {
        HeatMiserActivity grid = HMStart.login("127.0.0.1", "1234");
        String tiles = HMStart.tiles(grid);
        // A tile's own refresh writes the set temperature without the space that the grid puts in.
        assertTrue(tiles, tiles.matches("(?s).*Living Room     \\| 21\\.5\u2103 \\| Set Temp 21 ?\u2103.*"));
        assertTrue(tiles, tiles.matches("(?s).*Kitchen         \\| 20\\.1\u2103 \\| Set Temp 20 ?\u2103.*"));
        assertTrue(tiles, tiles.contains("Water Timer     | OFF | "));

        // Air temperatures are in tenths, so 230 shows as 23.0 after the next poll.
        hub.stats.get(2).setAirTemp(230);
        idleFor(3000);
        waitFor("the polled temperature", () -> HMStart.tiles(grid).contains("Bedroom         | 23.0\u2103"));
        assertTrue(HMStart.lastUpdated(grid).startsWith("Last updated : "));
        // Puts stat 2's reading back to 188 after the check.
        hub.stats.get(2).setAirTemp(188);
    }

    @Test
    public void aFahrenheitRoomKeepsItsUnitWhenItsTileIsRedrawn() throws Exception {
        // Byte 5 set to 1 makes the Bedroom report in Fahrenheit, as the ℉ checked below shows.
        hub.stats.get(2).dcb[5] = 1;
        HeatMiserActivity grid = HMStart.login("127.0.0.1", "1234");
        // Waits for the room's module so that the redraw after the poll uses it.
        waitFor("the room's data", () -> HMStatics.statList[1].module != null);
        hub.stats.get(2).setAirTemp(230);
        idleFor(3000);
        waitFor("the polled temperature", () -> HMStart.tiles(grid).contains("Bedroom         | 23.0"));
        assertTrue(HMStart.tiles(grid), HMStart.tiles(grid).contains("Bedroom         | 23.0\u2109 | Set Temp 19 \u2109"));
    }

    HMLogin loginScreen(String address, String pin) {
        // setup takes the activity through create, start and resume; editLAN is the field read
        // because inside starts true.
        HMLogin login = Robolectric.buildActivity(HMLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.editLAN)).setText(address);
        ((TextView) login.findViewById(R.id.editPIN)).setText(pin);
        return login;
    }

    @Test
    public void anEmptyPinSendsNothing() {
        int frames = hub.log.size();
        HMLogin login = loginScreen("127.0.0.1", "");
        login.findViewById(R.id.btnSubmit).performClick();
        // idleFor lets any frame be sent before the log is counted.
        idleFor(100);

        assertEquals("Please enter the address and PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(frames, hub.log.size());
        // HMLogin returns before storing the address or queuing a request, so no activity starts.
        assertNull(nextStarted());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aDeadAddressIsReportedAndTheCorrectedOneOpensTheGridOnce() throws Exception {
        HMLogin login = loginScreen("127.0.0.2", "1234");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor("the failure message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not connect, please check the address and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        ((TextView) login.findViewById(R.id.editLAN)).setText("127.0.0.1");
        // failed is set, so this submit builds a new HMNetworkManager; requested is still true, so
        // no second request is queued and the earlier request's reply opens the grid.
        login.findViewById(R.id.btnSubmit).performClick();
        HeatMiserActivity grid = follow(HeatMiserActivity.class);
        assertTrue(login.isFinishing());
        // Byte 4 of the stat list equals the number of stats the hub holds.
        assertEquals(hub.stats.size(), HMUtils.statIntro[4]);
        // Waits so that a second reply, if there were one, would have started another activity
        // before nextStarted is checked.
        Thread.sleep(300);
        idleFor(100);
        assertNull(nextStarted());
        assertTrue(HMStart.tiles(grid).contains("Study"));
    }
}
