/*
 * Hosts a content view plus a docked KeyboardView at the bottom of this RelativeLayout, and makes
 * every keyboard change in two steps posted to a Handler. setKeyboardView stores the requested
 * keyboard in nextKeyboardView and posts a first step that clears focus from the old target,
 * optionally slides the old keyboard down, and then calls doSetKeyboard. doSetKeyboard posts a
 * second step that swaps the child view, adjusts the content view (id
 * keyboard_layout_content_view) when resizeContent is set, and calls onKeyboardChanged. Because
 * performLayoutChange keeps only one pending runnable, a newer request cancels any step not yet
 * run.
 */
package ch.abacus.android.lib.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.android.ViewUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class KeyboardLayout extends RelativeLayout {

    // Public switch for the slide animations; even when true, a slide only happens when going from
    // no keyboard to one or from one to none.
    public boolean animate = true;
    private KeyboardView<?> currentKeyboardView;
    private KeyboardView<?> nextKeyboardView;
    private boolean resizeContent = true;
    // The no-argument Handler binds to the Looper of the thread that constructs this layout, so
    // both posted steps run there.
    private Handler handler = new Handler();
    // The most recently posted step; performLayoutChange removes it from the queue before posting
    // a replacement.
    private Runnable layoutChange = null;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Compares only against the attached keyboard, not the pending nextKeyboardView, so repeating
    // a request that is still queued posts it again.
    public void setKeyboardView(@Nullable KeyboardView keyboardView) {
        if (currentKeyboardView == keyboardView) {
            return;
        }
        nextKeyboardView = keyboardView;
        // True only when exactly one side is null: current A and new null slides down; A to B
        // swaps with no slide; null to A is false here, and doSetKeyboard decides the slide-up
        // itself.
        boolean animate = this.animate && (currentKeyboardView == null) != (keyboardView == null);
        performLayoutChange(new Runnable() {
            @Override
            public void run() {
                if (currentKeyboardView != null) {
                    // the keyboard may have been set up without a target text field
                    EditText target = currentKeyboardView.getTargetComponent();
                    if (target != null) {
                        target.clearFocus();
                    }
                    // Animation implies the new keyboard is null here, so it is set when the
                    // slide ends.
                    if (animate) {
                        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_slide_down);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Reads the field when the slide ends, so the latest request
                                // stored in nextKeyboardView wins over the one that started the
                                // animation.
                                doSetKeyboard(nextKeyboardView);
                                nextKeyboardView = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The animation only moves the drawing; the view stays a child, and
                        // isKeyboardShown stays true, until doSetKeyboard's step removes it.
                        currentKeyboardView.startAnimation(a);
                    } else {
                        doSetKeyboard(nextKeyboardView);
                        nextKeyboardView = null;
                    }
                } else {
                    doSetKeyboard(nextKeyboardView);
                    nextKeyboardView = null;
                }
            }
        });
    }

    // Posting again replaces layoutChange with this new runnable; the flag and the equality check
    // are evaluated when the step runs, against the state at that time.
    private void doSetKeyboard(KeyboardView keyboardView) {
        performLayoutChange(new Runnable() {
            @Override
            public void run() {
                boolean animate = KeyboardLayout.this.animate && (currentKeyboardView == null) != (keyboardView == null);
                // When nothing changes, onKeyboardChanged is not called.
                if (currentKeyboardView == keyboardView) {
                    return;
                }
                if (keyboardView != null) {
                    // Every keyboard gets the same fixed id so the ABOVE rule can point at
                    // whichever one is attached; only one is a child at a time.
                    keyboardView.setId(R.id.keyboard_layout_keyboard_view);
                    int keyboardViewId = keyboardView.getId();
                    // The system soft keyboard is hidden only when the context is an Activity;
                    // other contexts leave it as is.
                    if (getContext() instanceof Activity) {
                        ViewUtils.hideSoftInput((Activity) getContext());
                    }
                    if (resizeContent) {
                        View contentView = findViewById(R.id.keyboard_layout_content_view);
                        if (contentView != null) {
                            LayoutParams params = getOrCreateLayoutParams(contentView);
                            params.addRule(RelativeLayout.ABOVE, keyboardViewId);
                            contentView.setLayoutParams(params);
                        }
                    }
                    // The keyboard's accept button ends up here, starting the same two-step hide
                    // as the back key.
                    keyboardView.setKeyboardListener(new KeyboardView.KeyboardListener() {
                        @Override
                        public void onFinish() {
                            setKeyboardView(null);
                        }
                    });
                    doSetCurrentKeyboardView(keyboardView);
                    if (animate) {
                        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_slide_up);
                        keyboardView.startAnimation(a);
                    }
                } else {
                    // Removing first and then dropping the ABOVE rule lets the content view lay
                    // out again without the keyboard.
                    doRemoveCurrentKeyboardView();
                    if (resizeContent) {
                        View contentView = findViewById(R.id.keyboard_layout_content_view);
                        if (contentView != null) {
                            LayoutParams params = getOrCreateLayoutParams(contentView);
                            params.removeRule(RelativeLayout.ABOVE);
                            contentView.setLayoutParams(params);
                        }
                    }
                }
                // Receives the new keyboard, or null after a removal.
                onKeyboardChanged(currentKeyboardView);
            }
        });
    }

    // Existing RelativeLayout params are returned and mutated in place; other params are copied,
    // or MATCH_PARENT is used when there are none, and those new params are pinned to all four
    // parent edges.
    private LayoutParams getOrCreateLayoutParams(View view) {
        LayoutParams params;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            params = (LayoutParams) layoutParams;
        } else {
            if (layoutParams != null) {
                params = new LayoutParams(layoutParams);
            } else {
                params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return params;
    }

    // Drops any previous keyboard, then adds the new one full width with its own height, aligned
    // to the parent bottom.
    private void doSetCurrentKeyboardView(KeyboardView keyboardView) {
        if (currentKeyboardView == keyboardView) {
            return;
        }
        doRemoveCurrentKeyboardView();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(keyboardView, params);
        currentKeyboardView = keyboardView;
    }

    private void doRemoveCurrentKeyboardView() {
        if (currentKeyboardView != null) {
            removeView(currentKeyboardView);
            currentKeyboardView = null;
        }
    }

    // Each caller passes a fresh anonymous runnable, so the identity check only skips posting the
    // very same instance twice; otherwise the pending step is cancelled (a no-op once it has run)
    // and the new one is queued.
    private void performLayoutChange(Runnable callback) {
        if (layoutChange == callback) {
            return;
        }
        if (layoutChange != null) {
            handler.removeCallbacks(layoutChange);
        }
        layoutChange = callback;
        if (layoutChange != null) {
            handler.post(layoutChange);
        }
    }

    // Runs before the input method sees the key, so back hides this keyboard and is consumed
    // instead of reaching the IME or the activity.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && currentKeyboardView != null) {
            setKeyboardView(null);
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    // Reflects the attached child only, so it is true while a slide-down plays and false until the
    // posted steps have added a keyboard.
    public boolean isKeyboardShown() {
        return currentKeyboardView != null;
    }

    // Subclass hook called at the end of each applied change; empty by default.
    protected void onKeyboardChanged(View keyboard) {
    }
}
