/*
 * Sets or cancels heating holidays, either for the one room in HMStatics.roomDetails or, when that
 * is null, for several stats. With no room, if any stat in HeatMiserActivity.statArray is on
 * holiday, the date rows are hidden. A cancel-all button then sends a global away frame and
 * broadcasts a zeroed holiday for every stat id. With a room, the set button either cancels that
 * room's running holiday or applies the end date picked from the dialogs through setHoliday. The
 * add-rooms row sends the end date to HeatMiserActivity for picking more rooms, and this screen
 * closes when that returns result 1.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HMHolidayName extends Activity
{
	EditText etHolidayName;
	DatePickerDialog dateDlg;
	TableRow addRooms;
	private static final int MY_DATE_DIALOG_ID = 3;
	/**
	 * Set by the start-date picker and shown, but only endDate is read when a holiday is set.
	 */
	Date startDate;
	Date endDate;
	/**
	 * True only when a room is present and already on holiday. It turns the set button into a
	 * cancel button.
	 */
	boolean holidaySet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addholidayname);

		addRooms = (TableRow) findViewById(R.id.tblRowAddRooms);
		etHolidayName = (EditText) findViewById(R.id.etHolidayName);
		((ImageView)findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtRoomName)).setText("Set holiday");
		((TextView)findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);

		if(HMStatics.roomDetails == null)
		{
			boolean showCancel = false;

			// Every entry of statArray is read, so the array and its elements must be present. The
			// loop stops at the first stat with is_holiday equal to 1.
			for(int i =0;i<HeatMiserActivity.statArray.length;i++)
			{
				HMIBoxStat stat = HeatMiserActivity.statArray[i];
				
				if(stat.is_holiday==1)
				{
					showCancel = true;
					break;
				}
			}
			
			// When no stat is on holiday, the date rows stay visible and the add-rooms row is the
			// way to apply a holiday.
			if(showCancel){
			//a holiday is already running, hide the date selection
			addRooms.setVisibility(View.GONE);
			findViewById(R.id.tblLayout).setVisibility(View.GONE);
			//offer cancelling the holidays instead
			((Button) findViewById(R.id.btnCancelHoliday)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnCancelHoliday)).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					HMFrameFactory factory = new HMFrameFactory();
					HMNetworkCall nc = new HMNetworkCall();
					
					nc.frame =  factory.createGlobalAwayFrame(HMStatics.pin, 0);
					nc.callType = 2;
					nc.dataUpdate = null;
					
					// The frame goes to the downloader with an empty first argument. The toast
					// below is shown as soon as download returns, with no check of an outcome.
					HMUtils.getDownloader(HMHolidayName.this).download("", nc);
					
					Toast.makeText(HMHolidayName.this, "Holidays now cancelled", Toast.LENGTH_LONG).show();
					
					// finish only marks the activity to close. The rest of this handler still
					// runs, so the broadcast below is still sent.
					HMHolidayName.this.finish();
					
					//Collect the stat ids and broadcast a zero holiday to clear the local holidays.
					HashMap<Integer, Integer> list = new HashMap<Integer, Integer>();
					
					for(int i =0;i<HeatMiserActivity.statArray.length;i++)
					{
						// Each stat id is both key and value, so repeated ids leave one entry.
						list.put(HeatMiserActivity.statArray[i].iStatID, HeatMiserActivity.statArray[i].iStatID);
					}
					
					Intent inte = new Intent();
					
					
					// The receiver gets the same string keys the add-rooms intent uses, with every
					// date part set to "0".
					inte.setAction(HMStatics.filterHoliday);
					inte.putExtra("ids", list);
					inte.putExtra("YEAR", "0");
					inte.putExtra("MONTH", "0");
					inte.putExtra("DAY", "0");
					inte.putExtra("HOUR", "0");
					inte.putExtra("MIN", "0");
					
					HMHolidayName.this.sendBroadcast(inte);
				}

			});
			}
		}
		else
		{
			//check whether this room already has a holiday
			if(HMStatics.roomDetails.iType != 5)
			{
				// Rooms whose iType is not 5 keep their holiday state in module, and the others
				// keep it in one.
				if(HMStatics.roomDetails.module.isHoliday == 1)
					holidaySet = true;
			}
			else
			{
				if(HMStatics.roomDetails.one.isHoliday == 1)
					holidaySet = true;
			}

			findViewById(R.id.btnSetHoliday).setVisibility(View.VISIBLE);
			addRooms.setVisibility(View.GONE);

			((Button) findViewById(R.id.btnCancelHoliday)).setVisibility(View.GONE);

			// The display repeats the iType split. The module branch tests isHoliday again, and
			// the one branch uses holidaySet.
			if(HMStatics.roomDetails.iType != 5)
			{
				if(HMStatics.roomDetails.module.isHoliday == 1)
				{
					((Button)findViewById(R.id.btnSetHoliday)).setText("Cancel Holiday");

					// For any other connection type, holiday_time is shown exactly as stored.
					if(HMStatics.connectionType != 3)
					{
						((TextView)findViewById(R.id.txtStatEnd)).setText("Holiday Ends : " + HMStatics.roomDetails.module.holiday_time);
					}
					else
					{
						// With connection type 3, holiday_time is taken as a count of hours, and
						// is divided by 24 here and added as days. One day more is added, since
						// the whole days left end on the midnight that ends the holiday. For
						// example, 72 hours on the 10th gives the 14th; the calendar carries the
						// day into the next month and year.
						int hours = Integer.valueOf(HMStatics.roomDetails.module.holiday_time)/24;
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, hours + 1);

						String month = String.valueOf(cal.get(Calendar.MONTH)+ 1);
						String day = String.valueOf(cal.get(Calendar.DATE));

						((TextView)findViewById(R.id.txtStatEnd)).setText("Holiday Ends : " + day + "-" + month + "-" + cal.get(Calendar.YEAR));
					} 

					((TextView)findViewById(R.id.txtStatEnd)).setTextSize(18);
					// Hiding the date text and disabling the end row stops its click handler from
					// opening the picker while a holiday is running.
					findViewById(R.id.txtEndDate).setVisibility(View.GONE);
					findViewById(R.id.tblRowEnd).setEnabled(false);
				}
			}
			else
			{
				if(holidaySet)
				{
					((Button)findViewById(R.id.btnSetHoliday)).setText("Cancel Holiday");

					if(HMStatics.connectionType != 3)
					{
						((TextView)findViewById(R.id.txtStatEnd)).setText("Holiday Ends : " + HMStatics.roomDetails.one.holiday_time);
					}
					else
					{
						// Same day count as the module branch above, worked from one.holiday_time.
						int hours = Integer.valueOf(HMStatics.roomDetails.one.holiday_time)/24;
						
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, hours + 1);

						String month = String.valueOf(cal.get(Calendar.MONTH)+ 1);
						String day = String.valueOf(cal.get(Calendar.DATE));

						((TextView)findViewById(R.id.txtStatEnd)).setText("Holiday Ends : " + day + "-" + month + "-" + cal.get(Calendar.YEAR));

					}
					
					((TextView)findViewById(R.id.txtStatEnd)).setTextSize(18);
					findViewById(R.id.txtEndDate).setVisibility(View.GONE);
					findViewById(R.id.tblRowEnd).setEnabled(false);
				}
			}
		}

		//set holiday
		findViewById(R.id.btnSetHoliday).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(holidaySet == false)
				{
					if(endDate != null)
					{
						if(HMStatics.connectionType != 3)
						{
							// Date.getYear counts from 1900 and getMonth starts at 0. For example,
							// 5 March 2024 gives 124 and 2, which are sent as "2024" and "3".
							if(HMStatics.roomDetails.iType != 5)
								HMStatics.roomDetails.module.setHoliday(String.valueOf(endDate.getYear() + 1900), String.valueOf(endDate.getMonth()+1), String.valueOf(endDate.getDate()), String.valueOf(endDate.getHours()), String.valueOf(endDate.getMinutes()));
							else
								HMStatics.roomDetails.one.setHoliday(String.valueOf(endDate.getYear() + 1900), String.valueOf(endDate.getMonth()+1), String.valueOf(endDate.getDate()), "", "");
						}
						else
						{
							// Hours from now until endDate, cut down to whole hours by integer
							// division. For example, 181,800,000 ms gives 181,800 s, then 3,030
							// min, then 50 h. An end date already past gives a negative count.
							int hours = (int)((endDate.getTime() - new Date().getTime())/1000/60/60);
							
							if(HMStatics.roomDetails.iType != 5)
								HMStatics.roomDetails.module.setHoliday("0", "0", "0", String.valueOf(hours), "");
							else
								HMStatics.roomDetails.one.setHoliday("0", "0", "0", String.valueOf(hours), "");
						}

						Toast.makeText(HMHolidayName.this, "Holiday set", Toast.LENGTH_LONG).show();
						finish();
					}
					else
					{
						Toast.makeText(HMHolidayName.this, "Please select a start date", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// holidaySet was true, so the button label is "Cancel Holiday" and pressing it
					// cancels on the same part the room uses.
					if(HMStatics.roomDetails.iType != 5)
						HMStatics.roomDetails.module.cancelHoliday();
					else
						HMStatics.roomDetails.one.cancelHoliday();

					Toast.makeText(HMHolidayName.this, "Holiday Cancelled", Toast.LENGTH_LONG).show();

					finish();
				}
			}
		});

		//add holiday to more then one profile
		addRooms.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// An end date is required before rooms can be picked, because every extra below is
				// taken from it.
				if(endDate == null)
				{
					Toast.makeText(HMHolidayName.this, "Please select an end date", Toast.LENGTH_LONG).show();
					return;
				}

				// This is worked out every time, but it is used only when connectionType is 3.
				int hours = (int)((endDate.getTime() - new Date().getTime())/1000/60/60);
				
				//set profiles to be set, setup selection screen
				Intent inte = new Intent(HMHolidayName.this, HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("YEAR", String.valueOf(endDate.getYear() + 1900));
				inte.putExtra("MONTH", String.valueOf(endDate.getMonth()+1));
				inte.putExtra("DAY", String.valueOf(endDate.getDate()));
				//connection type 3 takes a duration in hours instead of an end hour
				if(HMStatics.connectionType != 3)
					inte.putExtra("HOUR", String.valueOf(endDate.getHours()));
				else
					inte.putExtra("HOUR", String.valueOf(hours));
				
				inte.putExtra("MIN", String.valueOf(endDate.getMinutes()));
				// Type 3 and request code 0 go together: onActivityResult closes this screen when
				// request 0 returns result 1.
				inte.putExtra("type",3);
				startActivityForResult(inte, 0);
			}
		});
		
		findViewById(R.id.tblRowStart).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//SelectHoliday Dates
				Calendar c = Calendar.getInstance();

				OnDateSetListener onDate = new OnDateSetListener() 
				{
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
					{
						// Time.set(day, month, year) sets midnight of that date. The picker's
						// month is zero-based, just like Time's, so it is passed through
						// unchanged. toMillis(true) ignores the daylight-saving flag.
						Time chosenDate = new Time();
						chosenDate.set(dayOfMonth, monthOfYear, year);
						long chosenMillis = chosenDate.toMillis(true);
						startDate = new Date(chosenMillis);

						CharSequence strDate = DateFormat.format("dd/MM/yyyy",chosenMillis);
						((TextView)findViewById(R.id.txtStartDate)).setText(strDate);
					}

				};

				// This local dialog hides the dateDlg field, so opening the start picker leaves
				// the end dialog's field alone.
				DatePickerDialog dateDlg = new DatePickerDialog(HMHolidayName.this, onDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dateDlg.setMessage("Start Date?");
				dateDlg.show();
			}
		});

		findViewById(R.id.tblRowEnd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();

				// A week ahead; add carries into the next year in late December.
				c.add(Calendar.DAY_OF_YEAR, 7);

				// No date listener is given. The date is read from the dialog's own picker when OK
				// is pressed.
				dateDlg = new DatePickerDialog(HMHolidayName.this, null,c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

				dateDlg.setMessage("End Date?");

				// the dialog's own picker is read when OK is pressed
				try {
					// Reads the private mDatePicker field of DatePickerDialog by reflection. If
					// the lookup fails, the exception is ignored and mDatePickerInstance keeps its
					// earlier value.
					Field mDatePickerField = dateDlg.getClass().getDeclaredField("mDatePicker");
					mDatePickerField.setAccessible(true);
					mDatePickerInstance = (DatePicker) mDatePickerField.get(dateDlg);
				} catch (Exception ex) {
				}

				dateDlg.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The picker values are read before dismiss, while the dialog still holds
						// them.
						int _year = mDatePickerInstance.getYear();
						int _monthOfYear = mDatePickerInstance.getMonth();
						int _dayOfMonth = mDatePickerInstance.getDayOfMonth();

						dateDlg.dismiss();

						// Only connectionType 2 asks for an end time as well. Every other type
						// uses midnight at the start of the chosen day.
						if(HMStatics.connectionType == 2)
						{
							TimePickerDialog dgtwo = new TimePickerDialog(HMHolidayName.this,new TimePickerDialog.OnTimeSetListener()
							{
								@Override
								public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
									Time chosenDate = new Time();

									// Time.set takes second, minute, hour, day, month and year in
									// that order. The seconds are fixed at 0.
									chosenDate.set(0, minute, hourOfDay, _dayOfMonth,_monthOfYear, _year);

									long chosenMillis = chosenDate.toMillis(true);
									endDate = new Date(chosenMillis);
									
									CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
									((TextView)findViewById(R.id.txtEndDate)).setText(strDate);
								}
							},12, 0, false);

							// The time dialog opens at 12:00 with the 24-hour view off.
							dgtwo.setMessage("End Time?");
							dgtwo.show();
						}
						else
						{
							Time chosenDate = new Time();
							// Midnight starting the chosen day. For example, picking the 20th
							// makes endDate 00:00 on the 20th.
							chosenDate.set(0, 0, 0, _dayOfMonth,_monthOfYear, _year);
							long chosenMillis = chosenDate.toMillis(true);
							endDate = new Date(chosenMillis);
							
							CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
							((TextView)findViewById(R.id.txtEndDate)).setText(strDate);
						}
					}
				});

				dateDlg.show();
			}
		});
	}

	/**
	 * Filled by the reflection lookup in the end-date handler and read by its OK button. It is
	 * kept as a field so the later click can reach it.
	 */
	DatePicker mDatePickerInstance;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request 0 is the add-rooms selection. A result of 1 from HeatMiserActivity closes this
		// screen after the toast.
		if(requestCode == 0)
			if(resultCode == 1)
			{
				Toast.makeText(this, "Holiday command sent", Toast.LENGTH_LONG).show();
				finish();
			}
	}
}
