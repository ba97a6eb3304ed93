package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * An image view showing an icon, which can be tinted.
 */
public class IconView extends AppCompatImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param resId a drawable resource, or 0 to show no icon
     */
    public void setIconResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        } else {
            setImageDrawable(null);
        }
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public Drawable getIconDrawable() {
        return getDrawable();
    }

    /**
     * Tints the icon.
     *
     * @param colors the tint, null for none
     * @param mode   how the tint is applied
     */
    public void setIconColor(ColorStateList colors, PorterDuff.Mode mode) {
        ImageViewCompat.setImageTintList(this, colors);
        ImageViewCompat.setImageTintMode(this, mode);
    }

    /**
     * Tints the icon with a color resource, which may be a color state list.
     */
    public void setIconColorRes(int colorResId, PorterDuff.Mode mode) {
        setIconColor(colorResId != 0 ? ContextCompat.getColorStateList(getContext(), colorResId) : null, mode);
    }
}
