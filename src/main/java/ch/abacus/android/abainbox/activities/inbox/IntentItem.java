package ch.abacus.android.abainbox.activities.inbox;

import android.content.Intent;

/**
 * Holds an Intent together with a caption and a drawable resource.
 */
public class IntentItem {

	/**
	 * Arguments come in the order intent, drawable, caption, which differs from the field order.
	 * drawable is a resource id.
	 */
	public IntentItem(Intent intent, int drawable, String caption)
	{
		this.intent = intent;
		this.caption = caption;
		this.drawable = drawable;
	}

	public Intent intent;
	public String caption;
	public int drawable;
}
