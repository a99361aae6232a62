/*
 * Feeds a list of temperature rows from an int array. It inflates a fresh list_item row for each
 * position and shows the value followed by HMStatics.tempformat.
 */
package com.zenletro.engineroom.nuheat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.R;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

public class HMTempOptions extends BaseAdapter {

	Context con;
	int[] array;
	LayoutInflater inflate;
	
	public HMTempOptions(Context _con, int[] _array) {
		
		con = _con;
		array = _array;
		inflate = LayoutInflater.from(con);
		
	}
	
	public int getCount() {
		// Reports one fewer row than the array holds, so the last array element never gets a row,
		// and an empty array would report -1.
		return array.length-1;
	}

	public Object getItem(int arg0) {
		return array[arg0];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		LinearLayout row = (LinearLayout) inflate.inflate(R.layout.list_item, null);
		
		TextView text = (TextView) row.findViewById(R.id.txtTemp);
		text.setText(String.valueOf(getItem(position)) + HMStatics.tempformat);
		
		// array.length-2 is the last row shown, and it gets 50 px of bottom padding; for example,
		// five values show rows 0 to 3 and pad row 3.
		if(position == array.length-2){
			row.setPadding(0, 0, 0, 50);
		}
		row.requestFocus();
		return row;
	}

	

}
