/*
 * Shows the menulist layout full screen without a title bar; it has no behaviour of its own.
 */
package com.zenletro.engineroom.nuheat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class HMSettings extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.menulist);

    }


}
