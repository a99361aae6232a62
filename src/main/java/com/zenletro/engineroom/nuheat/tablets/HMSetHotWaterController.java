/*
 * Edits a weekly hot-water timetable kept as a byte array in HMStatics.roomDetails. The module's
 * array is used unless iType is 5, in which case the array of the one object is used. Each day
 * owns a 16-byte block made of four 4-byte slots (start hour, start minute, end hour, end minute),
 * and the four slot buttons choose which slot, at offset 0, 4, 8 or 12, every row shows and edits.
 * setupview draws the selected slot into the row labels and stores its times as string tags on
 * each row. A row click reads those tags to seed two chained 24-hour pickers, start then end,
 * writes the result into the array and hands the whole day block to setHotWaterTimes. Program mode
 * 1 shows seven day rows; any other mode shows a weekdays row at offset 0 and a weekends row at
 * offset 16.
 */
package com.zenletro.engineroom.nuheat.tablets;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.nuheat.R;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

/**
 * Listens to the four slot buttons and the seven table rows. The rows themselves carry the times
 * of the shown slot as two-digit string tags, keyed by the ids editLAN (start hour), editPIN
 * (start minute), editWAN (end hour) and editTextGroupName (end minute), so the views double as
 * per-row state between setupview and the click handlers.
 */
public class HMSetHotWaterController implements View.OnClickListener,View.OnLongClickListener
{	TextView txtMondayTemp;
	TextView txtMondayTime;
	TextView txtTuesdayTemp;
	TextView txtTuesdayTime;
	TextView txtWednesdayTemp;
	TextView txtWednesdayTime;
	TextView txtThursdayTemp;
	TextView txtThursdayTime;
	TextView txtFridayTemp;
	TextView txtFridayTime;
	TextView txtSaturdayTemp;
	TextView txtSaturdayTime;
	TextView txtSundayTemp;
	TextView txtSundayTime;
	
	/**
	 * Minute step that both pickers snap to, so only :00 and :30 survive the snapping. The wrap
	 * test in onTimeChanged only catches exactly 60, so a different step keeps minutes within 0 to
	 * 59 only when it divides 60.
	 */
	private static final int TIME_PICKER_INTERVAL=30;
	

	/**
	 * startHours and startMinute hold the start of the slot being edited as two-digit strings. The
	 * start picker fills them, and doneTwo or the clear handler write them out. setupview does not
	 * touch them, so they survive the redraw that follows a row click.
	 */
	String endHours,endMinutes,startHours,startMinute;
	/**
	 * Slot selector buttons; only one of the four is shown selected at a time, tracked through
	 * previous.
	 */
	Button copy, wake,sleep,leave,returns;
	
	/**
	 * Reference read in the constructor from the chosen roomDetails source. In mode 1, setupview
	 * reads indexes up to 99 + 12 = 111, so the array needs at least 112 bytes. In two-row mode it
	 * reads up to 19 + 12 = 31, so it needs at least 32 bytes.
	 */
	byte[]hotWaterArray;
	
	/**
	 * Activity whose view tree holds tblHotWater and the slot buttons; every view lookup in this
	 * class goes through it.
	 */
	Activity act;
	
	/**
	 * Selects the branch taken by a row click: false opens the picker dialogs, true writes the
	 * current hours and minutes straight into the slot.
	 */
	boolean inCopy=false;
	
	/**
	 * Label prefix used by the direct-write branch of onClick. The slot buttons set it to "On at "
	 * for wake and return and "Off at " for leave and sleep, and it starts as "On at " to match
	 * the wake slot.
	 */
	String prePend="On at ";
	
	/**
	 * Byte offset of the selected slot inside each 16-byte day block: 0 for wake, 4 for leave, 8
	 * for return and 12 for sleep. It is added to every day offset, both when setupview reads and
	 * when the handlers write.
	 */
	int locationBack=0;
	
	/**
	 * Copied once in the constructor and used by setupview to pick the layout. The write handlers
	 * instead read program_mode from roomDetails each time, so both must agree for row seven to
	 * map to the block that setupview shows.
	 */
	int programMode=0;
	
	
	/**
	 * End time of the slot being edited, as two-digit strings. setupview also uses these two
	 * fields as scratch for each row's start time. They only hold the edited end time between the
	 * done handler re-reading them from the row tags and doneTwo writing them out.
	 */
	String hours= "";	
	String minutes = "";

	/**
	 * Scratch values for each row's end time while setupview draws that row.
	 */
	String hoursTwo= "";	
	String minutesTwo = "";
	
