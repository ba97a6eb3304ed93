package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A labelled on/off switch. Its label is the switch text, its value the checked state.
 */
public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getValue() {
        return isChecked();
    }

    public void setValue(boolean value) {
        setChecked(value);
    }

    public void setLabel(CharSequence label) {
        setText(label);
    }
}
