/*
 * Binds the views of a preferences screen to stored preferences: the app's own or, when the intent
 * carries an account id, that account's. onCreate walks the view tree once and builds a
 * PreferenceBinding for each view tagged with a key. revert, run on refresh, fills every view from
 * the store, while listeners on the views write user edits back. The initializing flag stops those
 * listeners from writing while revert fills views. A change listener, added in onStart and removed
 * in onStop, reloads the bound view whenever its key changes. Subclasses may choose which keys
 * belong to the account and which row layout a spinner uses.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.util.android.ListUtils;
import ch.abacus.android.lib.widget.Switch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class BasicPreferenceActivity extends AbaCliKActivity {
	private static final String TAG = BasicPreferenceActivity.class.getName();
	
	public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
	
	@Inject
	AbaCliKPreferenceManager preferenceManager;
	
	/** The app's own preferences, kept when preferenceManager turns to an account's. */
	private AbaCliKPreferenceManager globalPreferenceManager;
	
	/**
	 * True only while revert loads stored values into views; the view listeners check it so those
	 * loads are not written back as user edits.
	 */
	private volatile boolean initializing = false;
	
	/**
	 * One binding per preference key; a key tagged on two views keeps only the later one, since
	 * put replaces the earlier entry.
	 */
	private final Map<String, PreferenceBinding> preferenceBindings = new HashMap<String, PreferenceBinding>();
	
	private PreferenceManager.ChangeListener changeListener;

	public BasicPreferenceActivity() {
		super();
	}
	
	/**
	 * Returns null when the intent has no account id; getLongExtra falls back to -1, so an id of
	 * -1 is also read as none.
	 */
	public Long getAccountId() {
		long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
		if (accountId == -1L) {
			return null;
		} else {
			return Long.valueOf(accountId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		focusContentView();
		registerPreferenceViews((ViewGroup)findViewById(R.id.preferences_view_container));
		
		// Kept before any swap so that getPreferenceManager can still reach the app's keys when
		// the screen is for an account.
		globalPreferenceManager = preferenceManager;
		Long accountId = getAccountId();
		if (accountId != null) {
			// Bindings and listeners read this field on every call (see getPreferenceManager), so
			// this swap sends the account's keys to the account's preferences. It happens after
			// registration, but they still use the swapped manager.
			preferenceManager = preferenceManager.getAccount(accountManager, accountId);
		}
		
		this.changeListener = new PreferenceManager.ChangeListener() {
			// Guards against re-entry: loadPreference may change a view whose listener writes the
			// preference back, which calls this listener again inside the first call; that nested
			// call sees the lock and returns without reloading.
			private final AtomicBoolean changeLock = new AtomicBoolean(false);
			
			@Override
			public void onPreferenceChanged(String preferenceKey) {
				if (!this.changeLock.getAndSet(true)) {
					try {
						PreferenceBinding binding = BasicPreferenceActivity.this.preferenceBindings.get(preferenceKey);
						if (binding != null) {
							binding.loadPreference();
						}
					} finally {
						this.changeLock.set(false);
					}
				}
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		preferenceManager.addChangeListener(changeListener);
		// The second registration happens only when the managers differ; on a screen without an
		// account they are the same object and one registration covers both.
		if (globalPreferenceManager != preferenceManager) {
			globalPreferenceManager.addChangeListener(changeListener);
		}
	}
	
	/**
	 * The preferences that keep the key: the account's where the screen was opened for one and the
	 * key is one of the account's (see isAccountPreference), else the app's own.
	 */
	private AbaCliKPreferenceManager getPreferenceManager(String key) {
		return isAccountPreference(key) ? preferenceManager : globalPreferenceManager;
	}
	
	/**
	 * Whether the key is kept with the account the screen was opened for. All keys are unless a
	 * screen says otherwise.
	 */
	protected boolean isAccountPreference(String key) {
		return true;
	}
	
	protected void registerPreferenceViews(ViewGroup viewContainer) {
		// Depth-first walk: a child tagged with a string is bound and not searched further, an
		// untagged ViewGroup is searched recursively, and an untagged plain view is skipped.
		for (int index = 0; index != viewContainer.getChildCount(); ++index) {
			View view = viewContainer.getChildAt(index);
			Object tag = view.getTag();
			
			String preferenceKey = null;
			PreferenceBinding preferenceBinding = null;
			if (tag instanceof CharSequence) {
				preferenceKey = tag.toString();
				
				if (view instanceof Switch) {
					Switch switchView = (Switch)view;
					preferenceBinding = initBooleanPreferenceView(switchView, preferenceKey);
				} else if (view instanceof CompoundButton) {
					CompoundButton compoundButton = (CompoundButton)view;
					preferenceBinding = initBooleanPreferenceView(compoundButton, preferenceKey);
				}  else if (view instanceof AutoCompleteTextView) {
					AutoCompleteTextView textView = (AutoCompleteTextView)view;
					preferenceBinding = initSelectorPreferenceView(textView, preferenceKey);
				} else if (view instanceof EditText) {
					EditText editText = (EditText)view;
					preferenceBinding = initStringPreferenceView(editText, preferenceKey);
				} else if (view instanceof AbsSpinner) {
					AbsSpinner spinner = (AbsSpinner)view;
					preferenceBinding = initSpinner(preferenceKey, spinner);
				} else {
					Log.e(TAG, "Unsupported preference view of type " + view.getClass());
				}
			} else {
				// A tag of any other type is logged, and the view is not searched, even when it is
				// a ViewGroup.
				if (tag != null) {
					Log.e(TAG, "Unsupported tag value: " + tag + " on " + view.getClass());
				} else if (view instanceof ViewGroup) {
					registerPreferenceViews((ViewGroup)view);
				}
			}
			
			// A string-tagged view whose type matched no branch arrives here with a null binding
			// and is logged, not registered.
			if (preferenceKey != null) {
				if (preferenceBinding != null) {
					this.preferenceBindings.put(preferenceKey, preferenceBinding);
				} else {
					Log.e(TAG, "Unimplemented preference key '" + preferenceKey + "' on " + view.getClass());
				}
			}
		}
	}
	
	public boolean isInitializing() {
		return this.initializing;
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		
		revert();
	}
	
	protected void revert() {
		// Posted to the UI thread because it touches views; if a pass is already running, the new
		// request is dropped rather than nested.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!BasicPreferenceActivity.this.initializing) {
					try {
						BasicPreferenceActivity.this.initializing = true;
						
						for (PreferenceBinding preferenceBinding : BasicPreferenceActivity.this.preferenceBindings.values()) {
							// loadValues comes first so that selector views hold their items
							// before loadPreference picks one of them.
							preferenceBinding.loadValues();
							preferenceBinding.loadPreference();
						}
					} finally {
						// Reset in finally so that a failing binding cannot leave the listeners
						// muted for good.
						BasicPreferenceActivity.this.initializing = false;
					}
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		preferenceManager.removeChangeListener(changeListener);
		globalPreferenceManager.removeChangeListener(changeListener);
	}
	
	protected PreferenceBinding initSpinner(final String key, final AbsSpinner view) {
		// Spinner entries are SimpleListItems, and the stored string is the item's value.
		return initSelectorPreferenceView(view, key, SimpleListItemComparator.INSTANCE, new PreferenceType<SimpleListItem>() {
			@Override
			public String serialize(SimpleListItem value) {
				return (value.getValue() != null) ? value.getValue() : null;
			}

			@Override
			public SimpleListItem deserialize(String value) {
				// Reading a value back builds a new item whose label is taken from the selectable
				// values of the preferenceManager field.
				String label = BasicPreferenceActivity.this.preferenceManager.getSelectableValueLabel(key, value);
				
				return new SimpleListItem(label, value);
			}
		});
	}
	
	/**
	 * Writes the switch state on each user toggle; on load it reads back the stored value and
	 * whether the key may be changed.
	 */
	protected PreferenceBinding initBooleanPreferenceView(final Switch view, final String key) {
		view.setOnCheckedChangeListener(new PreferenceOnCheckedChangeListener(key));
		
		return new PreferenceBinding() {
			@Override
			public void loadPreference() {
				view.setEnabled(getPreferenceManager(key).isMutable(key));
				view.setValue(getPreferenceManager(key).getBoolean(key));
			}
			
			@Override
			public void loadValues() {
				// Nothing to do. No values exist for a Preference with Boolean type.
			}
		};
	}
	
	/**
	 * Same as the Switch variant, but for any other checkable button, using setChecked.
	 */
	protected PreferenceBinding initBooleanPreferenceView(final CompoundButton view, final String key) {
		view.setOnCheckedChangeListener(new PreferenceOnCheckedChangeListener(key));
		
		return new PreferenceBinding() {
			@Override
			public void loadPreference() {
				view.setEnabled(getPreferenceManager(key).isMutable(key));
				view.setChecked(getPreferenceManager(key).getBoolean(key));
			}
			
			@Override
			public void loadValues() {
				// Nothing to do. No values exist for a Preference with Boolean type.
			}
		};
	}
	
	/**
	 * The watcher writes on every text change, so each keystroke is stored unless revert is
	 * running.
	 */
	protected PreferenceBinding initStringPreferenceView(final EditText view, final String key) {
		view.addTextChangedListener(new PreferenceTextWatcher(key));

		return new PreferenceBinding() {
			@Override
			public void loadPreference() {
				view.setEnabled(getPreferenceManager(key).isMutable(key));
				
				String viewValue = null;
				if (view.getText() != null) {
					viewValue = view.getText().toString();
				}

				String prefValue = getPreferenceManager(key).getString(key);

				// Text is set only when it differs, so a reload does not refire the watcher with
				// the same value; for example, a stored "abc" and a field holding "ab" lead to
				// setText("abc"), while "abc" in both leaves the field alone.
				if (((prefValue == null) && (viewValue != null)) || ((prefValue != null) && !prefValue.equals(viewValue))) {
					view.setText(prefValue);
				}
			}
			
			@Override
			public void loadValues() {
				// Nothing to do. No values exist for a Preference with String type.
			}
		};
	}
	
	protected <T> PreferenceBinding initSelectorPreferenceView(final AbsSpinner view, final String key, final Comparator<T> comparator, final PreferenceType<T> preferenceType) {
		view.setOnItemSelectedListener(new OnPreferenceItemSelectedListener<T>(key, preferenceType));
		
		return new PreferenceBinding() {
			@Override
			public void loadValues() {
				// The row layout can be replaced per key through overrideLayout; each row shows an
				// item's label, through toString, in the label_text view.
				ArrayAdapter<SimpleListItem> adapter = new ArrayAdapter<SimpleListItem>(BasicPreferenceActivity.this, overrideLayout(key, R.layout.spinner_row), R.id.label_text, getSimpleListItems(key));
				adapter.setDropDownViewResource(R.layout.spinner_item);
				
				view.setAdapter(adapter);
			}
			
			@Override
			public void loadPreference() {
				view.setEnabled(getPreferenceManager(key).isMutable(key));
				
				Object viewValue = view.getSelectedItem();
				
				T prefValue = preferenceType.deserialize(getPreferenceManager(key).getString(key));
				
				// For the spinner, SimpleListItem has no equals of its own and deserialize makes a
				// new item, so a set preference always passes this test and
				// ListUtils.setCheckedItem matches by value through the comparator.
				if (((prefValue == null) && (viewValue != null)) || ((prefValue != null) && !prefValue.equals(viewValue))) {
					ListUtils.setCheckedItem(view, prefValue, null, comparator);
				}
			}
		};
	}
	
	protected PreferenceBinding initSelectorPreferenceView(final AutoCompleteTextView view, final String key) {
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				// Stores the chosen item's value, not the label shown in the field; skipped while
				// revert is filling views.
				if ((adapter != null) && !isInitializing()) {
					getPreferenceManager(key).putString(key, ((SimpleListItem)adapter.getItem(position)).getValue());
				}
			}
		});
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Show drop down list if text field is empty 
				if (view.length() == 0) {
					view.showDropDown();
					
					// Returning true consumes the touch, so the field's own touch handling does
					// not run.
					return true;
				}
				
				return false;
			}
		});
		
		// Show drop down list view on focus.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View vivew, boolean hasFocus) {
				if (hasFocus) {
					view.showDropDown();
				} else if (!isInitializing()) {
					// On focus loss the typed text itself is stored, so a value that is not in the
					// list can be saved.
					getPreferenceManager(key).putString(key, view.getText().toString());
				}
			}
		});
		
		return new PreferenceBinding() {
			@Override
			public void loadValues() {
				List<SimpleListItem> simpleListItems = getSimpleListItems(key);
				
				// Keys without selectable values get an empty list, so the adapter never holds
				// null.
				SimpleListItemArrayAdapter adapter = new SimpleListItemArrayAdapter(
						(simpleListItems != null) ? simpleListItems : Collections.<SimpleListItem>emptyList());
				
				view.setAdapter(adapter);
			}
			
			@Override
			public void loadPreference() {
				view.setEnabled(getPreferenceManager(key).isMutable(key));
				
				Editable viewValue = view.getText();
				String prefValue = getPreferenceManager(key).getString(key);
				
				// A null preference always clears the field; otherwise the text is replaced only
				// when its characters differ.
				if ((prefValue == null) || !prefValue.contentEquals(viewValue)) {
					view.setText(prefValue);
				}
			}
		};
	}
	
	protected List<SimpleListItem> getSimpleListItems(String key) {
		// Each map entry becomes one item, with the entry's value as label and its key as stored
		// value; order follows the map's iteration, and null is returned when the key has no
		// selectable values.
		Map<String, String> values = this.preferenceManager.getRawSelectableValues(key);
		if (values != null) {
			List<SimpleListItem> simpleListItems = new ArrayList<SimpleListItem>(values.size());
			
			for (Map.Entry<String, String> entry : values.entrySet()) {
				simpleListItems.add(new SimpleListItem(entry.getValue(), entry.getKey()));
			}
			
			return simpleListItems;
		}
		
		return null;
	}
	
	/**
	 * Hook that lets a subclass give a spinner key its own row layout; by default the layout
	 * passed in is used.
	 */
	protected int overrideLayout(String key, int defaultLayout) {
		return defaultLayout;
	}
	
	private class OnPreferenceItemSelectedListener<T> implements AdapterView.OnItemSelectedListener {
		private final String key;
		
		private final PreferenceType<T> preferenceType;
		
		public OnPreferenceItemSelectedListener(String key, PreferenceType<T> preferenceType) {
			this.key = key;
			this.preferenceType = preferenceType;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (!isInitializing()) {
				// The item is cast to T unchecked, so the adapter must hold the type that the
				// PreferenceType handles.
				Object object = parent.getAdapter().getItem(position);
				getPreferenceManager(this.key).putString(this.key, preferenceType.serialize((T)object));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Unlike a selection, clearing the selection removes the key even while initializing.
			getPreferenceManager(this.key).remove(this.key);
		}
	}
	
	private class PreferenceOnCheckedChangeListener implements Switch.OnCheckedChangeListener {
		private final String key;
		
		public PreferenceOnCheckedChangeListener(String key) {
			super();
			
			this.key = key;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isInitializing()) {
				getPreferenceManager(this.key).putBoolean(this.key, isChecked);
			}
		}
	}
	
	private class PreferenceTextWatcher implements TextWatcher {
		private final String key;
		
		public PreferenceTextWatcher(String key) {
			super();
			
			this.key = key;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Nothing to do.
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Nothing to do.
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isInitializing()) {
				// subSequence followed by toString yields a String copy of the whole text.
				getPreferenceManager(key).putString(key, s.subSequence(0, s.length()).toString());
			}
		}
	}
	
	/**
	 * Links one view to one key: loadValues fills the view's list of choices, and loadPreference
	 * shows the stored value and whether it may be edited.
	 */
	protected interface PreferenceBinding {
		void loadPreference();
		
		void loadValues();
	}
	
	/**
	 * Only tells equal from unequal: 0 when both references are the same or the values match, -1
	 * otherwise, so it cannot sort; items with values "a" and "b" give -1 in either order.
	 */
	private static class SimpleListItemComparator implements Comparator<SimpleListItem>, Serializable {
		private static final long serialVersionUID = -394485014454829988L;

		public static final SimpleListItemComparator INSTANCE = new SimpleListItemComparator();
		
		@Override
		public int compare(SimpleListItem object1, SimpleListItem object2) {
			if (object1 == object2) {
				return 0;
			} else if ((object1 == null) || (object2 == null)) {
				return -1;
			}
			
			return !object1.getValue().equals(object2.getValue()) ? -1 : 0;
		}
	}
	
	/**
	 * A selectable entry whose label is shown, through toString, and whose value is what gets
	 * stored.
	 */
	private static class SimpleListItem {
		private final String label;
		
		private final String value;
		
		public SimpleListItem(String label, String value) {
			super();
			
			this.label = label;
			this.value = value;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return this.label;
		}
	}
	
	/**
	 * Converts between the string kept in the preferences and the item that a selector view shows.
	 */
	private interface PreferenceType<T> {
		String serialize(T value);
		
		T deserialize(String value);
	}
	
	/**
	 * Adapter for the auto-complete field; its filter ignores the typed text, so the drop-down
	 * lists every item.
	 */
	private class SimpleListItemArrayAdapter extends ArrayAdapter<SimpleListItem> {
		private final List<SimpleListItem> items;
		
		public SimpleListItemArrayAdapter(List<SimpleListItem> items) {
			super(BasicPreferenceActivity.this, R.layout.spinner_item, R.id.label_text, items);
			
			this.items = items;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Returns the full list for any constraint, so typing never narrows it;
					// publishResults only tells the view to redraw.
					results.values = items;
					results.count = items.size();
					
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					notifyDataSetChanged();
				}
			};
		}
	}
}
