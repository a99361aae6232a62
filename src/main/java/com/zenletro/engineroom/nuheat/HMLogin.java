/*
 * Logs in to the hub. Two images choose whether the home field (editLAN) or the away field
 * (editWAN) supplies the address. Submit stores that address and the PIN in static fields, then
 * queues one stat-list request (call type 0) with this activity as its callback. The reply reaches
 * event, which keeps the frame in HMUtils.statIntro and, on the UI thread, opens HeatMiserActivity
 * and finishes. A "failedconnection" broadcast, received from onCreate until onDestroy, sets
 * failed and shows a toast, so the next submit builds a new HMNetworkManager instead of queuing a
 * second request.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;
import com.zenletro.engineroom.nuheat.tools.HMStatics;
import com.zenletro.engineroom.nuheat.tools.HMUtils;

/**
 * Asks for the hub's address (at home or away) and PIN, then fetches the stat list and opens
 * the room grid.
 */
public class HMLogin extends Activity implements OnClickListener, HMDataUpdateEvent {

    EditText editLAN, editWAN, editPIN;
    ImageView imgInside, imgOutside;
    /**
     * true when the address used at home is chosen, false for the one used away.
     */
    boolean inside = true;
    /**
     * A stat-list request is queued; a retry after a failed connection only reconnects, so
     * that one reply opens the grid once.
     */
    boolean requested = false, failed = false;

    /**
     * Runs on the main thread for each failedconnection broadcast; requested stays true, so the
     * next submit only takes the reconnect branch.
     */
    BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            failed = true;
            Toast.makeText(HMLogin.this, "Could not connect, please check the address and try again",
                    Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        editLAN = (EditText) findViewById(R.id.editLAN);
        editWAN = (EditText) findViewById(R.id.editWAN);
        editPIN = (EditText) findViewById(R.id.editPIN);
        imgInside = (ImageView) findViewById(R.id.imgInside);
        imgOutside = (ImageView) findViewById(R.id.imgOutside);
        imgInside.setOnClickListener(this);
        imgOutside.setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // Applies the starting choice, inside = true, before any tap.
        showChoice();

        // Large and extra large screens get the tablet room screen.
        HMStatics.isTablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        IntentFilter filter = new IntentFilter("failedconnection");
        // The flags argument exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(failedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(failedReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the destroyed activity would stay
        // registered and leak.
        unregisterReceiver(failedReceiver);
    }

    void showChoice() {
        // The chosen image is drawn fully opaque and the other at 0.4 alpha.
        imgInside.setAlpha(inside ? 1f : 0.4f);
        imgOutside.setAlpha(inside ? 0.4f : 1f);
    }

    public void onClick(View v) {
        if (v == imgInside || v == imgOutside) {
            inside = v == imgInside;
            showChoice();
            return;
        }
        // inside picks the field: true reads editLAN, false reads editWAN; surrounding spaces are
        // trimmed before the empty check.
        String address = (inside ? editLAN : editWAN).getText().toString().trim();
        String pin = editPIN.getText().toString().trim();
        if (address.length() == 0 || pin.length() == 0) {
            Toast.makeText(this, "Please enter the address and PIN", Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the reconnect and the request below, and on every submit, so a corrected
        // address replaces the one that failed.
        HMNetworkManager.socketIP = address;
        HMNetworkManager.pin = pin;
        HMStatics.pin = pin;

        if (failed) {
            failed = false;
            // Reached only after a reported failure, and it resets failed so a later submit does
            // not build another one.
            new HMNetworkManager(this);
        }
        if (!requested) {
            requested = true;
            HMNetworkCall call = new HMNetworkCall();
            // callType 0 asks for the stat list, and dataUpdate routes its reply to event.
            call.callType = 0;
            call.dataUpdate = this;
            // The downloader is the single one of the process, made by HMUtils.getDownloader on
            // its first call.
            HMUtils.getDownloader(this).download("", call);
        }
    }

    /**
     * The stat list arrives on the downloader's thread.
     */
    public void event(byte[] frame) {
        // Stored before the grid is started, since the grid is built from this frame.
        HMUtils.statIntro = frame;
        // startActivity and finish must run on the UI thread; finish keeps back from returning to
        // the login.
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(new Intent(HMLogin.this, HeatMiserActivity.class));
                finish();
            }
        });
    }
}
