/*
 * A checkable button styled from the theme. The constructor resolves colorPrimary and
 * textColorPrimaryInverse, passes the first through ColorUtils.hsvScaleV with 0.5, and applyStyle
 * builds a state-list background and a text-colour list from one table of state sets. If either
 * attribute fails to resolve, no style is applied.
 */
package ch.abacus.android.abaclik2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.ColorUtils;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class MenuButton extends CompoundButton
{
  public MenuButton(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    setClickable(true);

    // read theme colors
    final TypedValue colorTypedValue = new TypedValue();
    final TypedValue textColorTypedValue = new TypedValue();
    // With resolveRefs false, data is taken as a colour resource id and resolved through
    // ContextCompat.getColor.
    if (getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, colorTypedValue, false) &&
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimaryInverse, textColorTypedValue, false))
    {
      applyStyle(
          ColorUtils.hsvScaleV(ContextCompat.getColor(getContext(), colorTypedValue.data), 0.5f),
          ContextCompat.getColor(getContext(), textColorTypedValue.data));
    }
  }

  private void applyStyle(final int colorPrimary, final int colorPrimaryLight)
  {
    // @formatter:off
    final Map<int[], Integer[]> styles = new LinkedHashMap<>();
    // background color, stroke color, text color
    styles.put(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_pressed}, new Integer[]{null, null, colorPrimaryLight});
    // A LinkedHashMap keeps this order, which matters because StateListDrawable and ColorStateList
    // pick the first matching set; an enabled, checked and pressed button matches the first row.
    // Checked rows use the inverse text colour, and unchecked rows use the scaled primary.
    styles.put(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new Integer[]{null, null, colorPrimaryLight});
    styles.put(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new Integer[]{null, null, colorPrimary});
    // All four rows leave background and stroke null, so each state drawable has no fill or stroke
    // and only the text colour changes.
    styles.put(new int[]{android.R.attr.state_enabled}, new Integer[]{null, null, colorPrimary});
    // @formatter:on

    final int fadeDuration = getResources().getInteger(R.integer.duration_fadeView);
    final int padding = (int) DisplayUtils.dpToPx(3);

    // create drawable
    final StateListDrawable background = new StateListDrawable();
    // collect the text color for each state
    int[][] states = new int[styles.size()][];
    int[] colors = new int[styles.size()];
    int index = 0;
    for (final Map.Entry<int[], Integer[]> e : styles.entrySet())
    {
      final int[] stateSet = e.getKey();
      final Integer[] style = e.getValue();

      final GradientDrawable stateSubstance = new GradientDrawable();
      if (style[0] != null) stateSubstance.setColor(style[0]);
      if (style[1] != null) stateSubstance.setStroke((int) DisplayUtils.dpToPx(1), style[1]);

      background.addState(stateSet, stateSubstance);

      states[index] = stateSet;
      // Without a text colour, a row gets black on no background or a bright one, and white
      // otherwise.
      colors[index] = style[2] != null ? style[2] : ContextCompat.getColor(getContext(),
          style[0] == null || ColorUtils.isBrightColorRGB(style[0]) ? android.R.color.black : android.R.color.white);
      index++;
    }
    // The background fades between states in both directions over the same resource duration.
    background.setEnterFadeDuration(fadeDuration);
    background.setExitFadeDuration(fadeDuration);

    final ColorStateList colorStateList = new ColorStateList(states, colors);

    // apply to button
    setBackground(background);
    setTextColor(colorStateList);
    setAllCaps(true);
    setPadding(padding, padding, padding, padding);
  }
}
