package com.zenletro.engineroom.nuheat;

import static com.zenletro.engineroom.nuheat.HubTestSupport.follow;
import static com.zenletro.engineroom.nuheat.HubTestSupport.freshProcess;
import static com.zenletro.engineroom.nuheat.HubTestSupport.hub;
import static com.zenletro.engineroom.nuheat.HubTestSupport.idleFor;
import static com.zenletro.engineroom.nuheat.HubTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hub.StandInHub;

/**
 * Starts the app as its host would, against the stand-in hub: the splash, the login filled in
 * with the stand-in's address and a PIN, then the room grid and three of its polls, printing
 * what each tile shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HMStart {

    @Test
    public void start() throws Exception {
        StandInHub hub = hub();
        freshProcess();
        HeatMiserActivity grid = login("127.0.0.1", "1234");
        System.out.println(tiles(grid));
        for (int poll = 1; poll <= 3; poll++) {
            // The air temperature is kept in tenths, so each poll adds half a degree.
            hub.stats.get(1).setAirTemp(hub.stats.get(1).airTemp() + 5);
            System.out.println("stand-in: Living Room air temperature now " + hub.stats.get(1).airTemp() / 10.0);
            String before = lastUpdated(grid);
            // The grid stamps each poll with the wall clock, so the host waits as a user would
            // before the poll fires, and each stamp differs from the one before.
            Thread.sleep(3000);
            idleFor(3000);
            waitFor("a poll", () -> !lastUpdated(grid).equals(before));
            idleFor(100);
            System.out.println(tiles(grid));
        }
    }

    /** The splash, then the login filled in and submitted; returns the room grid. */
    static HeatMiserActivity login(String address, String pin) throws Exception {
        // The splash moves on to the login after three seconds, which the idle covers.
        HubTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), HMSplash.class));
        idleFor(3000);
        HMLogin login = follow(HMLogin.class);
        ((TextView) login.findViewById(R.id.editLAN)).setText(address);
        ((TextView) login.findViewById(R.id.editPIN)).setText(pin);
        login.findViewById(R.id.btnSubmit).performClick();
        return follow(HeatMiserActivity.class);
    }

    static String lastUpdated(HeatMiserActivity grid) {
        return ((TextView) grid.findViewById(R.id.txtLastUpdated)).getText().toString();
    }

    /** One line a tile: name, temperature and set temperature as shown. */
    static String tiles(HeatMiserActivity grid) {
        StringBuilder shown = new StringBuilder(lastUpdated(grid));
        GridView tiles = (GridView) grid.findViewById(R.id.gridTemps);
        // A tile whose set temperature is hidden prints an empty last column.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            shown.append("\n  ").append(text(tile, R.id.txtRoomName)).append(" | ")
                    .append(text(tile, R.id.txtTemp)).append(" | ")
                    .append(tile.findViewById(R.id.txtSetTemp).getVisibility() == View.VISIBLE
                            ? text(tile, R.id.txtSetTemp) : "");
        }
        return shown.toString();
    }

    static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }
}
