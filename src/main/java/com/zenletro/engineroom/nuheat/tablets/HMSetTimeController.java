/*
 * Edits a thermostat's weekly program of times and temperatures, shown as a table of day rows with
 * four slot buttons (wake, leave, return, sleep). The constructor checks HMStatics.roomDetails to
 * decide whether to show the table, picks the program byte array, binds the row views and calls
 * setupView. setupView draws each row for the slot offset in locationBack and stores the row's
 * hour, minute and array index in view tags. A slot button changes locationBack and redraws. A row
 * opens a time picker that snaps minutes to 30-minute steps, then a temperature picker; Set or
 * Clear slot writes the slot's three bytes into the array and sends that day's twelve bytes
 * through module.setTimes.
 */
package com.zenletro.engineroom.nuheat.tablets;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.nuheat.R;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.views.HMNumberPicker;

/**
 *
 * HMSetTimeController takes care of the manual program setup tab. Here the program
 * times and temperatures of the thermostat are edited.
 *
 */
public class HMSetTimeController implements View.OnClickListener {

	/**
	 * Time and temperature labels for each day row; in the two-row layout only the Monday and
	 * Sunday pairs are used.
	 */
	TextView txtMondayTemp;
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
	 * Offset of the selected slot inside a day's 12-byte block: 0, 3, 6 or 9 for wake, leave,
	 * return and sleep, three bytes per slot.
	 */
	int locationBack = 0;

	Button wake;
	Button leave;
	Button returns;
	Button sleep;

	Button copy;
	Button previous;

	Activity act;


	/**
	 * Holds the program array of module, or of one when module is null. Edits are written straight
	 * into this array before the day is sent with setTimes.
	 */
	byte[] arrayTimes;

	Context context;


	Dialog diag;

	/**
	 * Minute step in minutes that onTimeChanged snaps the picker to.
	 */
	private static final int TIME_PICKER_INTERVAL = 30;
	/**
	 * Set while onTimeChanged moves the picker itself, so the change event this causes is not
	 * snapped a second time.
	 */
	private boolean mIgnoreEvent = false;

	/**
	 * The time last chosen in the picker. It starts from the clicked row's tags, so Done gets the
	 * row's current time if the picker is never moved.
	 */
	int minute = 0;
	int hourOfDay = 0;


	Boolean canceled = false;


