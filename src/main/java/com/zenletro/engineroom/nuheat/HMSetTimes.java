/*
 * Shows and edits a heating program held in a byte array. Each row is a day block of four slots
 * (wake, leave, return, sleep), and each slot is three bytes: hour, minute and temperature.
 * onCreate points arrayTimes at the module's program array. setupview then draws seven day rows in
 * program mode 1, or otherwise a weekdays row and a weekends row, for the slot chosen by the four
 * period buttons through locationBack. Tapping a row opens a 24-hour time picker that snaps
 * minutes to half hours, then a temperature picker; Set and Clear slot write that slot into the
 * shared array and pass the day's 12 bytes to module.setTimes. The row views' tags carry each
 * row's hour, minute and slot index, so setupview must have run before any row is tapped.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.views.HMNumberPicker;

/**
 * Acts as the click listener for the four period buttons and all seven table rows, so onClick
 * tells them apart by identity.
 */
public class HMSetTimes extends Activity implements OnClickListener {

    /**
     * Offset of the chosen slot inside a day's 12-byte block: 0 for wake, 3 for leave, 6 for
     * return and 9 for sleep. setupview adds it to each day's start index.
     */
    int locationBack = 0;
    /**
     * previous is the currently highlighted period button, kept so that the next selection can
     * clear its highlight.
     */
    Button wake, leave, returns, sleep, previous, copy;
    /**
     * The same array object as the module's programArry, so every write made here lands directly
     * in the module's program.
     */
    byte[] arrayTimes;

    /**
     * Rebuilt on each setupview call. The Clear slot handler dismisses this field's dialog, while
     * the temperature dialog uses a local variable of the same name.
     */
    Dialog diag;

    /**
     * One time label and one temperature label per row. Outside program mode 1, only the Monday
     * and Sunday pairs are shown, holding the weekday and weekend values.
     */
    TextView txtMondayTemp, txtMondayTime, txtTuesdayTemp, txtTuesdayTime, txtWednesdayTemp, txtWednesdayTime, txtThursdayTemp, txtThursdayTime,
            txtFridayTemp, txtFridayTime, txtSaturdayTemp, txtSaturdayTime, txtSundayTemp, txtSundayTime;

