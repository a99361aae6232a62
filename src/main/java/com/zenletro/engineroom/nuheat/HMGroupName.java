/*
 * Asks for a group name, then opens HeatMiserActivity in selection mode with that name so rooms
 * can be picked for the group. When that screen returns result 1 for request 1, this screen passes
 * result 1 on to its own caller and closes.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class HMGroupName extends Activity
{
	Button btnSelectRooms;
	EditText groupName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addgroupname);
		setupViews();
	}

	private void setupViews() 
	{
		groupName = (EditText) findViewById(R.id.editTextGroupName);
		btnSelectRooms = (Button) findViewById(R.id.btnSelectRooms);
		btnSelectRooms.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//choose the rooms for the new group
				Intent inte = new Intent(HMGroupName.this,HeatMiserActivity.class);
				inte.putExtra("selection", true);
				// The name is read when the button is pressed. It is not checked here, so an empty
				// name is passed on as it is.
				inte.putExtra("groupname",groupName.getText().toString());
				inte.putExtra("type",5);
				startActivityForResult(inte, 1);

			}
		});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any other request or result code leaves this screen open, so the user can change the
		// name and pick again.
		if(requestCode == 1)
			if(resultCode == 1)
			{
				setResult(1);
				finish();
			}
			
	}
}
