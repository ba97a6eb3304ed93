/*
 * Looks up a color attribute in the context's theme.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils
{
	public static int getThemeAttrColor(Context context, int attr)
	{
		final int[] attrs = { attr }; 
		context.obtainStyledAttributes(null, attrs).recycle();
		TypedArray ta = context.obtainStyledAttributes(null, attrs);
		try
		{
			// Returns 0 when the attribute has no value in the theme.
			return ta.getColor(0, 0);
		}
		finally
		{
			// Recycling in finally returns the array even if getColor throws.
			ta.recycle();
		}
	}
}
