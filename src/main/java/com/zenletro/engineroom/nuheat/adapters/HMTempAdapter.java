/*
 * Binds an array of thermostat records to cells that show the name, temperature or on/off state,
 * set temperature and status icons, plus an "added" overlay for records whose IDs are in the
 * selected map. Each cell carries a holder as its tag. On binding, the holder either draws from
 * the record's cached data or, when the record has no module or the module is over 60 seconds old,
 * asks the shared downloader for fresh data with itself as the callback. When a response arrives,
 * event parses it into a PRTHW module or a TMONE object on the record, then redraws the cell on
 * the UI thread and can open the room-details screen. The scrolling flag, set from outside, holds
 * back requests made while binding.
 */
package com.zenletro.engineroom.nuheat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenletro.engineroom.nuheat.R;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.dataobjects.PRTHW;
import com.zenletro.engineroom.nuheat.dataobjects.TMONE;
import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.tablets.HMRoomDetails;
import com.zenletro.engineroom.nuheat.tools.HMDCBDownloader;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;
import com.zenletro.engineroom.nuheat.wrapper.HMDragWrapper;

import java.io.Serializable;
import java.util.HashMap;

public class HMTempAdapter extends BaseAdapter {

	public String userID = "";
	public String teamName = "";
	public String userName = "";
	/**
	 * Works as a set of stat IDs, with the ID as both key and value. getView shows the "added"
	 * panel for each ID present.
	 */
	public HashMap<Integer, Integer> selected = new HashMap<Integer, Integer>();
	/**
	 * True only when HMDragWrapper.checkAvailable runs without throwing and isAvailable then
	 * reports true.
	 */
	Boolean hasDrag = false;
	Boolean selection = false;
	/**
	 * holder.holder reads this before each request; while it is true, binding makes no request.
	 */
	public Boolean scrolling = false;
	/**
	 * Mode chosen by the caller. The constructor uses 3, 4 and 6 to preselect records, and getView
	 * uses 2 to disable some cells.
	 */
	public int type = -1;
	boolean insideOfMe = false;
	
    private Context mContext;
    /**
     * Every holder of this adapter sends its requests through this one downloader.
     */
    HMDCBDownloader downloader;
    LayoutInflater inflater;
    HMIBoxStat[] stats;
    
    /**
     * event needs this to post its view updates through runOnUiThread.
     */
    Activity activity; 

    
    public HMTempAdapter(Context c, HMIBoxStat[] _stats, Activity act, Boolean _selection, int type) {
        mContext = c;
        downloader = HMUtils.getDownloader(mContext);
        inflater = LayoutInflater.from(c);
        stats = _stats;
        activity = act;
        selection = _selection;
        this.type = type;      
		// If the availability check throws, dragging is simply treated as unavailable.
		try {
			HMDragWrapper.checkAvailable();
			hasDrag = HMDragWrapper.isAvailable;
		}  catch (Exception e) {
			hasDrag = false;
		}
		
		// Type 3 preselects every record, type 4 only those with is_summer == 1, and type 6 only
		// those with locked == 1. For example, under type 6, three stats with locked values 1, 0,
		// 1 leave two IDs in selected.
		if (type == 3) {
	        for (int i = 0; i < _stats.length; i++) {
	        	selected.put(_stats[i].iStatID, _stats[i].iStatID);
	        }
		} 
		
		if (type == 4 ) {
	        for (int i = 0; i < _stats.length; i++) {
	        	if (_stats[i].is_summer == 1) {
	        		selected.put(_stats[i].iStatID, _stats[i].iStatID);
	        	}
	        }
		} 
		
		if (type == 6 ) {
	        for (int i = 0; i < _stats.length; i++) {
	        	if (_stats[i].locked == 1) {
	        		selected.put(_stats[i].iStatID, _stats[i].iStatID);
	        	}
	        }
		}
		
    }

    public int getCount() {
        return stats.length;
    }

    public Object getItem(int position) {
        return stats[position];
    }

