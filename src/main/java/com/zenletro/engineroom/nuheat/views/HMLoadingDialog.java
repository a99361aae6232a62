package com.zenletro.engineroom.nuheat.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zenletro.engineroom.nuheat.R;

/**
 * Plain dialog showing a loading message while a request is answered.
 */
public class HMLoadingDialog extends Dialog {

    public HMLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loadingdialog);
    }
}
