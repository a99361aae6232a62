/*
 * Shows the saved groups from the shared HMStatics.collection.map and starts the screens that use
 * or add them. Tapping a row puts that row's id in HMStatics.profileID and opens HeatMiserActivity
 * in selection mode. The add button opens HMGroupName for a result. setupView runs from onCreate,
 * onResume and onActivityResult, so the listeners and the adapter are built again each time the
 * screen comes back.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.zenletro.engineroom.nuheat.adapters.HMGroupListAdapter;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

public class HMGroupList extends Activity implements OnClickListener{

	HMGroupListAdapter adapter;
	Button addGroup;
	ListView list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addgroup);
		setupView();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		setupView();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Invalidating the old adapter before setupView builds a new one makes the list drop the
		// rows it showed from the earlier map.
		if(adapter!= null)
			adapter.notifyDataSetInvalidated();

		setupView();
	}

	public void setupView()
	{
		addGroup = (Button) findViewById(R.id.btnAddGroup);
		addGroup.setOnClickListener(this);

		list = (ListView) findViewById(R.id.listView);
		list.setCacheColorHint(0);

		list.setOnItemClickListener(new OnItemClickListener() 
		{
			//open a profile that has been set previously
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
					{
				// The cast expects the row view's tag to hold an Integer. The id goes into the
				// shared HMStatics field, not into the intent.
				HMStatics.profileID = (Integer) arg1.getTag() ;

				Intent inte = new Intent(HMGroupList.this,HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type",5);
				startActivity(inte);

					}
		});

		// When map is null no adapter is built, so the ListView keeps whatever adapter it already
		// had.
		if(HMStatics.collection.map != null)
		{
			adapter = new HMGroupListAdapter(this, HMStatics.collection.map);
			list.setAdapter(adapter);
		}
	}

	public void onClick(View v) 
	{
		//setup adding a new profile

		Intent inte = new Intent(HMGroupList.this,HMGroupName.class);
		// Request code 1 is not checked on return, because onActivityResult rebuilds the list for
		// any result.
		startActivityForResult(inte, 1);
	}
}
