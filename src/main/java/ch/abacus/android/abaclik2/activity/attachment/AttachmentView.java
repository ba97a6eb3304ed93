/*
 * Image view with the touch handling of TouchImageView that fades itself from fully transparent to
 * opaque the first time it draws. The fade duration comes from an integer resource, and later
 * draws only paint the image.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.TouchImageView;

public class AttachmentView extends TouchImageView {

    /**
     * Set on the first onDraw so the fade-in starts once per view instance; nothing resets it.
     */
    private boolean drawn;

    public AttachmentView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawn) {
            drawn = true;

            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(AttachmentView.this, ALPHA,
                    0.0f, 1.0f);
            mAnimator.setDuration(getContext().getResources().getInteger(
                    R.integer.duration_fadeView));
            mAnimator.start();

        }
    }
}
