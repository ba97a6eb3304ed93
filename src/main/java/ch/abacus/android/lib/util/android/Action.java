package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.Objects;

/**
 * An {@link Action} represents any action, which can be taken from the app. An {@link Action} should contain
 * all necessary information (e. g. The label and icon for a menu), which is required to carry out the action.</p>
 * 
 * <p>An {@link Action} is not limited to start up an {@link Intent} (therefore redirect to another {@link Activity}),
 * the implementation is highly abstracted and the action can be anything.</p>
 * 
 * @see #invoke(ComponentCallbacks, Action) 
 */
public class Action {
	private static final String TAG = Action.class.getName();
	
	private Serializable icon;
	private Serializable labelResource;
	/**
	 * The constructors only ever store an Intent or a Runnable here. setAction accepts any
	 * Parcelable, but invoke dispatches only Intent and Runnable, and logs and returns false for
	 * anything else.
	 */
	private Object action;
	private Bundle options;
	private boolean enabled = true;
	private boolean visible = true;
	/**
	 * Tri-state: null leaves the choice to the platform, unlike the plain booleans below.
	 */
	private Boolean alwaysVisible;
	private boolean iconTintEnabled = true;
	
	/**
	 * Creates an action without a valid internal state. Make sure
	 * to initialize the action accordingly if it shall be usable.
	 */
	protected Action() {}

	/**
	 * Creates a new copy of an action entry.
	 * @param entry entry to copy.
	 */
	public Action(Action entry) {
		// enabled and visible are not copied, so a copy always starts enabled and visible. The
		// other fields share the same object references, including the options Bundle.
		this.icon = entry.icon;
		this.labelResource = entry.labelResource;
		this.action = entry.action;
		this.options = entry.options;
		this.alwaysVisible = entry.alwaysVisible;
		this.iconTintEnabled = entry.iconTintEnabled;
	}

	public Action(Serializable icon, Serializable labelResource, Intent action, Bundle options) {
		// A null intent fails here, at construction, instead of later in invoke.
		Objects.requireNonNull(action);
		
		this.icon = icon;
		this.labelResource = labelResource;
		this.action = action;
		this.options = options;
	}
	
	public Action(Serializable icon, Serializable labelResource, Runnable action) {
		// A null runnable fails here, at construction, instead of later in invoke.
		Objects.requireNonNull(action);
		
		this.icon = icon;
		this.labelResource = labelResource;
		this.action = action;
	}

	public Action(Serializable icon, Serializable labelResource, Intent action) {
		// No options are attached to the intent.
		this(icon, labelResource, action, null);
	}

	/**
	 * Optional icon for the action. The icon can be of the following types:
	 * <ul>
	 * <li>{@link Integer}: The value represents a resource ID of a drawable</li>
	 * <li>{@link Drawable}: A drawable could be supplied directly</li> 
	 * </ul>
	 * @return icon for the action
	 */
	public Object getIcon() {
		return icon;
	}

	/**
	 * @see #getIcon()
	 *  
	 * @param icon the new icon for the action
	 */
	public Action setIcon(Serializable icon) {
		this.icon = icon;
	
		return this;
	}

	/**
	 * Returns the human readable title of the action, but might be {@code null} if none is set.
	 * 
	 * @param context context on which to load the label from the resource.
	 * @return human readable title.
	 */
	public String getLabel(Context context) {
		return ResourceUtils.getStringFromAbstractValue(context, labelResource);
	}

	public void setLabelResource(int titleResource) {
		this.labelResource = titleResource;
	}
	
	/**
	 * @return an object, which represents the actual action
	 */
	public Object getAction() {
		return action;
	}
	
	/**
	 * Sets the {@link Parcelable}, which represents the {@link #invoke(ComponentCallbacks, Action) invocable}
	 * action.
	 * 
	 * @param action invocable action to set. Only use the objects supported by {@link #invoke(ComponentCallbacks, Action)}.
	 */
	public Action setAction(Parcelable action) {
		// Only an Intent among Parcelables is carried out by invoke; other types make invoke
		// return false.
		this.action = action;
	
		return this;
	}
	
	/**
	 * Specifies if the entry shall be displayed as enabled in the menu.
	 * 
	 * @return the enabled state of the entry
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * <p>
	 * Defines if the entry shall always be visible. Can be {@code null}, which would mean,
	 * that the platform (and its version) should decide if the action should always be visible.
	 * </p>
	 * <p>
	 * Note: Has only effect, if the action is part of an {@link ActionMap}.
	 * </p>
	 * 
	 * @return boolean value, which defines if the entry shall always be visible.
	 * 
	 * @see MenuItem#setShowAsAction(int)
	 */
	public Boolean getAlwaysVisible() {
		return alwaysVisible;
	}

	public void setAlwaysVisible(Boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;
	}

	/**
	 * Defines if the icon of the action should be tinted.
	 * 
	 * @return boolean value to indicate, if icon tint is enabled.
	 */
	public boolean isIconTintEnabled() {
		return iconTintEnabled;
	}

	public void setIconTintEnabled(boolean iconTintEnabled) {
		this.iconTintEnabled = iconTintEnabled;
	}

	/**
	 * Invokes a given {@link Action}. The type of the {@link Action#getAction() action} at runtime influences
	 * the way the action is carried out. Currently supported action types:
	 * <ul>
	 * <li>{@link Runnable}: Executes the {@link Runnable#run()} method of the specified runnable</li>
	 * <li>{@link Intent}: Starts up the specified {@link Intent}. The creation of new activities only works
	 * if the invoking component is of type {@link Activity} or {@link Fragment}.</li>
	 * </ul>
	 * 
	 * @param invokingComponent component which requests to invoke the entry. Depending on the implementation
	 * of the {@link Action}, components of type {@link Activity} and {@link Fragment} do have a different
	 * influence on the kind of actions (e. g. from {@link Action#getAction() entry.getAction()}) being carried out.
	 * @param entry the action to run.
	 */
	public static boolean invoke(final ComponentCallbacks invokingComponent, Action entry) {
		// Reads the field directly, so an overridden getAction() has no effect on what runs.
		Object actionObj = entry.action;

		if (actionObj instanceof Intent) {
			Intent intent = (Intent)actionObj;

			// Activity is checked before Fragment. Other ComponentCallbacks, such as an
			// Application or a Service, are rejected, so an Intent action always needs one of
			// these two.
			if (invokingComponent instanceof Activity) {
				((Activity)invokingComponent).startActivity(intent, entry.options);
				return true;
			} else if (invokingComponent instanceof  Fragment) {
				((Fragment)invokingComponent).startActivity(intent, entry.options);
				return true;
			} else {
				// A null component gets a descriptive NullPointerException before getClass() would
				// fail. The Runnable branch never touches the component, so null is accepted
				// there.
				Objects.requireNonNull(invokingComponent, "invokingComponent cannot be null");
				throw new IllegalArgumentException("Unsupported type of invokingComponent: " + invokingComponent.getClass());
			}
		} else if (actionObj instanceof Runnable) {
			Runnable runnable = (Runnable)actionObj;
			
			runnable.run();
			
			return true;
		} else if (actionObj != null) {
			Log.e(TAG, "Got entry with unsupported action object of type: " + entry.action.getClass().getName());
		} else {
			Log.e(TAG, "Got entry with action = null");
		}
		
		return false;
	}

}
