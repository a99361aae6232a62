/*
 * Shows one thermostat's state on a tablet (room and set temperature, lock, away, boost, summer,
 * hold, times and history) and sends the user's changes to the stat object held in
 * HMStatics.roomDetails. Devices with iType 5 are driven through roomDetails.one, all others
 * through roomDetails.module, and isTM records which path applies. setupView builds the screen
 * from that shared state; the refresh runnable and event() rerun it when the stat's write_count
 * passes the last value seen. Temperature taps are debounced through tempHandlerSet, and
 * lastScrolled, lastLocked and ignoreCheck keep refreshes from overwriting or re-sending what the
 * user just changed.
 */
package com.zenletro.engineroom.nuheat.tablets;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenletro.engineroom.nuheat.HMHolidayName;
import com.zenletro.engineroom.nuheat.HMHotWater;
import com.zenletro.engineroom.nuheat.HMPlusMinus;
import com.zenletro.engineroom.nuheat.HMSetTimerTime;
import com.zenletro.engineroom.nuheat.HMSetTimes;
import com.zenletro.engineroom.nuheat.R;
import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.interfaces.HMTextUpdate;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;
import com.zenletro.engineroom.nuheat.views.HMLoadingDialog;

import java.util.Date;

/**
 * event(byte[]) receives history download responses, and the no-argument event() is the update
 * callback registered on the stat object in onCreate.
 */
public class HMRoomDetails extends Activity implements HMDataUpdateEvent, HMTextUpdate  {

