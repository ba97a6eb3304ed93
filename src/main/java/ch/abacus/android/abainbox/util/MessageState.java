/*
 * Maps message read states to their stored integer and a drawable, which is the same for all four
 * states; fromDatabaseValue turns a stored integer back into a state.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.R;

public enum MessageState {
	Unread(0, R.drawable.ic_action_email),
	Read(1, R.drawable.ic_action_email),
	ReadReplied(2, R.drawable.ic_action_email),
	ReadForwarded(3, R.drawable.ic_action_email);

	private final int m_DatabaseValue;
	private final int m_Drawable;

	private MessageState(final int databaseValue, final int drawable) {
		m_DatabaseValue = databaseValue;
		m_Drawable = drawable;
	}

	public int getDatabaseValue() {
		return m_DatabaseValue;
	}

	public int getDrawable() {
		return m_Drawable;
	}

	/**
	 * Returns null for a value with no matching state, such as 4.
	 */
	public static MessageState fromDatabaseValue(final int databaseValue) {
		for (MessageState messageState : values()) {
			if (messageState.getDatabaseValue() == databaseValue) { return messageState; }
		}
		return null;
	}
}
