/*
 * Shows the hub's thermostats in a grid and turns menu actions on them into write frames for the
 * hub. onCreate splits the stat list out of HMUtils.statIntro, or reuses HMStatics.statList, and
 * builds an HMTempAdapter over all stats or a filtered set. Two runnables on a static Handler poll
 * every 3 seconds. Replies come back through event, which updates the HMIBoxStat objects in place,
 * or the away flag and clock, and then refreshes the grid on the UI thread. Menu rows start this
 * same class in selection mode with a "type" extra; on back, that instance broadcasts the chosen
 * ids, and the receivers registered by the non-selection instance build frames and send them
 * through the shared downloader.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenletro.engineroom.nuheat.adapters.HMTempAdapter;
import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.dataobjects.HMHoliday;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfile;
import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMDCBDownloader;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;
import com.zenletro.engineroom.nuheat.views.HMLoadingDialog;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Serves both as the main room screen and as the room picker; the "selection" extra picks the
 * mode, and the "type" extra picks what the picker confirms on back.
 */
public class HeatMiserActivity extends Activity implements HMDataUpdateEvent, OnItemClickListener {

    /**
     * Static, so the poll loop outlives a single instance; onCreate only creates it when it is
     * still null, and onResume re-posts both runnables on it.
     */
    static Handler handle;
    /**
     * Static and shared with every instance of this screen, so a picker's onCreate overwrites it;
     * onResume puts back this grid's own adapter before it is used again.
     */
    static HMTempAdapter adapter;

    GridView gridLayout;
    /**
     * Rows of the slide-in settings menu; each one gets its click handler in onCreate.
     */
    TableRow away, lock, time, tempHold, profiles, groups, holidays, summer,
            logout;
    ToggleButton tglAway;
    Button btnMenu;

    Animation animationSlideInLeft, animationSlideOut;
    ScrollView settings;
    /**
     * Mirrors the away byte of the last stat-less frame; the away row sends the opposite state, so
     * 1 goes out when this is false.
     */
    Boolean globalAway = false;
    /**
     * True while the settings ScrollView is shown; back then closes the menu instead of leaving.
     */
    Boolean menuVisible = false;
    /**
     * Set from the "selection" extra; it decides whether grid clicks toggle picks or open a room,
     * and whether the four receivers get registered.
     */
    Boolean selection = false;
    /**
     * Set by the logout row so that onDestroy skips saving profiles and holidays and skips killing
     * the process.
     */
    Boolean logoutBool = false;

    HMNetworkManager netMan;

    /**
     * Grid cell last tapped in normal mode; onResume asks its holder to download again when
     * returning from another screen.
     */
    View selected;

    HMProfile profile;
    /**
     * Picker action from the "type" extra, -1 when absent; onBackPressed reads 2 to 8, and
     * onCreate and onDestroy also read 0, 1 and 5.
     */
    int type = -1;
    /**
     * Both read only when the starting intent has "typeMode"; programMode then limits the copy
     * targets to stats with the same program_mode.
     */
    int typeMode = -1, programMode = -1;

    HMFrameFactory factory;

    HMHoliday holiday;
    /**
     * Loading dialog shown by a grid click in normal mode and dismissed in onResume; local Dialog
     * variables in onBackPressed hide this name inside their branches.
     */
    HMLoadingDialog diag;

    /**
     * Each is created and registered once, only in non-selection mode, and handles the broadcast
     * that a picker sends for its action.
     */
    BroadcastReceiver holidayReceiver, tempHoldReceiver, summerReceiver,
            lockReceiver;

    /**
     * Parsed once and cached in HMStatics.statList; event rewrites these objects in place, so
     * adapters built over this array see the new values.
     */
    public static HMIBoxStat[] statArray;

