/*
 * Shows and edits a weekly hot-water switching schedule stored as a byte array in
 * HMStatics.roomDetails, read from its module object or, when iType is 5, from its one object.
 * onCreate binds that array and the program mode. setupview draws each day row from the four bytes
 * of the selected period and stores the padded times in the row's view tags. onClick either
 * switches the period, where wake, leave, return and sleep pick a 4-byte slot inside each 16-byte
 * day block, or opens two chained 24-hour pickers, start then end, whose result is written back
 * and sent on as the day's whole block through setHotWaterTimes. A long press copies a row's start
 * time, and the next row click pastes it as that row's on time.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenletro.engineroom.nuheat.tools.HMStatics;

/**
 * This activity is the click and long-click listener for the four period buttons and all seven day
 * rows. onClick tells them apart by comparing the view reference with the stored buttons first,
 * and treats any other view as a row.
 */
public class HMHotWater extends Activity implements
        View.OnClickListener, View.OnLongClickListener {

    TextView txtMondayTemp;
    /**
     * The day-row labels are looked up again on every setupview call. In the two-row layout
     * txtMondayTime shows the weekday slot and txtSundayTime shows the weekend slot; the other day
     * labels are hidden with their rows.
     */
    TextView txtMondayTime;
    /**
     * Prefix for the label written when a copied time is pasted: "On at " after wake or return is
     * chosen, "Off at " after leave or sleep. setupview redraws the rows at the end of the same
     * onClick, so the pasted label is replaced at once by the range form.
     */
    String prePend = "On at ";
    /**
     * Byte offset of the selected period inside each day's 16-byte block: 0 for wake, 4 for leave,
     * 8 for return, 12 for sleep. A slot's index is the day's block start plus this value, so
     * Thursday with return selected reads bytes 56 to 59.
     */
    int locationBack = 0;
    /**
     * Schedule bytes, four per slot in the order start hour, start minute, end hour, end minute.
     * onCreate assigns the array reference taken from HMStatics, so writes through either
     * reference reach setupview unless that static field is reassigned. The seven-row layout reads
     * up to index 111; the two-row layout reads up to index 31.
     */
    byte[] hotWaterArray;
    /**
     * Read once in onCreate. A value of 1 gives seven day rows; any other value gives the two-row
     * weekdays and weekends layout. The row-seven index logic in onClick reads program_mode again
     * from HMStatics rather than using this field.
     */
    int programMode = 0;
    /**
     * Minute step that both pickers snap to. The wrap check in the onTimeChanged overrides only
     * catches a result of exactly 60, which holds when this value divides 60.
     */
    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * Set by a long press. While true, the next row click writes the copied start time straight
     * into that row instead of opening the pickers, and ends copy mode.
     */
    boolean inCopy = false;
    /**
     * Copy source for paste mode. onLongClick stores the pressed row's start hour here and its
     * start minute in minutes, and the paste branch of onClick reads both. setupview and the
     * picker callbacks declare locals with the same names, so redraws and edits leave the copied
     * values alone.
     */
    String hours = "";
    String minutes = "";
    /**
     * Scratch values for a row's end hour and end minute during setupview. Unlike hours and
     * minutes these are not shadowed by locals, so each redraw overwrites them, and afterwards
     * they hold whatever the last drawn row produced.
     */
    String hoursTwo = "";
    String minutesTwo = "";
    /**
     * Start time chosen in the first picker, zero-padded. It is kept in fields because the second
     * picker's callback runs later and needs it when it writes the row. Cancel slot sets these to
     * "24" and "00". The paste branch copies whatever they hold into the row's start tags, and
     * they are null until a picker or Cancel slot has run.
     */
    String startHours;
    String startMinute;
    String endHours;
    String endMinutes;
    /**
     * Period buttons. They are compared by reference in onClick, so these fields must keep
     * pointing at the views registered as listeners in setupview.
     */
    Button wake;
    Button leave;
    Button returns;
    Button sleep;
    Button copy;
    /**
     * onClick calls setSelected on this without a null check whenever a period button is clicked.
     * onCreate sets it to wake before setupview registers the listeners, so it is never null when
     * a click arrives.
     */
    Button previous = null;
    TextView txtTuesdayTime;
    TextView txtTuesdayTemp;
    TextView txtWednesdayTime;
    TextView txtWednesdayTemp;
    TextView txtThursdayTime;
    TextView txtThursdayTemp;
    TextView txtFridayTime;
    TextView txtFridayTemp;
    TextView txtSaturdayTime;
    TextView txtSaturdayTemp;
    TextView txtSundayTime;
    TextView txtSundayTemp;

    /**
     * Chooses the data source by room type, finds the buttons, marks wake as the starting period,
     * and draws the rows. Wake matches the initial locationBack of 0 and prePend of "On at ".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sethotwater);
        // Type 5 rooms keep their schedule under one and all other types under module. The same
        // split is repeated for every write in onClick, so the array read here and the one written
        // there belong to the same object.
        if (HMStatics.roomDetails.iType != 5) {
            programMode = HMStatics.roomDetails.module.program_mode;
            // This takes a reference, not a copy. The field and the static array are therefore the
            // same object, and the later writes that target both store the same bytes twice.
            hotWaterArray = HMStatics.roomDetails.module.hotWaterArray;

        } else {
            programMode = HMStatics.roomDetails.one.program_mode;
            hotWaterArray = HMStatics.roomDetails.one.hotWaterArray;
        }
        wake = (Button) findViewById(R.id.btnWake);
        leave = (Button) findViewById(R.id.btnLeave);
        returns = (Button) findViewById(R.id.btnReturn);
        sleep = (Button) findViewById(R.id.btnSleep);
        copy = (Button) findViewById(R.id.btnCopy);

        // Wake starts selected because locationBack starts at 0, which is the wake slot. previous
        // is pointed at it a few lines below so the first period click can clear it.
        wake.setSelected(true);
        // The copy button keeps its own anonymous listener. setupview registers this activity as
        // the listener only for the four period buttons and the rows.
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // HMStatics.copyArray receives the array reference itself, so it and this screen's
                // array are one object, not two copies.
                HMStatics.copyArray = hotWaterArray;
                // The extras ask the activity named in the intent to open in selection mode with
                // type 8, and pass the room type and a program mode. progMode comes from
                // roomDetails.program_mode, not from the module or one object that programMode was
                // read from.
                Intent inte = new Intent(HMHotWater.this, HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 8);
                inte.putExtra("typeMode", HMStatics.roomDetails.iType);
                inte.putExtra("progMode",
                        HMStatics.roomDetails.program_mode);
                startActivity(inte);
            }
        });
        previous = wake;
        // setupview has to run after the buttons are found, because it attaches their listeners
        // and reads their fields.
        setupview();
    }

    /**
     * Redraws the row labels for the selected period and stores each row's padded times in its
     * tags: editLAN holds the start hour, editPIN the start minute, editWAN the end hour and
     * editTextGroupName the end minute. onClick reads these tags to seed the pickers, and
     * onLongClick reads the first two as the copy source. It runs after every click and after
     * Cancel slot, and it registers all listeners again each time, which only replaces the
     * previous ones.
     */
    public void setupview() {
        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName)).setText("Set Switching Times");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
        // The copy button is only offered when connectionType is 1.
        if (HMStatics.connectionType == 1) {
            copy.setVisibility(View.VISIBLE);
        } else {
            copy.setVisibility(View.GONE);
        }
        // The period buttons go to this activity's onClick, which updates locationBack and prePend
        // and then lets setupview redraw for the new slot.
        wake.setOnClickListener(this);
        leave.setOnClickListener(this);
        returns.setOnClickListener(this);
        sleep.setOnClickListener(this);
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
        // Seven-row layout: row n reads the slot at (n - 1) * 16 + locationBack. Monday with wake
        // selected uses bytes 0 to 3, and Sunday with sleep selected uses bytes 108 to 111.
        if (programMode == 1) {
            // These locals shadow the hours and minutes fields, so a redraw does not overwrite the
            // copy source set by onLongClick.
            String minutes = "";
            String hours = "";
            // Each byte is padded to two characters by checking its string length, so 7 becomes
            // "07" and 30 stays "30". A negative byte such as -5 already has two characters and is
            // left unpadded.
            if (String.valueOf(hotWaterArray[locationBack + 1]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 1]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 1]);
            }
            // The start hour sits at offset 0 and the start minute at offset 1, so the minute is
            // read first only by the order of these blocks; the layout in the array is hour then
            // minute.
            if (String.valueOf(hotWaterArray[locationBack + 0]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 0]);
            } else {
                hours = "0" + String.valueOf(hotWaterArray[locationBack + 0]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 2]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 2]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 2]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 3]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 3]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 3]);
            }
            // Hour 24 marks an empty slot; it is the value Cancel slot writes. The label shows
            // dashes, and the tags get "23" so the picker can open on a valid hour from 0 to 23.
            // The end hour is lowered only when it is also 24, and both minutes keep the values
            // from the array.
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtMondayTime.setText("--:-- - --:--");
            } else {
                txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            // The edit-field ids are used here only as tag keys that carry the row's times as
            // strings. For example, bytes 6, 30, 8, 0 become the tags "06", "30", "08", "00" and
            // the label "06:30 - 08:00".
            findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // Tuesday's block starts at 16, so with leave selected this reads bytes 20 to 23 and
            // draws them into row two.
            if (String.valueOf(hotWaterArray[locationBack + 17]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 17]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 17]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 16]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 16]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 16]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 18]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 18]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 18]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 19]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 19]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 19]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtTuesdayTime.setText("--:-- - --:--");
            } else {
                txtTuesdayTime.setText(hours + ":" + minutes + " - "
                        + hoursTwo + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowTwo).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowTwo).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // Wednesday's block starts at 32. With sleep selected the slot is bytes 44 to 47,
            // which is the last slot in that day's block.
            if (String.valueOf(hotWaterArray[locationBack + 33]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 33]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 33]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 32]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 32]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 32]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 34]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 34]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 34]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 35]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 35]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 35]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtWednesdayTime.setText("--:-- - --:--");
            } else {
                txtWednesdayTime.setText(hours + ":" + minutes + " - "
                        + hoursTwo + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowThree).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowThree).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowThree).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // Thursday's block starts at 48. With return selected the slot is bytes 56 to 59.
            if (String.valueOf(hotWaterArray[locationBack + 49]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 49]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 49]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 48]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 48]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 48]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 50]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 50]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 50]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 51]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 51]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 51]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtThursdayTime.setText("--:-- - --:--");
            } else {
                txtThursdayTime.setText(hours + ":" + minutes + " - "
                        + hoursTwo + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowFour).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowFour).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowFour).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName,
                    minutesTwo);
            // Only row four gets a tempValues tag, set to 67 plus the current slot offset. With
            // return selected it holds 75.
            findViewById(R.id.tblRowFour).setTag(R.id.tempValues,
                    67 + locationBack);

            // Friday's block starts at 64, so with wake selected this reads bytes 64 to 67.
            if (String.valueOf(hotWaterArray[locationBack + 65]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 65]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 65]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 64]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 64]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 64]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 66]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 66]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 66]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 67]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 67]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 67]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtFridayTime.setText("--:-- - --:--");
            } else {
                txtFridayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowFive).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowFive).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // Saturday's block starts at 80. Here the end hour is checked before the start hour is
            // lowered. The result matches the other days because both checks read values that were
            // set above.
            if (String.valueOf(hotWaterArray[locationBack + 81]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 81]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 81]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 80]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 80]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 80]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 82]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 82]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 82]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 83]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 83]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 83]);
            }
            if (hours.equals("24")) {
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                hours = "23";
                txtSaturdayTime.setText("--:-- - --:--");
            } else {
                txtSaturdayTime.setText(hours + ":" + minutes + " - "
                        + hoursTwo + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowSix).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSix).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // Sunday uses the last block, 96. The highest byte read in this layout is 96 + 12 + 3
            // = 111, with sleep selected, so the array needs at least 112 bytes in seven-row mode.
            if (String.valueOf(hotWaterArray[locationBack + 97]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 97]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 97]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 96]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 96]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 96]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 98]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 98]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 98]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 99]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 99]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 99]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtSundayTime.setText("--:-- - --:--");
            } else {
                txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName,
                    minutesTwo);
        } else {
            // Two-row layout: only Monday's and Sunday's rows stay visible, relabelled Weekdays
            // and Weekends, and they read the blocks at 0 and 16. Hidden rows get no tags, but a
            // GONE row cannot be clicked. Nothing in this file shows them again, and programMode
            // does not change while the screen is open.
            findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
            findViewById(R.id.tblRowThree).setVisibility(View.GONE);
            findViewById(R.id.tblRowFour).setVisibility(View.GONE);
            findViewById(R.id.tblRowFive).setVisibility(View.GONE);
            findViewById(R.id.tblRowSix).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtMonday)).setText("Weekdays");
            ((TextView) findViewById(R.id.txtSunday)).setText("Weekends");
            String minutes = "";
            String hours = "";
            if (String.valueOf(hotWaterArray[locationBack + 1]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 1]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 1]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 0]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 0]);
            } else {
                hours = "0" + String.valueOf(hotWaterArray[locationBack + 0]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 2]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 2]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 2]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 3]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 3]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 3]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtMondayTime.setText("--:-- - --:--");
            } else {
                txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowOne).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName,
                    minutesTwo);

            // The weekend slot comes from the block at 16, the same bytes Tuesday uses in the
            // seven-row layout. onClick maps row seven to 16 plus the offset in this mode to
            // match.
            if (String.valueOf(hotWaterArray[locationBack + 17]).length() > 1) {
                minutes = String.valueOf(hotWaterArray[locationBack + 17]);
            } else {
                minutes = "0"
                        + String.valueOf(hotWaterArray[locationBack + 17]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 16]).length() > 1) {
                hours = String.valueOf(hotWaterArray[locationBack + 16]);
            } else {
                hours = "0"
                        + String.valueOf(hotWaterArray[locationBack + 16]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 18]).length() > 1) {
                hoursTwo = String.valueOf(hotWaterArray[locationBack + 18]);
            } else {
                hoursTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 18]);
            }
            if (String.valueOf(hotWaterArray[locationBack + 19]).length() > 1) {
                minutesTwo = String.valueOf(hotWaterArray[locationBack + 19]);
            } else {
                minutesTwo = "0"
                        + String.valueOf(hotWaterArray[locationBack + 19]);
            }
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24")) {
                    hoursTwo = "23";
                }
                txtSundayTime.setText("--:-- - --:--");
            } else {
                txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowSeven).setTag(R.id.editLAN, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPIN, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hoursTwo);
            findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName,
                    minutesTwo);
        }
        // Listeners are attached to all seven rows, including the ones hidden in the two-row
        // layout. A hidden row receives no clicks, so its missing tags are never read.
        findViewById(R.id.tblRowOne).setOnClickListener(this);
        findViewById(R.id.tblRowTwo).setOnClickListener(this);
        findViewById(R.id.tblRowThree).setOnClickListener(this);
        findViewById(R.id.tblRowFour).setOnClickListener(this);
        findViewById(R.id.tblRowFive).setOnClickListener(this);
        findViewById(R.id.tblRowSix).setOnClickListener(this);
        findViewById(R.id.tblRowSeven).setOnClickListener(this);
        // A long press on any visible row enters copy mode through onLongClick. The next click on
        // a row pastes into that row instead of opening the pickers.
        findViewById(R.id.tblRowOne).setOnLongClickListener(this);
        findViewById(R.id.tblRowTwo).setOnLongClickListener(this);
        findViewById(R.id.tblRowThree).setOnLongClickListener(this);
        findViewById(R.id.tblRowFour).setOnLongClickListener(this);
        findViewById(R.id.tblRowFive).setOnLongClickListener(this);
        findViewById(R.id.tblRowSix).setOnLongClickListener(this);
        findViewById(R.id.tblRowSeven).setOnLongClickListener(this);
    }

    /**
     * Handles both period buttons and rows. A period click only changes state, then falls through
     * to setupview at the end. A row click either opens the pickers or, in copy mode, pastes at
     * once. The pickers are dialogs, so the setupview call at the end runs as soon as the first
     * dialog is shown, before any time is chosen.
     */
    @Override
    public void onClick(final View v) {
        // A final copy of the clicked view. The dialog callbacks run after this method has
        // returned and compare it with each row view to find which row opened them.
        final View localView = v;

        // Each period branch clears the old selection through previous before it selects the new
        // button. The new offset is applied when setupview redraws at the end of this call.
        if (v == wake) {
            previous.setSelected(false);
            wake.setSelected(true);
            previous = wake;
            prePend = "On at ";
            locationBack = 0;
        } else if (v == leave) {
            previous.setSelected(false);
            leave.setSelected(true);
            previous = leave;
            // Leave and sleep use "Off at " for a pasted label. Their offsets, 4 and 12, are the
            // second and fourth slots of each day block.
            prePend = "Off at ";
            locationBack = 4;
        } else if (v == returns) {
            previous.setSelected(false);
            returns.setSelected(true);
            previous = returns;
            prePend = "On at ";
            locationBack = 8;
        } else if (v == sleep) {
            previous.setSelected(false);
            sleep.setSelected(true);
            previous = sleep;
            prePend = "Off at ";
            locationBack = 12;
        } else {
            // Normal edit: a start picker opens on the row's stored start, and setting a start
            // opens a second picker on the row's stored end. The array is written only when the
            // second picker is set, or when Cancel slot is pressed. Backing out of either dialog
            // otherwise leaves the schedule as it was.
            if (!inCopy) {
                // The final argument, true, selects the 24-hour view. This matches the 0 to 23
                // hours kept in the tags; setupview turns a stored 24 into "23" before it gets
                // here.
                TimePickerDialog d = new TimePickerDialog(
                        HMHotWater.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // The start time is padded the same way setupview pads it, so 6
                                // becomes "06". These values go into fields because the nested
                                // callback reads them later.
                                if (String.valueOf(hourOfDay).length() > 1) {
                                    startHours = String.valueOf(hourOfDay);
                                } else {
                                    startHours = "0"
                                            + String.valueOf(hourOfDay);
                                }
                                if (String.valueOf(minute).length() > 1) {
                                    startMinute = String.valueOf(minute);
                                } else {
                                    startMinute = "0" + String.valueOf(minute);
                                }
                                // The end picker is created inside the first callback, so it
                                // appears only after a start has been set. Its initial hour and
                                // minute come from the row's editWAN and editTextGroupName tags.
                                TimePickerDialog d = new TimePickerDialog(
                                        HMHotWater.this,
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(
                                                    TimePicker view,
                                                    int hourOfDay, int minute) {
                                                // Only the end minute is padded. The end hour is
                                                // taken with String.valueOf, so setting 8:00 puts
                                                // "8" in the label and in the editWAN tag.
                                                // Integer.valueOf reads "8" back as 8 the next time
                                                // a picker opens.
                                                String minutes = "";
                                                if (String.valueOf(minute).length() > 1) {
                                                    minutes = String
                                                            .valueOf(minute);
                                                } else {
                                                    minutes = "0"
                                                            + String.valueOf(minute);
                                                }
                                                String hours = String.valueOf(hourOfDay);
                                                // tag becomes the array index of the edited slot:
                                                // the row's day block start plus locationBack. It is
                                                // the index of the slot's start hour, and the next
                                                // three bytes follow it.
                                                int tag = 0;
                                                if (localView == findViewById(R.id.tblRowOne)) {

                                                    // The label is set directly here because this
                                                    // callback runs long after onClick finished its own
                                                    // setupview call. No redraw follows a successful
                                                    // edit.
                                                    txtMondayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Monday, or Weekdays in the two-row layout, uses
                                                    // the block at 0. With return selected, tag is 8.
                                                    tag = locationBack + 0;
                                                    findViewById(R.id.tblRowOne)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(R.id.tblRowOne)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(R.id.tblRowOne)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(R.id.tblRowOne)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowTwo)) {
                                                    txtTuesdayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Tuesday uses the block at 16. With leave selected,
                                                    // tag is 20 and the bytes written are 20 to 23.
                                                    tag = locationBack + 16;
                                                    findViewById(R.id.tblRowTwo)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(R.id.tblRowTwo)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(R.id.tblRowTwo)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(R.id.tblRowTwo)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowThree)) {
                                                    txtWednesdayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Wednesday uses the block at 32. With sleep
                                                    // selected, tag is 44.
                                                    tag = locationBack + 32;
                                                    findViewById(
                                                            R.id.tblRowThree)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(
                                                            R.id.tblRowThree)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(
                                                            R.id.tblRowThree)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(
                                                            R.id.tblRowThree)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowFour)) {
                                                    txtThursdayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Thursday uses the block at 48. With wake selected,
                                                    // tag is 48.
                                                    tag = locationBack + 48;
                                                    findViewById(
                                                            R.id.tblRowFour)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(
                                                            R.id.tblRowFour)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(
                                                            R.id.tblRowFour)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(
                                                            R.id.tblRowFour)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowFive)) {
                                                    txtFridayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Friday uses the block at 64. With return selected,
                                                    // tag is 72.
                                                    tag = locationBack + 64;
                                                    findViewById(R.id.tblRowFive)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(R.id.tblRowFive)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(R.id.tblRowFive)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(R.id.tblRowFive)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowSix)) {
                                                    txtSaturdayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Saturday uses the block at 80. With leave
                                                    // selected, tag is 84.
                                                    tag = locationBack + 80;
                                                    findViewById(R.id.tblRowSix)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(R.id.tblRowSix)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(R.id.tblRowSix)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(R.id.tblRowSix)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                } else if (localView == findViewById(R.id.tblRowSeven)) {
                                                    txtSundayTime.setText(startHours
                                                            + ":"
                                                            + startMinute
                                                            + " - "
                                                            + hours
                                                            + ":" + minutes);
                                                    // Row seven's block depends on the layout: 96 in
                                                    // seven-row mode, 16 in two-row mode, where it is
                                                    // the weekend row. The mode is read again from
                                                    // HMStatics here, so it has to agree with the
                                                    // programMode captured in onCreate for the index to
                                                    // match what setupview drew.
                                                    if (HMStatics.roomDetails.iType != 5) {
                                                        if (HMStatics.roomDetails.module.program_mode == 1) {
                                                            tag = locationBack + 96;
                                                        } else {
                                                            tag = locationBack + 16;
                                                        }

                                                    } else {
                                                        if (HMStatics.roomDetails.one.program_mode == 1) {
                                                            tag = locationBack + 96;
                                                        } else {
                                                            tag = locationBack + 16;
                                                        }
                                                    }
                                                    findViewById(
                                                            R.id.tblRowSeven)
                                                            .setTag(
                                                                    R.id.editWAN,
                                                                    hours);
                                                    findViewById(
                                                            R.id.tblRowSeven)
                                                            .setTag(
                                                                    R.id.editTextGroupName,
                                                                    minutes);
                                                    findViewById(
                                                            R.id.tblRowSeven)
                                                            .setTag(
                                                                    R.id.editLAN,
                                                                    startHours);
                                                    findViewById(
                                                            R.id.tblRowSeven)
                                                            .setTag(
                                                                    R.id.editPIN,
                                                                    startMinute);
                                                }
                                                // Writes the four slot bytes in order: start hour,
                                                // start minute, end hour, end minute.
                                                // Integer.valueOf parses the padded strings, so "06"
                                                // becomes 6. The values fit a byte because hours run
                                                // 0 to 23 and minutes 0 to 59.
                                                if (HMStatics.roomDetails.iType != 5) {
                                                    hotWaterArray[tag] = Integer
                                                            .valueOf(startHours)
                                                            .byteValue();
                                                    hotWaterArray[tag + 1] = Integer
                                                            .valueOf(
                                                                    startMinute)
                                                            .byteValue();
                                                    hotWaterArray[tag + 2] = Integer
                                                            .valueOf(hours)
                                                            .byteValue();
                                                    hotWaterArray[tag + 3] = Integer
                                                            .valueOf(minutes)
                                                            .byteValue();

                                                    HMStatics.roomDetails.module.hotWaterArray[tag] = Integer
                                                            .valueOf(startHours)
                                                            .byteValue();
                                                    HMStatics.roomDetails.module.hotWaterArray[tag + 1] = Integer
                                                            .valueOf(
                                                                    startMinute)
                                                            .byteValue();
                                                    HMStatics.roomDetails.module.hotWaterArray[tag + 2] = Integer
                                                            .valueOf(hours)
                                                            .byteValue();
                                                    HMStatics.roomDetails.module.hotWaterArray[tag + 3] = Integer
                                                            .valueOf(minutes)
                                                            .byteValue();

                                                    // temps is the whole day block, not just the slot:
                                                    // tag - locationBack steps back to the block start.
                                                    // For example, Wednesday with sleep selected gives
                                                    // tag 44 and block start 32, so temps holds bytes 32
                                                    // to 47, all four slots of that day.
                                                    byte temps[] = {
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 1
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 2
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 3
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 4
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 5
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 6
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 7
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 8
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 9
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 10
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 11
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 12
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 13
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 14
                                                                    - locationBack],
                                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                                    + 15
                                                                    - locationBack] };
                                                    // In this branch iType is not 5, so this test is
                                                    // false and the module path below runs. The second
                                                    // argument is the block start: 0, 16, 32 and so on
                                                    // up to 96.
                                                    if (HMStatics.roomDetails.iType == 5) {
                                                        HMStatics.roomDetails.one
                                                                .setHotWaterTimes(
                                                                        temps,
                                                                        tag
                                                                                - locationBack);

                                                    } else {
                                                        HMStatics.roomDetails.module
                                                                .setHotWaterTimes(
                                                                        temps,
                                                                        tag
                                                                                - locationBack);
                                                    }
                                                } else {
                                                    // Type 5 path. The same four bytes and 16-byte day
                                                    // block are handled, but the reads and writes go
                                                    // through the one object.
                                                    hotWaterArray[tag] = Integer
                                                            .valueOf(startHours)
                                                            .byteValue();
                                                    hotWaterArray[tag + 1] = Integer
                                                            .valueOf(
                                                                    startMinute)
                                                            .byteValue();
                                                    hotWaterArray[tag + 2] = Integer
                                                            .valueOf(hours)
                                                            .byteValue();
                                                    hotWaterArray[tag + 3] = Integer
                                                            .valueOf(minutes)
                                                            .byteValue();

                                                    HMStatics.roomDetails.one.hotWaterArray[tag] = Integer
                                                            .valueOf(startHours)
                                                            .byteValue();
                                                    HMStatics.roomDetails.one.hotWaterArray[tag + 1] = Integer
                                                            .valueOf(
                                                                    startMinute)
                                                            .byteValue();
                                                    HMStatics.roomDetails.one.hotWaterArray[tag + 2] = Integer
                                                            .valueOf(hours)
                                                            .byteValue();
                                                    HMStatics.roomDetails.one.hotWaterArray[tag + 3] = Integer
                                                            .valueOf(minutes)
                                                            .byteValue();

                                                    byte temps[] = {
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 1
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 2
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 3
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 4
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 5
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 6
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 7
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 8
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 9
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 10
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 11
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 12
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 13
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 14
                                                                    - locationBack],
                                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                                    + 15
                                                                    - locationBack] };
                                                    // Here iType is 5, so the first arm runs. Both arms
                                                    // pass the same block and start index to
                                                    // one.setHotWaterTimes.
                                                    if (HMStatics.roomDetails.iType == 5) {
                                                        HMStatics.roomDetails.one
                                                                .setHotWaterTimes(
                                                                        temps,
                                                                        tag
                                                                                - locationBack);

                                                    } else {
                                                        HMStatics.roomDetails.one
                                                                .setHotWaterTimes(
                                                                        temps,
                                                                        tag
                                                                                - locationBack);
                                                    }
                                                }
                                            }
                                        }, Integer.valueOf(
                                        (String) localView
                                                .getTag(R.id.editWAN))
                                        .intValue(),
                                        Integer.valueOf(
                                                (String) localView
                                                        .getTag(R.id.editTextGroupName))
                                                .intValue(),
                                        true) {
                                    // Runs for each wheel change in the end picker and applies the
                                    // same 30-minute snapping as the start picker. The guard stops
                                    // the setCurrentMinute call below from re-entering this
                                    // method.
                                    @Override
                                    public void onTimeChanged(
                                            TimePicker timePicker, int hourOfDay,
                                            int minute) {
                                        if (!mIgnoreEvent) {
                                            // Snaps in the direction of travel. One step up from 0
                                            // arrives as 1: the floor is 0, and 1 equals floor +
                                            // 1, so the minute becomes 30. One step up from 30
                                            // arrives as 31: the floor is 30, so the result is 60,
                                            // which wraps to 0. One step down from 30 arrives as
                                            // 29: the floor is 0, and 29 is not floor + 1, so the
                                            // minute becomes 0.
                                            if (minute % TIME_PICKER_INTERVAL != 0) {
                                                int minuteFloor = minute
                                                        - minute
                                                        % TIME_PICKER_INTERVAL;
                                                minute = minuteFloor
                                                        + (minute == minuteFloor
                                                        + 1 ? TIME_PICKER_INTERVAL
                                                        : 0);
                                                // Wrapping 60 to 0 sets only the minute. This code
                                                // does not move the hour, so stepping up from 10:30
                                                // shows 10:00.
                                                if (minute == 60) {
                                                    minute = 0;
                                                }

                                                // The flag is raised around setCurrentMinute because
                                                // the picker reports that change back through
                                                // onTimeChanged. Without it, the handler would run
                                                // again on its own adjustment.
                                                mIgnoreEvent = true;
                                                timePicker.setCurrentMinute(minute);
                                                mIgnoreEvent = false;
                                            }
                                        }
                                    }
                                };
                                // Shown only after a start time has been set. If the user backs
                                // out here, the chosen start stays in startHours and startMinute,
                                // but neither the row nor the array changes.
                                d.show();

                            }
                        }, Integer.valueOf(
                        (String) v.getTag(R.id.editLAN)).intValue(),
                        Integer.valueOf(
                                (String) v.getTag(R.id.editPIN))
                                .intValue(), true) {
                    // Start picker's snapping, the same logic as in the end picker. Both overrides
                    // use the activity-level mIgnoreEvent flag.
                    @Override
                    public void onTimeChanged(TimePicker timePicker,
                                              int hourOfDay, int minute) {
                        // Snap the minute picker to TIME_PICKER_INTERVAL steps
                        if (!mIgnoreEvent) {
                            // One step down from 0 arrives as 59: the floor is 30 and 59 is not
                            // 31, so the picker lands on 30. A minute reached any other way, such
                            // as 45, drops to its floor, 30.
                            if (minute % TIME_PICKER_INTERVAL != 0) {
                                int minuteFloor = minute
                                        - (minute % TIME_PICKER_INTERVAL);
                                minute = minuteFloor
                                        + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL
                                        : 0);
                                if (minute == 60) {
                                    minute = 0;
                                }
                                mIgnoreEvent = true;
                                timePicker.setCurrentMinute(minute);
                                mIgnoreEvent = false;
                            }
                        }
                    }
                };
                // The neutral button on the start picker empties the slot. It writes 24:00 as both
                // start and end, sends the day block, and redraws. setupview shows hour 24 as
                // dashes. Only the start picker has this button, so a slot is emptied from the
                // first dialog.
                d.setButton(TimePickerDialog.BUTTON_NEUTRAL, "Cancel slot",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int tag = 0;

                                // The fields are overwritten as well as the locals. The label
                                // first reads "24:00 - 24:00", and the setupview call at the end
                                // of this handler replaces it with dashes.
                                startHours = "24";

                                startMinute = "00";

                                String minutes = "00";

                                String hours = "24";
                                // The row-to-index mapping matches the end-picker callback: block
                                // starts 0, 16, 32, 48, 64 and 80 for rows one to six, and 96 or
                                // 16 for row seven, depending on the layout.
                                if (localView == findViewById(R.id.tblRowOne)) {

                                    txtMondayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 0;
                                    findViewById(R.id.tblRowOne).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowOne).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowOne).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowOne).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowTwo)) {
                                    txtTuesdayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 16;
                                    findViewById(R.id.tblRowTwo).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowTwo).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowTwo).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowTwo).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowThree)) {
                                    txtWednesdayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 32;
                                    findViewById(R.id.tblRowThree).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowThree).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowThree).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowThree).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowFour)) {
                                    txtThursdayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 48;
                                    findViewById(R.id.tblRowFour).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowFour).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowFour).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowFour).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowFive)) {
                                    txtFridayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 64;
                                    findViewById(R.id.tblRowFive).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowFive).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowFive).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowFive).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowSix)) {
                                    txtSaturdayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    tag = locationBack + 80;
                                    findViewById(R.id.tblRowSix).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowSix).setTag(
                                            R.id.editTextGroupName, minutes);
                                    findViewById(R.id.tblRowSix).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowSix).setTag(
                                            R.id.editPIN, startMinute);
                                } else if (localView == findViewById(R.id.tblRowSeven)) {
                                    txtSundayTime.setText(startHours + ":"
                                            + startMinute + " - " + hours + ":"
                                            + minutes);
                                    if (HMStatics.roomDetails.iType != 5) {
                                        if (HMStatics.roomDetails.module.program_mode == 1) {
                                            tag = locationBack + 96;
                                        } else {
                                            tag = locationBack + 16;
                                        }

                                    } else {
                                        if (HMStatics.roomDetails.one.program_mode == 1) {
                                            tag = locationBack + 96;
                                        } else {
                                            tag = locationBack + 16;
                                        }
                                    }
                                    findViewById(R.id.tblRowSeven).setTag(
                                            R.id.editWAN, hours);
                                    findViewById(R.id.tblRowSeven)
                                            .setTag(
                                                    R.id.editTextGroupName,
                                                    minutes);
                                    findViewById(R.id.tblRowSeven).setTag(
                                            R.id.editLAN, startHours);
                                    findViewById(R.id.tblRowSeven).setTag(
                                            R.id.editPIN, startMinute);
                                }
                                // The bytes written are 24, 0, 24, 0. The end values are parsed
                                // from string literals rather than from the locals, but the locals
                                // hold the same strings.
                                if (HMStatics.roomDetails.iType != 5) {
                                    hotWaterArray[tag] = Integer
                                            .valueOf(startHours)
                                            .byteValue();
                                    hotWaterArray[tag + 1] = Integer
                                            .valueOf(startMinute)
                                            .byteValue();
                                    hotWaterArray[tag + 2] = Integer
                                            .valueOf("24")
                                            .byteValue();
                                    hotWaterArray[tag + 3] = Integer
                                            .valueOf("00")
                                            .byteValue();

                                    HMStatics.roomDetails.module.hotWaterArray[tag] = Integer
                                            .valueOf(startHours)
                                            .byteValue();
                                    HMStatics.roomDetails.module.hotWaterArray[tag + 1] = Integer
                                            .valueOf(startMinute)
                                            .byteValue();
                                    HMStatics.roomDetails.module.hotWaterArray[tag + 2] = Integer
                                            .valueOf("24")
                                            .byteValue();
                                    HMStatics.roomDetails.module.hotWaterArray[tag + 3] = Integer
                                            .valueOf("00")
                                            .byteValue();

                                    // As in the picker path, the whole day block from tag -
                                    // locationBack is sent. For example, cancelling Friday's leave
                                    // slot gives tag 68, and bytes 64 to 79 go out.
                                    byte temps[] = {
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 1 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 2 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 3 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 4 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 5 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 6 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 7 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 8 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 9 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 10 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 11 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 12 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 13 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 14 - locationBack],
                                            HMStatics.roomDetails.module.hotWaterArray[tag
                                                    + 15 - locationBack] };
                                    if (HMStatics.roomDetails.iType == 5) {
                                        HMStatics.roomDetails.one
                                                .setHotWaterTimes(temps, tag
                                                        - locationBack);

                                    } else {
                                        HMStatics.roomDetails.module
                                                .setHotWaterTimes(temps, tag
                                                        - locationBack);
                                    }
                                    // The redraw is needed here because this callback runs after
                                    // onClick has returned, so the setupview at the end of onClick
                                    // ran earlier. This call is what turns the row into dashes and
                                    // resets its tags to "23".
                                    setupview();
                                } else {
                                    hotWaterArray[tag] = Integer
                                            .valueOf(startHours)
                                            .byteValue();
                                    hotWaterArray[tag + 1] = Integer
                                            .valueOf(startMinute)
                                            .byteValue();
                                    hotWaterArray[tag + 2] = Integer
                                            .valueOf("24")
                                            .byteValue();
                                    hotWaterArray[tag + 3] = Integer
                                            .valueOf("00")
                                            .byteValue();

                                    HMStatics.roomDetails.one.hotWaterArray[tag] = Integer
                                            .valueOf(startHours)
                                            .byteValue();
                                    HMStatics.roomDetails.one.hotWaterArray[tag + 1] = Integer
                                            .valueOf(startMinute)
                                            .byteValue();
                                    HMStatics.roomDetails.one.hotWaterArray[tag + 2] = Integer
                                            .valueOf("24")
                                            .byteValue();
                                    HMStatics.roomDetails.one.hotWaterArray[tag + 3] = Integer
                                            .valueOf("00")
                                            .byteValue();

                                    byte temps[] = {
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 1 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 2 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 3 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 4 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 5 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 6 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 7 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 8 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 9 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 10 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 11 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 12 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 13 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 14 - locationBack],
                                            HMStatics.roomDetails.one.hotWaterArray[tag
                                                    + 15 - locationBack] };
                                    if (HMStatics.roomDetails.iType == 5) {
                                        HMStatics.roomDetails.one
                                                .setHotWaterTimes(temps, tag
                                                        - locationBack);

                                    } else {
                                        HMStatics.roomDetails.one
                                                .setHotWaterTimes(temps, tag
                                                        - locationBack);
                                    }
                                    // Type 5 counterpart of the redraw above. It turns the emptied
                                    // row into dashes for rooms whose schedule lives under one.
                                    setupview();
                                }

                            }
                        });
                // The dialog is shown without blocking, and onClick carries on straight to
                // setupview. Everything the dialogs decide happens later in their callbacks.
                d.show();
            } else {
                // Copy mode writes only the first two bytes of the slot, the on time, from the
                // long-pressed row's start. The slot's off time is left as it was. One paste ends
                // copy mode, so the next click opens the pickers again.
                inCopy = false;
                // tag is the destination slot, computed as in the picker path: the day block start
                // plus locationBack. The source is the pair copied from whichever row was
                // long-pressed, whatever period was selected at that time.
                int tag = 0;
                if (localView == findViewById(R.id.tblRowOne)) {
                    // The label shows prePend with the copied start, for example "On at 06:30".
                    // The row's end tags take the copied values, and its start tags take
                    // startHours and startMinute from the last picker or Cancel slot. The
                    // setupview call at the end of onClick redraws all of this from the array.
                    txtMondayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 0;
                    findViewById(R.id.tblRowOne).setTag(R.id.editWAN, hours);
                    findViewById(R.id.tblRowOne).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowOne).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowOne).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowTwo)) {
                    txtTuesdayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 16;
                    findViewById(R.id.tblRowTwo).setTag(R.id.editWAN, hours);
                    findViewById(R.id.tblRowTwo).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowTwo).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowTwo).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowThree)) {
                    txtWednesdayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 32;
                    findViewById(R.id.tblRowThree).setTag(R.id.editWAN,
                            hours);
                    findViewById(R.id.tblRowThree).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowThree).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowThree).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowFour)) {
                    txtThursdayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 48;
                    findViewById(R.id.tblRowFour).setTag(R.id.editWAN,
                            hours);
                    findViewById(R.id.tblRowFour).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowFour).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowFour).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowFive)) {
                    txtFridayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 64;
                    findViewById(R.id.tblRowFive).setTag(R.id.editWAN, hours);
                    findViewById(R.id.tblRowFive).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowFive).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowFive).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowSix)) {
                    txtSaturdayTime.setText(prePend + hours + ":" + minutes);
                    tag = locationBack + 80;
                    findViewById(R.id.tblRowSix).setTag(R.id.editWAN, hours);
                    findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName,
                            minutes);
                    findViewById(R.id.tblRowSix).setTag(R.id.editLAN, startHours);
                    findViewById(R.id.tblRowSix).setTag(R.id.editPIN,
                            startMinute);
                } else if (localView == findViewById(R.id.tblRowSeven)) {
                    txtSundayTime.setText(prePend + hours + ":" + minutes);
                    // Row seven again chooses block 96 or 16 by reading program_mode from
                    // HMStatics, so a paste into the weekend row of the two-row layout lands in
                    // the block at 16.
                    if (HMStatics.roomDetails.iType != 5) {
                        if (HMStatics.roomDetails.module.program_mode == 1) {
                            tag = locationBack + 96;
                        } else {
                            tag = locationBack + 16;
                        }

                    } else {
                        if (HMStatics.roomDetails.one.program_mode == 1) {
                            tag = locationBack + 96;
                        } else {
                            tag = locationBack + 16;
                        }
                    }
                    findViewById(R.id.tblRowSeven).setTag(R.id.editWAN, hours);
                    findViewById(R.id.tblRowSeven).setTag(
                            R.id.editTextGroupName, minutes);
                    findViewById(R.id.tblRowSeven).setTag(R.id.editLAN,
                            startHours);
                    findViewById(R.id.tblRowSeven).setTag(R.id.editPIN,
                            startMinute);
                }
                // Only the static array is written here, not the field. setupview still sees the
                // change as long as the field refers to the same array object it took in onCreate.
                if (HMStatics.roomDetails.iType != 5) {
                    // Example: pasting a 06:30 start into Thursday with wake selected writes 6 and
                    // 30 to bytes 48 and 49.
                    HMStatics.roomDetails.module.hotWaterArray[tag] = Integer
                            .valueOf(hours).byteValue();
                    HMStatics.roomDetails.module.hotWaterArray[tag + 1] = Integer
                            .valueOf(minutes).byteValue();

                    // The full day block is sent here, as in the picker path. In the Thursday
                    // example that is bytes 48 to 63, with the new start in place and the other
                    // three slots unchanged.
                    byte temps[] = {
                            HMStatics.roomDetails.module.hotWaterArray[tag
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 1
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 2
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 3
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 4
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 5
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 6
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 7
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 8
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 9
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 10
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 11
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 12
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 13
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 14
                                    - locationBack],
                            HMStatics.roomDetails.module.hotWaterArray[tag + 15
                                    - locationBack] };
                    // On this side iType is not 5, so module receives the block and its start
                    // index.
                    if (HMStatics.roomDetails.iType == 5) {
                        HMStatics.roomDetails.one.setHotWaterTimes(temps,
                                tag - locationBack);

                    } else {
                        HMStatics.roomDetails.module.setHotWaterTimes(temps,
                                tag - locationBack);
                    }
                } else {
                    // Type 5 path of the paste. It writes the copied start hour and minute into
                    // the one object's array and then sends that day's block.
                    HMStatics.roomDetails.one.hotWaterArray[tag] = Integer
                            .valueOf(hours).byteValue();
                    HMStatics.roomDetails.one.hotWaterArray[tag + 1] = Integer
                            .valueOf(minutes).byteValue();

                    byte temps[] = {
                            HMStatics.roomDetails.one.hotWaterArray[tag
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 1
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 2
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 3
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 4
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 5
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 6
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 7
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 8
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 9
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 10
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 11
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 12
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 13
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 14
                                    - locationBack],
                            HMStatics.roomDetails.one.hotWaterArray[tag + 15
                                    - locationBack] };
                    if (HMStatics.roomDetails.iType == 5) {
                        HMStatics.roomDetails.one.setHotWaterTimes(temps,
                                tag - locationBack);

                    } else {
                        HMStatics.roomDetails.one.setHotWaterTimes(temps,
                                tag - locationBack);
                    }
                }
            }
        }
        // Runs after every kind of click. For a period button it applies the new locationBack. For
        // a row click it runs while the picker is still open, so it redraws from the array as it
        // was; the picker callbacks show their own results later.
        setupview();
    }

    /**
     * Captures the pressed row's start time, its editLAN and editPIN tags, as the copy source. A
     * row showing dashes carries "23" in editLAN, so copying an empty slot pastes hour 23 with the
     * minute stored in the array. Copy mode stays on across period changes until a row is clicked.
     */
    @Override
    public boolean onLongClick(View v) {
        hours = (String) v.getTag(R.id.editLAN);
        minutes = (String) v.getTag(R.id.editPIN);
        // The toast is the only visible sign of copy mode. Nothing else on screen changes until
        // the next row click pastes.
        Toast.makeText(HMHotWater.this, "Values copied touch others to copy",
                Toast.LENGTH_LONG).show();
        inCopy = true;
        // Consumed, so Android delivers no click to the same row: the paste goes to the row the
        // user touches next.
        return true;
    }

    /**
     * Re-entry guard shared by both snapping pickers. It is an activity field that the dialogs'
     * onTimeChanged overrides read and write on the UI thread, and it is true only for the length
     * of one setCurrentMinute call.
     */
    private boolean mIgnoreEvent = false;
}