	/**
	 * Each toggle's listener sends a command to the stat unless ignoreCheck is set, which is what
	 * lets handleCheckLogic set them from stat data without echoing a send.
	 */
	ToggleButton away, timer, summer, locked, boost;
	TableRow tblRowSetBack, tblRowHistory, tblRowHotWater, tblRowHWBoost,
			tblRowTempHold, tblRowHoliday, tblRowSummer, tblRowTimes;
	TextView roomTemp, previous;
	ListView list;
	ImageView imgPrevious, imgNext, btnTempMinus, btnTempPlus, btnTimeMinus,
			btnTimePlus;
	/**
	 * -1 until read from the stored room; the away toggle then sets it to 1 or 0, and the checks
	 * pair it with module.away so a just-tapped away state holds before the stat reports it.
	 */
	int awayCode = -1;
	/**
	 * Date.getDay gives 0 for Sunday through 6 for Saturday, the numbering the switches in event
	 * and setupSetTimes use.
	 */
	int day = new Date().getDay();
	int selectedIndex = 0;
	int settemp = 30;
	/**
	 * Last write_count seen from the module. Only the non-iType-5 path updates it, so for iType 5
	 * it stays -1 and any one.write_count of 0 or more reruns setupView.
	 */
	int writeCount = -1;
	/**
	 * Hold duration in hours, kept on half-hour steps by the hold buttons.
	 */
	float time = 0;
	Button btnSetTemp, btnTempHold, btnWater, btnHeating;
	boolean scrolling = false, ignoreCheck = false, isTM = false, paused = false;
	/**
	 * Millisecond times of the last temperature tap and the last toggle change; setupView skips
	 * refreshing controls within 5 s of either.
	 */
	long lastScrolled = 0, lastLocked = 0;
	HMLoadingDialog dialog;
	byte[] arrayTimes;
	int[] temps;
	HMSetTimeController timeCont;
	HMSetHotWaterController controller;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roomdetails_tablet);

		// Created before setupView so the plus and minus listeners and onDestroy always have a
		// handler to post to or check.
		tempHandlerSet = new Handler();

		dialog = new HMLoadingDialog(this);

		// If roomDetails is null, the dereference in the try below throws, and the catch shows the
		// error and closes the screen.
		if (HMStatics.roomDetails != null)
			awayCode = HMStatics.roomDetails.away;

		try {
			if (HMStatics.roomDetails.iType != 5) {
				// Registers this activity so the stat object can call event() when its data
				// changes; settemp starts from the stat's set temperature.
				HMStatics.roomDetails.module.setUpdateCallback(this);
				settemp = HMStatics.roomDetails.module.set_room_temp;
			} else {
				HMStatics.roomDetails.one.setUpdateCallback(this);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error reading details from stat please check IP and try again.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// btnSetTemp and btnHeating are only assigned inside setupView, so it must run before they
		// are selected.
		setupView();

		btnSetTemp.setSelected(true);

		// Creates timeCont, which the heating tab's listener uses, and issues the first history
		// request for today.
		setupSetTimes();
		
		btnHeating.setSelected(true);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Stops polling, and paused makes event() skip rebuilding while the screen is hidden.
		hd.removeCallbacks(refresh);
		paused = true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh handler on each resume; the first poll runs 10 s later, and refresh then
		// re-posts itself every 3 s.
		hd = new Handler();
		hd.postDelayed(refresh, 10000);
		paused = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// hd is made in onResume, which a screen closed from onCreate never reaches.
		if (hd != null)
			hd.removeCallbacks(refresh);
		// tempHandlerSet carries only runTempSet, posted as message 0: a set temperature still
		// waiting for its 3 s is sent now, while the room is still known.
		if (tempHandlerSet.hasMessages(0)) {
			tempHandlerSet.removeCallbacks(runTempSet);
			runTempSet.run();
		}
		// Killing the process ends everything, so the lines after this only run for other
		// connection types.
		if (HMStatics.connectionType == 2){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// Clearing the shared room makes any refresh still queued do nothing, since it checks for
		// null first.
		HMStatics.roomDetails = null;
		paused = true;
	}

	/**
	 * Rerun on every accepted refresh: it looks the views up again, reapplies row visibility by
	 * iType and connectionType, re-attaches every listener, and only then copies stat values into
	 * the toggles if the user has been idle for 5 s.
	 */
	void setupView() {
		if (HMStatics.roomDetails.module != null)
			awayCode = HMStatics.roomDetails.module.away;

		btnWater = (Button) findViewById(R.id.btnWater);
		btnHeating = (Button) findViewById(R.id.btnHeating);

		imgNext = (ImageView) findViewById(R.id.imgNextDay);
		imgPrevious = (ImageView) findViewById(R.id.imgPrevDay);

		// Day navigation wraps, so next from 6 (Saturday) gives 0 (Sunday), and setupSetTimes
		// redraws times and history for that day.
		imgNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (day < 6)
					day++;
				else
					day = 0;
				setupSetTimes();
			}
		});

		imgPrevious.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (day > 0)
					day--;
				else
					day = 6;
				setupSetTimes();
			}
		});

		// The two tabs swap the times table and the hot water table; the hot water controller is
		// created on the first water tap unless setupView already made it.
		btnHeating.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.tblTimes).setVisibility(View.VISIBLE);
				findViewById(R.id.tblHotWater).setVisibility(View.GONE);
				timeCont.setupButtons();
				btnHeating.setSelected(true);
				btnWater.setSelected(false);
			}
		});

		btnWater.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				findViewById(R.id.tblTimes).setVisibility(View.GONE);
				findViewById(R.id.tblHotWater).setVisibility(View.VISIBLE);
				if (controller == null)
					controller = new HMSetHotWaterController(
							HMRoomDetails.this, HMRoomDetails.this);
				controller.setupButtons();
				btnHeating.setSelected(false);
				btnWater.setSelected(true);
			}
		});

		list = (ListView) findViewById(R.id.tempValues);
		list.setCacheColorHint(0);

		btnTempPlus = (ImageView) findViewById(R.id.imgPlusTemp);
		btnTempMinus = (ImageView) findViewById(R.id.imgMinusTemp);
		btnTimePlus = (ImageView) findViewById(R.id.imgPlusTime);
		btnTimeMinus = (ImageView) findViewById(R.id.imgMinusTime);

		btnSetTemp = (Button) findViewById(R.id.btnSetTemp);
		btnTempHold = (Button) findViewById(R.id.btnTempHold);

		// Plain set-temperature mode hides the hold duration controls.
		btnSetTemp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				findViewById(R.id.imgPlusTime).setVisibility(View.GONE);
				findViewById(R.id.imgMinusTime).setVisibility(View.GONE);
				findViewById(R.id.txtHours).setVisibility(View.GONE);
				findViewById(R.id.txtFor).setVisibility(View.GONE);
				btnTempHold.setSelected(false);
				btnSetTemp.setSelected(true);
			}
		});

		btnTempHold.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				btnSetTemp.setSelected(false);
				btnTempHold.setSelected(true);
				findViewById(R.id.imgPlusTime).setVisibility(View.VISIBLE);
				findViewById(R.id.imgMinusTime).setVisibility(View.VISIBLE);
				findViewById(R.id.txtHours).setVisibility(View.VISIBLE);
				findViewById(R.id.txtFor).setVisibility(View.VISIBLE);
				// temp_hold_time is in minutes and is rounded to the nearest half hour: 100 min
				// gives 1.667 h, doubled 3.33, rounded 3, halved 1.5 hr.
				time = HMStatics.roomDetails.module.temp_hold_time / 60.0f;
				time = Math.round((time * 2.0f)) / 2.0f;
				((TextView) findViewById(R.id.txtHours)).setText(String.format(
						"%.1f", time) + " hr");

				// The duration buttons only get listeners here, so they do nothing until hold has
				// been tapped once.
				btnTimePlus.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Each step sends the hold at once with the current settemp and the
						// duration in minutes; from 99.0 one tap gives 99.5 and the next is
						// refused, and minus stops at 0.
						if (time < 99.5f) {
							time += 0.5f;
							((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
							HMStatics.roomDetails.setTempHold(String.valueOf(settemp), String.valueOf(Math.round(time * 60)));
						}
					}
				});

				btnTimeMinus.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (time > 0) {
							time -= 0.5f;
							((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
							HMStatics.roomDetails.setTempHold(String.valueOf(settemp), String.valueOf(Math.round(time * 60)));
						}
					}
				});
			}
		});

		// Ignored for iType 5. With tempValue 0 the ceiling is 35, or 17 while the frost icon
		// shows; otherwise 95 or 80.
		btnTempPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isTM) {
					if (HMStatics.tempValue == 0) {
						if ((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp < 35)
								|| (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp < 17)) {
							settemp++;
							((TextView) findViewById(R.id.txtSetTemp))
									.setText(String.valueOf(settemp) + HMStatics.tempformat);
							lastScrolled = System.currentTimeMillis();

							// Each tap restarts the 3 s timer, so a run of taps sends only the
							// final settemp once.
							tempHandlerSet.removeCallbacks(runTempSet);
							tempHandlerSet.postDelayed(runTempSet, 3000);
						}
					} else {
						if ((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp < 95)
								|| (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp < 80)) {
							settemp++;
							((TextView) findViewById(R.id.txtSetTemp))
									.setText(String.valueOf(settemp) + HMStatics.tempformat);
							lastScrolled = System.currentTimeMillis();

							tempHandlerSet.removeCallbacks(runTempSet);
							tempHandlerSet.postDelayed(runTempSet, 3000);
						}
					}
				}
			}
		});

		// Floors are 5, or 7 with frost shown, when tempValue is 0; otherwise 41 or 46. The same 3
		// s debounce applies.
		btnTempMinus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isTM) {
					if (HMStatics.tempValue == 0) {
						if ((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp > 5)
								|| (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp > 7)) {
							settemp--;
							((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
							lastScrolled = System.currentTimeMillis();

							tempHandlerSet.removeCallbacks(runTempSet);
							tempHandlerSet.postDelayed(runTempSet, 3000);
						}
					} else {
						if ((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp > 41)
								|| (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp > 46)) {
							settemp--;
							((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
							lastScrolled = System.currentTimeMillis();

							tempHandlerSet.removeCallbacks(runTempSet);
							tempHandlerSet.postDelayed(runTempSet, 3000);
						}
					}
				}
			}
		});

		tblRowTimes = (TableRow) findViewById(R.id.tblRowTimes);
		tblRowTempHold = (TableRow) findViewById(R.id.tblRowTempHold);
		tblRowHistory = (TableRow) findViewById(R.id.tblRowHistory);
		tblRowHoliday = (TableRow) findViewById(R.id.tblRowHoliday);

		tblRowHotWater = (TableRow) findViewById(R.id.tblRowWater);
		tblRowHWBoost = (TableRow) findViewById(R.id.tblRowHWBoost);
		tblRowSummer = (TableRow) findViewById(R.id.tblRowSummer);

		away = (ToggleButton) findViewById(R.id.tglBtnAway);
		roomTemp = (TextView) findViewById(R.id.txtTemp);
		locked = (ToggleButton) findViewById(R.id.tglBtnLock);
		summer = (ToggleButton) findViewById(R.id.tglSummer);

		// The iType blocks only add hiding on top of what earlier passes set; history is shown
		// again for iTypes 0 to 4 only when connectionType is 1.
		if (HMStatics.roomDetails.iType == 0 || HMStatics.roomDetails.iType == 1) {
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			findViewById(R.id.linHistory).setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowHoliday.setVisibility(View.GONE);
			findViewById(R.id.layoutSetHold).setVisibility(View.GONE);
			findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
			findViewById(R.id.txtSetTime).setVisibility(View.GONE);

			if (HMStatics.connectionType == 1)
				findViewById(R.id.linHistory).setVisibility(View.VISIBLE);
		}

		if (HMStatics.roomDetails.iType == 2) {
			tblRowHistory.setVisibility(View.GONE);
			findViewById(R.id.linHistory).setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
			findViewById(R.id.txtSetTime).setVisibility(View.GONE);

			if (HMStatics.connectionType == 1)
				findViewById(R.id.linHistory).setVisibility(View.VISIBLE);
		}

		if (HMStatics.roomDetails.iType == 3) {
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
			findViewById(R.id.txtSetTime).setVisibility(View.GONE);

			if (HMStatics.connectionType == 1)
				findViewById(R.id.linHistory).setVisibility(View.VISIBLE);
		}

		if (HMStatics.roomDetails.iType == 4) {
			if (HMStatics.connectionType == 1)
				findViewById(R.id.linHistory).setVisibility(View.VISIBLE);

			// For iType 4 the summer row is hidden during holiday or away and shown only on
			// connectionType 2.
			if (HMStatics.roomDetails.module.isHoliday == 1
					|| HMStatics.roomDetails.module.away == 1 || awayCode == 1)
				tblRowSummer.setVisibility(View.GONE);
			else if (HMStatics.connectionType == 2)
				tblRowSummer.setVisibility(View.VISIBLE);

			if (HMStatics.connectionType == 2) {
				tblRowHistory.setVisibility(View.GONE);
				findViewById(R.id.linHistory).setVisibility(View.GONE);
			}

			tblRowHotWater.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
		}

		if (HMStatics.roomDetails.iType != 5)
			isTM = false;
		else {
			isTM = true;
			findViewById(R.id.layoutSetHold).setVisibility(View.GONE);
			findViewById(R.id.layoutSetHold).setVisibility(View.GONE);
		}

		// Outside connectionType 2 the room name replaces the header image and the temperature
		// panel is shown.
		if (HMStatics.connectionType != 2) {
			((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtRoomName)).setText(HMStatics.roomDetails.statName.trim());
			((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.relativeTemp)).setVisibility(View.VISIBLE);
		}

		// Switches the screen to the iType 5 layout: temperature rows and the list are hidden, and
		// the timer row and mode text take their place.
		if (isTM) {
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			findViewById(R.id.linHistory).setVisibility(View.GONE);

			tblRowSummer.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.relativeTemp)).setVisibility(View.GONE);
			

			if(HMStatics.roomDetails.one.program_mode == 2)
				findViewById(R.id.txtSetTime).setVisibility(View.GONE);
			
			if(HMStatics.roomDetails.one.program_mode != 2){
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
				findViewById(R.id.tblHotWater).setVisibility(View.VISIBLE);
				findViewById(R.id.linWakeLeave).setVisibility(View.VISIBLE);
				
			}else
				findViewById(R.id.tblRowTimer).setVisibility(View.GONE);

			timer = (ToggleButton) findViewById(R.id.tglTimer);
			// Unchecked sends "2" and checked sends "1"; lastLocked then shields the toggle from
			// the next 5 s of refreshes.
			timer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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

			((TextView) findViewById(R.id.txtStaticTop)).setText("Timer");
			((TextView) findViewById(R.id.txtHotWaterSet)).setText("Set Times");

			if(HMStatics.roomDetails.one.program_mode != 2 && controller == null)
				controller = new HMSetHotWaterController(this, this);
			
			if(HMStatics.roomDetails.one.program_mode == 2){
				// In timer mode the set temperature holds the remaining minutes
				int hours = HMStatics.roomDetails.one.set_room_temp / 60;
				int minutes = HMStatics.roomDetails.one.set_room_temp
						- (hours * 60);

				String time = "";

				timer.setVisibility(View.GONE);
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
				findViewById(R.id.tblRowTimer).findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
				findViewById(R.id.tblRowTimer).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Intent inte = new Intent(HMRoomDetails.this, HMSetTimerTime.class);
						startActivity(inte);						
					}
				});
				
				if (HMStatics.roomDetails.one.away == 0) {

					if (String.valueOf(minutes).length() > 1)
						time = String.valueOf(minutes);
					else
						time = ("0" + String.valueOf(minutes));

					((TextView) findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) + ":" + time + "\n Remaining" );
					
					((TextView) findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.txtStaticSet)).setText("AWAY");
					((TextView) findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
				}
			}else{
				// Only program modes 0 and 1 get a label; any other value leaves the previous
				// text.
				if(HMStatics.roomDetails.one.program_mode == 0)
					((TextView) findViewById(R.id.txtStaticSet)).setText("5/2 day\n Mode");
				else if(HMStatics.roomDetails.one.program_mode == 1)
					((TextView) findViewById(R.id.txtStaticSet)).setText("7 Day\n Mode");
			}
			
			list.setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtStaticSet)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.txtStaticSet)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			((TextView) findViewById(R.id.txtStaticSet)).setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			((TextView) findViewById(R.id.txtStaticSet)).setPadding(0, 0, 40, 0);
			
			// The plus and minus taps are ignored in this mode, so this value is not sent from
			// here.
			settemp = HMStatics.roomDetails.one.set_room_temp + 1;
		} else {
			// settemp is only reloaded after 5 s without a tap, so a value still waiting in
			// runTempSet is not replaced by the stat's older one; frost_temp is used when runmode
			// is 1.
			if ((System.currentTimeMillis() - lastScrolled) > 5000) {
				if (HMStatics.roomDetails.module.runmode == 1)
					settemp = HMStatics.roomDetails.module.frost_temp;
				else
					settemp = HMStatics.roomDetails.module.set_room_temp;
			}
			if (HMStatics.roomDetails.module.temp_hold_time > 0) {
				// Same minutes split as above: 125 gives "Held for 2h 05m".
				int hours = HMStatics.roomDetails.module.temp_hold_time / 60;
				int minutes = HMStatics.roomDetails.module.temp_hold_time
						- (hours * 60);
				String time = "";
				if (String.valueOf(minutes).length() > 1)
					time = String.valueOf(minutes);
				else
					time = "0" + String.valueOf(minutes);

				((TextView) findViewById(R.id.txtStaticSet)).setText("Held for "
						+ String.valueOf(hours) + "h " + time + "m");
			} else
				((TextView) findViewById(R.id.txtStaticSet)).setText("");
		}

		if (HMStatics.roomDetails.iType == 0)
			tblRowTimes.setVisibility(View.GONE);

		locked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Sends "1" when checked and "0" when not, to module or one depending on isTM.
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (!ignoreCheck) {
					if (!isTM)
						HMStatics.roomDetails.module.setKeyLock((isChecked ? "1"
								: "0"));
					else
						HMStatics.roomDetails.one.setKeyLock((isChecked ? "1"
								: "0"));

					lastLocked = System.currentTimeMillis();
				}
			}
		});

		if (!isTM) {
			if (HMStatics.roomDetails.module.keylock == 1)
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.GONE);
		} else {
			if (HMStatics.roomDetails.one.keylock == 1)
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.GONE);
		}

		away.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Writes the away state into the shared room as well as the device, so awayCode and
			// the stored value agree on the next rebuild; the module path also sends run mode and
			// swaps flame for frost.
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (!ignoreCheck) {
					HMStatics.roomDetails.away = isChecked ? 1 : 0;

					if (isChecked) {
						awayCode = 1;
						if (!isTM) {
							HMStatics.roomDetails.module.setAwayMode("1");
							HMStatics.roomDetails.module.setRunMode("1");
							HMStatics.roomDetails.module.away = 1;
							lastLocked = System.currentTimeMillis();

							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.imgFlame))
									.setVisibility(View.GONE);
						} else {
							HMStatics.roomDetails.one.setAwayMode("1");
							HMStatics.roomDetails.one.away = 1;
							lastLocked = System.currentTimeMillis();

							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						}
					} else {
						awayCode = 0;
						if (!isTM) {
							HMStatics.roomDetails.module.setAwayMode("0");
							HMStatics.roomDetails.module.setRunMode("0");
							HMStatics.roomDetails.module.away = 0;
							lastLocked = System.currentTimeMillis();

							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						} else {
							HMStatics.roomDetails.one.setAwayMode("0");
							HMStatics.roomDetails.one.away = 0;
							lastLocked = System.currentTimeMillis();

							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		if (!isTM) {
			// room_temp is in tenths of a degree: 215 shows as "21.5".
			roomTemp.setText(String.format("%.1f", HMStatics.roomDetails.module.room_temp / 10f) + HMStatics.tempformat);
			((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
		} else {
			if (HMStatics.roomDetails.one.on_off == 1)
				roomTemp.setText("ON");
			else
				roomTemp.setText("OFF");
		}

		tblRowTimes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent(HMRoomDetails.this, HMSetTimes.class);
				startActivity(inte);
			}
		});

		// Request 0; the picked temperature comes back through onActivityResult.
		tblRowTempHold.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent(HMRoomDetails.this, HMPlusMinus.class);
				inte.putExtra("type", 0);
				startActivityForResult(inte, 0);
			}
		});

		tblRowHoliday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isTM) {
					// On the module path a room already on holiday may open the holiday screen
					// even while away.
					if ((HMStatics.roomDetails.module.away == 1 || awayCode == 1)
							&& HMStatics.roomDetails.module.isHoliday != 1)
						Toast.makeText(HMRoomDetails.this,
								"To set a holiday, please cancel Away Mode",
								Toast.LENGTH_LONG).show();
					else {
						Intent inte = new Intent(HMRoomDetails.this,
								HMHolidayName.class);
						startActivityForResult(inte, 1);
					}
				} else {
					if (HMStatics.roomDetails.one.away == 1 || awayCode == 1)
						Toast.makeText(HMRoomDetails.this,
								"To set a holiday, please cancel Away Mode",
								Toast.LENGTH_LONG).show();
					else {
						Intent inte = new Intent(HMRoomDetails.this,
								HMHolidayName.class);
						startActivityForResult(inte, 1);
					}
				}
			}
		});

		tblRowHistory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// callType 3 with dataUpdate set to this routes the response to event(byte[]); the
				// loading dialog is shown while it runs.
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

		tblRowHotWater.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent(HMRoomDetails.this, HMHotWater.class);
				startActivity(inte);
			}
		});

		boost = (ToggleButton) findViewById(R.id.tglBtnBoost);
		boost.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!ignoreCheck) {
					// Only non-iType-5 devices are sent a boost command; the change time is
					// recorded for both.
					if (HMStatics.roomDetails.iType != 5) {
						if (isChecked)
							HMStatics.roomDetails.module.setWaterBoost("1");
						else
							HMStatics.roomDetails.module.setWaterBoost("0");
					}

					lastLocked = System.currentTimeMillis();
				}
			}
		});

		// Finds the same view as the summer field, so handleCheckLogic's setChecked on the field
		// reaches this listener and ignoreCheck silences it.
		ToggleButton summer = (ToggleButton) findViewById(R.id.tglSummer);
		summer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!ignoreCheck) {
					if (HMStatics.roomDetails.iType != 5) {
						if (isChecked)
							HMStatics.roomDetails.module.setRunMode("1");
						else
							HMStatics.roomDetails.module.setRunMode("0");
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

		// Don't overwrite the controls while the user is still changing them
		if ((System.currentTimeMillis() - lastLocked) >= 5000
				&& (System.currentTimeMillis() - lastScrolled) >= 5000) {
			// Visible logic runs first because it sets ignoreCheck, and check logic clears it at
			// its end.
			handleVisibleLogic();
			handleCheckLogic();
		}

		if (HMStatics.roomDetails.iType != 5) {
			// Stored so refresh and event() rebuild only after the stat reports a later write.
			writeCount = HMStatics.roomDetails.module.write_count;
			Log.v("Write count", String.valueOf(writeCount));
		}
	}

	/**
	 * Leaves ignoreCheck true on exit; handleCheckLogic, called straight after it in setupView,
	 * resets it. The timer setChecked here relies on that to avoid sending a command.
	 */
	public void handleVisibleLogic() {
		ignoreCheck = true;
		if (!isTM) {
			// Flame shows when room temperature is below the set point and not in runmode 1: 195
			// (19.5) against 20 shows it.
			if ((HMStatics.roomDetails.module.room_temp / 10f) < HMStatics.roomDetails.module.set_room_temp) {
				if (HMStatics.roomDetails.module.runmode != 1)
					((ImageView) findViewById(R.id.imgFlame))
							.setVisibility(View.VISIBLE);
				else
					((ImageView) findViewById(R.id.imgFlame))
							.setVisibility(View.GONE);
			} else
				((ImageView) findViewById(R.id.imgFlame))
						.setVisibility(View.GONE);

			if (HMStatics.roomDetails.module.isHoliday == 1
					&& HMStatics.roomDetails.iType != 0) {
				((ImageView) findViewById(R.id.imgHoliday))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) findViewById(R.id.imgHoliday))
						.setVisibility(View.GONE);

				((TableRow) findViewById(R.id.tblRowAway))
						.setVisibility(View.VISIBLE);
			}

			if (HMStatics.roomDetails.module.runmode == 1)
				((ImageView) findViewById(R.id.imgFrost))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgFrost))
						.setVisibility(View.GONE);

			if (HMStatics.roomDetails.module.keylock == 1)
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.GONE);
		} else {
			if (HMStatics.roomDetails.one.on_off == 1)
				timer.setChecked(true);
			else
				timer.setChecked(false);
			
			if(HMStatics.roomDetails.one.runmode == 2){
				tblRowHotWater.setVisibility(View.GONE);
				findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
				findViewById(R.id.txtSetTime).setVisibility(View.GONE);
			}
			
			((ImageView) findViewById(R.id.imgFlame))
			.setVisibility(View.GONE);

			if (HMStatics.roomDetails.one.isHoliday == 1)
				((ImageView) findViewById(R.id.imgHoliday))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgHoliday))
						.setVisibility(View.GONE);

			if (HMStatics.roomDetails.one.keylock == 1)
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.VISIBLE);
			else
				((ImageView) findViewById(R.id.imgLock))
						.setVisibility(View.GONE);

			((ImageView) findViewById(R.id.imgFrost))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies lock, away, boost and summer states from the stat into the toggles with ignoreCheck
	 * set, so the listeners do not send them back.
	 */
	public void handleCheckLogic() {
		ignoreCheck = true;
		if (!isTM) {
			if (HMStatics.roomDetails.module.keylock == 1)
				locked.setChecked(true);
			else
				locked.setChecked(false);

			// awayCode keeps away checked after a tap even before module.away reports it.
			if ((HMStatics.roomDetails.module.away == 1 || awayCode == 1)
					&& HMStatics.roomDetails.module.isHoliday != 1)
				away.setChecked(true);
			else if (HMStatics.roomDetails.module.away != 1 && awayCode != 1)
				away.setChecked(false);

			if (HMStatics.roomDetails.module.water_boost == 1) {
				boost.setChecked(true);

				// The hot water icon is only shown for iTypes 4 and 5, though boost is checked for
				// any type.
				if (HMStatics.roomDetails.iType == 4
						|| HMStatics.roomDetails.iType == 5)
					findViewById(R.id.imgHotWater)
							.setVisibility(View.VISIBLE);
			} else {
				boost.setChecked(false);
				findViewById(R.id.imgHotWater).setVisibility(View.GONE);
			}

			// Summer is only driven for iType 4, and is left untouched while away.
			if (HMStatics.roomDetails.iType == 4
					&& HMStatics.roomDetails.module.runmode == 1
					&& HMStatics.roomDetails.module.away != 1 && awayCode != 1)
				summer.setChecked(true);
			else if (HMStatics.roomDetails.iType == 4
					&& (HMStatics.roomDetails.module.away != 1 && awayCode != 1))
				summer.setChecked(false);

			if (awayCode == 1 && HMStatics.roomDetails.module.type == 4
					&& HMStatics.roomDetails.module.isHoliday != 1)
				((ImageView) findViewById(R.id.imgHoliday))
						.setVisibility(View.GONE);

			// This overrides the away state set above. Since the outer test requires awayCode not
			// 1, the inner test is always true, so away ends unchecked when awayCode is not 1 and
			// runmode is not 1, the iType is above 4, or a holiday is on; otherwise checked. For
			// example awayCode 0, runmode 1, iType 4, no holiday gives checked.
			if ((awayCode != 1)
					&& (HMStatics.roomDetails.module.runmode != 1
							|| (HMStatics.roomDetails.iType != 0
									&& HMStatics.roomDetails.iType != 1
									&& HMStatics.roomDetails.iType != 2
									&& HMStatics.roomDetails.iType != 3 && HMStatics.roomDetails.iType != 4)
							|| HMStatics.roomDetails.module.isHoliday == 1)) {
				if ((awayCode != 1)
						|| (HMStatics.roomDetails.module.runmode != 1 && (HMStatics.roomDetails.iType == 0
								&& HMStatics.roomDetails.iType == 1
								|| HMStatics.roomDetails.iType == 2 || HMStatics.roomDetails.iType == 3)))
					away.setChecked(false);
			} else
				away.setChecked(true);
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

		// From here on toggle changes are the user's and are sent.
		ignoreCheck = false;
	}

	@Override
	public void event(byte[] response) {
		// parseHistory fills one array per weekday; the one for the selected day is turned into a
		// graph URL.
		HMStatics.roomDetails.module.parseHistory(response);
		HMShowHistoryController hist = new HMShowHistoryController(this, this);

		byte[] dayBytes = null;

		switch (day) {
		case 0:
			dayBytes = HMStatics.roomDetails.module.sundayHistory;
			break;
		case 1:
			dayBytes = HMStatics.roomDetails.module.mondayHistory;
			break;
		case 2:
			dayBytes = HMStatics.roomDetails.module.tuesdayHistory;
			break;
		case 3:
			dayBytes = HMStatics.roomDetails.module.wednesdayHistory;
			break;
		case 4:
			dayBytes = HMStatics.roomDetails.module.thursdayHistory;
			break;
		case 5:
			dayBytes = HMStatics.roomDetails.module.fridayHistory;
			break;
		case 6:
			dayBytes = HMStatics.roomDetails.module.saturdayHistory;
			break;
		}

		hist.setupHistory(HMUtils.getGraphURL(dayBytes));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 returns its chosen temperature as the result code; the matching index in temps
		// is selected in the list. temps is never assigned in this class, so without it the next
		// refresh shows the held temperature instead.
		if (requestCode == 0 && temps != null) {
			lastScrolled = System.currentTimeMillis();
			int temp = resultCode;
			for (int i = 0; i < temps.length; i++) {
				if (temp == temps[i]) {
					selectedIndex = i;
					list.setSelection(i);
				}
			}
		} 
	}

	/**
	 * Sends the settemp current when it runs, not the value at the time of the tap; a failure is
	 * shown to the user.
	 */
	Runnable runTempSet = new Runnable() {
		public void run() {
			try {
				HMStatics.roomDetails.module.setTemp(String.valueOf(settemp));
			} catch (Exception e) {
				Toast.makeText(HMRoomDetails.this, "Error sending set temperature to stat please check IP and try again.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Called on start and on each day change: rebuilds the heating times for day, refreshes the
	 * hot water controls if present, and, while history is visible, requests that day's history
	 * and labels it.
	 */
	private void setupSetTimes() {
		timeCont = new HMSetTimeController(this, this);
		timeCont.setupButtons();
		
		if(controller != null)
			controller.setupButtons();
		
		if (findViewById(R.id.linHistory).getVisibility() != View.GONE) {
			findViewById(R.id.txtHistory).setVisibility(View.VISIBLE);
			HMFrameFactory frame = new HMFrameFactory();
			HMNetworkCall call = new HMNetworkCall();
			call.callType = 3;
			call.dataUpdate = HMRoomDetails.this;
			call.frame = frame.createHistoryRequest(HMNetworkManager.pin,
					HMStatics.roomDetails.module.device_id);
			call.deviceID = Integer
					.valueOf(HMStatics.roomDetails.module.device_id);
			HMUtils.getDownloader(HMRoomDetails.this).download("", call);

			switch (day) {
			case 0:
				((TextView) findViewById(R.id.txtDay)).setText("Sunday");
				break;
			case 1:
				((TextView) findViewById(R.id.txtDay)).setText("Monday");
				break;
			case 2:
				((TextView) findViewById(R.id.txtDay)).setText("Tuesday");
				break;
			case 3:
				((TextView) findViewById(R.id.txtDay)).setText("Wednesday");
				break;
			case 4:
				((TextView) findViewById(R.id.txtDay)).setText("Thursday");
				break;
			case 5:
				((TextView) findViewById(R.id.txtDay)).setText("Friday");
				break;
			case 6:
				((TextView) findViewById(R.id.txtDay)).setText("Saturday");
				break;
			}
		}
	}

	Handler tempHandlerSet;
	Handler hd;
	/**
	 * Polls the stat and rebuilds when write_count has grown, or on every pass for connectionType
	 * 2. Any exception skips the re-post, so polling stays stopped until the next onResume.
	 */
	Runnable refresh = new Runnable() {
		public void run() {
			try {
				if (HMStatics.roomDetails != null) {
					if (HMStatics.roomDetails.iType == 5)
						HMStatics.roomDetails.one.refresh();
					else
						HMStatics.roomDetails.module.refresh("Room details");

					if (HMStatics.roomDetails.iType != 5) {
						if (HMStatics.roomDetails.module.write_count > writeCount)
							setupView();
					} else {
						if (HMStatics.roomDetails.one.write_count > writeCount)
							setupView();
					}
					
					if(HMStatics.connectionType == 2)
						setupView();
					
					// Only re-posted while a room is set, so clearing roomDetails ends the loop.
					hd.postDelayed(this, 3000);
				}
			} catch (Exception e) {
			}
		}
	};	

	/**
	 * setupView touches views, so the rebuild is posted to the UI thread; it is skipped while
	 * paused and uses the same write_count test as refresh.
	 */
	public void event() {
		Runnable run = new Runnable() {
			public void run() {
				if (!paused) {
					if (HMStatics.roomDetails.iType != 5) {
						if (HMStatics.roomDetails.module.write_count > writeCount)
							setupView();
					} else {
						if (HMStatics.roomDetails.one.write_count > writeCount)
							setupView();
					}
				}
			}
		};
		
		runOnUiThread(run);
	}	
}
