/*
 * Collects actions under integer ids, tags each with the current group and a running order, and
 * turns them into Android menu items. Entries arrive through appendAction (next free id) or
 * putAction (caller's id). addEntriesToMenu creates one MenuItem per entry and stores it on the
 * entry, so later setEnabled and setVisible calls on that entry reach the menu. Invocation looks
 * an entry up by id and delegates to Action.invoke.
 */
package ch.abacus.android.lib.util.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.AttrRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionMap {
	private static final String TAG = ActionMap.class.getName();
	
	/**
	 * Keyed by entry id; each stored Entry's id must equal its key, which addEntriesToMenu checks.
	 */
	private final SparseArray<Entry> entries = new SparseArray<>();
	/**
	 * Indexed by group id; group 0, used before any beginGroup, resolves to label 0 either through
	 * padding or through the range check in getGroupLabel.
	 */
	private final List<Integer> groupLabels = new ArrayList<>();
	private int groupId;
	private int order;
	
	public void clear() {
		for (int i = 0; i < entries.size(); ++i) {
			Entry entry = entries.valueAt(i);
			
			// Detaches entries that callers may still hold: their id no longer matches a key, and
			// their setters stop touching the old menu item.
			entry.id = -1;
			entry.menuItem = null;
		}
		entries.clear();
		groupLabels.clear();
		groupId = order = 0;
	}
	
	public void beginGroup(int labelResId) {
		groupId = groupId + 1;
		
		// Pads skipped slots with 0 so the label lands at index groupId; on the first call groupId
		// becomes 1, a 0 fills index 0 and the label goes to index 1.
		while (groupLabels.size() < groupId) {
			groupLabels.add(0);
		}
		
		groupLabels.add(labelResId);
	}
	
	public static class Entry extends Action {
		private final int groupId;
		private final int order;
		private int id = -1;
		/**
		 * Shadows the field in Action and starts null for each Entry, so unless setAlwaysVisible
		 * is called on the entry itself, its menu item is shown if there is room.
		 */
		private Boolean alwaysVisible;
		/**
		 * Set by addEntriesToMenu and null before that, in which case setEnabled and setVisible
		 * only change the stored flags.
		 */
		private MenuItem menuItem;
		
		public Entry(int groupId, int itemId, Action entry) {
			super(entry);
			this.groupId = groupId;
			this.order = itemId;
		}

		public Entry(int groupId, int itemId, Serializable icon, Serializable titleResource, Intent action, Bundle actionOptions) {
			super(icon, titleResource, action, actionOptions);
			this.groupId = groupId;
			this.order = itemId;
		}

		public Entry(int groupId, int itemId, Serializable icon, Serializable titleResource, Runnable action) {
			super(icon, titleResource, action);
			this.groupId = groupId;
			this.order = itemId;
		}

		public Entry(Entry entry) {
			super(entry);
			this.groupId = entry.groupId;
			this.order = entry.order;
		}
		
		public int getId() {
			return id;
		}
		
		public int getGroupId() {
			return groupId;
		}
		
		public int getOrder() {
			return order;
		}
		
		public MenuItem getMenuItem() {
			return menuItem;
		}

		@Override
		public void setAlwaysVisible(Boolean alwaysVisible) {
			this.alwaysVisible = alwaysVisible;
		}

		@Override
		public Boolean getAlwaysVisible() {
			return alwaysVisible;
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (menuItem != null) {
				menuItem.setEnabled(enabled);
			}
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (menuItem != null) {
				menuItem.setVisible(visible);
			}
		}
	}

	public SparseArray<Entry> getEntries() {
		// Returns the live array, so changes made through it bypass the id bookkeeping.
		return entries;
	}
	
	public List<Integer> getGroupLabels() {
		return Collections.unmodifiableList(groupLabels);
	}

	public int getGroupLabel(int groupId) {
		if (groupId < 0 || groupId >= groupLabels.size()) {
			return 0;
		}
		
		return groupLabels.get(groupId);
	}
	
	private Entry appendEntry(Entry entry) {
		// The id is one past the highest key in use: with keys 0..2 the new id is 3. Keys are
		// sorted, so the last key is the highest.
		entry.id = entries.size() == 0 ? 0 : Math.max(0, entries.keyAt(entries.size() - 1) + 1);

		// The computed id is always above every existing key (with -5 as the highest key, Math.max
		// gives 0), so append can add at the end.
		entries.append(entry.id, entry);
		return entry;
	}
	
	private Entry putEntry(int entryId, Entry entry) {
		entry.id = entryId;

		entries.put(entryId, entry);

		return entry;
	}

	public Entry appendAction(Action action) {
		return appendEntry(new Entry(groupId, order++, action));
	}
	
	public Entry putAction(int id, Action action) {
		return putEntry(id, new Entry(groupId, order++, action));
	}

	public Entry appendAction(Serializable icon, Serializable titleResId, Intent action, Bundle options) {
		return appendEntry(new Entry(groupId, order++, icon, titleResId, action, options));
	}
	
	public Entry putAction(int id, Serializable icon, int titleResId, Intent action, Bundle options) {
		return putEntry(id, new Entry(groupId, order++, icon, titleResId, action, options));
	}

	public Entry appendAction(Serializable icon, int titleResId, Runnable run) {
		return appendEntry(new Entry(groupId, order++, icon, titleResId, run));
	}

	public Entry putAction(int id, Serializable icon, int titleResId, Runnable run) {
		return putEntry(id, new Entry(groupId, order++, icon, titleResId, run));
	}

	@SuppressLint("RestrictedApi")
	public void addEntriesToMenu(Context context, Integer entriesTheme, @AttrRes int themeAttrRes, Menu menu) {
		TypedArray arr;
		
		// With a style resource the attribute is resolved from that style; otherwise it comes from
		// the context's theme alone.
		if (entriesTheme != null) {
			arr = context.getTheme().obtainStyledAttributes(entriesTheme, new int[]{ themeAttrRes });
		} else {
			arr = context.getTheme().obtainStyledAttributes(new int[]{ themeAttrRes });
		}
		
		ColorStateList tintColorStateList = arr.getColorStateList(0);
		arr.recycle();

		// A plain color gets a disabled state: state_enabled keeps the color and any other state
		// uses it at alpha 128, so opaque 0xFFFF0000 becomes 0x80FF0000 for disabled items.
		if (tintColorStateList != null && tintColorStateList.isStateful() == false) {
			tintColorStateList = new ColorStateList(
					new int[][]{
							new int[]{android.R.attr.state_enabled},
							new int[0]
					},
					new int[]{
							tintColorStateList.getDefaultColor(),
							ColorUtils.setAlphaComponent(tintColorStateList.getDefaultColor(), 128)
					}
			);
		}

		for (int i = 0; i < entries.size(); ++i) {
			int entryId = entries.keyAt(i);
			Entry entry = entries.valueAt(i);
			
			if (entryId != entry.id) {
				// Guards the rule that each key equals its entry's id, which can break when the
				// array is changed directly through getEntries.
				throw new IllegalStateException();
			}

			MenuItem item = menu.add(entry.getGroupId(), entryId, entry.getOrder(), entry.getLabel(context));
			// Null means no preference and maps to SHOW_AS_ACTION_IF_ROOM; true and false map to
			// ALWAYS and NEVER.
			item.setShowAsAction(entry.getAlwaysVisible() != null ? (entry.getAlwaysVisible() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER) : MenuItem.SHOW_AS_ACTION_IF_ROOM);

			Drawable icon;
			Object iconObj = entry.getIcon();

			if (iconObj != null) {
				// An Integer is a drawable resource id loaded with the context theme; a Drawable
				// is used as is; any other type is logged and the item gets no icon.
				if (iconObj instanceof Integer) {
					icon = ResourcesCompat.getDrawable(context.getResources(), (int)iconObj, context.getTheme());
				} else if (iconObj instanceof Drawable) {
					icon = (Drawable)iconObj;
				} else {
					icon = null;

					Log.e(TAG, "Invalid icon type: " + iconObj.getClass());
				}
			} else {
				icon = null;
			}

			if (entry.isIconTintEnabled() && icon != null && tintColorStateList != null) {
				// mutate gives this drawable its own state, so the tint does not spread to other
				// users of the same resource drawable.
				icon = icon.mutate();
				DrawableCompat.setTintList(icon, tintColorStateList);
				DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
			}

			item.setIcon(icon);
			item.setEnabled(entry.isEnabled());
			item.setVisible(entry.isVisible());
			entry.menuItem = item;
		}
	}

	/**
	 * These overloads restrict callers to Activity and Fragment, the component types from which
	 * Action.invoke can start an Intent.
	 */
	public boolean invokeAction(Activity invokingActivity, int entryId) {
		return invokeRegisteredActionInternal(invokingActivity, entryId);
	}
	
	public boolean invokeAction(Fragment invokingFragment, int entryId) {
		return invokeRegisteredActionInternal(invokingFragment, entryId);
	}

	public boolean invokeTemporaryAction(Activity invokingActivity, Action action) {
		return invokeTemporaryActionInternal(invokingActivity, action);
	}

	public boolean invokeTemporaryAction(Fragment invokingFragment, Action action) {
		return invokeTemporaryActionInternal(invokingFragment, action);
	}

	public boolean removeAction(int entryId) {
		int indexOfKey = entries.indexOfKey(entryId);

		if (indexOfKey < 0) {
			return false;
		}

		Entry entry = entries.valueAt(indexOfKey);

		entries.removeAt(indexOfKey);
		entry.id = -1;

		return true;
	}
	
	private boolean invokeRegisteredActionInternal(ComponentCallbacks invokingComponent, int entryId) {
		Entry entry = entries.get(entryId);

		// An unknown id returns false without invoking anything; otherwise the result is that of
		// Action.invoke, which is false when the action is neither an Intent nor a Runnable.
		return entry != null && Action.invoke(invokingComponent, entry);
	}

	private boolean invokeTemporaryActionInternal(ComponentCallbacks invokingComponent, Action action) {
		// Registers a wrapping Entry under a fresh id for the duration of the call; the order
		// counter still advances and is not rolled back.
		Entry tempEntry = appendAction(action);
		
		try {
			// Invokes the given action, not the wrapping entry, and the finally block removes the
			// entry even if the action throws.
			return Action.invoke(invokingComponent, action);
		} finally {
			removeAction(tempEntry.id);
		}
	}
}
