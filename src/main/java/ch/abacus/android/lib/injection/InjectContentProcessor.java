/*
 * Sets an activity's content view from the layout resource named by an InjectContent annotation on
 * its class, and does nothing when the annotation is absent.
 */
package ch.abacus.android.lib.injection;

import android.app.Activity;

import ch.abacus.android.lib.annotation.InjectContent;

public class InjectContentProcessor {

	public static void process(Activity activity) {
		InjectContent contentAnnotation = activity.getClass().getAnnotation(InjectContent.class);
		if (contentAnnotation != null) {
			activity.setContentView(contentAnnotation.value());
		}
	}
}
