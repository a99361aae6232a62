/*
 * Shows seven day rows under the title History. Tapping a row passes that day's history bytes,
 * from the room in HMStatics.roomDetails, to HMUtils.getGraphURL and opens HMHistory with the
 * resulting address.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.dataobjects.PRTHW;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

/**
 * Lists the days of the room's history; a day opens its chart.
 */
public class HMSelectHistoryDay extends Activity implements OnClickListener {

    /**
     * Monday comes first. An index into this array is the same index into the history array built
     * in onClick, so both must keep the same order.
     */
    static final int[] ROWS = { R.id.tblRowMonday, R.id.tblRowTuesday, R.id.tblRowWednesday,
            R.id.tblRowThursday, R.id.tblRowFriday, R.id.tblRowSaturday, R.id.tblRowSunday };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.historyselection);

        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName)).setText("History");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
    }

    public void onClick(View v) {
        PRTHW module = HMStatics.roomDetails.module;
        // Read on each tap, so the chart uses the module's data at that moment.
        byte[][] days = { module.mondayHistory, module.tuesdayHistory, module.wednesdayHistory,
                module.thursdayHistory, module.fridayHistory, module.saturdayHistory,
                module.sundayHistory };
        // Only one row can match the tapped view, so at most one chart opens.
        for (int day = 0; day < ROWS.length; day++) {
            if (v.getId() == ROWS[day]) {
                Intent inte = new Intent(this, HMHistory.class);
                inte.putExtra("url", HMUtils.getGraphURL(days[day]));
                startActivity(inte);
            }
        }
    }
}
