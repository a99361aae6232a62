/*
 * Lists the holidays held in HMStatics.collectionHoliday.map and opens HMHolidayName to add one.
 * The new screen is started without asking for a result, and setupView runs only from onCreate.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.zenletro.engineroom.nuheat.adapters.HMHolidayListAdapter;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

public class HMHolidayList extends Activity implements OnClickListener
{
	HMHolidayListAdapter adapter;
	Button addHoliday;
	ListView list;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addholiday);
		setupView();
	}

	public void setupView()
	{
		addHoliday = (Button) findViewById(R.id.btnAddHoliday);
		addHoliday.setOnClickListener(this);

		list = (ListView) findViewById(R.id.listView);
		list.setCacheColorHint(0);

		// When map is null the list gets no adapter and shows no rows.
		if(HMStatics.collectionHoliday.map != null)
		{
			adapter = new HMHolidayListAdapter(this, HMStatics.collectionHoliday.map);
			list.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) 
	{
		//setup adding a new holiday
		Intent inte = new Intent(HMHolidayList.this, HMHolidayName.class);
		// Started with startActivity, not for a result, so nothing here runs when HMHolidayName
		// closes.
		startActivity(inte);
	}
}
