package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Resolves "abstract" resource values: values given either directly (text) or as resource id ({@link Integer}), and
 * resources looked up by name.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Returns the text of the value: an {@link Integer} is a string resource id (0 for none), a {@link CharSequence}
     * is returned as it is, any other value as its {@code toString()}; null for null.
     */
    public static CharSequence getText(Context context, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            final int resId = (Integer) value;
            return resId != 0 ? context.getText(resId) : null;
        }
        if (value instanceof CharSequence) {
            return (CharSequence) value;
        }
        return value.toString();
    }

    /**
     * Returns the text of the bundle value of the key (see {@link #getText(Context, Object)}), or the default value if
     * there is none.
     */
    public static CharSequence getText(Context context, Bundle bundle, String key, CharSequence defaultValue) {
        final CharSequence text = bundle != null ? getText(context, bundle.get(key)) : null;
        return text != null ? text : defaultValue;
    }

    /**
     * Like {@link #getText(Context, Object)}, as string.
     */
    public static String getStringFromAbstractValue(Context context, Object value) {
        final CharSequence text = getText(context, value);
        return text != null ? text.toString() : null;
    }

    /**
     * Returns the string array resource of the name, or null if there is none.
     */
    public static String[] getStringArray(Resources resources, String name, String packageName) {
        final int resId = resources.getIdentifier(name, "array", packageName);
        return resId != 0 ? resources.getStringArray(resId) : null;
    }

    /**
     * Returns the value of the resource of the name, whatever its type: a string ({@link CharSequence}), a
     * {@link Boolean}, an {@link Integer}, or an array ({@code CharSequence[]}); null if there is none.
     */
    public static Object getAbstractResourceValue(Resources resources, String name, String packageName) {
        int resId = resources.getIdentifier(name, "string", packageName);
        if (resId != 0) {
            return resources.getText(resId);
        }
        resId = resources.getIdentifier(name, "bool", packageName);
        if (resId != 0) {
            return resources.getBoolean(resId);
        }
        resId = resources.getIdentifier(name, "integer", packageName);
        if (resId != 0) {
            return resources.getInteger(resId);
        }
        resId = resources.getIdentifier(name, "array", packageName);
        if (resId != 0) {
            return resources.getTextArray(resId);
        }
        return null;
    }

}
