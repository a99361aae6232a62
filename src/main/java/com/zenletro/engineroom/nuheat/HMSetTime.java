/*
 * Lets the user adjust a date and time, then writes it to the hub as a seven-byte block. Starting
 * values come from the launching intent's extras, and the plus and minus images step the fields
 * through onClick, which also copies them into static fields on HeatMiserActivity. The Set button
 * packs the fields into bytes, builds a write frame for the current connection type and hands it
 * to the downloader from HMUtils.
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

import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

public class HMSetTime  extends Activity implements OnClickListener{

    /**
     * Created in onCreate, before any button can be pressed; createWriteFrame uses it when Set is
     * tapped.
     */
    HMFrameFactory factory;

    Button btnSet;


    ImageView plusHour;
    ImageView plusMinutes;
    ImageView minusMinutes;
    ImageView minusHour;

    ImageView plusYear;
    ImageView minusYear;
    ImageView plusMonth;
    ImageView minusMonth;
    ImageView plusDay;
    ImageView minusDay;



    TextView txtHour;
    TextView txtMin;
    int hour;
    int minute;

    TextView txtYear;
    /**
     * Held as a full year such as 2014, while the intent extra, the sent byte and
     * HeatMiserActivity.timeYear use the offset from 2000, such as 14.
     */
    int year;

    TextView txtMonth;
    TextView txtDay;
    int month;
    int day = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setupView looks up views in this layout, so it must run after this call.
        setContentView(R.layout.currenttime);

        factory = new HMFrameFactory();

        setupView();
    }

    public void setupView(){
        plusHour = (ImageView)findViewById(R.id.imgPlusHour);
        minusHour = (ImageView)findViewById(R.id.imgMinusHour);
        plusMinutes = (ImageView)findViewById(R.id.imgPlusMin);
        minusMinutes = (ImageView)findViewById(R.id.imgMinusMin);

        plusYear = (ImageView)findViewById(R.id.plusYear);
        minusYear = (ImageView)findViewById(R.id.minusYear);
        plusMonth = (ImageView)findViewById(R.id.plusMonth);
        minusMonth = (ImageView)findViewById(R.id.minusMonth);
        plusDay = (ImageView)findViewById(R.id.plusDay);
        minusDay = (ImageView)findViewById(R.id.minusDay);


        txtHour = (TextView)findViewById(R.id.txtHour);
        txtMin = (TextView)findViewById(R.id.txtMinutes);
        txtYear = (TextView)findViewById(R.id.txtYear);
        txtMonth = (TextView)findViewById(R.id.txtMonth);
        txtDay = (TextView)findViewById(R.id.txtDay);
        btnSet = (Button)findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                // Seven bytes in the order year offset, month, day, zero, hour, minute, zero. Each
                // cast keeps only the low 8 bits, so a year of 2014 sends 14.
                byte[] data =
                    {(byte) (year-2000),
                        (byte) month,
                        (byte) day,
                        0,
                        (byte) hour,
                        (byte) minute,
                        0};

                // The hub's clock is written at location 8; the activity closes right after
                // queuing the send, without waiting for a reply.
                sendFrame(getNetworkCall(data,8));

                finish();
            }

        });

        plusHour.setOnClickListener(this);
        plusMinutes.setOnClickListener(this);
        minusMinutes.setOnClickListener(this);
        minusHour.setOnClickListener(this);
        plusYear.setOnClickListener(this);
        minusYear.setOnClickListener(this);
        plusMonth.setOnClickListener(this);
        minusMonth.setOnClickListener(this);
        plusDay.setOnClickListener(this);
        minusDay.setOnClickListener(this);


        // Bundle.getInt returns 0 for a missing key, so a missing extra starts that field at 0.
        hour = getIntent().getExtras().getInt("hour");
        minute = getIntent().getExtras().getInt("min");
        year = getIntent().getExtras().getInt("year")+2000;
        month = getIntent().getExtras().getInt("month");
        day = getIntent().getExtras().getInt("day");



        txtHour.setText(String.format("%02d", getIntent().getExtras().getInt("hour")));
        txtMin.setText(String.format("%02d", getIntent().getExtras().getInt("min")));
        txtYear.setText(String.valueOf(getIntent().getExtras().getInt("year")+2000));
        txtMonth.setText(String.format("%02d", getIntent().getExtras().getInt("month")));
        txtDay.setText(String.format("%02d", getIntent().getExtras().getInt("day")));

    }


    /**
     * Wraps the write frame in a call object with call type 2; the frame is null when
     * createWriteFrame matches no connection type.
     */
    public HMNetworkCall getNetworkCall(byte[] data, int location){
    	HMNetworkCall stat  = new HMNetworkCall();
    	stat.frame = createWriteFrame(location, data);
    	stat.callType = 2;	
    	return stat;
    }


    /**
     * Connection types 1 and 3 both build an MCB data frame with a "0" argument, type 2 builds a
     * plain data frame, and any other type returns null. Each builder gets the data length, the
     * pin from HMNetworkManager and the location.
     */
    public byte[] createWriteFrame(int location, byte[] data){
    	if(HMStatics.connectionType == 1){
    		return factory.createWriteFrameForMCBData(data.length, HMNetworkManager.pin, location, data, "0");
    	}
    	else if(HMStatics.connectionType == 2){
    		return factory.createWriteFrameForData(data.length, HMNetworkManager.pin, location, data);
    	}
    	else if(HMStatics.connectionType == 3){
    		return factory.createWriteFrameForMCBData(data.length, HMNetworkManager.pin, location, data, "0");
    	}
    	return null;
    }

    public void sendFrame(final HMNetworkCall boxStat){
    	// The downloader's first argument is not used; the destination comes from the call
    	// object and downloader.
    	HMUtils.getDownloader(this).download("", boxStat);
    }

	/**
	 * Each press changes one field, then all five labels are redrawn and the values copied to
	 * HeatMiserActivity, even if Set is never pressed.
	 */
	public void onClick(View v) {

		if(v == minusHour){
			// Hour wraps within 0 to 23: minus at 0 gives 23, and plus at 23 gives 0. Minutes wrap
			// within 0 to 59 the same way.
			if(hour > 0)
				hour --;
			else
				hour = 23;
		}
		else if(v == minusMinutes){
			if(minute > 0)
				minute --;
			else
				minute = 59;
		}
		else if(v == plusHour){
			if(hour < 23)
				hour ++;
			else
				hour = 0;
		}
		else if(v == plusMinutes){
			if(minute < 59)
				minute ++;
			else
				minute = 0;
		}
		else if(v == plusYear){
			// Year has no upper limit. Minus stops at 2012, so a year that starts below 2012
			// cannot be lowered.
			year ++;
		}
		else if(v == minusYear){
			if(year > 2012)
				year --;
		}
		else if(v == plusMonth){
			// Month wraps within 1 to 12; a starting 0 goes to 1 on plus and to 12 on minus.
			if(month < 12)
				month ++;
			else
				month = 1;
		}
		else if(v == minusMonth){
			if(month > 1)
				month --;
			else
				month = 12;
		}
		else if(v == plusDay){
			// Day wraps within 1 to 31 whatever the month, so 31 can be picked for February. A
			// starting 0 goes to 1 on plus and to 31 on minus.
			if(day < 31)
				day ++;
			else
				day = 1;
		}
		else if(v == minusDay){
			if(day > 1)
				day --;
			else
				day = 31;
		}
		txtHour.setText(String.format("%02d", hour));
		txtMin.setText(String.format("%02d", minute));
		txtYear.setText(String.format("%02d", year));
		txtMonth.setText(String.format("%02d", month));
		txtDay.setText(String.format("%02d", day));

		HeatMiserActivity.timeHour = hour;
		HeatMiserActivity.timeMinute = minute;
		HeatMiserActivity.timeMonth = month;
		HeatMiserActivity.timeYear = year - 2000;
		HeatMiserActivity.timeDay = day;
	}

}
