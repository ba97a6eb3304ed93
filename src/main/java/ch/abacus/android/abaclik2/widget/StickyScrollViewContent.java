/*
 * Supplies the views that StickyScrollView keeps fixed while the content scrolls.
 */
package ch.abacus.android.abaclik2.widget;

import android.view.View;

import java.util.Set;

public interface StickyScrollViewContent
{
  Set<View> getStickyViews();
}
