/*
 * Shows each profile of an Integer-keyed map as a list row holding its profileName, on a
 * background picked by the row's place in the list. Row positions follow the map's key-set
 * iteration order, which both getItem and getView read.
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
import com.zenletro.engineroom.nuheat.dataobjects.HMProfile;

import java.util.HashMap;
import java.util.Set;

public class HMGroupListAdapter extends BaseAdapter {
	
	Context con;
	HashMap<Integer, HMProfile> map;
	LayoutInflater inflate;
	Set<Integer> keys;

	public HMGroupListAdapter(Context _con, HashMap<Integer, HMProfile> _map)
	{
		con = _con;
		map = _map;
		inflate = LayoutInflater.from(con);
		// keySet returns a live view of the map, so later changes to the map show up in getCount
		// and getItem without rebuilding the adapter.
		keys = map.keySet();
	}
	
	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Position n is the n-th key in the HashMap's iteration order, which follows hashing
		// rather than insertion. The key array is rebuilt on every call.
		return map.get(keys.toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HMProfile prof = (HMProfile) getItem(position);
			
		// convertView is never reused, so each call inflates a new row.
		LinearLayout row = (LinearLayout)inflate.inflate(R.layout.group_list_item, null);
		
		((TextView)row.findViewById(R.id.txtGroupName)).setText(prof.profileName);
		// A single entry gets the standalone background. With three entries, positions 0, 1 and 2
		// get the top, middle and bottom pieces.
		if (map.size() == 1) {
			row.setBackgroundResource(R.drawable.button_add);
		} else if (position == 0) {
			row.setBackgroundResource(R.drawable.table_top_row);
		} else if (position == map.size() - 1){
			row.setBackgroundResource(R.drawable.table_bottom_row);
		} else {
			row.setBackgroundResource(R.drawable.table_middle_row);
		}
		
		// The tag holds this row's map key, not its position.
		row.setTag(keys.toArray()[position]);
				
		return row;
	}

}