    /**
     * Every row reports ID 0, so the ID cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Log.v("GET VIEW CALLED", String.valueOf(position));
		
    	HMIBoxStat box = (HMIBoxStat)getItem(position);
		
		RelativeLayout designLay = null;
		holder hold = null;
		
		// A new cell gets a fresh holder and explicit list layout params, because the view is
		// inflated without a parent. A recycled cell reuses the holder stored in its tag.
		if (convertView == null) {
    		
			hold = new holder();
			
			designLay = (RelativeLayout) inflater.inflate(R.layout.thermbox, null);
			
			designLay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							
		} else {

			designLay = (RelativeLayout)convertView;
			hold = (holder)designLay.getTag();
			
		}

		((ImageView)designLay.findViewById(R.id.lockImg)).setVisibility(View.GONE);
		((ImageView)designLay.findViewById(R.id.frostImg)).setVisibility(View.GONE);
		
    	((TextView)designLay.findViewById(R.id.txtRoomName)).setText(box.statName.replaceAll("[^A-Za-z0-9 ]", ""));
    	
    	// Type 5 records show ON or OFF from hotwater in place of a temperature, and they hide the
    	// set-temperature line.
    	if (box.iType == 5) {
    		if (box.hotwater == 1) {    			
	    		((TextView)designLay.findViewById(R.id.txtTemp)).setText("ON");		
	    	} else {
	    		((TextView)designLay.findViewById(R.id.txtTemp)).setText("OFF");	
	    	}	    	
	    	((TextView)designLay.findViewById(R.id.txtSetTemp)).setVisibility(View.GONE);		    	
    	} else {    		
    		designLay.setEnabled(false);
	    	
	    	// "--.-" marks a missing reading, which shows OFFLINE. Otherwise temp is in tenths:
	    	// "215" is drawn as 21.5, with ℃ when temp_format is 0 and ℉ otherwise.
	    	if (!box.temp.equals("--.-")) {
	    		if (box.temp_format == 0) {
		    		((TextView)designLay.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(box.temp)/10) + "\u2103");
	    		} else {
	    			((TextView)designLay.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(box.temp)/10) + "\u2109");
	    		}
	    		designLay.setEnabled(true);
	    	} else {

	    		if (box.temp_format == 0) {
	    			((TextView)designLay.findViewById(R.id.txtTemp)).setText("OFFLINE");
	    		} else {
	    			((TextView)designLay.findViewById(R.id.txtTemp)).setText("OFFLINE");
	    		}
	    		designLay.setEnabled(false);
	    	}
	    	
	    	if (box.temp_format == 0) {
	    		((TextView)designLay.findViewById(R.id.txtSetTemp)).setText("Set Temp " + box.holdetemp + " \u2103");
	    	} else {
	    		
	    		((TextView)designLay.findViewById(R.id.txtSetTemp)).setText("Set Temp " + box.holdetemp + " \u2109");
	    	}
	    	
	    	if (box.locked == 1) {
	    		((ImageView)designLay.findViewById(R.id.lockImg)).setVisibility(View.VISIBLE);
	    	} else {
	    		((ImageView)designLay.findViewById(R.id.lockImg)).setVisibility(View.GONE);
	    	}
	    	
	    	if (box.run_mode == 1) {
	    		((ImageView)designLay.findViewById(R.id.frostImg)).setVisibility(View.VISIBLE);
	    	} else {
	    		((ImageView)designLay.findViewById(R.id.frostImg)).setVisibility(View.GONE);
	    	}
	    	
	    	if (!box.temp.equals("--.-")) {
		    	// The reading is cut to whole degrees before the comparison. With temp "215" the
		    	// value is 21, so a set temperature of "22" shows the heat icon and "21" hides it.
		    	// When offline, the icon keeps whatever visibility the cell already had.
		    	if (Float.valueOf((Integer.valueOf(box.temp)/10)) < Float.valueOf(box.holdetemp)) {
		    		((ImageView)designLay.findViewById(R.id.heatImg)).setVisibility(View.VISIBLE);
		    	} else {
		    		((ImageView)designLay.findViewById(R.id.heatImg)).setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	if (box.hotwater == 1) {
	    		((ImageView)designLay.findViewById(R.id.hwImg)).setVisibility(View.VISIBLE);
	    	} else {
	    		((ImageView)designLay.findViewById(R.id.hwImg)).setVisibility(View.GONE);
	    	}
    	}

    	

    	// The holder may redraw the same views from cached data or start a request. Because this
    	// runs after the drawing above, its values win.
    	hold.holder(designLay, box);
    	
    	
    	// A selected record swaps the normal box for the "added" panel, which shows the name with
    	// tabs and newlines removed and its ends trimmed.
    	if (selected.containsKey(box.iStatID)) {    		
    		hold.selected = true;    		
    		designLay.findViewById(R.id.linTempAdd).setVisibility(View.VISIBLE);
    		designLay.findViewById(R.id.homebox).setVisibility(View.GONE);    		
    		((TextView) designLay.findViewById(R.id.txtRoomNameAdded)).setText(hold.stat.statName.replace("\t", "").replace("\n", "").trim());    		
    	} else {    		
    		hold.selected = false;    		
    		designLay.findViewById(R.id.linTempAdd).setVisibility(View.GONE);
    		designLay.findViewById(R.id.homebox).setVisibility(View.VISIBLE);    		
    	}  				
		
		// The tag is set after holder(), so a recycled cell always carries the holder bound to its
		// current record.
		designLay.setTag(hold);	
		
		// A recycled cell may have hidden this line for a type-5 record, so it is shown again for
		// every other type.
		if (box.iType != 5) {
			((TextView)designLay.findViewById(R.id.txtSetTemp)).setVisibility(View.VISIBLE);
		}
			
		// This sets the final enabled state and overrides every earlier setEnabled in this call,
		// including those in holder(). In mode 2, records with type 0 or iType 5 are disabled;
		// otherwise a cell is enabled only when it has a reading.
		if (type == 2 && (box.type == 0 || box.iType == 5)) {
			designLay.setEnabled(false);
		} else if (!box.temp.equals("--.-")) {
			designLay.setEnabled(true);
		} else {
			designLay.setEnabled(false);
		}
		return designLay;
	}



	/**
	 * Keeps the record and cell it was last bound to, and receives the download responses for that
	 * record through event.
	 */
	public class holder implements HMDataUpdateEvent, Serializable {
		public HMIBoxStat stat;
		public Boolean selected = false;
		public Boolean startAct = false;
		RelativeLayout layoutHold;		
		
