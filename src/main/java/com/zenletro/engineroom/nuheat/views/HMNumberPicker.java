package com.zenletro.engineroom.nuheat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The temperature picker of the program screens, declared in layout temppicker.
 */
public class HMNumberPicker extends NumberPicker {

    /**
     * Layout inflation calls this (Context, AttributeSet) constructor.
     */
    public HMNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
