package ch.abacus.android.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one input view (its child in the layout) with a label above it showing the hint and an
 * error text below it. Label and error are hidden while they are empty.
 */
public class InputLayout extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final TextView labelView;
    private final TextView errorView;
    private View inputView;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setVisibility(GONE);

        errorView = new TextView(context);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout is the input; label and error are put around it.
        if (inputView == null && getChildCount() > 0) {
            inputView = getChildAt(0);
        }
        addView(labelView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return the wrapped input view, or null if the layout has none
     */
    public View getInputView() {
        return inputView;
    }

    /**
     * Shows the hint as label, or hides the label with null.
     */
    public void setHint(CharSequence hint) {
        labelView.setText(hint);
        labelView.setVisibility(hint != null && hint.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Shows an error below the input, or hides it with null.
     */
    public void setError(CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(error != null && error.length() > 0 ? VISIBLE : GONE);
    }
}