		/**
		 * force skips the staleness test. startActivity is stored so that the response, not this
		 * call, opens the room-details screen. With a fresh module and force false, nothing is
		 * requested and no screen opens.
		 */
		public void download(boolean force, boolean startActivity) {
			this.startAct = startActivity;
			
			
			Log.v("DOWNLOAD", "DOWNLOAD CALLED");
			// A request is made only when there is no module yet, when its lastUpdate is more than
			// 60000 ms old, or when forced.
			if (stat.module == null || stat.module.lastUpdate < System.currentTimeMillis() - 60000 || force) {
				Log.v("DOWNLOAD", "DOWNLOAD INITIATED");
				HMNetworkCall call = new HMNetworkCall();
				call.callType = 1;
				call.deviceID = stat.iStatID;
				call.dataUpdate = this;
				downloader.download("" , call);						
			}
		}
		
		public void holder(RelativeLayout lay, HMIBoxStat stats) {		
			try {
				// If the module is missing or stale, this stores the cell and record, requests an
				// update unless scrolling, and sets only the icons now, leaving the text for the
				// response. If the module is fresh, text and icons are drawn straight from the
				// record.
				if (stats.module == null || stats.module.lastUpdate < System.currentTimeMillis() - 60000) {
					layoutHold = lay;
					stat = stats;
					HMNetworkCall call = new HMNetworkCall();
					call.callType = 1;
					call.deviceID = stats.iStatID;
					call.dataUpdate = this;
					// No request is made while the grid scrolls; the next bind asks again.
					if (!scrolling)
						downloader.download("" , call);
					
					if (stat.locked == 1) {
						((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.GONE);
					}
					
					if (stat.is_holiday == 1) {
						((ImageView)layoutHold.findViewById(R.id.holidayImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.holidayImg)).setVisibility(View.GONE);
					}
					
					if (stat.run_mode == 1) {
						((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.GONE);
					}
					
					// As in getView, the reading is cut to whole degrees before comparing with
					// holdetemp. A "--.-" reading makes Integer.valueOf throw, and the catch below
					// then leaves the hot-water icon as it was.
					if (Integer.valueOf(Integer.valueOf(stat.temp)/10) < Float.valueOf(stat.holdetemp)) {
			    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.VISIBLE);
			    	} else {
			    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.GONE);
			    	}
					
					if (stat.hotwater == 1) {
			    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.VISIBLE);
			    	} else {
			    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.GONE);
			    	}
					
				} else {			
					layoutHold = lay;
					stat = stats;
					
					// The unit follows temp_format, as in getView.
					if (!stat.temp.equals("--.-")) {
						((TextView)layoutHold.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(stat.temp)/10) + (stat.temp_format == 0 ? "\u2103" : "\u2109"));
						layoutHold.setEnabled(true);
					} else {
						((TextView)layoutHold.findViewById(R.id.txtTemp)).setText("OFFLINE");
						layoutHold.setEnabled(false);
					}
					