    /**
     * With the away overlay and the menu both hidden, back finishes the action named by type; if
     * the menu is open it closes the menu, and if the away overlay is visible it does nothing,
     * because that overlay closes on a long press.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.awayMode).getVisibility() != View.VISIBLE
                && !menuVisible) {

            // Types 2, 6, 3 and 4 ask the user to confirm; cancel just closes the picker, and
            // confirm broadcasts the chosen ids to the main screen's receiver.
            if (type == 2) {
                final Dialog diag = new Dialog(HeatMiserActivity.this);
                diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                diag.setContentView(R.layout.setdialog);
                Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
                Button cancel = (Button) diag.findViewById(R.id.btnCancel);

                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent inte = new Intent(HMStatics.filterTempHold);
                        // The ids extra is the adapter's selection map; each receiver casts it to
                        // HashMap and copies it into a Hashtable.
                        inte.putExtra("ids", adapter.selected);
                        // TEMP and TIME come from the intent that started this picker;
                        // setTempHoldReceiver parses them as a byte and a short.
                        inte.putExtra("TEMP", getIntent().getExtras().getString(
                                "TEMP"));
                        inte.putExtra("TIME", getIntent().getExtras().getString(
                                "TIME"));
                        sendBroadcast(inte);
                        // The temp hold and holiday confirms set a result, while the lock and
                        // summer confirms only finish.
                        setResult(RESULT_OK);
                        diag.dismiss();
                        finish();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                        finish();
                    }
                });

                diag.show();
            } else if (type == 5)

            {
                // No dialog for profiles: the picks are stored on the profile, and the collection
                // entry is written straight away.
                profile.ints = adapter.selected;
                setResult(1);
                // A profileID of -1 marks a new profile, which gets a key from the current time
                // cast to int; otherwise the edited profile replaces its old entry.
                if (HMStatics.profileID != -1)
                    HMStatics.collection.map.put(HMStatics.profileID, profile);
                else
                    HMStatics.collection.map.put((int) System
                            .currentTimeMillis(), profile);
                finish();

            } else if (type == 6) {
                // Lock picker; setLockReceiver sets lock on the chosen rooms and clears it on all
                // the others.
                final Dialog diag = new Dialog(HeatMiserActivity.this);
                diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                diag.setContentView(R.layout.setdialog);
                Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
                Button cancel = (Button) diag.findViewById(R.id.btnCancel);

                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent inte = new Intent(HMStatics.filterLock);
                        inte.putExtra("ids", adapter.selected);
                        sendBroadcast(inte);
                        diag.dismiss();
                        finish();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                        finish();
                    }
                });

                diag.show();

            } else if (type == 3) {
                // Holiday picker; it passes on the YEAR, MONTH, DAY, HOUR and MIN strings it was
                // started with, which setHolidayReceiver parses with Integer.valueOf.
                final Dialog diag = new Dialog(HeatMiserActivity.this);
                diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                diag.setContentView(R.layout.setdialog);
                Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
                Button cancel = (Button) diag.findViewById(R.id.btnCancel);

                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent inte = new Intent(HMStatics.filterHoliday);
                        inte.putExtra("ids", adapter.selected);
                        inte.putExtra("YEAR", getIntent().getExtras().getString(
                                "YEAR"));
                        inte.putExtra("MONTH", getIntent().getExtras()
                                .getString("MONTH"));
                        inte.putExtra("DAY", getIntent().getExtras().getString(
                                "DAY"));
                        inte.putExtra("HOUR", getIntent().getExtras().getString(
                                "HOUR"));
                        inte.putExtra("MIN", getIntent().getExtras().getString(
                                "MIN"));
                        sendBroadcast(inte);
                        diag.dismiss();
                        // The holiday confirm calls setResult after dismissing the dialog, while
                        // temp hold calls it before; the result is the same either way, since
                        // finish comes last in both.
                        setResult(1);
                        finish();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                        finish();
                    }
                });

                diag.show();

            } else if (type == 4) {
                // Summer picker, started by the summer row with type 4; setSummerReceiver writes 1
                // to the chosen rooms and 0 to the rest.
                final Dialog diag = new Dialog(HeatMiserActivity.this);
                diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                diag.setContentView(R.layout.setdialog);
                Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
                Button cancel = (Button) diag.findViewById(R.id.btnCancel);

                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent inte = new Intent(HMStatics.filterSummer);
                        inte.putExtra("ids", adapter.selected);
                        // RUNMODE is always "1" here; the shown receiver does not read it.
                        inte.putExtra("RUNMODE", "1");
                        sendBroadcast(inte);
                        diag.dismiss();
                        finish();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                        finish();
                    }
                });

                diag.show();

            } else if (type == 7) {
                // Types 7 and 8 broadcast at once with no confirm; no receiver in this class
                // listens on filterCopyHold or filterSwitch.
                Intent inte = new Intent(HMStatics.filterCopyHold);
                inte.putExtra("ids", adapter.selected);
                sendBroadcast(inte);
                // This is the loading-dialog field, because no local Dialog exists in this branch.
                diag.dismiss();
                finish();
            } else if (type == 8) {
                Intent inte = new Intent(HMStatics.filterSwitch);
                inte.putExtra("ids", adapter.selected);
                sendBroadcast(inte);
                diag.dismiss();
                finish();
            } else
                finish();
        } else {
            // Reached when the menu is open: back slides it out, unchecks the away toggle and
            // leaves the grid shown.
            if (findViewById(R.id.awayMode).getVisibility() != View.VISIBLE) {

                settings.startAnimation(animationSlideOut);
                settings.setVisibility(View.GONE);
                menuVisible = false;
                tglAway.setChecked(false);
                gridLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Restores the static adapter and the poll loop after another screen or a picker instance ran.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.v("ON RESUME CALLED", "RESUME");

        HMUtils.getDownloader(HeatMiserActivity.this).clearRead();

        // Takes the adapter back from this grid, because a picker's onCreate may have replaced the
        // static field.
        adapter = (HMTempAdapter) gridLayout.getAdapter();
        // After a room was opened from the grid, its cell downloads again with false as the second
        // flag, where the click passed true.
        if (selected != null) {
            if (((HMTempAdapter.holder) selected.getTag()) != null)
                ((HMTempAdapter.holder) selected.getTag()).download(true, false);

        }

        // removeCallbacks before postDelayed keeps each runnable queued once, so resuming twice
        // does not double the polling rate.
        if (handle == null) {
            handle = new Handler();
            handle.postDelayed(run, 3000);
            handle.postDelayed(run2, 3000);
        } else {
            handle.removeCallbacks(run);
            handle.postDelayed(run, 3000);
            handle.removeCallbacks(run2);
            handle.postDelayed(run2, 3000);
        }
        // Dismisses the loading dialog that onItemClick showed before it moved to another screen.
        diag.dismiss();
    }

    /**
     * The order matters: statArray must exist before any adapter is built, and the adapter must be
     * set on the grid before listeners and receivers can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        Log.v("ON CREATE CALLED", "CREATE");

        factory = new HMFrameFactory();
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setVisibility(View.VISIBLE);
        diag = new HMLoadingDialog(HeatMiserActivity.this);
        // The default of 0 is used only when the key exists but is not an int; without the key,
        // type stays -1.
        if (getIntent().hasExtra("type"))
            type = getIntent().getIntExtra("type", 0);

        gridLayout = (GridView) findViewById(R.id.gridTemps);
        // A cache colour hint of 0 turns off the list's solid-colour scroll cache, so a
        // transparent or image background draws correctly while scrolling.
        gridLayout.setCacheColorHint(0);

        byte[] statIntro = HMUtils.statIntro;

        // Byte 4 holds the stat count and the records start at byte 5.
        int statCount = statIntro[4];
        int offset = 5;

        if (HMStatics.statList == null) {
            statArray = new HMIBoxStat[statCount];

            for (int y = 0; y < statCount; y++) {
                byte[] statByte = new byte[22];

                // Takes 22 bytes when they fit, and otherwise only 18, so a short last record does
                // not read past the array.
                if (!(offset + 22 > statIntro.length))
                    System.arraycopy(statIntro, offset, statByte, 0, 22);
                else
                    System.arraycopy(statIntro, offset, statByte, 0, 18);

                HMIBoxStat stat = new HMIBoxStat(statByte, HeatMiserActivity.this);
                // Records of type -1 are 18 bytes, others 22; for example, from offset 5 a type -1
                // stat moves the next record to 23 and any other stat moves it to 27.
                if (stat.type == -1)
                    offset = offset + 18;
                else
                    offset = offset + 22;

                statArray[y] = stat;

            }

            // Later instances, including pickers, reuse this array instead of parsing statIntro
            // again.
            HMStatics.statList = statArray;
        } else {
            statArray = HMStatics.statList;
        }

        // Picker mode hides the menu button and the header image and shows a text title instead.
        if (getIntent().hasExtra("selection")) {
            selection = true;
            btnMenu.setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.txtHeaderTitle))
                    .setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtRoomName))
                    .setText("Select rooms");
            ((TextView) findViewById(R.id.txtRoomName))
                    .setVisibility(View.VISIBLE);

            // The presence of typeMode marks the copy-to picker; it changes the title and triggers
            // the program_mode filter further down.
            if (getIntent().getExtras().containsKey("typeMode")) {
                typeMode = getIntent().getExtras().getInt("typeMode");
                programMode = getIntent().getExtras().getInt("progMode");
                ((ImageView) findViewById(R.id.txtHeaderTitle))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtRoomName))
                        .setText("Copy to");
                ((TextView) findViewById(R.id.txtRoomName))
                        .setVisibility(View.VISIBLE);
            }

            // Type 0 or 5 edits a profile; a new one takes its name from the "groupname" extra, so
            // that extra must be present in this case.
            if (type == 0 || type == 5) {

                if (HMStatics.profileID == -1) {
                    profile = new HMProfile();
                    String groupName = getIntent().getStringExtra("groupname");
                    profile.profileName = groupName.toString();
                } else
                    profile = HMStatics.collection.map.get(HMStatics.profileID);

            } else if (type == 2 || type == 7) {

                // Temp hold and type 7 offer only stats whose iType is 2, 3 or 4.
                Vector<HMIBoxStat> included = new Vector<HMIBoxStat>();

                for (int i = 0; i < statArray.length; i++) {
                    HMIBoxStat stat = statArray[i];
                    if (stat.iType == 2 || stat.iType == 3
                            || stat.iType == 4)
                        included.add(stat);
                }

                HMIBoxStat[] tempArray = new HMIBoxStat[included.size()];

                for (int y = 0; y < included.size(); y++) {
                    tempArray[y] = included.get(y);
                }

                // Built here rather than in the last else branch, which skips types 2 and 7; if
                // typeMode is also set, the block below replaces this adapter.
                adapter = new HMTempAdapter(HeatMiserActivity.this, tempArray,
                        HeatMiserActivity.this, selection, type);
            }

            else if (type == 1) {
                // Holiday picker: the name and the two Date extras come from the starting intent,
                // and onDestroy stores the holiday with the rooms picked here.
                holiday = new HMHoliday();
                String groupName = getIntent().getStringExtra("groupname");
                holiday.name = groupName.toString();
                holiday.startDate = (Date) getIntent().getExtras().get(
                        "startDate");
                holiday.endDate = (Date) getIntent().getExtras().get("endDate");
            }
        }

        // The copy-to filter keeps stats in the same program mode and leaves out
        // HMStatics.roomDetails, the room being copied from, so roomDetails must be set when
        // typeMode is passed.
        if (typeMode != -1) {

            Vector<HMIBoxStat> included = new Vector<HMIBoxStat>();

            // Types other than 8 leave out iType 0, 1 and 5; type 8 keeps only iType 4 or 5.
            if (type != 8) {

                for (int i = 0; i < statArray.length; i++) {
                    HMIBoxStat stat = statArray[i];
                    if (stat.program_mode == programMode)
                        if (stat.iType != 0 && stat.iType != 1
                                && stat.iType != 5)
                            if (stat.iStatID != HMStatics.roomDetails.iStatID)
                                included.add(stat);
                }

                HMIBoxStat[] tempArray = new HMIBoxStat[included.size()];

                for (int y = 0; y < included.size(); y++) {
                    tempArray[y] = included.get(y);
                }

                adapter = new HMTempAdapter(HeatMiserActivity.this, tempArray,
                        HeatMiserActivity.this, selection, type);
            } else {

                for (int i = 0; i < statArray.length; i++) {
                    HMIBoxStat stat = statArray[i];
                    if (stat.program_mode == programMode)
                        if (stat.iType == 4 || stat.iType == 5)
                            if (stat.iStatID != HMStatics.roomDetails.iStatID)
                                included.add(stat);
                }

                HMIBoxStat[] tempArray = new HMIBoxStat[included.size()];

                for (int y = 0; y < included.size(); y++) {
                    tempArray[y] = included.get(y);
                }

                adapter = new HMTempAdapter(HeatMiserActivity.this, tempArray,
                        HeatMiserActivity.this, selection, type);

            }

        } else if (type != 2 && type != 7) {
            // Every other case, including the main screen, lists all stats.
            adapter = new HMTempAdapter(HeatMiserActivity.this, statArray,
                    HeatMiserActivity.this, selection, type);
        }

        // Pre-ticks the rooms already in an edited profile by putting each stored id into the
        // adapter's selection map, keyed by itself.
        if (profile != null && profile.ints != null) {

            Collection<Integer> ids = profile.ints.values();
            Iterator<Integer> idsIterator = ids.iterator();

            while (idsIterator.hasNext()) {
                int iID = idsIterator.next();
                adapter.selected.put(iID, iID);
            }
        }
        // This adapter may be the one built above or left over in the static field, so the grid
        // and the field point to the same object from here on.
        gridLayout.setAdapter(adapter);
        gridLayout.setOnItemClickListener(HeatMiserActivity.this);

        settings = (ScrollView) findViewById(R.id.menuList);
        animationSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
        animationSlideOut = AnimationUtils.loadAnimation(this, R.anim.righttoleft);

        // Toggles the settings menu with a slide animation; the grid stays visible in both states.
        btnMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuVisible == false) {
                    settings.startAnimation(animationSlideInLeft);
                    settings.setVisibility(View.VISIBLE);
                    menuVisible = true;
                    gridLayout.setVisibility(View.VISIBLE);
                } else {
                    settings.startAnimation(animationSlideOut);
                    settings.setVisibility(View.GONE);
                    menuVisible = false;
                    gridLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        tglAway = (ToggleButton) findViewById(R.id.tglAway);
        away = (TableRow) findViewById(R.id.tblRowAway);

        lock = (TableRow) findViewById(R.id.tblRowLock);
        time = (TableRow) findViewById(R.id.tblRowTime);
        time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the hub clock from the last stat-less frame; these are all 0 until such a
                // frame has arrived.
                Intent inte = new Intent(HeatMiserActivity.this, HMSetTime.class);
                inte.putExtra("year", timeYear);
                inte.putExtra("month", timeMonth);
                inte.putExtra("day", timeDay);
                inte.putExtra("hour", timeHour);
                inte.putExtra("min", timeMinute);
                startActivity(inte);

            }
        });
        // Opens this screen again as a lock picker, type 6, and closes the menu behind it.
        lock.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(HeatMiserActivity.this,
                        "Please select rooms to lock", Toast.LENGTH_LONG).show();
                Intent inte = new Intent(HeatMiserActivity.this,
                        HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 6);
                startActivity(inte);
                hideMenu();

            }
        });

        // Checking the toggle shows the away overlay; only a long press on imgSlideClick hides it,
        // and unchecking the toggle does not.
        tglAway
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            findViewById(R.id.awayMode).setVisibility(
                                    View.VISIBLE);

                            // The long-press listener is attached on every check, and returning
                            // false lets the view's own long-click handling still run.
                            findViewById(R.id.imgSlideClick)
                                    .setOnLongClickListener(
                                            new OnLongClickListener() {

                                                @Override
                                                public boolean onLongClick(
                                                        View v) {
                                                    findViewById(R.id.awayMode)
                                                            .setVisibility(
                                                                    View.GONE);
                                                    return false;
                                                }
                                            });

                        }
                    }
                });
        // Sends one global away or home frame to the hub, picked from globalAway; the next
        // stat-less frame in event updates the row's label.
        away.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HMFrameFactory factory = new HMFrameFactory();

                HMNetworkCall stat = new HMNetworkCall();

                // Already away, so 0 sets home; otherwise 1 sets away.
                if (globalAway) {
                    stat.frame = factory.createGlobalAwayFrame(HMStatics.pin, 0);
                    Toast.makeText(HeatMiserActivity.this,
                            "Setting home for all connected items",
                            Toast.LENGTH_LONG).show();
                } else {
                    stat.frame = factory.createGlobalAwayFrame(HMStatics.pin, 1);
                    Toast.makeText(HeatMiserActivity.this,
                            "Setting away for all connected items",
                            Toast.LENGTH_LONG).show();
                }

                // Call type 2 goes with write frames, the same as getMultiNetworkCall; the reply
                // comes back to event through dataUpdate.
                stat.callType = 2;
                stat.dataUpdate = HeatMiserActivity.this;
                HMUtils.getDownloader(HeatMiserActivity.this).download("", stat);
                hideMenu();

            }
        });
        tempHold = (TableRow) findViewById(R.id.tblRowTempHold);
        tempHold.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Temp hold starts in HMPlusMinus with type 1, not in this picker.
                Intent inte = new Intent(HeatMiserActivity.this, HMPlusMinus.class);
                inte.putExtra("type", 1);
                startActivity(inte);
                hideMenu();

            }
        });
        profiles = (TableRow) findViewById(R.id.tblRowProfiles);
        profiles.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The profiles row and the groups row both open HMGroupList.
                Intent inte = new Intent(HeatMiserActivity.this, HMGroupList.class);
                startActivity(inte);
                hideMenu();
            }
        });
        groups = (TableRow) findViewById(R.id.tblRowGroups);
        groups.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(HeatMiserActivity.this, HMGroupList.class);
                startActivity(inte);
                hideMenu();
            }
        });
        holidays = (TableRow) findViewById(R.id.tblRowHolidays);
        holidays.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(HeatMiserActivity.this, HMHolidayName.class);
                // Clears roomDetails before the holiday flow, so no room stays set as the current
                // one.
                HMStatics.roomDetails = null;
                startActivity(inte);
                hideMenu();

            }
        });
        summer = (TableRow) findViewById(R.id.tblRowSummer);
        summer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(HeatMiserActivity.this,
                        "Please select rooms to apply summer",
                        Toast.LENGTH_LONG).show();
                // Opens this screen as a summer picker, type 4.
                Intent inte = new Intent(HeatMiserActivity.this,
                        HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 4);
                startActivity(inte);
                hideMenu();

            }
        });
        logout = (TableRow) findViewById(R.id.tblRowLogout);
        logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(HeatMiserActivity.this, HMLogin.class);
                startActivity(inte);
                // Set before finish, so onDestroy neither saves data nor kills the process on
                // logout.
                logoutBool = true;
                finish();

            }
        });
        // Copies the grid's scroll state into adapter.scrolling, so the adapter can tell whether
        // the grid is moving.
        gridLayout.setOnScrollListener(new OnScrollListener() {
            boolean scrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrolling = false;
                        // Idle clears the flag; fling and touch scroll both set it.
                        adapter.scrolling = scrolling;
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Log.i("TEST", "SCROLLING");
                        scrolling = true;
                        adapter.scrolling = scrolling;
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Changes only the local flag; the adapter flag follows scroll-state changes
                // alone.
                scrolling = true;

            }
        });
        // Starts polling on first launch; onResume handles the cases where the Handler already
        // exists.
        if (handle == null) {
            handle = new Handler();
            handle.postDelayed(run, 3000);
            handle.postDelayed(run2, 3000);
        }

        // Only the main screen listens, so a picker's broadcast is turned into frames by the
        // instance underneath it, never by the picker itself.
        if (!selection) {

            if (lockReceiver == null) {
                lockReceiver = new setLockReceiver();
                registerAppReceiver(lockReceiver, new IntentFilter(
                        HMStatics.filterLock));
            }
            if (summerReceiver == null) {
                summerReceiver = new setSummerReceiver();
                registerAppReceiver(summerReceiver, new IntentFilter(
                        HMStatics.filterSummer));
            }
            if (holidayReceiver == null) {
                holidayReceiver = new setHolidayReceiver();
                registerAppReceiver(holidayReceiver, new IntentFilter(
                        HMStatics.filterHoliday));

            }
            if (tempHoldReceiver == null) {
                tempHoldReceiver = new setTempHoldReceiver();
                registerAppReceiver(tempHoldReceiver, new IntentFilter(
                        HMStatics.filterTempHold));

            }

        }

    }

    /**
     * From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps these receivers from
     * getting broadcasts from other apps.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops both polls while the screen is hidden; onResume re-posts them.
     */
    @Override
    protected void onPause() {
        super.onPause();

        handle.removeCallbacks(run);
        handle.removeCallbacks(run2);

    }

