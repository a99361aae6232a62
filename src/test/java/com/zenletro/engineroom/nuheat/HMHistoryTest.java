/*
 * Robolectric tests of a room's history. setUp logs in, taps a tile, opens the history row of the
 * room details and lands on the day list. Each test opens one day's chart from HMSelectHistoryDay,
 * then checks what the chart service received or what the screen did with its answer.
 */
package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.close;
import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.zenletro.engineroom.nuheat.tools.HMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import hub.StandInHub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMHistoryTest {

    StandInHub hub;
    HMSelectHistoryDay days;

    @Before
    public void setUp() throws Exception {
        hub = hub();
        freshProcess();
        HubTestSupport.tapTile(HMStart.login("127.0.0.1", "1234"), 2);
        follow(HMRoomDetails.class).findViewById(R.id.tblRowHistory).performClick();
        days = follow(HMSelectHistoryDay.class);
    }

    HMHistory chart(int row) throws Exception {
        // Waits for graphHistory to be set; the last test shows this also happens when the load
        // fails.
        days.findViewById(row).performClick();
        HMHistory history = follow(HMHistory.class);
        waitFor("the chart", () -> history.graphHistory != null);
        return history;
    }

    @Test
    public void aDayShowsTheChartOfThatDaysReadings() throws Exception {
        HMHistory monday = chart(R.id.tblRowMonday);
        // Monday sends readings(2, 0) and Sunday sends readings(2, 6), which matches the
        // Monday-first order of HMSelectHistoryDay.ROWS.
        assertEquals(HubTestSupport.readings(2, 0), hub.lastChartData);
        // The decoded chart image is 384 pixels wide.
        assertEquals(384, ((ImageView) monday.findViewById(R.id.imgGraph)).getDrawable().getIntrinsicWidth());
        monday.finish();
        close();

        chart(R.id.tblRowSunday);
        assertEquals(HubTestSupport.readings(2, 6), hub.lastChartData);
    }

    @Test
    public void aChartThatIsNotAStreamShowsTheMessageAndCloses() throws Exception {
        // A PNG content type is not taken as a stream, so the screen shows the message and
        // finishes.
        hub.chartType = "image/png";
        HMHistory history = chart(R.id.tblRowTuesday);
        assertEquals("This funtion requires internet access please ensure a connection is available and try again",
                ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
    }

    @Test
    public void aChartAddressWhereNothingListensLeavesAnEmptyGraph() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the chart request fails; the
        // screen stays open with no image.
        HMUtils.graphURL = "http://127.0.0.1:1/chart";
        HMHistory history = chart(R.id.tblRowWednesday);
        assertNull(((ImageView) history.findViewById(R.id.imgGraph)).getDrawable());
        assertFalse(history.isFinishing());
    }
}
