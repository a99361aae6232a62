/*
 * Shows and controls one heating unit held in HMStatics.roomDetails, using its module object when
 * iType is not 5 and its timer-unit object one when iType is 5. onCreate registers this activity
 * as the unit's update callback, then setupView builds the screen, and setupView runs again each
 * time fresh data arrives. Which rows show depends on iType and connectionType. Toggles, the
 * temperature list and the sub-screens send commands through the unit's setters and stamp
 * lastLocked or lastScrolled, which keeps setupView from overwriting the controls for about 5
 * seconds. A Handler polls the unit, and event() callbacks redraw when write_count rises above the
 * stored writeCount.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenletro.engineroom.nuheat.adapters.HMTempOptions;
import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.interfaces.HMTextUpdate;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;
import com.zenletro.engineroom.nuheat.views.HMLoadingDialog;

public class HMRoomDetails extends Activity implements HMDataUpdateEvent,
		HMTextUpdate {

	TableRow tblRowTimes, tblRowTempHold, tblRowHistory, tblRowHoliday,
			tblRowHotWater, tblRowHWBoost, tblRowSummer, tblRowSetBack;

	ToggleButton away, boost, locked, summer, timer;

	TextView roomTemp;

	ListView list;

	HMLoadingDialog dialog;

	/**
	 * -1 until read from roomDetails or module; afterwards 1 for away and 0 for not away, and the
	 * away toggle sets it straight away without waiting for the unit.
	 */
	int awayCode = -1;
	/**
	 * Index into temps of the row chosen in the list; its value is what setTemp sends.
	 */
	int selectedIndex = 0;
	/**
	 * Temperatures listed in the ListView, filled in setupView; for the timer unit it stays an
	 * all-zero array.
	 */
	int[] temps;

	/**
	 * Target temperature used to pick the starting list row; 30 until read from the unit.
	 */
	int settemp = 30;
	
	/**
	 * Last write_count seen from the module; polling and event() redraw only when the unit reports
	 * a larger count. It is only updated for the module, so for the timer unit it stays -1.
	 */
	int writeCount = -1;

	/**
	 * True from touch-scroll or fling until the list goes idle; while true, setupView does not
	 * rebuild the list adapter.
	 */
	boolean scrolling = false;
	/**
	 * Set while code changes toggle states, so the change listeners skip sending commands for
	 * those changes.
	 */
	boolean ignoreCheck = false;
	
	boolean isTM = false;
	
	/**
	 * Set in onPause and onDestroy; event() does not redraw while it is true.
	 */
	boolean paused = false;

	/**
	 * Times in milliseconds of the last temperature scroll and the last toggle change, used to
	 * hold off refreshes that would undo the user's input.
	 */
	long lastScrolled = 0, lastLocked = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.roomdetails);
		
		dialog = new HMLoadingDialog(this);
		
		// A null roomDetails, or a missing module or one, throws inside the try below, and the
		// catch closes the screen.
		if (HMStatics.roomDetails != null)
			awayCode = HMStatics.roomDetails.away;
		
		try {
		
			if (HMStatics.roomDetails.iType != 5) {
			
				HMStatics.roomDetails.module.setUpdateCallback(this);
			
				settemp = HMStatics.roomDetails.module.set_room_temp;
			
			} else {
			
				HMStatics.roomDetails.one.setUpdateCallback(this);
			
				// For the timer unit, setupView calculates settemp from one.set_room_temp.
			}
		
		} catch(Exception e) {
			
			Toast.makeText(this, "Error reading details from stat please check IP and try again.", Toast.LENGTH_LONG).show();
			
			finish();
			
			// Returning keeps setupView from running on an activity that is already finishing with
			// bad data.
			return;
			
		}

		setupView();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// hd is created in onResume, which always runs before a pause, so it is set here.
		hd.removeCallbacks(refresh);
		paused = true;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new Handler each resume; the first poll comes 10 seconds later, and refresh then
		// reposts itself every 3 seconds.
		hd = new Handler();
		hd.postDelayed(refresh, 10000);
		paused = false;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (hd != null && refresh != null)
		hd.removeCallbacks(refresh);

		// With connectionType 2, leaving this screen ends the whole app process.
		if (HMStatics.connectionType == 2) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// Clearing the shared details makes a still-pending refresh stop, since it only runs and
		// reposts while roomDetails is non-null.
		HMStatics.roomDetails = null;
		
		paused = true;

	}
	
	void setupView() {
		
		if (HMStatics.roomDetails.module != null)
			awayCode = HMStatics.roomDetails.module.away;
		
		list = (ListView)findViewById(R.id.tempValues);
		
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		list.setCacheColorHint(0);
		
		tblRowTimes = (TableRow)findViewById(R.id.tblRowTimes);
		tblRowTempHold = (TableRow)findViewById(R.id.tblRowTempHold);
		tblRowHistory = (TableRow)findViewById(R.id.tblRowHistory);
		tblRowHoliday = (TableRow)findViewById(R.id.tblRowHoliday);
		tblRowHotWater = (TableRow)findViewById(R.id.tblRowWater);
		tblRowHWBoost = (TableRow)findViewById(R.id.tblRowHWBoost);
		tblRowSummer = (TableRow)findViewById(R.id.tblRowSummer);
		
		away = (ToggleButton)findViewById(R.id.tglBtnAway);
		roomTemp = (TextView)findViewById(R.id.txtTemp);
		locked = (ToggleButton)findViewById(R.id.tglBtnLock);
		summer = (ToggleButton)findViewById(R.id.tglSummer);
		
		// Types 0 and 1 hide every optional row, so the away row becomes the last one and takes
		// the bottom-row background. With connectionType 1, history comes back and the away row
		// turns back into a middle row.
		if (HMStatics.roomDetails.iType == 0 || HMStatics.roomDetails.iType == 1) {
			
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowHoliday.setVisibility(View.GONE);
		
			findViewById(R.id.tblRowAway).setBackgroundResource(R.drawable.table_bottom_row);
			
			if (HMStatics.connectionType == 1) {
				((TableRow)findViewById(R.id.tblRowAway)).setBackgroundResource(R.drawable.table_middle_row);
				tblRowHistory.setVisibility(View.VISIBLE);
			}
		}
		
		if (HMStatics.roomDetails.iType == 2) {
			tblRowHistory.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			
			if (HMStatics.connectionType == 1) {
				tblRowHoliday.setBackgroundResource(R.drawable.table_middle_row);
				tblRowHistory.setVisibility(View.VISIBLE);
			}
		}
		
		if (HMStatics.roomDetails.iType == 3) {
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			
			if (HMStatics.connectionType == 2)
				tblRowSummer.setVisibility(View.GONE);
			
			if (HMStatics.connectionType == 1) {
				tblRowHistory.setVisibility(View.VISIBLE);
				tblRowHoliday.setBackgroundResource(R.drawable.table_middle_row);
			}
		}
		
		if (HMStatics.roomDetails.iType == 4) {
			
			if (HMStatics.connectionType == 1) {
				tblRowHoliday.setBackgroundResource(R.drawable.table_middle_row);
				tblRowHistory.setVisibility(View.VISIBLE);
			}
			
			// The summer row is hidden while the unit is on holiday or away, and is shown
			// otherwise only when connectionType is 2.
			if (HMStatics.roomDetails.module.isHoliday == 1 || HMStatics.roomDetails.module.away == 1 || awayCode == 1)
				tblRowSummer.setVisibility(View.GONE);
			else if (HMStatics.connectionType == 2)
				tblRowSummer.setVisibility(View.VISIBLE);
			
			if (HMStatics.connectionType == 2) {
				tblRowHistory.setVisibility(View.GONE);
				tblRowHoliday.setBackgroundResource(R.drawable.table_bottom_row);
			}
				
		}

		if (HMStatics.roomDetails.iType != 5)
			isTM = false;
		else
			isTM = true;
		
		// Except for connectionType 2, the header image is replaced by the unit's trimmed name.
		if (HMStatics.connectionType != 2) {
			
			((ImageView)findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtRoomName)).setText(HMStatics.roomDetails.statName.trim());
			((TextView)findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
			
		}
		
		// Timer unit: the temperature-related rows and the list are hidden, and the centre label
		// shows the programme state instead of a set temperature.
		if (isTM) {
			
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			
			if (HMStatics.roomDetails.one.program_mode != 2)
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.tblRowTimer).setVisibility(View.GONE);
			
			timer = (ToggleButton)findViewById(R.id.tglTimer);
			
			// Unchecking sends "2" and checking sends "1" to the timer unit; stamping lastLocked
			// holds off the refresh that would reset the toggle.
			timer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (!ignoreCheck) {
						
						if (!isChecked)
							HMStatics.roomDetails.one.setTimer("2");
						else
							HMStatics.roomDetails.one.setTimer("1");
						
						lastLocked = System.currentTimeMillis();
						
					}
					
				}
				
			});
			
			((TextView)findViewById(R.id.txtStaticTop)).setText("Timer");
			((TextView)findViewById(R.id.txtHotWaterSet)).setText("Set Times");
			
			// Countdown mode: 95 minutes gives hours 1 and minutes 35, shown as "1:35 Remaining";
			// 5 minutes gives "0:05".
			if (HMStatics.roomDetails.one.program_mode == 2) {
				
				// in countdown mode set_room_temp holds the remaining minutes
				int hours = HMStatics.roomDetails.one.set_room_temp / 60;
				int minutes = HMStatics.roomDetails.one.set_room_temp - (hours * 60);
				
				timer.setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.txtTimer)).setText("Set countdown");
				
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
				
				findViewById(R.id.tblRowTimer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent inte = new Intent(HMRoomDetails.this, HMSetTimerTime.class);
						
						startActivity(inte);
						
					}
					
				});
				
				if (HMStatics.roomDetails.one.away == 0) {
				
					// Pads single-digit minutes, e.g. 5 becomes "05".
					String minuteString = String.valueOf(minutes).length() > 1 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
					
					((TextView)findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) + ":" + minuteString + "\n Remaining");
				
				} else
					
					((TextView)findViewById(R.id.txtStaticSet)).setText("AWAY");
								
			} else {
				
				// Only modes 0 and 1 get a label here; any other mode keeps whatever text the view
				// had.
				if (HMStatics.roomDetails.one.program_mode == 0) {
					
					((TextView)findViewById(R.id.txtStaticSet)).setText("5/2 day\n Mode");
					
				} else if (HMStatics.roomDetails.one.program_mode == 1) {
					
					((TextView)findViewById(R.id.txtStaticSet)).setText("7 Day\n Mode");
					
				}
			
			}
			
			list.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtStaticSet)).setTextColor(Color.WHITE);
			
			((TextView)findViewById(R.id.txtStaticSet)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			((TextView)findViewById(R.id.txtStaticSet)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
			((TextView)findViewById(R.id.txtStaticSet)).setPadding(0, 0, 40, 0);
			
			// For the timer unit, settemp is not matched against a temperature list, because the
			// list is hidden.
			settemp = HMStatics.roomDetails.one.set_room_temp + 1;		
						
		} else {
		
			// settemp is only re-read when the last scroll was more than 5 seconds ago, so a value
			// the user just chose is not replaced by stale unit data. In run mode 1 the frost
			// temperature is the target.
			if (System.currentTimeMillis() - lastScrolled > 5000) {
				
				if (HMStatics.roomDetails.module.runmode == 1)
					settemp = HMStatics.roomDetails.module.frost_temp;
				else
					settemp = HMStatics.roomDetails.module.set_room_temp;
				
			}
			
			// temp_hold_time is in minutes: 125 gives hours 2 and minutes 5, shown as "Held for 2h
			// 05m".
			if (HMStatics.roomDetails.module.temp_hold_time > 0) {
				
				int hours = HMStatics.roomDetails.module.temp_hold_time / 60;
				int minutes = HMStatics.roomDetails.module.temp_hold_time - (hours * 60);
				String minuteString = String.valueOf(minutes).length() > 1 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
				
				((TextView)findViewById(R.id.txtStaticSet)).setText("Held for\n" + String.valueOf(hours) + "h " + minuteString + "m");
				
			} else {
				((TextView)findViewById(R.id.txtStaticSet)).setText("set\ntemp");
			}
		
		}
		
		if (HMStatics.roomDetails.iType == 0)
			tblRowTimes.setVisibility(View.GONE);
		
		// The same lock toggle drives either the module or the timer unit; code-driven changes are
		// skipped through ignoreCheck.
		locked.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				
				
				if (!ignoreCheck) {
					
					if (!isTM)
						HMStatics.roomDetails.module.setKeyLock(isChecked ? "1" : "0");
					else
						HMStatics.roomDetails.one.setKeyLock(isChecked ? "1" : "0");
					
					lastLocked = System.currentTimeMillis();

				}
			}

		});

		if (!isTM) {
			
			if (HMStatics.roomDetails.module.keylock == 1)
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.GONE);
			
		} else {
			
			if (HMStatics.roomDetails.one.keylock == 1)
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.GONE);
			
		}
		
		// Besides sending the command, the listener writes away into roomDetails and the device
		// object, so the next setupView reflects the change before the unit reports it. For the
		// module, away also sends run mode 1 and switches the icon from flame to frost.
		away.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (!ignoreCheck) {

					HMStatics.roomDetails.away = isChecked ? 1 : 0;

					if (isChecked) {
						
						awayCode = 1;
						
						if (!isTM) {
						
							HMStatics.roomDetails.module.setAwayMode("1");
							HMStatics.roomDetails.module.setRunMode("1");
						
							HMStatics.roomDetails.module.away = 1;
							
							lastLocked = System.currentTimeMillis();
							
							((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
							((ImageView)findViewById(R.id.imgFlame)).setVisibility(View.GONE);
						
						} else {
							
							HMStatics.roomDetails.one.setAwayMode("1");
							
							HMStatics.roomDetails.one.away = 1;
							
							lastLocked = System.currentTimeMillis();
							
							((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.GONE);
							
						}
					} else {
						
						awayCode = 0;
						
						if (!isTM) {
						
							HMStatics.roomDetails.module.setAwayMode("0");
							HMStatics.roomDetails.module.setRunMode("0");
						
							HMStatics.roomDetails.module.away = 0;
							
							lastLocked = System.currentTimeMillis();
							
							((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.GONE);
						
						} else {
							
							HMStatics.roomDetails.one.setAwayMode("0");
							
							HMStatics.roomDetails.one.away = 0;
							
							lastLocked = System.currentTimeMillis();
							
							((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.GONE);
							
						}
					}
				}
			}

		});

		// room_temp is in tenths of a degree: 215 shows as "21.5" followed by the temperature
		// unit. The timer unit shows ON or OFF instead.
		if (!isTM)
			roomTemp.setText(String.format("%.1f", HMStatics.roomDetails.module.room_temp/10f) + HMStatics.tempformat);
		else
			if (HMStatics.roomDetails.one.on_off == 1)
				roomTemp.setText("ON");
			else
				roomTemp.setText("OFF");
		
		// When tempValue is 0, temps holds 5 to 35 (31 values in 32 slots); otherwise it holds 41
		// to 95 (55 values in 56 slots). selected is the index of settemp, for example 21 becomes
		// index 16, and it stays 0 when settemp is not in the range. The timer unit skips filling.
		int count = 0;

		temps = new int[32];
		int selected = 0;

		if (!isTM) {
		
			if (HMStatics.tempValue == 0) {
			
				for (int i = 5; i < 36; i++) {
				
					temps[count] = i;
				
					if (temps[count] == settemp)
						selected = count;
				
					count++;
				
				}
			
			} else {
			
				temps = new int[56];
			
				for (int i = 41; i < 96; i++) {
				
					temps[count] = i;
				
					if (temps[count] == settemp)
						selected = count;
				
					count++;
				
				}
			
			}
		
		}

		// The adapter is only rebuilt when the user is not scrolling and has not scrolled for 6
		// seconds, so a poll-driven redraw does not jump the list under the user's finger.
		if (!scrolling && System.currentTimeMillis() - lastScrolled > 6000) {

			selectedIndex = selected;

			list.setAdapter(new HMTempOptions(this, temps));

			list.setItemsCanFocus(false);

			list.setSelection(selected);

			list.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					switch (scrollState) {
					
					case OnScrollListener.SCROLL_STATE_IDLE:

						// Snaps to the nearer row: if the first visible child's top is at -40 and
						// its bottom at 20, at least as much of it is hidden as shown, so the next
						// row is selected; otherwise the child itself is.
						if (scrolling) {

							// snap to whichever row is mostly visible at the top
							LinearLayout item = (LinearLayout) view.getChildAt(0);

							int topCount = Math.abs(item.getTop());
							int bottomCount = Math.abs(item.getBottom());

							if (topCount >= bottomCount) {
								((ListView) view).setSelectionFromTop(view
										.getFirstVisiblePosition() + 1, 0);
								selectedIndex = view.getFirstVisiblePosition() + 1;
							} else {
								((ListView) view).setSelectionFromTop(view
										.getFirstVisiblePosition(), 0);
								selectedIndex = view.getFirstVisiblePosition();
							}

						}
						
						// Each move to idle sends temps[selectedIndex] to the module and stamps
						// lastScrolled, which delays both rebuilding the list and reloading
						// settemp.
						if (!isTM) {
						
							Log.v("Temp change called", "TEMP CHANGE CALLED");

							HMStatics.roomDetails.module.setTemp(
									String.valueOf(temps[selectedIndex]));

							lastScrolled = System.currentTimeMillis();
						
						}
						
						scrolling = false;
						
						break;

					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						
						scrolling = true;
						
						break;
						
					case OnScrollListener.SCROLL_STATE_FLING:
						
						scrolling = true;
						
						break;
						
					}
					
				}

			});

		}

		// Enlarges and bolds the selected row's text and returns the previously selected one to
		// normal size; previous holds that earlier view.
		list.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				TextView txt = (TextView) arg1.findViewById(R.id.txtTemp);
				txt.setTextSize(28.0f);
				txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

				if (previous != null) {
					previous.setTextSize(22.0f);
					previous.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				}

				previous = txt;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		tblRowTimes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HMRoomDetails.this, HMSetTimes.class);
				startActivity(inte);

			}

		});
		
		// Opens the plus/minus screen with request code 0; onActivityResult reads the chosen
		// temperature from its result code.
		tblRowTempHold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HMRoomDetails.this, HMPlusMinus.class);
				inte.putExtra("type", 0);

				startActivityForResult(inte, 0);

			}

		});

		// The timer unit may only start a holiday when it is not away. The module may also start
		// one when it is already on holiday, so a running holiday can be changed.
		tblRowHoliday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (isTM) {
					
					if (HMStatics.roomDetails.one.away != 1 && awayCode != 1) {
					
						Intent inte = new Intent(HMRoomDetails.this,
								HMHolidayName.class);

						startActivityForResult(inte, 1);
						
					} else {
						Toast.makeText(HMRoomDetails.this, "To set a holiday, please cancel Away Mode",
								Toast.LENGTH_LONG).show();
						
					}
				} else {

					if ((HMStatics.roomDetails.module.away != 1 && awayCode != 1)
							|| HMStatics.roomDetails.module.isHoliday == 1) {

						Intent inte = new Intent(HMRoomDetails.this,
								HMHolidayName.class);

						startActivityForResult(inte, 1);
						
					} else {
						Toast.makeText(HMRoomDetails.this, "To set a holiday, please cancel Away Mode",
								Toast.LENGTH_LONG).show();
					}
					
				}
				
			}

		});

		// Sends a history request with call type 3 for this device, with this activity as the
		// receiver, so event(byte[]) gets the reply and closes the loading dialog.
		tblRowHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HMFrameFactory frame = new HMFrameFactory();

				HMNetworkCall call = new HMNetworkCall();
				call.callType = 3;
				call.dataUpdate = HMRoomDetails.this;
				call.frame = frame.createHistoryRequest(HMNetworkManager.pin,
						HMStatics.roomDetails.module.device_id);
				call.deviceID = Integer
						.valueOf(HMStatics.roomDetails.module.device_id);

				HMUtils.getDownloader(HMRoomDetails.this).download("", call);

				dialog.show();

			}

		});

		tblRowHotWater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent inte = new Intent(HMRoomDetails.this, HMHotWater.class);
				startActivity(inte);

			}

		});

		tblRowHWBoost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(HMRoomDetails.this, HMWaterBoost.class));

			}

		});

		boost = (ToggleButton) findViewById(R.id.tglBtnBoost);
		// Only the module receives water-boost commands, but lastLocked is stamped for every unit
		// type.
		boost.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			
				if (!ignoreCheck) {
					
					if (HMStatics.roomDetails.iType != 5) {
					
						if (isChecked) {
							HMStatics.roomDetails.module.setWaterBoost("1");
						} else {
							HMStatics.roomDetails.module.setWaterBoost("0");
						}
					
					}
					
					lastLocked = System.currentTimeMillis();
					
				}
			}
		});

		((ToggleButton) findViewById(R.id.tglSummer))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (!ignoreCheck) {
							
							if (HMStatics.roomDetails.iType != 5) {
							
								if (isChecked) {
									HMStatics.roomDetails.module
											.setRunMode("1");
								} else {
									HMStatics.roomDetails.module
											.setRunMode("0");
								}
							
							} else {
								
								if (isChecked)
									HMStatics.roomDetails.one.setRunMode("1");
								else
									HMStatics.roomDetails.one.setRunMode("0");
								
							}
							
							lastLocked = System.currentTimeMillis();
							
						}
					}
				});

		// don't overwrite the controls right after the user changed something
		if (System.currentTimeMillis() - lastLocked >= 5000
				&& System.currentTimeMillis() - lastScrolled >= 5000) {

			// handleCheckLogic must come after handleVisibleLogic: both set ignoreCheck, and only
			// handleCheckLogic clears it again at its end.
			handleVisibleLogic();
		
			handleCheckLogic();

		}
		
		// Records the module's current write count, so the next poll or event redraws only after
		// the unit reports a newer write.
		if (HMStatics.roomDetails.iType != 5) {
			writeCount = HMStatics.roomDetails.module.write_count;

			Log.v("Write count", String.valueOf(writeCount));
		}
		
	}
	
	/**
	 * Sets the status icons and row visibility from the unit's state. It sets ignoreCheck to true
	 * so that timer.setChecked sends no command, and leaves it set for handleCheckLogic to clear.
	 */
	public void handleVisibleLogic() {
		
		ignoreCheck = true;
		
		if (!isTM) {
			
			// room_temp is in tenths and set_room_temp in whole degrees: 195 / 10 = 19.5 is below
			// 20, so the flame shows unless run mode is 1.
			if (HMStatics.roomDetails.module.room_temp / 10f < HMStatics.roomDetails.module.set_room_temp) {

				if (HMStatics.roomDetails.module.runmode != 1)
					((ImageView)findViewById(R.id.imgFlame)).setVisibility(View.VISIBLE);
				else
					((ImageView)findViewById(R.id.imgFlame)).setVisibility(View.GONE);

			} else {
				
				((ImageView)findViewById(R.id.imgFlame)).setVisibility(View.GONE);

			}

			// The holiday icon shows only for a module on holiday, and never on type 0; otherwise
			// the away row is made visible.
			if (HMStatics.roomDetails.module.isHoliday != 1 || HMStatics.roomDetails.iType == 0) {

				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.GONE);

				((TableRow)findViewById(R.id.tblRowAway)).setVisibility(View.VISIBLE);
				
			}
			else
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.VISIBLE);

			if (HMStatics.roomDetails.module.runmode == 1)
				((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.GONE);

			if (HMStatics.roomDetails.module.keylock == 1)
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.GONE);

		} else {
			
			if (HMStatics.roomDetails.one.on_off == 1)
				timer.setChecked(true);
			else
				timer.setChecked(false);

			// Run mode 2 on the timer unit hides the hot water row.
			if (HMStatics.roomDetails.one.runmode == 2)
				tblRowHotWater.setVisibility(View.GONE);
			else
				tblRowHotWater.setVisibility(View.VISIBLE);

			((ImageView)findViewById(R.id.imgFlame)).setVisibility(View.GONE);

			if (HMStatics.roomDetails.one.isHoliday == 1)
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			
			if (HMStatics.roomDetails.one.keylock == 1)
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.imgLock)).setVisibility(View.GONE);

			((ImageView)findViewById(R.id.imgFrost)).setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Sets the toggles from the unit's state with ignoreCheck held true, so these programmatic
	 * changes send no commands, then clears ignoreCheck for user input.
	 */
	public void handleCheckLogic() {
		
		ignoreCheck = true;
		
		if (!isTM) {
		
			if (HMStatics.roomDetails.module.keylock == 1)
				locked.setChecked(true);
			else
				locked.setChecked(false);

			// Away on holiday leaves the away toggle as it is; away without holiday checks it, and
			// not away unchecks it.
			if ((HMStatics.roomDetails.module.away == 1 || awayCode == 1)
					&& HMStatics.roomDetails.module.isHoliday != 1) {

				away.setChecked(true);

			} else if (HMStatics.roomDetails.module.away == 1 || awayCode == 1) {

			} else {

				away.setChecked(false);

			}

			// The hot water icon shows with boost only on types 4 and 5, while boost off hides it
			// on every type.
			if (HMStatics.roomDetails.module.water_boost == 1) {

				boost.setChecked(true);

				if ((HMStatics.roomDetails.iType == 4 || HMStatics.roomDetails.iType == 5))
					findViewById(R.id.imgHotWater).setVisibility(View.VISIBLE);

			} else {

				boost.setChecked(false);

				findViewById(R.id.imgHotWater).setVisibility(View.GONE);
			}

			// Summer follows run mode 1 only on type 4 while not away; when away, the summer
			// toggle is left unchanged.
			if (HMStatics.roomDetails.iType == 4 && HMStatics.roomDetails.module.runmode == 1
					&& HMStatics.roomDetails.module.away != 1 && awayCode != 1) {

				summer.setChecked(true);

			} else if (HMStatics.roomDetails.iType == 4 && HMStatics.roomDetails.module.away != 1 && awayCode != 1)
				summer.setChecked(false);

			if (awayCode == 1 && HMStatics.roomDetails.module.type == 4
					&& HMStatics.roomDetails.module.isHoliday != 1)
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.GONE);

			// This decision comes last and sets the away toggle's final state: checked when
			// awayCode is 1, or when run mode is 1 on types 0 to 4 without a holiday; otherwise
			// unchecked.
			if (awayCode == 1
					|| (HMStatics.roomDetails.module.runmode == 1 && (HMStatics.roomDetails.iType == 0
							|| HMStatics.roomDetails.iType == 1
							|| HMStatics.roomDetails.iType == 2
							|| HMStatics.roomDetails.iType == 3
							|| HMStatics.roomDetails.iType == 4)
							&& HMStatics.roomDetails.module.isHoliday != 1)) {

				away.setChecked(true);

			} else if (awayCode == 1
					&& (HMStatics.roomDetails.module.runmode == 1 || !(HMStatics.roomDetails.iType == 0
							&& HMStatics.roomDetails.iType == 1
							|| HMStatics.roomDetails.iType == 2 || HMStatics.roomDetails.iType == 3))) {
			} else {

				away.setChecked(false);

			}
		} else {
			
			if (HMStatics.roomDetails.one.keylock == 1)
				locked.setChecked(true);
			else
				locked.setChecked(false);
			
			if (HMStatics.roomDetails.one.away == 1)
				away.setChecked(true);
			else
				away.setChecked(false);
			
		}

		// Cleared so that later taps on the toggles send commands again.
		ignoreCheck = false;
		
	}

	/**
	 * History reply: the bytes are parsed into the module, then the day picker opens with a graph
	 * URL built from the parsed history, after the loading dialog closes.
	 */
	@Override
	public void event(byte[] response) {

		HMStatics.roomDetails.module.parseHistory(response);

		Intent inte = new Intent(this, HMSelectHistoryDay.class);
		inte.putExtra("url",
				HMUtils.getGraphURL(HMStatics.roomDetails.module.saturdayHistory));

		dialog.dismiss();
		
		startActivity(inte);

	}

	TextView previous;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 comes from the HMPlusMinus screen. Its result code is looked up in temps.
		// Backing out (RESULT_CANCELED, 0) or a value not in the list leaves the selection
		// unchanged.
		if (requestCode == 0 && resultCode != RESULT_CANCELED) {

			lastScrolled = System.currentTimeMillis();

			// the chosen temperature comes back as the result code
			int temp = resultCode;

			// The whole array is scanned, so if a value appeared twice the later index would win;
			// for example, a result of 21 in the Celsius list selects index 16.
			for (int i = 0; i < temps.length; i++) {
				if (temp == temps[i]) {
					selectedIndex = i;
					list.setSelection(i);
				}
			}
		}

	}
	
	Handler hd;
	
	/**
	 * Asks the unit to refresh, then redraws if its write count rose. With connectionType 2 it
	 * redraws on every poll, and it reposts itself every 3 seconds until roomDetails is cleared.
	 */
	Runnable refresh = new Runnable() {

		@Override
		public void run() {

			if (HMStatics.roomDetails != null) {

				if (HMStatics.roomDetails.iType == 5)
					HMStatics.roomDetails.one.refresh();
				else
					HMStatics.roomDetails.module.refresh("Room details");

				if (HMStatics.roomDetails.iType != 5) {
					if (HMStatics.roomDetails.module.write_count > writeCount)
						setupView();
				} else
					if (HMStatics.roomDetails.one.write_count > writeCount)
						setupView();

				if (HMStatics.connectionType == 2)
					setupView();
				
				hd.postDelayed(refresh, 3000);
			}
						
		}
		
	};
	
	/**
	 * Update callback from the unit. The redraw goes through runOnUiThread because setupView
	 * touches views, and it is skipped while paused or when write_count has not passed writeCount.
	 */
	@Override
	public void event() {
		
		Runnable run = new Runnable() {

			@Override
			public void run() {

					if (!paused) {
						
					  if (HMStatics.roomDetails.iType != 5) {
						
					    if (HMStatics.roomDetails.module.write_count > writeCount)
							setupView();
					    
					  } else if (HMStatics.roomDetails.one.write_count > writeCount)
						setupView();
					}
					
			}

		};

		runOnUiThread(run);
		
	}

}