    /**
     * Polls with call type 0 for device 0; event receives the reply, and the runnable re-posts
     * itself every 3000 ms until it is removed.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            HMNetworkCall netCall = new HMNetworkCall();
            netCall.deviceID = 0;
            netCall.callType = 0;
            netCall.dataUpdate = HeatMiserActivity.this;
            downloader = HMUtils.getDownloader(HeatMiserActivity.this);
            downloader.download("", netCall);
            // Re-posts even if the download failed, so polling keeps going at a fixed rate.
            handle.postDelayed(this, 3000);
        }
    };

    /**
     * Same loop as run but with call type 4, so each tick sends two requests.
     */
    Runnable run2 = new Runnable() {

        @Override
        public void run() {
            HMNetworkCall netCall = new HMNetworkCall();
            netCall.deviceID = 0;
            netCall.callType = 4;
            netCall.dataUpdate = HeatMiserActivity.this;
            downloader = HMUtils.getDownloader(HeatMiserActivity.this);
            downloader.download("", netCall);
            handle.postDelayed(this, 3000);
        }
    };
    /**
     * Hub clock fields written by event and read by the time row when it starts HMSetTime.
     */
    static int timeHour = 0, timeMinute = 0, timeYear = 0, timeMonth = 0,
            timeDay = 0;