	/**
	 *
	 * Creates the program setup layout. For room types without an editable program
	 * the program rows are hidden instead.
	 *
	 */
	public HMSetTimeController(Activity activity, Context ctx)
	{
		// Types 0 and 1, and type 5 with one.program_mode 2, hide the whole time section. Other
		// type 5 rooms hide only the options and table, and leave act and context unset.
		if(HMStatics.roomDetails.iType != 0 && HMStatics.roomDetails.iType != 1&& !(HMStatics.roomDetails.iType == 5 && HMStatics.roomDetails.one.program_mode == 2)){
			if (HMStatics.roomDetails.iType == 5){

				activity.findViewById(R.id.linTimeOptions).setVisibility(View.GONE);
				activity.findViewById(R.id.tblTimes).setVisibility(View.GONE);

			}
			else{
				act = activity;
				context = ctx;



				// module takes precedence over one as the source of the program array.
				if(HMStatics.roomDetails.module != null){
					arrayTimes = HMStatics.roomDetails.module.programArry;
				} else{
					arrayTimes = HMStatics.roomDetails.one.programArry;
				}

				txtMondayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtMondayTemp);
				txtMondayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtMondayHour);

				txtTuesdayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtTuesdayTemp);
				txtTuesdayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtTuesdayHours);

				txtWednesdayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtWednesdayTemp);
				txtWednesdayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtWednesdayHours);

				txtThursdayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtThursdayTemp);
				txtThursdayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtThursdayHours);

				txtFridayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtFridayTemp);
				txtFridayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtFridayHours);

				txtSaturdayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtSaturdayTemp);
				txtSaturdayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtSaturdayHours);

				txtSundayTemp = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtSundayTemp);
				txtSundayTime = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtSundayHours);

				diag = new Dialog(context);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.timepicker);



				// Every row sends clicks to onClick. Any view that is not a slot button falls into
				// onClick's row branch, so it must carry the three tags setupView sets.
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setOnClickListener(this);
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setOnClickListener(this);


				// Must run before any row click, because it sets the hour, minute and index tags
				// that onClick parses. A missing tag would make Integer.valueOf throw.
				setupView();
			}

		}
		else{
			activity.findViewById(R.id.txtSetTime).setVisibility(View.GONE);
			activity.findViewById(R.id.linWakeLeave).setVisibility(View.GONE);
			activity.findViewById(R.id.tblTimes).setVisibility(View.GONE);
		}

	}


	/**
	 * Sets up the wake, leave, return and sleep buttons.
	 */
	public void setupButtons(){
		// Type 5 is excluded here outright, unlike in the constructor, so type 5 rooms never get
		// slot buttons.
		if(HMStatics.roomDetails.iType != 0 && HMStatics.roomDetails.iType != 1 && HMStatics.roomDetails.iType != 5){
			wake = (Button) act.findViewById(R.id.btnWake);
			leave = (Button) act.findViewById(R.id.btnLeave);
			returns = (Button) act.findViewById(R.id.btnReturn);
			sleep = (Button) act.findViewById(R.id.btnSleep);

			// Wake starts selected with previous pointing at it, which matches the initial
			// locationBack of 0. onClick's button branches dereference previous, so this method
			// must run before those buttons are clicked.
			wake.setSelected(true);
			leave.setSelected(false);
			returns.setSelected(false);
			sleep.setSelected(false);

			previous = wake;

			wake.setOnClickListener(this);
			leave.setOnClickListener(this);
			returns.setOnClickListener(this);
			sleep.setOnClickListener(this);
		}
	}


	/**
	 *
	 * Refreshes the displayed program data. Based on the locationBack number
	 * it displays the correct program data.
	 */
	public void setupView(){
		String minutes = "";
		String hours = "";

		// A program_mode of 1 shows seven separate days. Any other value collapses the table to
		// two rows, weekdays and weekends, using row one and row seven.
		if(HMStatics.roomDetails.module.program_mode != 1){


			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setVisibility(View.GONE);


			TextView txtMonday = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtMonday);
			TextView txtSunday = (TextView) act.findViewById(R.id.tblTimes).findViewById(R.id.txtSunday);

			txtMonday.setText("Weekdays");
			txtSunday.setText("Weekends");



			// Bytes are zero-padded to two characters: 7 gives "07" and 30 stays "30". In this
			// layout the weekday block starts at index 7 and the weekend block at 19; each slot is
			// hour, then minute, then temperature.
			if(String.valueOf(arrayTimes[locationBack+8]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+8]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+8]));
			}

			if(String.valueOf(arrayTimes[locationBack+7]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+7]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+7]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
			// tempValues holds the array index of the slot's hour byte. Later handlers write the
			// hour, minute and temperature at that index plus 0, 1 and 2.
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.tempValues, locationBack+7);

			// An hour of 24 is drawn as "--". The hour tag becomes 23 so the time picker opens at
			// an hour it can show; the minute tag keeps the stored minute.
			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtMondayTemp.setText("-- ");
			}else{
				txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack + 9])+HMStatics.tempformat+ " ");
			}
			txtMondayTime.setText(hours +":"+minutes);


			if(String.valueOf(arrayTimes[locationBack+20]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+20]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+20]));
			}
			if(String.valueOf(arrayTimes[locationBack+19]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+19]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+19]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, locationBack+19);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtSundayTemp.setText("-- ");
			}else{
				txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack + 21])+HMStatics.tempformat+ " ");
			}

			txtSundayTime.setText(hours +":"+minutes);
		}
		else{

			// Seven-day layout: Monday's block starts at 31 and each later day is 12 bytes on, up
			// to Sunday at 103. For example, Wednesday with return selected reads hour 61, minute
			// 62 and temperature 63.
			if(String.valueOf(arrayTimes[locationBack+32]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+32]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+32]));
			}
			if(String.valueOf(arrayTimes[locationBack + 31]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+31]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+31]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.tempValues, locationBack+31);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtMondayTemp.setText("-- ");
			}else{
				txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack + 33])+HMStatics.tempformat+ " ");
			}
			txtMondayTime.setText((String.valueOf(hours).length() > 1 ? hours : ("0"+hours)) +":"+minutes);




			//Tuesday
			if(String.valueOf(arrayTimes[locationBack+44]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+44]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+44]));
			}
			if(String.valueOf(arrayTimes[locationBack + 43]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+43]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+43]));
			}


			// Same tag scheme as Monday, for the Tuesday block at 43.
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.tempValues, locationBack+43);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtTuesdayTemp.setText("-- ");
			}else{
				txtTuesdayTemp.setText(String.valueOf(arrayTimes[locationBack + 45])+HMStatics.tempformat+ " ");
			}
			txtTuesdayTime.setText((String.valueOf(hours).length() > 1 ? hours : ("0"+hours)) +":"+minutes);


			//Wednesday
			if(String.valueOf(arrayTimes[locationBack+56]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+56]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+56]));
			}
			if(String.valueOf(arrayTimes[locationBack + 55]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+55]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+55]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.tempValues, locationBack+55);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtWednesdayTemp.setText("-- ");
			}else{
				txtWednesdayTemp.setText(String.valueOf(arrayTimes[locationBack + 57])+HMStatics.tempformat+ " ");
			}

			txtWednesdayTime.setText((String.valueOf(hours).length() > 1 ? hours : ("0"+hours)) +":"+minutes);


			//Thursday
			if(String.valueOf(arrayTimes[locationBack+68]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+68]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+68]));
			}
			if(String.valueOf(arrayTimes[locationBack + 67]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+67]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+67]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.tempValues, locationBack+67);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtThursdayTemp.setText("-- ");
			}else{
				txtThursdayTemp.setText(String.valueOf(arrayTimes[locationBack + 69])+HMStatics.tempformat+ " ");
			}
			// Same tag and placeholder handling for Thursday at 67; hours is already padded by
			// this point.
			txtThursdayTime.setText(hours +":"+minutes);

			//Friday
			if(String.valueOf(arrayTimes[locationBack+80]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+80]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+80]));
			}
			if(String.valueOf(arrayTimes[locationBack + 79]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+79]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+79]));
			}


			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.tempValues, locationBack+79);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtFridayTemp.setText("-- ");
			}else{
				txtFridayTemp.setText(String.valueOf(arrayTimes[locationBack + 81])+HMStatics.tempformat+ " ");
			}
			// Friday's block at 79, handled like the other days.
			txtFridayTime.setText(hours +":"+minutes);

			//Saturday
			if(String.valueOf(arrayTimes[locationBack+92]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+92]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+92]));
			}
			if(String.valueOf(arrayTimes[locationBack + 91]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+91]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+91]));
			}



			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.tempValues, locationBack+91);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtSaturdayTemp.setText("-- ");
			}else{
				txtSaturdayTemp.setText(String.valueOf(arrayTimes[locationBack + 93])+HMStatics.tempformat+ " ");
			}
			// Saturday's block at 91.
			txtSaturdayTime.setText(hours +":"+minutes);

			//Sunday
			if(String.valueOf(arrayTimes[locationBack+104]).length() > 1){
				minutes = (String.valueOf(arrayTimes[locationBack+104]));
			}else{
				minutes = ("0"+String.valueOf(arrayTimes[locationBack+104]));
			}
			if(String.valueOf(arrayTimes[locationBack + 103]).length() > 1){
				hours = (String.valueOf(arrayTimes[locationBack+103]));
			}else{
				hours = ("0"+String.valueOf(arrayTimes[locationBack+103]));
			}

			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, locationBack+103);

			if(hours.equals("24")){
				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, "23");
				minutes = "--";
				hours = "--";
				txtSundayTemp.setText("-- ");
			}else{
				txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack + 105])+HMStatics.tempformat+ " ");
			}
			// Sunday's block at 103 is the last; with locationBack at 9 its temperature byte is
			// index 114, the highest index this method reads.
			txtSundayTime.setText(hours +":"+minutes);
		}

	}




	/**
	 * Handles the wake, leave, return and sleep buttons, which select the slot offset
	 * (locationBack), and the day rows, which open a time picker followed by a
	 * temperature picker for the selected slot.
	 *
	 * 	Each day takes 12 bytes in the program array, three per slot.
	 */
	public void onClick(final View v){
		// Each slot button moves the highlight from previous to itself and sets the offset. The
		// setupView call at the end then redraws every row for the new slot.
		if(v == wake){
			previous.setSelected(false);
			wake.setSelected(true);
			previous =wake;
			locationBack = 0;
		}
		else if(v == leave){
			previous.setSelected(false);
			leave.setSelected(true);
			previous =leave;
			locationBack = 3;
		}else if(v == returns){
			previous.setSelected(false);
			returns.setSelected(true);
			previous =returns;
			locationBack = 6;
		}
		else if (v==sleep){
			previous.setSelected(false);
			sleep.setSelected(true);
			previous = sleep;
			locationBack = 9;
		}
		else{
			// The row's tags are parsed back to numbers. An hour of "23" stands in for an empty
			// slot, as set in setupView.
			minute = Integer.valueOf((String) v.getTag(R.id.editPIN));
			hourOfDay = Integer.valueOf((String) v.getTag(R.id.editLAN));
			// No time-set listener is given, so the result is read through the fields that
			// onTimeChanged updates and through done, which keepDone attaches.
			TimePickerDialog timeDialog = new TimePickerDialog(context, null, Integer.valueOf((String) v.getTag(R.id.editLAN)),Integer.valueOf((String) v.getTag(R.id.editPIN)),true){
				@Override
				public void onTimeChanged(TimePicker timePicker, int hour,
						int minute) {

					// Snap the minute to the picker interval
					if (!mIgnoreEvent) {
						// The minute is snapped to a 30-minute mark. One step up from a mark goes
						// to the next mark: 0 to 1 gives 30, and 30 to 31 gives 60, wrapped to 0
						// without changing the hour. Other values drop to the lower mark: 29 gives
						// 0 and 59 gives 30.
						if (minute % TIME_PICKER_INTERVAL != 0) {
							int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);

							int res = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
							if (res == 60) res = 0;
							// setCurrentMinute fires onTimeChanged again. The flag makes that
							// nested call do nothing.
							mIgnoreEvent = true;
							timePicker.setCurrentMinute(res);
							mIgnoreEvent = false;

							hourOfDay = hour;
							// The minute parameter shadows the field, so the field is named
							// through the outer instance.
							HMSetTimeController.this.minute = res;
						}
						else{
							hourOfDay = hour;
							HMSetTimeController.this.minute = minute;
						}
					}
				}
			};



			final DialogInterface.OnClickListener done = new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int id) {


					// This local dialog shadows the field diag and holds the temperature picker.
					Dialog diag = new Dialog(context);
					diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
					diag.setContentView(R.layout.temppicker);


					// The chosen minute and hour are zero-padded the same way setupView pads them.
					String minutes = "0";
					if(String.valueOf(minute).length() > 1){
						minutes = (String.valueOf(minute));
					}else{
						minutes = ("0"+String.valueOf(minute));
					}

					String hours = "0";
					if(String.valueOf(hourOfDay).length() > 1){
						hours = (String.valueOf(hourOfDay));
					}else{
						hours = ("0" + hourOfDay);
					}

					int back = 0;

					// The clicked row is found by comparing v with each row view. Its time label
					// and tags are updated now, but the array is only changed when Set is pressed.
					if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne)){
						txtMondayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo)){
						txtTuesdayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutes);
					}else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree)){
						txtWednesdayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutes);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour)){
						txtThursdayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutes);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive)){
						txtFridayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutes);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix)){
						txtSaturdayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutes);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven)){
						txtSundayTime.setText(hours +":"+minutes);
						back = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).getTag(R.id.tempValues);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
						act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
					}

					// The slot's current temperature byte seeds the picker.
					int value = arrayTimes[back+2];
					HMNumberPicker picker = (HMNumberPicker) diag.findViewById(R.id.numberPicker1);
					// When HMStatics.tempValue is 0 the picker range is 5 to 35; otherwise it is
					// 41 to 95.
					if(HMStatics.tempValue == 0){
						picker.setMaxValue(35);
						picker.setMinValue(5);
					}else{
						picker.setMaxValue(95);
						picker.setMinValue(41);
					}

					picker.setValue(value);
					// Blocking descendant focus keeps the picker's inner text field from taking
					// focus.
					picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


					final int back2 = back;

					diag.show();

					// Final copies so the Set listener below can capture them.
					final String minutes2 = minutes;
					final String hours2 = hours;

					Button cancel = (Button) diag.findViewById(R.id.btnCancel);
					cancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							// Cancelling the temperature drops the chosen time too. setupView
							// redraws the row label and tags from the unchanged array, undoing the
							// updates made above.
							diag.dismiss();
							setupView();
						}
					});


					Button set = (Button) diag.findViewById(R.id.btnSet);
					set.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view){
							canceled = true;

							if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne)){
								txtMondayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo)){
								txtTuesdayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							}else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree)){
								txtWednesdayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour)){
								txtThursdayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive)){
								txtFridayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix)){
								txtSaturdayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven)){
								txtSundayTemp.setText(String.valueOf(picker.getValue())+HMStatics.tempformat+ " ");
							}


							// Hour, minute and temperature go into the slot's three bytes at the
							// index from the row tag.
							arrayTimes[back2] = Integer.valueOf(hours2).byteValue();
							arrayTimes[back2+1] = Integer.valueOf(minutes2).byteValue();
							arrayTimes[back2+2] = Integer.valueOf(picker.getValue()).byteValue();

							// The whole day is sent, not just one slot. back2 minus locationBack
							// is the day's first byte. For example, Tuesday with leave selected
							// gives back2 46 and a day start of 43, so bytes 43 to 54 are copied.
							byte[] array = new byte[]{
									arrayTimes[back2-locationBack], arrayTimes[back2+1-locationBack],arrayTimes[back2+2-locationBack],
									arrayTimes[back2+3-locationBack], arrayTimes[back2+1+3-locationBack],arrayTimes[back2+2+3-locationBack],
									arrayTimes[back2+6-locationBack], arrayTimes[back2+1+6-locationBack],arrayTimes[back2+2+6-locationBack],
									arrayTimes[back2+9-locationBack], arrayTimes[back2+1+9-locationBack],arrayTimes[back2+2+9-locationBack],
							};

							// setTimes receives the day's 12 bytes and the index where that block
							// starts in the program array.
							HMStatics.roomDetails.module.setTimes(array, back2-locationBack);
							diag.dismiss();
						}
					});


				}
			};
			timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done", done);





			// Dismissing the time picker without a button changes nothing in the array.
			timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					canceled = true;
				}
			});


			// Clear slot marks the clicked row's slot as unused in the array and sends its day
			// immediately, without the temperature picker.
			timeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					canceled = true;
					int back2 = 0;
					if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne)){
						txtMondayTemp.setText("--");
						txtMondayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).getTag(R.id.tempValues);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo)){
						txtTuesdayTemp.setText("--");
						txtTuesdayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).getTag(R.id.tempValues);
					}else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree)){
						txtWednesdayTemp.setText("--");
						txtWednesdayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).getTag(R.id.tempValues);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour)){
						txtThursdayTemp.setText("--");
						txtThursdayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).getTag(R.id.tempValues);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive)){
						txtFridayTemp.setText("--");
						txtFridayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).getTag(R.id.tempValues);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix)){
						txtSaturdayTemp.setText("--");
						txtSaturdayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).getTag(R.id.tempValues);
					} else if(v == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven)){
						txtSundayTemp.setText("--");
						txtSundayTime.setText("--:--");
						back2 = (Integer) act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).getTag(R.id.tempValues);
					}


					// An hour of 24 marks the slot as unused
					arrayTimes[back2] = 24;
					// Besides the hour of 24, a cleared slot stores minute 0 and temperature byte
					// 15.
					arrayTimes[back2+1] = 0;
					arrayTimes[back2+2] = 15;


					// Same 12-byte day block and start index as in the Set handler.
					byte[] array = new byte[]{
							arrayTimes[back2-locationBack], arrayTimes[back2+1-locationBack],arrayTimes[back2+2-locationBack],
							arrayTimes[back2+3-locationBack], arrayTimes[back2+1+3-locationBack],arrayTimes[back2+2+3-locationBack],
							arrayTimes[back2+6-locationBack], arrayTimes[back2+1+6-locationBack],arrayTimes[back2+2+6-locationBack],
							arrayTimes[back2+9-locationBack], arrayTimes[back2+1+9-locationBack],arrayTimes[back2+2+9-locationBack],
					};
					HMStatics.roomDetails.module.setTimes(array, back2-locationBack);
					diag.dismiss();
				}
			});



			// show comes first because the dialog's buttons only exist once it has been created,
			// and keepDone looks up the positive button.
			timeDialog.show();
			keepDone(timeDialog, done);



		}
		// Runs for both branches. For a row click it redraws right away, because the dialogs shown
		// above do not block.
		setupView();
	}

	/**
	 * Since Android 8, TimePickerDialog.show() gives the positive button its own handler, which
	 * only calls the time-set listener (none here); this hands Done its own handler back.
	 */
	static void keepDone(final TimePickerDialog dialog, final DialogInterface.OnClickListener done) {
		// Replacing the button's view listener also bypasses the dialog's own dismissal, so the
		// dialog is dismissed here before done runs, which opens the temperature picker.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				dialog.dismiss();
				done.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}
}
