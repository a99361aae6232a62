/*
 * Shows the splash layout and loads profiles and holidays through HMUtils. After three seconds it
 * opens the login screen and closes itself.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zenletro.engineroom.nuheat.tools.HMUtils;

public class HMSplash extends Activity{
    Runnable r = new Runnable(){

        public void run() {
            Intent login = new Intent(HMSplash.this, HMLogin.class);
            startActivity(login);
            finish();
        
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);    
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        HMUtils.setupProfiles(this);
        HMUtils.setupHolidays(this);

        // The Handler is bound to the main thread, so r runs on the UI thread 3000 ms later.
        // Because r calls finish, Back from login does not return to the splash.
        Handler handle = new Handler();
        handle.postDelayed(r, 3000);

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
}