    /**
     * Does the same as the menu-open branch of back, without touching the away toggle.
     */
    public void hideMenu() {

        settings.startAnimation(animationSlideOut);
        settings.setVisibility(View.GONE);
        menuVisible = false;
        gridLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Reply handler for polls and writes. A frame with a nonzero count at byte 4 updates the
     * stats; a count of zero carries the away flag and the clock. Both paths end by refreshing the
     * grid.
     */
    @Override
    public void event(byte[] data) {
        int statCount = data[4];
        int offset = 5;

        // Records are matched by position, so record y updates statArray[y]; this assumes the
        // reply lists stats in the same order as statIntro.
        if (statCount != 0) {

            for (int y = 0; y < statCount; y++) {
                byte[] statByte = new byte[22];
                // Same bounds rule as in onCreate: 22 bytes when they fit, else 18.
                if (!(offset + 22 > data.length))
                    System.arraycopy(data, offset, statByte, 0, 22);
                else
                    System.arraycopy(data, offset, statByte, 0, 18);

                HMIBoxStat stat = statArray[y];

                // The record length comes from the already-parsed stat's type, not from the new
                // bytes; for example, two type -1 stats followed by another stat start at offsets
                // 5, 23 and 41.
                if (stat.type == -1)
                    offset = offset + 18;
                else
                    offset = offset + 22;

                stat.updateStatValues(statByte);

            }

            // Points the cache at the updated array so later pickers see the new values.
            HMStatics.statList = statArray;
        } else {
            // A frame without stats carries the global away flag and the clock

            final int away = data[11];

            // Labels and views are changed only inside runOnUiThread, so event may be called from
            // any thread.
            Runnable awayAndTime = new Runnable() {

                @Override
                public void run() {
                    if (away > 0) {
                        globalAway = true;
                        ((TextView) findViewById(R.id.txtAway)).setText("Set home");
                    } else {
                        globalAway = false;
                        ((TextView) findViewById(R.id.txtAway)).setText("Set away");
                    }

                    // Uses local time without zero padding, so 9:05:03 shows as 9:5:3.
                    Date dt = new Date();
                    ((TextView) findViewById(R.id.txtLastUpdated))
                            .setText("Last updated : " + dt.getHours() + ":"
                                    + dt.getMinutes() + ":" + dt.getSeconds());
                }
            };

            runOnUiThread(awayAndTime);
            // Hub clock bytes: year at 14, month 15, day 16, hour 18, minute 19, stored as signed
            // byte values.
            timeHour = data[18];
            timeMinute = data[19];
            timeYear = data[14];
            timeMonth = data[15];
            timeDay = data[16];
        }

        // Redraws the cells from the updated stats for both kinds of frame.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // UI code goes here
                adapter.notifyDataSetChanged();
                gridLayout.scrollBy(0, 0);
            }
        };

