/*
 * Shows each holiday of an Integer-keyed map as a list row holding its name, using the same row
 * layout and edge backgrounds as the group list. Positions follow the map's key-set iteration
 * order, which getItem reads afresh on each call.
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
import com.zenletro.engineroom.nuheat.dataobjects.HMHoliday;

import java.util.HashMap;
import java.util.Set;

public class HMHolidayListAdapter extends BaseAdapter {
	
	Context con;
	HashMap<Integer, HMHoliday> map;
	LayoutInflater inflate;
	Set<Integer> keys;

	public HMHolidayListAdapter(Context _con, HashMap<Integer, HMHoliday> _map)
	{
		con = _con;
		map = _map;
		inflate = LayoutInflater.from(con);
		// This is a live view of the map, so entries added to or removed from the map later change
		// getCount and getItem.
		keys = map.keySet();
	}
	
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Position n is the n-th key in the HashMap's iteration order, which is set by hashing
		// rather than insertion. Every call builds a new key array.
		return map.get(keys.toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HMHoliday holiday = (HMHoliday) getItem(position);
			
		// Rows are always freshly inflated, and unlike the group list no key is stored in the tag.
		LinearLayout row = (LinearLayout)inflate.inflate(R.layout.group_list_item, null);
		
		((TextView)row.findViewById(R.id.txtGroupName)).setText(holiday.name);
		
		// One entry gets the standalone background. With four entries, position 0 is the top
		// piece, 3 is the bottom piece, and 1 and 2 are middle pieces.
		if (map.size() == 1) {
			row.setBackgroundResource(R.drawable.button_add);
		} else if (position == 0) {
			row.setBackgroundResource(R.drawable.table_top_row);
		} else if (position == map.size() - 1){
			row.setBackgroundResource(R.drawable.table_bottom_row);
		} else {
			row.setBackgroundResource(R.drawable.table_middle_row);
		}

		
		return row;
	}

}