	/**
	 * Reads the array and the mode from the same roomDetails source that the write handlers use,
	 * then draws immediately. roomDetails and the activity's layout must therefore be ready before
	 * construction. setupButtons is separate and must be called before the slot buttons respond;
	 * until then previous stays null.
	 */
	public HMSetHotWaterController (Activity _act, Context con)
	{
		act=_act;
		// iType 5 selects the one object; every other iType selects the module.
		if(HMStatics.roomDetails.iType!=5)
		{
			programMode=HMStatics.roomDetails.module.program_mode;
			hotWaterArray=HMStatics.roomDetails.module.hotWaterArray;
		}
		else
		{
			programMode=HMStatics.roomDetails.one.program_mode;
			hotWaterArray=HMStatics.roomDetails.one.hotWaterArray;
		}
		
		// The first draw sets the row tags and registers the row listeners, so rows are not
		// clickable before this call.
		setupview();
	
	}

	/**
	 * Button currently shown as selected. Each slot-button branch of onClick deselects it first,
	 * so setupButtons must have set it before any slot button can be clicked.
	 */
	Button previous = null;
	/**
	 * Finds the four slot buttons, marks wake as the starting slot and registers this controller
	 * as their click listener. It does not redraw, so the rows keep whatever setupview last drew.
	 */
	public void setupButtons ()
	{
		wake = (Button)act.findViewById(R.id.btnWake);
		leave = (Button)act.findViewById(R.id.btnLeave);
		returns = (Button)act.findViewById(R.id.btnReturn);
		sleep = (Button)act.findViewById(R.id.btnSleep);		
		// Starting on wake agrees with the initial locationBack of 0 and prePend of "On at ", so
		// no redraw is needed here.
		wake.setSelected(true);
		leave.setSelected(false);
		returns.setSelected(false);
		sleep.setSelected(false);
		previous=wake;
		wake.setOnClickListener(this);
		leave.setOnClickListener(this);
		returns.setOnClickListener(this);
		sleep.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if(v==wake)
		{
			// Deselect the old button before selecting this one, so exactly one button stays
			// highlighted.
			previous.setSelected(false);
			wake.setSelected(true);
			previous=wake;
			prePend="On at ";
			// Wake is slot 0, so with it selected setupview reads Monday bytes 0 to 3, Tuesday
			// bytes 16 to 19 and so on.
			locationBack=0;
		}
		else if(v==leave)
		{
			previous.setSelected(false);
			leave.setSelected(true);
			previous=leave;
			prePend="Off at ";
			// Leave is slot 4; for example, Tuesday's leave times sit at 16 + 4 = 20 to 23.
			locationBack=4;
		}
		else if(v==returns)
		{
			previous.setSelected(false);
			returns.setSelected(true);
			previous=returns;
			prePend="On at ";
			// Return is slot 8; for example, Wednesday's return times sit at 32 + 8 = 40 to 43.
			locationBack=8;
		}
		else if(v==sleep)
		{
			previous.setSelected(false);
			sleep.setSelected(true);
			previous=sleep;
			prePend="Off at ";
			// Sleep is slot 12, the last 4 bytes of each day block; for example, Monday's sleep
			// times sit at bytes 12 to 15.
			locationBack=12;
		}
		else
		{
			// Any other view is one of the table rows, because setupview registers this listener
			// on them.
			if(!inCopy)
			{
				// Seed the start time from the row tags. If the picker is never moved, these
				// values are the ones written on commit. Integer.valueOf throws on a null or
				// non-numeric tag, so the row must have been tagged by setupview first.
				startHours=(String) v.getTag(R.id.editLAN);
				startMinute=(String) v.getTag(R.id.editPIN);
																		
				// The null listener means the chosen time is captured in onTimeChanged instead,
				// and the Done button added below drives the next step. true selects the 24-hour
				// view, matching the 0 to 23 hours held in the tags.
				TimePickerDialog dg=new TimePickerDialog(act, null,
						Integer.valueOf((String) v.getTag(R.id.editLAN)),
						Integer.valueOf((String) v.getTag(R.id.editPIN)),
						true)
				{
					// Snaps the minute to the 30-minute step while the user scrolls. A minute one
					// past a mark jumps to the next mark, and any other offset falls back to the
					// mark below. For example, from :00 up gives 1, floor 0, so 30; from :00 down
					// gives 59, floor 30, and 59 is not 31, so 30; from :30 up gives 31, floor 30,
					// so 60, which wraps to 0. hourOfDay is used unchanged, so 10:31 becomes
					// 10:00.
					@Override
					public void onTimeChanged(TimePicker timePicker, int hourOfDay,int minute) 
					{

					
		    			// The setCurrentMinute call below fires onTimeChanged again. Raising
		    			// mIgnoreEvent around it makes that nested call do nothing, so the snapped
		    			// value is not processed twice.
		    			if (!mIgnoreEvent) 
		    			{
		    				// Minutes already on a 30-minute mark skip the snapping and are only
		    				// stored.
		    				if (minute % TIME_PICKER_INTERVAL != 0)
		    				{
		    					int minuteFloor=minute - (minute % TIME_PICKER_INTERVAL);
		    					minute=minuteFloor + (minute==minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
		    					if (minute == 60)
		    					 minute=0;
		    					// mIgnoreEvent is this controller's field, shared with the end
		    					// picker's override; it is reset straight after so later user
		    					// scrolls are handled.
		    					mIgnoreEvent=true;
		    					timePicker.setCurrentMinute(minute);
		    					mIgnoreEvent=false;
		    					// Zero-pad to two digits so the strings match the tag format: 7
		    					// gives "07" and 14 stays "14".
		    					startHours=String.valueOf(hourOfDay).length()>1?String.valueOf(hourOfDay):"0"+String.valueOf(hourOfDay);
		    					startMinute=String.valueOf(minute).length()>1?String.valueOf(minute):"0"+String.valueOf(minute);
		    				}
		    				else
		    				{
		    					startHours=String.valueOf(hourOfDay).length()>1?String.valueOf(hourOfDay):"0"+String.valueOf(hourOfDay);
		    					startMinute=String.valueOf(minute).length()>1?String.valueOf(minute):"0"+String.valueOf(minute);
		    				}
		    			}
					}
				};
					
				// Runs when Done is pressed on the start picker. It re-reads the end time from the
				// row tags because setupview has since overwritten hours and minutes with scratch
				// values, then opens the end picker seeded with that time.
				final DialogInterface.OnClickListener done = new DialogInterface.OnClickListener() 
				{@Override public void onClick(DialogInterface dialog, int which) 
					{
						hours=(String) v.getTag(R.id.editWAN);
						minutes=(String) v.getTag(R.id.editTextGroupName);
						// Same 24-hour picker with a null listener as the start picker; the end
						// time is captured by its own onTimeChanged.
						TimePickerDialog dgtwo=new TimePickerDialog(act, null,
								Integer.valueOf((String) v.getTag(R.id.editWAN)),
								Integer.valueOf((String) v.getTag(R.id.editTextGroupName)),
								true)
						{
							@Override
							public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) 
							{
								// Same guard and 30-minute snapping as the start picker, but the
								// results go into hours and minutes; a nested call triggered by
								// setCurrentMinute only logs.
								if (mIgnoreEvent) 
									Log.v("IGNORE","IGNORE");
								else if (minute % TIME_PICKER_INTERVAL != 0)
			    				{
			    					int minuteFloor=minute - (minute % TIME_PICKER_INTERVAL);
			    					minute=minuteFloor + (minute==minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
			    					if (minute == 60)
			    					 minute=0;
			    					mIgnoreEvent=true;
			    					timePicker.setCurrentMinute(minute);
			    					mIgnoreEvent=false;
			    					minutes=String.valueOf(minute).length()>1?String.valueOf(minute):"0"+String.valueOf(minute);
			    					// The hour is padded with the int appended directly, giving
			    					// the same "0" + digit result as the minute.
			    					hours=String.valueOf(hourOfDay).length()>1?String.valueOf(hourOfDay):"0"+hourOfDay;
								}
			    				else
			    				{
			    					minutes=String.valueOf(minute).length()>1?String.valueOf(minute):"0"+String.valueOf(minute);
			    					hours=String.valueOf(hourOfDay).length()>1?String.valueOf(hourOfDay):"0"+hourOfDay;	                						
			    				}
							}
						};
							// Commits the slot when Done is pressed on the end picker. It finds
							// which row v is, derives the slot's first byte index as the day
							// offset plus locationBack, updates that row's label and tags, writes
							// the four bytes and sends the whole day block. Cancelling either
							// picker skips this, so the array only changes through this handler or
							// Clear slot.
							final DialogInterface.OnClickListener doneTwo = new DialogInterface.OnClickListener() 
							{@Override public void onClick(DialogInterface dialog, int which) 
									{
										int bitLocation=0;
										// Rows are matched by identity against fresh lookups. Day
										// offsets step by 16: row one is 0, row two 16, row three
										// 32, row four 48, row five 64 and row six 80.
										if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne))
										{
											// The label is set directly from the edited strings,
											// for example "06:30 - 08:00"; no redraw follows this
											// commit.
											txtMondayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											bitLocation=0+locationBack;
											// The tags are updated so the next click on this row
											// opens the pickers at the committed times.
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo))
										{
											txtTuesdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											// For example, with Leave selected, Tuesday gives 16 +
											// 4 = 20, so bytes 20 to 23 change.
											bitLocation=16+locationBack;
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree))
										{
											txtWednesdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											bitLocation=32+locationBack;
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour))
										{
											txtThursdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											// Thursday block at 48; for example, with Sleep
											// selected the slot is at 48 + 12 = 60.
											bitLocation=48+locationBack;
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive))
										{
											txtFridayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											bitLocation=64+locationBack;
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix))
										{
											txtSaturdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											bitLocation=80+locationBack;
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, startMinute);
										}
										else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven))
										{
											txtSundayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
											// Row seven is Sunday at 96 in seven-day mode, but in
											// two-row mode it is the weekends block at 16, which
											// is where setupview reads it. program_mode is read
											// from the same source that iType selects.
											if(HMStatics.roomDetails.iType!=5)
											{
												if(HMStatics.roomDetails.module.program_mode==1)
													bitLocation=96+locationBack;
												else
													bitLocation=16+locationBack;
											}
											else
											{
												if(HMStatics.roomDetails.one.program_mode==1)
													bitLocation=96+locationBack;
												else
													bitLocation=16+locationBack;
											}
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutes);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, startHours);
											act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, startMinute);
										}
										
										// Write start hour, start minute, end hour and end minute
										// at bitLocation through bitLocation + 3. All values are
										// at most 59, so byteValue keeps them unchanged.
										if(HMStatics.roomDetails.iType!=5)
										{
											// hotWaterArray is the reference the constructor read
											// from module.hotWaterArray, so these writes and the
											// next four land in the same array unless that field
											// was replaced after construction.
											hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
											hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
											hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
											hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();
											
											HMStatics.roomDetails.module.hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
											HMStatics.roomDetails.module.hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
											HMStatics.roomDetails.module.hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
											HMStatics.roomDetails.module.hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();	
											
											// Collects the whole 16-byte day block starting at
											// bitLocation - locationBack. For example, Wednesday
											// with Return gives bitLocation 40, so bytes 32 to 47
											// are sent with offset 32.
											byte[] array={
													HMStatics.roomDetails.module.hotWaterArray[bitLocation-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+1-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+2-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+3-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+4-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+5-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+6-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+7-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+8-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+9-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+10-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+11-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+12-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+13-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+14-locationBack],
													HMStatics.roomDetails.module.hotWaterArray[bitLocation+15-locationBack]
											};
											// iType is not 5 inside this branch, so the module's
											// setHotWaterTimes receives the block and the day's
											// start offset.
											if(HMStatics.roomDetails.iType==5)
												HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
											else
												HMStatics.roomDetails.module.setHotWaterTimes(array,bitLocation-locationBack);
										}
										else
										{
											// Same write for the one object; hotWaterArray was
											// read from one.hotWaterArray when iType is 5.
											hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
											hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
											hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
											hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();
											
											HMStatics.roomDetails.one.hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
											HMStatics.roomDetails.one.hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
											HMStatics.roomDetails.one.hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
											HMStatics.roomDetails.one.hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();	
											
											byte[] array={
													HMStatics.roomDetails.one.hotWaterArray[bitLocation-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+1-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+2-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+3-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+4-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+5-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+6-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+7-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+8-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+9-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+10-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+11-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+12-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+13-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+14-locationBack],
													HMStatics.roomDetails.one.hotWaterArray[bitLocation+15-locationBack]
											};
											// Both arms pass the block to the one object's
											// setHotWaterTimes.
											if(HMStatics.roomDetails.iType==5)
												HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
											else
												HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
										}
									}
								};
								// The end picker is only reachable through the start picker's
								// Done, and only its own Done commits.
								dgtwo.setButton(DialogInterface.BUTTON_POSITIVE, "Done", doneTwo);
								
								dgtwo.show();
								// Passes the shown end picker and its Done listener to
								// HMSetTimeController.keepDone.
								HMSetTimeController.keepDone(dgtwo, doneTwo);
							}
						};
						// Done on the start picker opens the end picker instead of committing
						// anything.
						dg.setButton(DialogInterface.BUTTON_POSITIVE, "Done", done);
						
						// Clears the slot without opening the end picker. Start and end both
						// become 24:00, stored as bytes 24, 0, 24, 0, which setupview then shows
						// as dashes.
						dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot",new DialogInterface.OnClickListener() 
						{@Override public void onClick(DialogInterface dialog, int which) 
						{
							int bitLocation=0;
							minutes = "00";
							hours = "24";	
							startHours="24";
							startMinute="00";
							// Row matching and day offsets are the same as in doneTwo, including
							// row seven's choice between 96 and 16.
							if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne))
							{
								// This interim "24:00 - 24:00" label is replaced by the setupview
								// call after the write.
								txtMondayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=0+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo))
							{
								txtTuesdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=16+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree))
							{
								txtWednesdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=32+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour))
							{
								txtThursdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=48+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive))
							{
								txtFridayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=64+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix))
							{
								txtSaturdayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								bitLocation=80+locationBack;
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, startMinute);
							}
							else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven))
							{
								txtSundayTime.setText(startHours+":"+startMinute+" - "+hours+":"+minutes);
								if(HMStatics.roomDetails.iType!=5)
								{
									if(HMStatics.roomDetails.module.program_mode==1)
										bitLocation=96+locationBack;
									else
										bitLocation=16+locationBack;
								}
								else
								{
									if(HMStatics.roomDetails.one.program_mode==1)
										bitLocation=96+locationBack;
									else
										bitLocation=16+locationBack;
								}
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutes);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, startHours);
								act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, startMinute);
							}
							
							if(HMStatics.roomDetails.iType!=5)
							{
								// 24 and 0 fit a byte unchanged, so the cleared slot reads back as
								// start hour 24.
								hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
								hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
								hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
								hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();
								
								HMStatics.roomDetails.module.hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();	
								
								// The whole day block is sent, as in doneTwo, with the day's start
								// offset.
								byte[] array={
										HMStatics.roomDetails.module.hotWaterArray[bitLocation-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+1-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+2-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+3-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+4-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+5-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+6-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+7-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+8-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+9-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+10-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+11-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+12-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+13-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+14-locationBack],
										HMStatics.roomDetails.module.hotWaterArray[bitLocation+15-locationBack]
								};
								if(HMStatics.roomDetails.iType==5)
									HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
								else
									HMStatics.roomDetails.module.setHotWaterTimes(array,bitLocation-locationBack);
								
								// Redraw so the cleared row shows the dashed placeholder and its
								// tags hold 23 instead of 24, keeping the next picker within hours
								// 0 to 23.
								setupview();
							}
							else
							{
								hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
								hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
								hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
								hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();
								
								HMStatics.roomDetails.one.hotWaterArray[bitLocation]=Integer.valueOf(startHours).byteValue();
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+1]=Integer.valueOf(startMinute).byteValue();
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+2]=Integer.valueOf(hours).byteValue();
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+3]=Integer.valueOf(minutes).byteValue();	
								
								// Same day block for the one object; both arms below send it to
								// the one object.
								byte[] array={
										HMStatics.roomDetails.one.hotWaterArray[bitLocation-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+1-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+2-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+3-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+4-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+5-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+6-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+7-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+8-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+9-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+10-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+11-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+12-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+13-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+14-locationBack],
										HMStatics.roomDetails.one.hotWaterArray[bitLocation+15-locationBack]
								};
								if(HMStatics.roomDetails.iType==5)
									HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
								else
									HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
								
								// Same redraw as in the module branch.
								setupview();
							}
						}
					});
						
					// Showing is non-blocking, so onClick continues to its closing setupview while
					// the picker is open.
					dg.show();			
					// Passes the start picker and its Done listener to
					// HMSetTimeController.keepDone.
					HMSetTimeController.keepDone(dg, done);
				}
				else
				{
					// Direct-write branch: no picker opens. The current hours and minutes become
					// the first two bytes of the selected slot on the clicked row, and the label
					// reads, for example, "Off at 22:00". Those fields hold whatever the last
					// setupview or picker left in them.
					int bitLocation=0;
					if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne))
					{
						// Unlike the picker path, this label shows a single time with the slot's
						// prefix rather than a start–end range.
						txtMondayTime.setText(prePend+hours+":"+minutes);
						bitLocation=0+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo))
					{
						txtTuesdayTime.setText(prePend+hours+":"+minutes);
						bitLocation=16+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree))
					{
						txtWednesdayTime.setText(prePend+hours+":"+minutes);
						bitLocation=32+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour))
					{
						txtThursdayTime.setText(prePend+hours+":"+minutes);
						bitLocation=48+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive))
					{
						txtFridayTime.setText(prePend+hours+":"+minutes);
						bitLocation=64+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix))
					{
						txtSaturdayTime.setText(prePend+hours+":"+minutes);
						bitLocation=80+locationBack;
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, startMinute);
					}
					else if(v==act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven))
					{
						// Row seven again picks 96 or 16 from program_mode, so the direct write
						// targets the same block that setupview shows.
						txtSundayTime.setText(prePend+hours+":"+minutes);
						
						if(HMStatics.roomDetails.iType!=5)
						{	
							if(HMStatics.roomDetails.module.program_mode==1)
								bitLocation=96+locationBack;
							else
								bitLocation=16+locationBack;									
						}
						else
						{	
							if(HMStatics.roomDetails.one.program_mode==1)
								bitLocation=96+locationBack;
							else
								bitLocation=16+locationBack;
						}
						
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutes);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, startHours);
						act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, startMinute);
					}
					
					// Only two bytes of the slot change here, yet the whole day block is still
					// gathered and sent afterwards.
					if(HMStatics.roomDetails.iType!=5)
					{
						// Only the roomDetails array is written in this branch, not hotWaterArray;
						// the two are normally the same reference.
						HMStatics.roomDetails.module.hotWaterArray[bitLocation]=Integer.valueOf(hours).byteValue();
						HMStatics.roomDetails.module.hotWaterArray[bitLocation+1]=Integer.valueOf(minutes).byteValue();
																				
						// Day block starting at bitLocation - locationBack, built the same way as
						// in the picker commit.
						byte[] array={
								HMStatics.roomDetails.module.hotWaterArray[bitLocation-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+1-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+2-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+3-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+4-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+5-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+6-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+7-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+8-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+9-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+10-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+11-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+12-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+13-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+14-locationBack],
								HMStatics.roomDetails.module.hotWaterArray[bitLocation+15-locationBack]
						};
						if(HMStatics.roomDetails.iType==5)
							HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
						else
							HMStatics.roomDetails.module.setHotWaterTimes(array,bitLocation-locationBack);
					}else
					{
						// The one object's array receives the same two-byte write when iType is 5.
						HMStatics.roomDetails.one.hotWaterArray[bitLocation]=Integer.valueOf(hours).byteValue();
						HMStatics.roomDetails.one.hotWaterArray[bitLocation+1]=Integer.valueOf(minutes).byteValue();
																				
						byte[] array={
								HMStatics.roomDetails.one.hotWaterArray[bitLocation-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+1-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+2-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+3-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+4-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+5-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+6-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+7-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+8-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+9-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+10-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+11-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+12-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+13-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+14-locationBack],
								HMStatics.roomDetails.one.hotWaterArray[bitLocation+15-locationBack]
						};
						// Both arms pass the block to the one object.
						if(HMStatics.roomDetails.iType==5)
							HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
						else
							HMStatics.roomDetails.one.setHotWaterTimes(array,bitLocation-locationBack);
					}
				}
		}
		// Runs after every click. After a slot button it redraws every row at the new offset;
		// after a row click it runs while the picker is still open and overwrites hours and
		// minutes.
		setupview();
	}




	/**
	 * Re-finds the day views, fills each visible row's label and tags from the selected slot of
	 * its day block, and registers this controller as click and long-click listener on all seven
	 * rows. Repeated calls do not stack listeners, because a View keeps one listener of each kind
	 * and a later call replaces the earlier one.
	 */
	public void setupview()
	{
		// The views are looked up on every call, so the fields always point into the current
		// layout of tblHotWater.
		txtMondayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayTemp);
		txtMondayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayHour);
		txtTuesdayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayTemp);
		txtTuesdayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayHours);
		txtWednesdayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayTemp);
		txtWednesdayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayHours);
		txtThursdayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayTemp);
		txtThursdayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayHours);
		txtFridayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayTemp);
		txtFridayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayHours);
		txtSaturdayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayTemp);
		txtSaturdayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayHours);
		txtSundayTemp = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayTemp);
		txtSundayTime = (TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayHours);
	
		// Program mode 1 gives one row per day at offsets 0, 16, 32, 48, 64, 80 and 96, each plus
		// locationBack.
		if(programMode==1)
		{
			// Each row reads four bytes at its day offset plus locationBack and zero-pads them.
			// For example, Monday with Wake and bytes 0 to 3 equal to 6, 30, 8 and 0 gives "06:30
			// - 08:00".
			minutes = String.valueOf(hotWaterArray[1+locationBack]).length()>1?String.valueOf(hotWaterArray[1+locationBack]):"0"+String.valueOf(hotWaterArray[1+locationBack]);
			hours = String.valueOf(hotWaterArray[0+locationBack]).length()>1?String.valueOf(hotWaterArray[0+locationBack]):"0"+String.valueOf(hotWaterArray[0+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[2+locationBack]).length()>1?String.valueOf(hotWaterArray[2+locationBack]):"0"+String.valueOf(hotWaterArray[2+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[3+locationBack]).length()>1?String.valueOf(hotWaterArray[3+locationBack]):"0"+String.valueOf(hotWaterArray[3+locationBack]);
			
			// Start hour 24 marks a cleared slot. The label shows dashes, and the tags store 23 in
			// place of 24 so the picker opens at an hour it can show; the minutes stay as stored.
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtMondayTime.setText("--:-- - --:--");
			}
			else
				txtMondayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			// The tags written here seed the pickers on the next row click; editLAN and editPIN
			// hold the start time, editWAN and editTextGroupName the end time.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Tuesday's block starts at 16.
			minutes = String.valueOf(hotWaterArray[17+locationBack]).length()>1?String.valueOf(hotWaterArray[17+locationBack]):"0"+String.valueOf(hotWaterArray[17+locationBack]);
			hours = String.valueOf(hotWaterArray[16+locationBack]).length()>1?String.valueOf(hotWaterArray[16+locationBack]):"0"+String.valueOf(hotWaterArray[16+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[18+locationBack]).length()>1?String.valueOf(hotWaterArray[18+locationBack]):"0"+String.valueOf(hotWaterArray[18+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[19+locationBack]).length()>1?String.valueOf(hotWaterArray[19+locationBack]):"0"+String.valueOf(hotWaterArray[19+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtTuesdayTime.setText("--:-- - --:--");
			}
			else
				txtTuesdayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Wednesday's block starts at 32.
			minutes = String.valueOf(hotWaterArray[33+locationBack]).length()>1?String.valueOf(hotWaterArray[33+locationBack]):"0"+String.valueOf(hotWaterArray[33+locationBack]);
			hours = String.valueOf(hotWaterArray[32+locationBack]).length()>1?String.valueOf(hotWaterArray[32+locationBack]):"0"+String.valueOf(hotWaterArray[32+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[34+locationBack]).length()>1?String.valueOf(hotWaterArray[34+locationBack]):"0"+String.valueOf(hotWaterArray[34+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[35+locationBack]).length()>1?String.valueOf(hotWaterArray[35+locationBack]):"0"+String.valueOf(hotWaterArray[35+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtWednesdayTime.setText("--:-- - --:--");
			}
			else
				txtWednesdayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
							
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Thursday's block starts at 48.
			minutes = String.valueOf(hotWaterArray[49+locationBack]).length()>1?String.valueOf(hotWaterArray[49+locationBack]):"0"+String.valueOf(hotWaterArray[49+locationBack]);
			hours = String.valueOf(hotWaterArray[48+locationBack]).length()>1?String.valueOf(hotWaterArray[48+locationBack]):"0"+String.valueOf(hotWaterArray[48+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[50+locationBack]).length()>1?String.valueOf(hotWaterArray[50+locationBack]):"0"+String.valueOf(hotWaterArray[50+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[51+locationBack]).length()>1?String.valueOf(hotWaterArray[51+locationBack]):"0"+String.valueOf(hotWaterArray[51+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtThursdayTime.setText("--:-- - --:--");
			}
			else
				txtThursdayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Row four also gets an Integer tag, not a string, under tempValues: 67 +
			// locationBack, for example 71 with Leave selected.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.tempValues, 67+locationBack);
			
			// Friday's block starts at 64.
			minutes = String.valueOf(hotWaterArray[65+locationBack]).length()>1?String.valueOf(hotWaterArray[65+locationBack]):"0"+String.valueOf(hotWaterArray[65+locationBack]);
			hours = String.valueOf(hotWaterArray[64+locationBack]).length()>1?String.valueOf(hotWaterArray[64+locationBack]):"0"+String.valueOf(hotWaterArray[64+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[66+locationBack]).length()>1?String.valueOf(hotWaterArray[66+locationBack]):"0"+String.valueOf(hotWaterArray[66+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[67+locationBack]).length()>1?String.valueOf(hotWaterArray[67+locationBack]):"0"+String.valueOf(hotWaterArray[67+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtFridayTime.setText("--:-- - --:--");
			}
			else
				txtFridayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Saturday's block starts at 80.
			minutes = String.valueOf(hotWaterArray[81+locationBack]).length()>1?String.valueOf(hotWaterArray[81+locationBack]):"0"+String.valueOf(hotWaterArray[81+locationBack]);
			hours = String.valueOf(hotWaterArray[80+locationBack]).length()>1?String.valueOf(hotWaterArray[80+locationBack]):"0"+String.valueOf(hotWaterArray[80+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[82+locationBack]).length()>1?String.valueOf(hotWaterArray[82+locationBack]):"0"+String.valueOf(hotWaterArray[82+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[83+locationBack]).length()>1?String.valueOf(hotWaterArray[83+locationBack]):"0"+String.valueOf(hotWaterArray[83+locationBack]);
			
			// The reassignment order differs from the other days, but the result is the same: 24
			// becomes 23 in both hour tags and the label shows dashes.
			if(hours.equals("24"))
			{
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				hours = "23";
				txtSaturdayTime.setText("--:-- - --:--");
			}
			else
				txtSaturdayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName, minutesTwo);
			
			// Sunday's block starts at 96, so its end minute with Sleep selected is the highest
			// index read, 99 + 12 = 111.
			minutes = String.valueOf(hotWaterArray[97+locationBack]).length()>1?String.valueOf(hotWaterArray[97+locationBack]):"0"+String.valueOf(hotWaterArray[97+locationBack]);
			hours = String.valueOf(hotWaterArray[96+locationBack]).length()>1?String.valueOf(hotWaterArray[96+locationBack]):"0"+String.valueOf(hotWaterArray[96+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[98+locationBack]).length()>1?String.valueOf(hotWaterArray[98+locationBack]):"0"+String.valueOf(hotWaterArray[98+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[99+locationBack]).length()>1?String.valueOf(hotWaterArray[99+locationBack]):"0"+String.valueOf(hotWaterArray[99+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtSundayTime.setText("--:-- - --:--");
			}
			else
				txtSundayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);
		}
		else
		{
			// Two-row layout: rows two to six are hidden and get no tags from this branch, while
			// rows one and seven are relabelled as weekdays and weekends.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setVisibility(View.GONE);
			
			TextView txt=((TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMonday));
			txt.setText("Weekdays");
			txt=((TextView)act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSunday));
			txt.setText("Weekends");
			
			// The weekdays slot is read from the block at offset 0, the same block seven-day mode
			// uses for Monday.
			minutes = String.valueOf(hotWaterArray[1+locationBack]).length()>1?String.valueOf(hotWaterArray[1+locationBack]):"0"+String.valueOf(hotWaterArray[1+locationBack]);
			hours = String.valueOf(hotWaterArray[0+locationBack]).length()>1?String.valueOf(hotWaterArray[0+locationBack]):"0"+String.valueOf(hotWaterArray[0+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[2+locationBack]).length()>1?String.valueOf(hotWaterArray[2+locationBack]):"0"+String.valueOf(hotWaterArray[2+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[3+locationBack]).length()>1?String.valueOf(hotWaterArray[3+locationBack]):"0"+String.valueOf(hotWaterArray[3+locationBack]);
			
			// Same cleared-slot handling as in seven-day mode.
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtMondayTime.setText("--:-- - --:--");
			}
			else
				txtMondayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutesTwo);
			
			// The weekends slot is read from the block at offset 16, the block seven-day mode uses
			// for Tuesday, and it is drawn into the Sunday row's views.
			minutes = String.valueOf(hotWaterArray[17+locationBack]).length()>1?String.valueOf(hotWaterArray[17+locationBack]):"0"+String.valueOf(hotWaterArray[17+locationBack]);
			hours = String.valueOf(hotWaterArray[16+locationBack]).length()>1?String.valueOf(hotWaterArray[16+locationBack]):"0"+String.valueOf(hotWaterArray[16+locationBack]);
			hoursTwo = String.valueOf(hotWaterArray[18+locationBack]).length()>1?String.valueOf(hotWaterArray[18+locationBack]):"0"+String.valueOf(hotWaterArray[18+locationBack]);
			minutesTwo = String.valueOf(hotWaterArray[19+locationBack]).length()>1?String.valueOf(hotWaterArray[19+locationBack]):"0"+String.valueOf(hotWaterArray[19+locationBack]);
			
			if(hours.equals("24"))
			{
				hours = "23";	
				if(hoursTwo.equals("24"))
					hoursTwo = "23";
					
				txtSundayTime.setText("--:-- - --:--");
			}
			else
				txtSundayTime.setText(hours+":"+minutes+" - "+hoursTwo+":"+minutesTwo);
			
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);
		}
		// Rows two to six are registered too, although they are hidden in two-row mode, since a
		// hidden row takes no clicks.
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setOnClickListener(this);
		
		// Long clicks go to onLongClick, which does nothing with them.
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setOnLongClickListener(this);
	}
	
	/**
	 * Re-entrancy flag shared by the onTimeChanged overrides of both pickers; it is true only
	 * during their own setCurrentMinute calls.
	 */
	private boolean	mIgnoreEvent	= false;
	/**
	 * Returns false, so a long press on a row is not consumed and carries no action of its own.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		return false;
	}
}
