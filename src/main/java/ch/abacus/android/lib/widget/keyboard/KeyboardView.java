/*
 * On-screen keypad that edits an EditText held only weakly, choosing a decimal or duration layout
 * from the Converter's type. getKeyboardLayout serves both isSupported and init. Buttons do
 * nothing until init(EditText, Converter, bean) has run. init inflates the layout, shows or hides
 * the minus and dot keys by sign and decimal type, and wires each button in BUTTON_CHARS so a
 * press vibrates and edits the target text through putChar; it wires the accept button to
 * KeyboardListener.onFinish. Without a target field, a preview text shows the bean converted back
 * to text, and key presses change no text.
 */
package ch.abacus.android.lib.widget.keyboard;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.viewmodel.conversion.Converter;

import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;

public class KeyboardView<T> extends FrameLayout {

    /**
     * Passed to Vibrator.vibrate, which takes milliseconds.
     */
    public static final int HAPTIC_FEEDBACK_DURATION = 16;
    /**
     * Maps button ids to the character they type; '\b' stands for delete and is handled in
     * putChar. Its key set also decides which buttons init wires.
     */
    private static final Map<Integer, Character> BUTTON_CHARS = ImmutableMap.<Integer, Character>builder()
            .put(R.id.button_0, '0')
            .put(R.id.button_1, '1')
            .put(R.id.button_2, '2')
            .put(R.id.button_3, '3')
            .put(R.id.button_4, '4')
            .put(R.id.button_5, '5')
            .put(R.id.button_6, '6')
            .put(R.id.button_7, '7')
            .put(R.id.button_8, '8')
            .put(R.id.button_9, '9')
            .put(R.id.button_dot, '.')
            .put(R.id.button_colon, ':')
            .put(R.id.button_minus, '-')
            .put(R.id.button_delete, '\b')
            .build();
    /**
     * Starts empty so getTargetComponent returns null before init, and returns null again once the
     * field has been garbage collected.
     */
    private WeakReference<EditText> targetComponent = new WeakReference<>(null);
    private KeyboardListener keyboardListener;
    private Vibrator vibrator;


    /**
     * True for the four numeric types and TEMPORAL, the only types getKeyboardLayout maps to a
     * layout.
     */
    public static <T> boolean isSupported(Converter<CharSequence, T> converter) {
        return getKeyboardLayout(converter) != 0;
    }

    public KeyboardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public KeyboardView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // May be null; isHapticFeedBackEnabled checks this before any vibration.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void init(@Nullable EditText editText, @NonNull Converter<CharSequence, T> converter, @NonNull T bean) {
        targetComponent = new WeakReference<>(editText);
        int layout = getKeyboardLayout(converter);
        if (layout == 0) {
            // Unsupported converter types fail here, before anything is inflated or added.
            throw new IllegalArgumentException("no keyboard for " + converter.getType());
        }
        // Inflated without a parent so it can be added below with explicit full-size params.
        View keyboard = inflate(getContext(), layout, null);