					((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setText("Set Temp " + stat.holdetemp + (stat.temp_format == 0 ? " \u2103" : " \u2109"));	
					
					if (stat.is_holiday == 1) {
						((ImageView)layoutHold.findViewById(R.id.holidayImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.holidayImg)).setVisibility(View.GONE);
					}
					
					if (stat.locked == 1) {
						((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.GONE);
					}
					
					if (stat.run_mode == 1) {
						((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.GONE);
					}
					
					if (Integer.valueOf(Integer.valueOf(stat.temp)/10) < Float.valueOf(stat.holdetemp)) {
			    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.VISIBLE);
			    	} else {
			    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.GONE);
			    	}
					
					if (stat.hotwater == 1) {
			    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.VISIBLE);
			    	} else {
			    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.GONE);
			    	}
					layoutHold.setEnabled(true);
				}
			} catch (Exception ex) {
				
			}
		}
		
		
		@Override
		public void event(final byte[] response) {

			
			// A response of 10 bytes or fewer, or one for another stat ID, changes no data but
			// still triggers the redraw below. Byte 4 is compared with the stat ID, byte 3 becomes
			// write_count, bytes 6–7 give the payload length, and byte 10 becomes iType.
			if (response != null && response.length > 10) {
				if (response[4] == stat.iStatID) {
					Log.v("Update For", String.valueOf(stat.iStatID));
					
					byte[] lengths = { response[6] , response[7] };
					int length = HMUtils.getShortValue(lengths, false);
					stat.iType = response[10];
									
					// This check keeps the copy in bounds. In a 40-byte response, length can be at
					// most 34, so bytes 6 to 39 fit. Type 5 copies the same length from offset 5,
					// which also fits.
					if (length >= 0 && length <= response.length - 6) {
						byte[] byteDst = new byte[length];
						System.arraycopy( response , 6 , byteDst , 0 , length);
						
						if (stat.iType != 5) {						
							// The first response builds a PRTHW with this holder as its
							// updateData, and later responses update it in place.
							if (stat.module == null) {
								Log.v("PRTHW CREATED", String.valueOf(stat.iStatID));
					            PRTHW pr = new PRTHW(byteDst, mContext);
					            pr.device_id = String.valueOf(stat.iStatID);
					            stat.module = pr;
					            stat.module.updateData = this;
					            stat.module.write_count = response[3];			                			         
							} else {
								stat.module.write_count = response[3];
								stat.module.update(byteDst);
							}					
						} else {
							System.arraycopy( response , 5 , byteDst , 0 , length);
							// Made once and updated in place after, as the module is, so that
							// no replaced object is left with its receiver registered.
							if (stat.one == null) {
								stat.one = new TMONE(byteDst, mContext);
							} else {
								stat.one.setupWifi(byteDst, mContext);
							}
							stat.one.device_id = String.valueOf(stat.iStatID);
							stat.one.write_count = response[3];
						}
					}
				}				
			}

			//Do the actual update on the UI
			activity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					// Views are touched only inside this Runnable, which runOnUiThread runs on the
					// UI thread. Any exception is logged, and the rest of the redraw is skipped.
					try {
						// Types 2, 3 and 4 take the room temperature from module.room_temp (in
						// tenths) when a module exists, and otherwise from the record's own temp,
						// as getView does.
						if (stat.iType == 2 ||
							stat.iType == 3 || stat.iType == 4) {
							
				    		if (stat.module != null) {
					    		if (stat.temp_format == 0) {
						    		((TextView)layoutHold.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(stat.module.room_temp)/10) + "\u2103");
					    		} else {
				    				((TextView)layoutHold.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(stat.module.room_temp)/10) + "\u2109");
					    		}
					    		
					    		if (stat.temp_format == 0) {
								((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setText("Set Temp " + stat.holdetemp + "\u2103");
					    		} else {
									((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setText("Set Temp " + stat.holdetemp + "\u2109");
					    		}
				    		} else {
						    	if (!stat.temp.equals("--.-")) {
						    		if (stat.temp_format == 0) {
							    		((TextView)layoutHold.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(stat.temp)/10) + "\u2103");
						    		} else {
							    		((TextView)layoutHold.findViewById(R.id.txtTemp)).setText(String.format("%.1f",Float.valueOf(stat.temp)/10) + "\u2109");
						    		}
						    		layoutHold.setEnabled(true);
						    	} else {

						    		if (stat.temp_format == 0) {
							    		((TextView)layoutHold.findViewById(R.id.txtTemp)).setText("OFFLINE");
						    		} else {
							    		((TextView)layoutHold.findViewById(R.id.txtTemp)).setText("OFFLINE");
						    		}
						    		layoutHold.setEnabled(false);
						    	}
						    	
						    	if (stat.temp_format == 0) {
									((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setText("Set Temp " + stat.holdetemp + " \u2103");
				    			} else {
									((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setText("Set Temp " + stat.holdetemp + " \u2109");
				    			}				    	
						    	if (Integer.valueOf(Integer.valueOf(stat.temp)/10) < Float.valueOf(stat.holdetemp)) {
						    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.VISIBLE);
						    	} else {
						    		((ImageView)layoutHold.findViewById(R.id.heatImg)).setVisibility(View.GONE);
						    	}
						    	
						    	if (stat.hotwater == 1) {
						    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.VISIBLE);
						    	} else {
						    		((ImageView)layoutHold.findViewById(R.id.hwImg)).setVisibility(View.GONE);
						    	}				    	
				    		}
				    		
				    		if (stat.locked == 1) {
								((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.VISIBLE);
							} else {
								((ImageView)layoutHold.findViewById(R.id.lockImg)).setVisibility(View.GONE);
							}
							
					    	if (stat.run_mode == 1) {
					    		((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.VISIBLE);
					    	} else {
					    		((ImageView)layoutHold.findViewById(R.id.frostImg)).setVisibility(View.GONE);
					    	}
					    	((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setVisibility(View.VISIBLE);
				    	} else if (stat.iType == 5) {				    		
				    		// Type 5 reads on_off and isHoliday from the TMONE object. This branch
				    		// only hides the holiday icon and never shows it.
				    		if (stat.one.on_off == 1) {
				    			((TextView)layoutHold.findViewById(R.id.txtTemp)).setText("ON");
				    		} else {
				    			((TextView)layoutHold.findViewById(R.id.txtTemp)).setText("OFF");
				    		}
				    		
				    		if (stat.one.isHoliday != 1) {
				    			((ImageView)layoutHold.findViewById(R.id.holidayImg)).setVisibility(View.GONE);
				    		}
				    		
				    		((TextView)layoutHold.findViewById(R.id.txtSetTemp)).setVisibility(View.GONE);				    		
				    	}

			    		layoutHold.setEnabled(true);
			    		
			    		// Set by download(..., true). This publishes the record through HMStatics
			    		// and opens the tablet or phone details screen with the away extra. It
			    		// then clears the flag, so later responses redraw the cell without opening
			    		// the screen again.
			    		if (startAct) {			    			
			    			HMStatics.roomDetails = stat;
			    			HMStatics.setTempFormat(stat.temp_format);
			    			if (HMStatics.isTablet) {
			    				Intent inte = new Intent(mContext, HMRoomDetails.class);
			    				inte.putExtra("away", stat.away);
			    				mContext.startActivity(inte);
			    			} else {
			    				Intent inte = new Intent(mContext, com.zenletro.engineroom.nuheat.HMRoomDetails.class);
			    				inte.putExtra("away", stat.away);
			    				mContext.startActivity(inte);
			    			}
			    			
			    			
			    			startAct = false;
			    		}
					} catch (Exception ex) {
						Log.v("ERROR", ex.toString());
					}
				}
			});
		}
		}
}
