/*
 * Steps a hold temperature one degree at a time within a range, and a hold time in half hours,
 * then sends the hold. Type 0 applies it at once through HMStatics.roomDetails. Type 1 opens
 * HeatMiserActivity as a room picker (selection, type 2), carrying the temperature and the
 * minutes, and closes itself only when that picker returns RESULT_OK.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.tools.HMStatics;

/**
 * Chooses a hold temperature and a hold time. Type 0 holds the room of HMStatics.roomDetails and
 * returns the temperature as the result code; type 1 picks the rooms to hold.
 */
public class HMPlusMinus extends Activity implements OnClickListener {

    TextView txtTemp, txtHours;
    /**
     * When tempValue is 0 the range is 5 to 35 and type 1 starts at 20; any other value gives 41
     * to 95 and a start of 68. Type 0 starts at the room's set temperature, which is not clamped
     * to the range.
     */
    int type, temp, minTemp, maxTemp;
    /**
     * Hold time in hours, in half-hour steps.
     */
    float hours = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plusminus);

        type = getIntent().getIntExtra("type", 0);
        minTemp = HMStatics.tempValue == 0 ? 5 : 41;
        maxTemp = HMStatics.tempValue == 0 ? 35 : 95;
        if (type == 0) {
            temp = HMStatics.roomDetails.module.set_room_temp;
        } else {
            temp = HMStatics.tempValue == 0 ? 20 : 68;
        }

        txtTemp = (TextView) findViewById(R.id.txtTemp);
        txtHours = (TextView) findViewById(R.id.txtHours);
        findViewById(R.id.imgPlusTemp).setOnClickListener(this);
        findViewById(R.id.imgMinusTemp).setOnClickListener(this);
        findViewById(R.id.imgPlusTime).setOnClickListener(this);
        findViewById(R.id.imgMinusTime).setOnClickListener(this);
        findViewById(R.id.btnRooms).setOnClickListener(this);
        show();
    }

    void show() {
        txtTemp.setText(String.valueOf(temp) + HMStatics.tempformat);
        txtHours.setText(String.format("%.1f hr", hours));
    }

    public void onClick(View v) {
        int id = v.getId();
        // Each bound is checked before the step, so a press at the limit does nothing: temp stops
        // at maxTemp, and hours stops at 99.5 because 99.0 + 0.5 is the last step allowed.
        if (id == R.id.imgPlusTemp && temp < maxTemp) {
            temp++;
        } else if (id == R.id.imgMinusTemp && temp > minTemp) {
            temp--;
        } else if (id == R.id.imgPlusTime && hours < 99.5f) {
            hours += 0.5f;
        } else if (id == R.id.imgMinusTime && hours > 0) {
            hours -= 0.5f;
        } else if (id == R.id.btnRooms) {
            // Half hours are exact in float, so 1.5 hours gives 90 minutes and 0.5 gives 30.
            String minutes = String.valueOf(Math.round(hours * 60));
            if (type == 0) {
                HMStatics.roomDetails.setTempHold(String.valueOf(temp), minutes);
                // The caller receives the temperature as the result code.
                setResult(temp);
                finish();
            } else {
                Intent inte = new Intent(this, HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 2);
                inte.putExtra("TEMP", String.valueOf(temp));
                inte.putExtra("TIME", minutes);
                // Uses request code 2; onActivityResult finishes this screen only on RESULT_OK,
                // and any other result leaves it open.
                startActivityForResult(inte, 2);
            }
        }
        // Runs after every press, including the one that requested finish.
        show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