        runOnUiThread(run);

    }

    /**
     * Closing the main screen, without logout, saves profiles and holidays and then ends the
     * process; closing a picker instead stores its result.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (selection == false && logoutBool == false) {
            HMUtils.saveprofiles(HMStatics.collection, HeatMiserActivity.this);
            HMUtils.saveholidays(HMStatics.collectionHoliday,
                    HeatMiserActivity.this);
            // Ends the whole app process right after saving, so code after this point does not
            // run.
            android.os.Process.killProcess(android.os.Process.myPid());

        } else if (selection) {

            if (type == 0 || type == 5) {

                // Resets the profile marker, so the next profile edit starts as a new one.
                HMStatics.profileID = -1;

            } else if (type == 1) {
                // Saves the holiday here, not on confirm, so it is added under a time-based int
                // key whenever the holiday picker closes, whether confirm or cancel was pressed.
                holiday.rooms = adapter.selected;
                HMStatics.collectionHoliday.map.put((int) System
                        .currentTimeMillis(), holiday);
            }

        }
    }

    /**
     * Set by each poll tick from HMUtils.getDownloader.
     */
    HMDCBDownloader downloader;

    /**
     * In a picker a tap toggles the room's pick; on the main screen it shows the loading dialog
     * and starts a refresh of that cell.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Boolean pass = false;

        // Cells without a holder tag, or disabled cells, ignore taps.
        if (view.getTag() != null && view.isEnabled()) {

            if (selection) {
                HMTempAdapter.holder hold = (HMTempAdapter.holder) view.getTag();

                if (view.isEnabled() == false) {
                    Toast.makeText(HeatMiserActivity.this,
                            "Function not available for this stat",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The selection is kept in two places, the holder's flag and the adapter's map
                    // keyed by iStatID, and both are updated together.
                    if (hold.selected) {
                        view.findViewById(R.id.linTempAdd).setVisibility(
                                View.GONE);
                        view.findViewById(R.id.homebox).setVisibility(
                                View.VISIBLE);

                        hold.selected = false;

                        ((TextView) view.findViewById(R.id.txtRoomNameAdded))
                                .setText(hold.stat.statName.replace("\t", "")
                                        .replace("\n", "").trim());
                        // Removes by key, since the map holds each id as both key and value.
                        adapter.selected.remove(Integer.valueOf(hold.stat.iStatID));
                    } else {
                        view.findViewById(R.id.linTempAdd).setVisibility(
                                View.VISIBLE);
                        view.findViewById(R.id.homebox).setVisibility(
                                View.GONE);

                        hold.selected = true;
                        ((TextView) view.findViewById(R.id.txtRoomNameAdded))
                                .setText(hold.stat.statName.replace("\t", "")
                                        .replace("\n", "").trim());

                        adapter.selected.put(hold.stat.iStatID,
                                hold.stat.iStatID);
                    }
                }
            } else {
                // The view is kept in selected, so onResume can refresh the same cell later.
                HMTempAdapter.holder hold = (HMTempAdapter.holder) view.getTag();

                // Stays up until onResume dismisses it.
                diag.show();

                Intent inte = new Intent(HeatMiserActivity.this, HMRoomDetails.class);
                inte.putExtra("away", hold.stat.away);

                selected = view;
                ((HMTempAdapter.holder) view.getTag()).download(true, true);

                if (pass) {

                    Log.v("pass", "Is True");
                    startActivity(inte);
                }
            }
        }
    }

    /**
     * Wraps a write frame in a call of type 2; rooms and count are the target stat ids, and
     * extraData, when not null, is a second block of extraLength bytes written at extraLocation.
     */
    public HMNetworkCall getMultiNetworkCall(byte[] data, int location,
                                             int[] rooms, int count, byte[] extraData, int extraLocation, int extraLength) {
        HMNetworkCall stat = new HMNetworkCall();

        stat.frame = createMultiWriteFrame(location, data, rooms, count, extraData,
                extraLocation, extraLength);
        stat.callType = 2;

        return stat;
    }

    /**
     * Connection type 2 ignores the ids and the extra data, and builds a single write frame.
     * Types 1 and 3 build a multi-room frame, and any other type returns null.
     */
    public byte[] createMultiWriteFrame(int location, byte[] data, int[] ids,
                                        int count, byte[] extraData, int extraLocation, int extraLength) {

        if (HMStatics.connectionType == 1)
            return factory.createMultiWriteFrameForMCBData(count, data.length,
                    HMNetworkManager.pin, location, data, ids, extraData, extraLocation, extraLength);

        else if (HMStatics.connectionType == 2)
            return factory.createWriteFrameForData(data.length, HMNetworkManager.pin,
                    location, data);
        else if (HMStatics.connectionType == 3)
            return factory.createMultiWriteFrameForMCBData(count, data.length,
                    HMNetworkManager.pin, location, data, ids, extraData, extraLocation, extraLength);
        else
            return null;
    }

    /**
     * Every frame goes through the shared downloader with an empty first argument, the same as the
     * polls.
     */
    public void sendFrame(HMNetworkCall stat) {
        HMUtils.getDownloader(HeatMiserActivity.this).download("", stat);
    }

    public void setHoliday(String year, String month, String day, String hour,
                           String min) {

    }

    /**
     * Handles the holiday picker's broadcast; it groups the chosen stats by connection type and
     * sends the date or the hour to location 24.
     */
    public class setHolidayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The ids map is keyed by stat id; Hashtable.contains below checks values, which here
            // equal the keys.
            Hashtable<Integer, Integer> included = new Hashtable<Integer, Integer>(
                    (HashMap<Integer, Integer>) intent.getExtras().get("ids"));
            String year = intent.getExtras().getString("YEAR");
            String month = intent.getExtras().getString("MONTH");
            String day = intent.getExtras().getString("DAY");
            String hour = intent.getExtras().getString("HOUR");
            String min = intent.getExtras().getString("MIN");

            Vector<Integer> dateIds = new Vector<Integer>();
            Vector<Integer> hourIds = new Vector<Integer>();

            int dateCount = 0, hourCount = 0;

            // On connection type 3 every chosen stat goes to the hour list; on any other type they
            // all go to the date list, whatever their iType.
            for (int i = 0; i < statArray.length; i++) {

                if (included.contains(statArray[i].iStatID)) {

                    if (!(statArray[i].iType == 5)) {

                        if (!(HMStatics.connectionType == 3)) {

                            dateCount++;
                            dateIds.add(statArray[i].iStatID);
                        } else {
                            hourCount++;
                            hourIds.add(statArray[i].iStatID);
                        }

                    } else {

                        if (!(HMStatics.connectionType == 3)) {

                            dateCount++;
                            dateIds.add(statArray[i].iStatID);
                        } else {
                            hourCount++;
                            hourIds.add(statArray[i].iStatID);
                        }
                    }
                }

            }

            // The arrays are sized from the counts and then filled in list order, so both keep
            // statArray order.
            int[] dateRooms = new int[dateCount];
            int[] hourRooms = new int[hourCount];
            int y = 0, z = 0;
            Enumeration<Integer> dateIdsEnum = dateIds.elements();
            Enumeration<Integer> hourIdsEnum = hourIds.elements();

            while (dateIdsEnum.hasMoreElements()) {
                dateRooms[y] = dateIdsEnum.nextElement();
                y++;
            }

            while (hourIdsEnum.hasMoreElements()) {
                hourRooms[z] = hourIdsEnum.nextElement();
                z++;
            }

            byte[] data;
            byte[] data2;

            // A year below 1 sends the single byte 0 instead of a date.
            if (Integer.valueOf(year) < 1) {
                data = new byte[]{0};
            } else {
                // The year is stored as an offset from 2000; for example, "2025" gives 25, while
                // month, day, hour and minute are written as they are.
                byte numberYear = (byte) (Integer.valueOf(year) - 2000), numberMonth = Integer.valueOf(month)
                        .byteValue(), numberDay = Integer.valueOf(day)
                        .byteValue(), numberHour = Integer.valueOf(hour)
                        .byteValue(), numberMin = Integer.valueOf(min)
                        .byteValue();

                data = new byte[]{numberYear, numberMonth, numberDay,
                        numberHour, numberMin};
            }

            // Date rooms get the 5-byte date, or the single 0, at location 24.
            if (dateCount > 0) {
                sendFrame(getMultiNetworkCall(data, 24, dateRooms,
                        dateIds.size(), null, 0, 0));
            }

            // Sends the hour value as two little-endian bytes; for example, "300" gives a low byte
            // of 44 and a high byte of 1.
            byte hourLow = Integer.valueOf(hour).byteValue();
            byte hourHigh = Integer.valueOf(Integer.valueOf(hour) / 256)
                    .byteValue();

            data2 = new byte[]{hourLow, hourHigh};

            if (hourCount > 0) {
                sendFrame(getMultiNetworkCall(data2, 24, hourRooms,
                        hourIds.size(), null, 0, 0));
            }

        }

    }

    /**
     * Handles the lock picker's broadcast: chosen rooms get 1 at location 22, and every other stat
     * gets 0 in a second frame.
     */
    public class setLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Hashtable<Integer, Integer> included = new Hashtable<Integer, Integer>(
                    (HashMap<Integer, Integer>) intent.getExtras().get("ids"));
            // chosen plus others must add up to statArray.length, which holds when each id in the
            // map matches exactly one stat.
            int chosen[] = new int[included.keySet().size()];
            int others[] = new int[statArray.length
                    - included.keySet().size()];
            int y = 0, z = 0;

            for (int i = 0; i < statArray.length; i++) {
                int id = statArray[i].iStatID;

                if (included.containsKey(id)) {
                    chosen[y] = id;
                    y++;
                } else {
                    others[z] = id;
                    z++;
                }
            }
            // Each frame is sent only when its group is non-empty, so picking all rooms, or none,
            // sends a single frame.
            byte[] dataset = {1};

            if (y > 0) {
                sendFrame(getMultiNetworkCall(dataset, 22, chosen,
                        chosen.length, null, 0, 0));
            }

            byte[] dataset2 = {0};
            if (z > 0) {
                sendFrame(getMultiNetworkCall(dataset2, 22, others,
                        others.length, null, 0, 0));
            }
        }
    }

    /**
     * Same split as the lock receiver, but writes to location 23.
     */
    public class setSummerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Hashtable<Integer, Integer> included = new Hashtable<Integer, Integer>(
                    (HashMap<Integer, Integer>) intent.getExtras().get("ids"));
            int chosen[] = new int[included.keySet().size()];
            int others[] = new int[statArray.length
                    - included.keySet().size()];
            int y = 0, z = 0;

            for (int i = 0; i < statArray.length; i++) {
                int id = statArray[i].iStatID;

                if (included.containsKey(id)) {
                    chosen[y] = id;
                    y++;
                } else {
                    others[z] = id;
                    z++;
                }
            }
            byte[] data = {1};

            if (y > 0) {
                sendFrame(getMultiNetworkCall(data, 23, chosen,
                        chosen.length, null, 0, 0));
            }

            // Reuses the variable for the second write; each frame already holds its own copy of
            // the data.
            data = new byte[]{0};

            if (z > 0) {
                sendFrame(getMultiNetworkCall(data, 23, others,
                        others.length, null, 0, 0));
            }
        }
    }

    /**
     * Handles the temp hold broadcast on a new thread, because sending a second frame requires a
     * sleep.
     */
    public class setTempHoldReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            Thread run = new Thread() {

                @Override
                public void run() {
                    Hashtable<Integer, Integer> included = new Hashtable<Integer, Integer>(
                            (HashMap<Integer, Integer>) intent.getExtras().get(
                                    "ids"));
                    String temp = intent.getExtras().getString("TEMP");
                    String time = intent.getExtras().getString("TIME");
                    int firstFrame[], secondFrame[] = null;

                    int y = 0, z = 0;

                    // One frame addresses at most 16 stats; the rest go in a second frame
                    if (included.keySet().size() > 16) {
                        // For example, 20 chosen rooms go out as 16 in the first frame and 4 in
                        // the second. The check on y > 15 comes before the one that fills
                        // firstFrame, so the 17th room goes to the second frame rather than being
                        // dropped.
                        firstFrame = new int[16];
                        secondFrame = new int[included.keySet().size() - 16];
                    } else {
                        firstFrame = new int[included.keySet().size()];
                    }

                    for (int i = 0; i < statArray.length; i++) {
                        int id = statArray[i].iStatID;

                        if (included.containsKey(id) && y > 15) {
                            secondFrame[z] = id;
                            z++;
                        }

                        if (included.containsKey(id) && y < 16) {
                            firstFrame[y] = id;
                            y++;
                        }

                    }

                    // Nothing is sent when no chosen id matches a stat.
                    if (y > 0) {
                        byte tempNum = Integer.valueOf(temp).byteValue();

                        // TIME is parsed as a short and written low byte first; for example, "300"
                        // gives lower 44 and higher 1.
                        byte higher = (byte) (Short.valueOf(time) >> 8);
                        byte lower = (byte) (Short.valueOf(time) & 0xff);

                        byte data[] = new byte[]{lower, higher};

                        byte[] dataset = {tempNum};
                        // The temperature byte goes to location 18, and the 2-byte time goes to
                        // location 32 of the same frame.
                        sendFrame(getMultiNetworkCall(dataset, 18, firstFrame,
                                firstFrame.length, data, 32, 2));

                        if (secondFrame != null) {
                            try {
                                // The second frame is sent 5 seconds after the first, and an
                                // interrupt only logs and skips the rest of the wait.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendFrame(getMultiNetworkCall(dataset, 18,
                                    secondFrame, secondFrame.length, data,
                                    32, 2));
                        }
                    }

                }

            };
            run.start();

        }
    }

}
