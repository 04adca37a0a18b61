/*
 * An EditText with the two constructors used from code and from XML; it adds no behavior of its
 * own.
 */
package com.taldatec.abroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 账号表单的输入框
 */
public class ClearEditText extends EditText {
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