        View minus = keyboard.findViewById(R.id.button_minus);
        View dot = keyboard.findViewById(R.id.button_dot);
        // TEMPORAL has no case, so the duration layout keeps the visibility it was inflated with.
        switch (converter.getType()) {
            case UNSIGNED_DECIMAL:
                minus.setVisibility(GONE);
                dot.setVisibility(VISIBLE);
                break;
            case UNSIGNED_INTEGER:
                minus.setVisibility(GONE);
                dot.setVisibility(GONE);
                break;
            case SIGNED_DECIMAL:
                minus.setVisibility(VISIBLE);
                dot.setVisibility(VISIBLE);
                break;
            case SIGNED_INTEGER:
                minus.setVisibility(VISIBLE);
                dot.setVisibility(GONE);
        }
        addView(keyboard, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView previewText = keyboard.findViewById(R.id.preview_text);
        if (previewText != null) {
            previewText.setSaveEnabled(false);
            previewText.setSaveFromParentEnabled(false);
            // The preview appears only when there is no target field to show the typed value.
            previewText.setVisibility(editText == null ? VISIBLE : GONE);
            previewText.setText(converter.convertBack(bean, new HashSet<>()));
        }

        // Text is edited on finger down, not on release; returning false leaves the button's own
        // press and click handling in place.
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onKeyPressed();
                    Character character = BUTTON_CHARS.get(v.getId());
                    if (character != null) {
                        onCharTyped(character);
                    }
                }
                return false;
            }
        };
        for (int id : BUTTON_CHARS.keySet()) {
            View button = keyboard.findViewById(id);
            // Ids missing from the inflated layout are skipped, so a layout may omit keys.
            if (button != null) {
                button.setClickable(true);
                button.setOnTouchListener(touchListener);
            }
        }

        // Searches this view's own tree, which already contains the inflated keyboard because it
        // was added above; doing this before addView would find nothing.
        View accept = findViewById(R.id.button_accept);
        if (accept != null) {
            accept.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press vibrates; the finish callback comes from the click fired on
                    // release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onKeyPressed();
                            break;
                    }
                    return false;
                }
            });
            accept.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keyboardListener != null) {
                        keyboardListener.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Returns 0 as the "no keyboard" value that isSupported and init test for.
     */
    private static <T> int getKeyboardLayout(Converter<CharSequence, T> converter) {
        int layout;
        switch (converter.getType()) {
            case UNSIGNED_DECIMAL:
            case UNSIGNED_INTEGER:
            case SIGNED_DECIMAL:
            case SIGNED_INTEGER:
                layout = R.layout.aux_keyboard_decimal_light;
                break;
            case TEMPORAL:
                layout = R.layout.aux_keyboard_duration_light;
                break;
            default:
                layout = 0;
        }
        return layout;
    }

    @Nullable
    public EditText getTargetComponent() {
        return targetComponent.get();
    }

    @Nullable
    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(@Nullable KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    private void onCharTyped(char ch) {
        EditText editText = targetComponent.get();
        // With no target, or one already collected, the key press is ignored.
        if (editText == null) {
            return;
        }
        editText.setCursorVisible(true);
        putChar(editText, ch);
    }

    private void sendKeyEvent(EditText editText, char ch) {
        if (ch == '\b') {
            long now = System.currentTimeMillis();
            KeyEvent event1 = new KeyEvent(
                    now,
                    now,
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL,
                    0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0,
                    KeyEvent.FLAG_SOFT_KEYBOARD);
            editText.dispatchKeyEvent(event1);
            KeyEvent event2 = new KeyEvent(
                    now,
                    now,
                    KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_DEL, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0,
                    KeyEvent.FLAG_SOFT_KEYBOARD);
            editText.dispatchKeyEvent(event2);
        } else {
            KeyEvent event = new KeyEvent(
                    System.currentTimeMillis(),
                    Character.toString(ch),
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    KeyEvent.FLAG_SOFT_KEYBOARD);
            editText.dispatchKeyEvent(event);
        }
        editText.setSelection(editText.getText().length());
    }

    // edits the text directly; '\b' deletes the selection or the character before the cursor
    private static void putChar(EditText editText, char ch) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Delete removes the selection if there is one, else one character: "12" with the cursor
        // at 2 becomes "1"; with the cursor at 0 nothing happens.
        if (ch == '\b') {
            if (start != end) {
                editText.getText().delete(start, end);
            } else if (start > 0) {
                editText.getText().delete(start - 1, start);
            }
        } else {
            // Replaces any selection, then moves the cursor to the end: "15" with the cursor at 1,
            // typing '0', gives "105" with the cursor at 3, not after the inserted digit.
            editText.getText().replace(start, end, Character.toString(ch));
            editText.setSelection((editText.getText().length()));
        }
    }

    private void onKeyPressed() {
        // Vibrates for HAPTIC_FEEDBACK_DURATION only when the check below passes.
        if (isHapticFeedBackEnabled()) {
            vibrator.vibrate(HAPTIC_FEEDBACK_DURATION);
        }
    }

    private boolean isHapticFeedBackEnabled() {
        // Requires a vibrator service, vibration hardware, and a non-zero system haptic feedback
        // setting; a missing setting counts as 0, meaning off.
        return vibrator != null && vibrator.hasVibrator() &&
                Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    @SuppressWarnings("unused")
    public interface KeyboardListener {
        /**
         * Called when the accept button is clicked; KeyboardLayout's listener responds by hiding
         * the keyboard.
         */
        void onFinish();
    }
}