    /**
     * Step that onTimeChanged snaps the picker's minute to, so only :00 and :30 can be chosen.
     */
    private static final int TIME_PICKER_INTERVAL = 30; // minutes
    /**
     * Set while onTimeChanged changes the minute itself, so the change event that follows is not
     * snapped a second time.
     */
    private boolean mIgnoreEvent = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settimes);

        wake = (Button) findViewById(R.id.btnWake);
        leave = (Button) findViewById(R.id.btnLeave);
        returns = (Button) findViewById(R.id.btnReturn);
        sleep = (Button) findViewById(R.id.btnSleep);
        copy = (Button) findViewById(R.id.btnCopy);

        // A reference, not a copy. Edits made in the dialogs change the module's program in place.
        arrayTimes = HMStatics.roomDetails.module.programArry;

        // This visibility is overridden just below by the connection-type check.
        copy.setVisibility(View.VISIBLE);
        // Wake starts highlighted to match the initial locationBack of 0, and previous must be
        // non-null before the first period click.
        wake.setSelected(true);
        previous = wake;

        // The copy button appears only when HMStatics.connectionType is 1.
        if (HMStatics.connectionType == 1) {
            copy.setVisibility(View.VISIBLE);
        } else {
            copy.setVisibility(View.GONE);
        }

        // setupview reads arrayTimes and the period button fields, so it has to run after they are
        // assigned above.
        setupview();

        copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands over the same array object, so later edits on this screen are also visible
                // through HMStatics.copyArray.
                HMStatics.copyArray = arrayTimes;
                // Opens HeatMiserActivity with a selection flag, type 7, and the room's type and
                // program mode as extras.
                Intent inte = new Intent(HMSetTimes.this, HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 7);
                inte.putExtra("typeMode", HMStatics.roomDetails.iType);
                inte.putExtra("progMode", HMStatics.roomDetails.program_mode);
                startActivity(inte);

            }
        });

    }

    /**
     * Redraws every visible row from arrayTimes for the slot at locationBack and stores each row's
     * hour, minute and slot index in view tags for onClick. Called from onCreate, at the end of
     * each onClick, and from the temperature dialog's Cancel, it reads the array afresh each time,
     * so it also undoes labels that onTimeSet changed before Set.
     */
    void setupview() {

        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName)).setText("Set heating times");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);

        // Listeners are registered again on every call; setting the same listener more than once
        // simply replaces it.
        wake.setOnClickListener(this);
        leave.setOnClickListener(this);
        returns.setOnClickListener(this);
        sleep.setOnClickListener(this);

        // The time ids differ in form (txtMondayHour versus the Hours ids of the other days) and
        // are used as they stand.
        txtMondayTemp = (TextView) findViewById(R.id.txtMondayTemp);
        txtMondayTime = (TextView) findViewById(R.id.txtMondayHour);
        txtTuesdayTemp = (TextView) findViewById(R.id.txtTuesdayTemp);
        txtTuesdayTime = (TextView) findViewById(R.id.txtTuesdayHours);
        txtWednesdayTemp = (TextView) findViewById(R.id.txtWednesdayTemp);
        txtWednesdayTime = (TextView) findViewById(R.id.txtWednesdayHours);
        txtThursdayTemp = (TextView) findViewById(R.id.txtThursdayTemp);
        txtThursdayTime = (TextView) findViewById(R.id.txtThursdayHours);
        txtFridayTemp = (TextView) findViewById(R.id.txtFridayTemp);
        txtFridayTime = (TextView) findViewById(R.id.txtFridayHours);
        txtSaturdayTemp = (TextView) findViewById(R.id.txtSaturdayTemp);
        txtSaturdayTime = (TextView) findViewById(R.id.txtSaturdayHours);
        txtSundayTemp = (TextView) findViewById(R.id.txtSundayTemp);
        txtSundayTime = (TextView) findViewById(R.id.txtSundayHours);

        // A new Dialog replaces the previous one on every redraw.
        diag = new Dialog(HMSetTimes.this);
        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diag.setContentView(R.layout.timepicker);

        // In program mode 1 the seven days use 12-byte blocks starting at 31, 43, 55, 67, 79, 91
        // and 103. A slot's hour is at start + locationBack, its minute one byte later and its
        // temperature two bytes later.
        if (HMStatics.roomDetails.module.program_mode == 1) {

            String minutes, hours;

            // Pads single-character values to two digits. For example, minute 5 becomes "05" and
            // 30 stays "30", and the same applies to hours.
            if (String.valueOf(arrayTimes[locationBack + 32]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 32]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 32]);
            }

            if (String.valueOf(arrayTimes[locationBack + 31]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 31]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 31]);
            }

            // The editLAN and editPIN tags hold the hour and minute strings that seed the time
            // picker, and tempValues holds the slot's hour index.
            findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
            // For example, with leave selected (locationBack 3), Monday's slot index is 34, so its
            // minute is at 35 and its temperature at 36.
            findViewById(R.id.tblRowOne).setTag(R.id.tempValues, locationBack + 31);

            // An hour of 24 marks an empty slot, which is shown as dashes. The picker's hour tag
            // becomes "23" so the picker opens on a valid hour, while the minute tag keeps the
            // stored minute.
            if (hours.equals("24")) {
                findViewById(R.id.tblRowOne).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtMondayTemp.setText("-- ");
            } else {
                // The label is the raw stored temperature followed by HMStatics.tempformat.
                txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack + 33]) + HMStatics.tempformat + " ");
            }

            txtMondayTime.setText(hours + ":" + minutes);

            // Tuesday's block starts at 43, twelve bytes after Monday's. Each later day repeats
            // the same steps with its start raised by a further 12.
            if (String.valueOf(arrayTimes[locationBack + 44]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 44]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 44]);
            }
            if (String.valueOf(arrayTimes[locationBack + 43]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 43]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 43]);
            }

            findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowTwo).setTag(R.id.tempValues, locationBack + 43);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtTuesdayTemp.setText("-- ");
            } else {
                txtTuesdayTemp.setText(String.valueOf(arrayTimes[locationBack + 45]) + HMStatics.tempformat + " ");
            }

            txtTuesdayTime.setText(hours + ":" + minutes);

            // Wednesday uses the block starting at 55.
            if (String.valueOf(arrayTimes[locationBack + 56]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 56]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 56]);
            }
            if (String.valueOf(arrayTimes[locationBack + 55]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 55]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 55]);
            }

            findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowThree).setTag(R.id.tempValues, locationBack + 55);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowThree).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtWednesdayTemp.setText("-- ");
            } else {
                txtWednesdayTemp.setText(String.valueOf(arrayTimes[locationBack + 57]) + HMStatics.tempformat + " ");
            }

            txtWednesdayTime.setText(hours + ":" + minutes);

            // Thursday uses the block starting at 67.
            if (String.valueOf(arrayTimes[locationBack + 68]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 68]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 68]);
            }
            if (String.valueOf(arrayTimes[locationBack + 67]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 67]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 67]);
            }

            findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowFour).setTag(R.id.tempValues, locationBack + 67);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowFour).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtThursdayTemp.setText("-- ");
            } else {
                txtThursdayTemp.setText(String.valueOf(arrayTimes[locationBack + 69]) + HMStatics.tempformat + " ");
            }

            txtThursdayTime.setText(hours + ":" + minutes);

            // Friday uses the block starting at 79.
            if (String.valueOf(arrayTimes[locationBack + 80]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 80]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 80]);
            }
            if (String.valueOf(arrayTimes[locationBack + 79]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 79]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 79]);
            }

            findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowFive).setTag(R.id.tempValues, locationBack + 79);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowFive).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtFridayTemp.setText("-- ");
            } else {
                txtFridayTemp.setText(String.valueOf(arrayTimes[locationBack + 81]) + HMStatics.tempformat + " ");
            }

            txtFridayTime.setText(hours + ":" + minutes);

            // Saturday uses the block starting at 91.
            if (String.valueOf(arrayTimes[locationBack + 92]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 92]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 92]);
            }
            if (String.valueOf(arrayTimes[locationBack + 91]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 91]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 91]);
            }

            findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSix).setTag(R.id.tempValues, locationBack + 91);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowSix).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtSaturdayTemp.setText("-- ");
            } else {
                txtSaturdayTemp.setText(String.valueOf(arrayTimes[locationBack + 93]) + HMStatics.tempformat + " ");
            }

            txtSaturdayTime.setText(hours + ":" + minutes);

            // Sunday's block spans 103 to 114. With sleep selected, its temperature is read at 103
            // + 9 + 2 = 114, so the array needs at least 115 entries in this mode.
            if (String.valueOf(arrayTimes[locationBack + 104]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 104]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 104]);
            }
            if (String.valueOf(arrayTimes[locationBack + 103]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 103]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 103]);
            }

            findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, locationBack + 103);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtSundayTemp.setText("-- ");
            } else {
                txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack + 105]) + HMStatics.tempformat + " ");
            }

            txtSundayTime.setText(hours + ":" + minutes);

        } else { // hide some rows
            // Rows two to six are hidden and never receive a tempValues tag in this mode.
            findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
            findViewById(R.id.tblRowThree).setVisibility(View.GONE);
            findViewById(R.id.tblRowFour).setVisibility(View.GONE);
            findViewById(R.id.tblRowFive).setVisibility(View.GONE);
            findViewById(R.id.tblRowSix).setVisibility(View.GONE);

            // The Monday and Sunday labels are reused as the weekday and weekend titles.
            final TextView txtMonday = (TextView) findViewById(R.id.txtMonday);
            txtMonday.setText("Weekdays");

            final TextView txtSunday = (TextView) findViewById(R.id.txtSunday);
            txtSunday.setText("Weekends");

            String minutes, hours;

            // The weekday block covers indices 7 to 18. With sleep selected, its slot is 16 to 18.
            if (String.valueOf(arrayTimes[locationBack + 8]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 8]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 8]);
            }
            if (String.valueOf(arrayTimes[locationBack + 7]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 7]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 7]);
            }

            findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.tempValues, locationBack + 7);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowOne).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtMondayTemp.setText("-- ");
            } else {
                txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack + 9]) + HMStatics.tempformat + " ");
            }

            txtMondayTime.setText(hours + ":" + minutes);

            if (String.valueOf(arrayTimes[locationBack + 20]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 20]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 20]);
            }
            if (String.valueOf(arrayTimes[locationBack + 19]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 19]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 19]);
            }

            // The weekend block covers 19 to 30, so in this mode the highest index read is 19 + 9
            // + 2 = 30.
            findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, locationBack + 19);

            if (hours.equals("24")) {
                findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, "23");
                hours = "--";
                minutes = "--";
                txtSundayTemp.setText("-- ");
            } else {
                txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack + 21]) + HMStatics.tempformat + " ");
            }

            txtSundayTime.setText(hours + ":" + minutes);

        }

        // All seven rows get this listener, but hidden rows take up no space and cannot be tapped.
        findViewById(R.id.tblRowOne).setOnClickListener(this);
        findViewById(R.id.tblRowTwo).setOnClickListener(this);
        findViewById(R.id.tblRowThree).setOnClickListener(this);
        findViewById(R.id.tblRowFour).setOnClickListener(this);
        findViewById(R.id.tblRowFive).setOnClickListener(this);
        findViewById(R.id.tblRowSix).setOnClickListener(this);
        findViewById(R.id.tblRowSeven).setOnClickListener(this);

    }

    /**
     * Period buttons only change the selected slot. Any other view must be a table row, whose tags
     * seed a time picker. Both paths end with setupview.
     */
    @Override
    public void onClick(final View v) {

        // Each period button moves the highlight from previous to itself and sets the slot offset
        // that the redraw at the end will use.
        if (v == wake) {
            previous.setSelected(false);
            wake.setSelected(true);
            previous = wake;
            locationBack = 0;
        } else if (v == leave) {
            previous.setSelected(false);
            leave.setSelected(true);
            previous = leave;
            locationBack = 3;
        } else if (v == returns) {
            previous.setSelected(false);
            returns.setSelected(true);
            previous = returns;
            locationBack = 6;
        } else if (v == sleep) {
            previous.setSelected(false);
            sleep.setSelected(true);
            previous = sleep;
            locationBack = 9;
        } else {

            // The picker opens on the row's tagged hour and minute in 24-hour mode. Choosing a
            // time then leads to a temperature dialog.
            TimePickerDialog dg = new TimePickerDialog(this, new OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {

                	// The tapped row is kept so the Set handler can find the matching temperature
                	// label.
                	final View localView = v;
                    int tag = 0;
                    // This local dialog hides the diag field inside this listener and its inner
                    // Cancel and Set handlers.
                    final Dialog diag = new Dialog(HMSetTimes.this);
                    diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    diag.setContentView(R.layout.temppicker);

                    // Only the minute is padded, so 7:05 is displayed as "7:05". Integer.valueOf
                    // turns both strings back into numbers later.
                    final String minutesCopy;
                    if (String.valueOf(minute).length() > 1) {
                        minutesCopy = String.valueOf(minute);
                    } else {
                        minutesCopy = "0" + String.valueOf(minute);
                    }

                    final String hoursCopy = String.valueOf(hourOfDay);

                    // The row's time label and picker tags change at once, but arrayTimes is left
                    // unchanged until Set is pressed. The slot index comes from the tag that
                    // setupview stored.
                    if (v == findViewById(R.id.tblRowOne)) {
                        txtMondayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowOne).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowTwo)) {
                        txtTuesdayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowTwo).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowThree)) {
                        txtWednesdayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowThree).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowFour)) {
                        txtThursdayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowFour).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowFive)) {
                        txtFridayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowFive).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowSix)) {
                        txtSaturdayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowSix).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutesCopy);
                    } else if (v == findViewById(R.id.tblRowSeven)) {
                        txtSundayTime.setText(hoursCopy + ":" + minutesCopy);
                        tag = (Integer) findViewById(R.id.tblRowSeven).getTag(R.id.tempValues);
                        findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hoursCopy);
                        findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutesCopy);
                    }

                    // The slot's current stored temperature, used as the picker's starting value.
                    final int temp = arrayTimes[tag + 2];

                    final HMNumberPicker picker = (HMNumberPicker) diag.findViewById(R.id.numberPicker1);
                    // When HMStatics.tempValue is 0 the picker spans 5 to 35; otherwise it spans
                    // 41 to 95.
                    if (HMStatics.tempValue == 0) {
                        picker.setMaxValue(35);
                        picker.setMinValue(5);
                    } else {
                        picker.setMaxValue(95);
                        picker.setMinValue(41);
                    }
                    picker.setValue(temp);
                    // Blocking focus on the picker's children keeps its text field from taking
                    // focus, so the value is changed by scrolling rather than by typing.
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    diag.show();

                    // A final copy is needed so the anonymous Set handler can read the slot index.
                    final int tagcopy = tag;
                    Button cancel = (Button) diag.findViewById(R.id.btnCancel);
                    cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            diag.dismiss();
                            // The row goes back to the slot the program still holds.
                            setupview();
                        }
                    });

                    // Set stores the chosen time and temperature and passes the whole day's block
                    // to the module.
                    Button set = (Button) diag.findViewById(R.id.btnSet);
                    set.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the temperature label changes here, because the time label was
                            // already updated in onTimeSet.
                            if (localView == findViewById(R.id.tblRowOne)) {
                                txtMondayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowTwo)) {
                                txtTuesdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowThree)) {
                                txtWednesdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowFour)) {
                                txtThursdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowFive)) {
                                txtFridayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowSix)) {
                                txtSaturdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            } else if (localView == findViewById(R.id.tblRowSeven)) {
                                txtSundayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
                            }

                            // The hour, minute and temperature go into the shared program array.
                            // Hours 0 to 23 and minutes 0 or 30 fit in a byte.
                            arrayTimes[tagcopy] = Integer.valueOf(hoursCopy).byteValue();
                            arrayTimes[tagcopy + 1] = Integer.valueOf(minutesCopy).byteValue();
                            arrayTimes[tagcopy + 2] = Integer.valueOf(picker.getValue()).byteValue();

                            // Subtracting locationBack from the slot index gives the day's start,
                            // so the 12 entries cover that day's four slots in order.
                            byte[] bytes = new byte[12];

                            // For example, Tuesday in mode 1 with return selected has tagcopy 43 +
                            // 6 = 49, so the day starts at 43 and the bytes copied are 43 to 54.
                            bytes[0] = arrayTimes[((tagcopy) - locationBack)];
                            bytes[1] = arrayTimes[((tagcopy + 1) - locationBack)];
                            bytes[2] = arrayTimes[((tagcopy + 2) - locationBack)];
                            bytes[3] = arrayTimes[((tagcopy + 3) - locationBack)];
                            bytes[4] = arrayTimes[((tagcopy + 1 + 3) - locationBack)];
                            bytes[5] = arrayTimes[((tagcopy + 2 + 3) - locationBack)];
                            bytes[6] = arrayTimes[((tagcopy + 6) - locationBack)];
                            bytes[7] = arrayTimes[((tagcopy + 1 + 6) - locationBack)];
                            bytes[8] = arrayTimes[((tagcopy + 2 + 6) - locationBack)];
                            bytes[9] = arrayTimes[((tagcopy + 9) - locationBack)];
                            bytes[10] = arrayTimes[((tagcopy + 1 + 9) - locationBack)];
                            bytes[11] = arrayTimes[((tagcopy + 2 + 9) - locationBack)];

                            // The second argument is the day's start index, such as 43 for Tuesday
                            // in mode 1 or 19 for weekends otherwise.
                            HMStatics.roomDetails.module.setTimes(bytes, (tagcopy - locationBack));
                            diag.dismiss();

                        }
                    });

                }
            }, Integer.valueOf((String) v.getTag(R.id.editLAN)), Integer.valueOf((String) v.getTag(R.id.editPIN)), true) {

                // Snaps the minute to a multiple of 30. A value one above a boundary means the
                // user stepped up and rounds up; any other value rounds down. For example, 1
                // becomes 30, 31 becomes 60 and then 0, 29 becomes 0, and 59 (one step down from
                // 0) becomes 30.
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {

                    // snap the minute to the picker interval
                    if (!mIgnoreEvent) {
                        if (minute % TIME_PICKER_INTERVAL != 0) {
                            int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                            minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                            // A minute of 60 wraps to 0; the hour is not changed.
                            if (minute == 60) minute = 0;
                            // setCurrentMinute raises onTimeChanged again, and the flag makes that
                            // call skip the snapping.
                            mIgnoreEvent = true;
                            timePicker.setCurrentMinute(minute);
                            mIgnoreEvent = false;
                        }
                    }
                }
            };

            // The neutral button clears the tapped row's slot instead of setting a time.
            dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                	final View localView = v;
                    int tagcopy = 0;
                    // The row's labels show dashes, and its slot index comes from the tempValues
                    // tag.
                    if (localView == findViewById(R.id.tblRowOne)) {
                        txtMondayTemp.setText("--");
                        txtMondayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowOne).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowTwo)) {
                        txtTuesdayTemp.setText("--");
                        txtTuesdayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowTwo).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowThree)) {
                        txtWednesdayTemp.setText("--");
                        txtWednesdayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowThree).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowFour)) {
                        txtThursdayTemp.setText("--");
                        txtThursdayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowFour).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowFive)) {
                        txtFridayTemp.setText("--");
                        txtFridayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowFive).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowSix)) {
                        txtSaturdayTemp.setText("--");
                        txtSaturdayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowSix).getTag(R.id.tempValues);
                    } else if (localView == findViewById(R.id.tblRowSeven)) {
                        txtSundayTemp.setText("--");
                        txtSundayTime.setText("--:--");
                        tagcopy = (Integer) findViewById(R.id.tblRowSeven).getTag(R.id.tempValues);
                    }

                    // Hour 24 is the empty marker that setupview draws as dashes. Minute 0 and
                    // temperature 15 are stored with it.
                    arrayTimes[tagcopy] = 24;
                    arrayTimes[tagcopy + 1] = 0;
                    arrayTimes[tagcopy + 2] = 15;

                    // The same 12 bytes of the day are gathered as in the Set handler, with the
                    // day starting at tagcopy - locationBack.
                    byte[] bytes = new byte[12];

                    bytes[0] = arrayTimes[((tagcopy) - locationBack)];
                    bytes[1] = arrayTimes[((tagcopy + 1) - locationBack)];
                    bytes[2] = arrayTimes[((tagcopy + 2) - locationBack)];
                    bytes[3] = arrayTimes[((tagcopy + 3) - locationBack)];
                    bytes[4] = arrayTimes[((tagcopy + 1 + 3) - locationBack)];
                    bytes[5] = arrayTimes[((tagcopy + 2 + 3) - locationBack)];
                    bytes[6] = arrayTimes[((tagcopy + 6) - locationBack)];
                    bytes[7] = arrayTimes[((tagcopy + 1 + 6) - locationBack)];
                    bytes[8] = arrayTimes[((tagcopy + 2 + 6) - locationBack)];
                    bytes[9] = arrayTimes[((tagcopy + 9) - locationBack)];
                    bytes[10] = arrayTimes[((tagcopy + 1 + 9) - locationBack)];
                    bytes[11] = arrayTimes[((tagcopy + 2 + 9) - locationBack)];

                    // The module receives the day block with the cleared slot included.
                    HMStatics.roomDetails.module.setTimes(bytes, (tagcopy - locationBack));

                    // This dismisses the dialog held in the diag field, not the time picker.
                    diag.dismiss();
                }
            });

            // The picker is shown without blocking, so the setupview call below runs before the
            // user chooses a time.
            dg.show();
        }

        // Runs after every click. For period buttons it redraws the rows for the new locationBack.
        // For rows it redraws from arrayTimes and the tags while the picker is open.
        setupview();
    }

}
