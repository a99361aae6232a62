/*
 * Edits the hot water boost length in half-hour steps, starting from the module's current boost.
 * Set sends the length in whole minutes to the module and closes the screen. Cancel sends "0",
 * clears the local boost value and closes the screen.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.tools.HMStatics;

public class HMWaterBoost extends Activity implements OnClickListener{
    TextView txtTemp;


    float hours = 0;

    ImageView imgPlusTemp;
    ImageView imgMinusTemp;
    Button setBoost;
    Button cancelBoost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hotwaterboost);

        setupview();
    }

    public void setupview(){
        txtTemp = (TextView)findViewById(R.id.txtTemp);
        imgPlusTemp = (ImageView)findViewById(R.id.imgPlusTemp);
        imgMinusTemp = (ImageView)findViewById(R.id.imgMinusTemp);
        imgPlusTemp.setOnClickListener(this);
        imgMinusTemp.setOnClickListener(this);


        setBoost = (Button)findViewById(R.id.btnRooms);
        cancelBoost = (Button)findViewById(R.id.btnCancelBoost);
        setBoost.setOnClickListener(this);
        cancelBoost.setOnClickListener(this);

        hours = HMStatics.roomDetails.module.boost;
        txtTemp.setText(String.format("%.1f", hours) + " hr");
        
        // Cancel is disabled only here, from the starting value; later changes to hours never
        // enable or disable it.
        if(hours < 1){
        	cancelBoost.setEnabled(false);
        }
    }

    public void onClick(View v) {
        if(v == imgMinusTemp){
            // Minus applies only while hours is above 0, so from 0.5 it stops at 0; plus has no
            // upper limit.
            if(hours > 0)
                hours = hours - 0.5f;
        }
        else if(v == imgPlusTemp){
            hours = hours + 0.5f;
        }
        else if(v == setBoost){
        	// Hours become rounded minutes: 1.5 hr gives 90.
        	HMStatics.roomDetails.module.setHotWaterBoost(String.valueOf(Math.round(hours * 60f)));
        	finish();
        }
        else if(v == cancelBoost){
        	HMStatics.roomDetails.module.setHotWaterBoost("0");
        	// The boost value in the shared room details is zeroed so that it reads 0 at once.
        	HMStatics.roomDetails.module.boost = 0;
        	finish();
        }
        txtTemp.setText(String.format("%.1f", hours) + " hr");
    }
}
