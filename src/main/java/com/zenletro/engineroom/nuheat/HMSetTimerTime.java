/*
 * Lets the user pick a timer length in steps of 30, from 0 to 3000. It starts from the room's set
 * temperature rounded to a step and passes every change to the room's setTimerTime.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.tools.HMStatics;

public class HMSetTimerTime extends Activity implements OnClickListener {
    ImageView plus;
    ImageView minus;

    TextView time;

	int timeValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settimer);

        setupView();
    }

    public void setupView(){
        time = (TextView)findViewById(R.id.txtTemper);
        plus = (ImageView)findViewById(R.id.imgPlus);

        minus = (ImageView)findViewById(R.id.imgMinus);

        plus.setOnClickListener(this);
        minus.setOnClickListener(this);
       

        if(HMStatics.roomDetails.one.away != 1){

				// Integer division rounds to the nearest multiple of 30: 100 gives 115/30 = 3, so
				// 90, and 105 gives 120/30 = 4, so 120.
				timeValue = ((HMStatics.roomDetails.one.set_room_temp+15)/30)*30;
			
        	time.setText(String.valueOf(timeValue));
        }
        else{
        	// When away equals 1 the label is blank and timeValue stays 0, so the first plus shows
        	// 30.
        	time.setText("");
        }
    }
	public void onClick(View v) {

		if(v == plus){
			if(timeValue < 3000)
				timeValue+=30;
		}
		else if(v == minus){
			if(timeValue > 0)
				timeValue-= 30;
		}
		time.setText(String.valueOf(timeValue));
		HMStatics.roomDetails.one.setTimerTime(String.valueOf(timeValue));
	}
}
