package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that hands key events to a listener before the input method sees them (e.g. the
 * back key that would otherwise only close the keyboard).
 */
public class PreImeKeyListeningEditText extends EditText {

    /**
     * Return true to consume the key, so the input method never gets it.
     */
    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(View view, int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener onKeyPreImeListener;

    public PreImeKeyListeningEditText(Context context) {
        super(context);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener, or a listener that returns false, the key goes on to the usual pre-IME
        // handling.
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKeyPreIme(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
