/*
 * An AppCompatEditText that adds no behavior of its own. setFocusChangeListener only forwards to
 * setOnFocusChangeListener, so it replaces any focus listener set earlier.
 */
package com.misarel.hei.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field of the passport screens.
 */
public class HeClearEditText extends AppCompatEditText {

    public HeClearEditText(Context context) {
        super(context);
    }

    public HeClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        setOnFocusChangeListener(listener);
    }
}
