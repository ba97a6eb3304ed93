package ch.abacus.android.lib.util.android;

import android.graphics.Color;

/**
 * Color helpers for ARGB color ints.
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * True if the RGB color is bright, i.e. dark text reads better on it than light text. Uses the perceived
     * brightness (ITU-R BT.601 luma); the alpha component is ignored.
     */
    public static boolean isBrightColorRGB(int color) {
        final double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luma >= 128;
    }

    /**
     * Returns the color with its HSV value (brightness) scaled by the factor, clamped to [0, 1]; alpha is kept.
     */
    public static int hsvScaleV(int color, float factor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Returns the color with the alpha component (0-255) replaced.
     */
    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

}
