/*
 * Detects a secret input sequence made of swipes and volume-key presses and toggles a flag when it
 * is entered. Each finished touch is classified as one of four swipe directions, and each volume
 * press as one of two letters. handleAction keeps a window of the latest letters no longer than
 * ACTIONS and, on a match, flips active and notifies every registered listener. The flag starts
 * from the DEBUG property of the injected application properties.
 */
package ch.abacus.android.lib.debug;

import android.view.KeyEvent;
import android.view.MotionEvent;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GodModeDetector {
	private static final String ACTIONS = "uuddlrlrba";

	private final StringBuilder actions = new StringBuilder();
	private final Set<GodModeListener> listeners = new HashSet<>();

	private float start_x, start_y;
	private boolean active;

	@Inject
	public GodModeDetector(BaseApplicationProperties properties) {
		this.active = properties.DEBUG;
	}

	public void addListener(GodModeListener listener) {
		listeners.add(listener);
	}

	private void handleAction(char action) {
		// keep only the latest inputs and toggle when they form the full sequence
		if (actions.append(action).length() > ACTIONS.length())
			actions.deleteCharAt(0);
		if (actions.toString().equals(ACTIONS)) {
			active = !active;
			for (GodModeListener listener : listeners)
				listener.onChange(active);
		}
	}

	public void handleEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handleAction('a');
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				handleAction('b');
				break;
			}
	}

	public void handleEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start_x = event.getX();
			start_y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - start_x;
			float deltaY = event.getY() - start_y;
			char action;
			// The axis with the larger movement decides. A tie, including no movement at all,
			// counts as vertical, and a zero deltaY then yields 'u'.
			if (Math.abs(deltaX) > Math.abs(deltaY))
				if (deltaX > 0)
					action = 'r';
				else
					action = 'l';
			else
				if (deltaY > 0)
					action = 'd';
				else
					action = 'u';
			handleAction(action);
			break;
		}
	}

	public boolean isActive() {
		return active;
	}

	public void removeListener(GodModeListener listener) {
		listeners.remove(listener);
	}
}
