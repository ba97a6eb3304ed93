/*
 * Lists the states a task can be in, each with the integer stored for it in the database and a
 * drawable resource. fromDatabaseValue maps a stored integer back to its state and returns null
 * for anything outside 0 to 5.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.R;

public enum TaskState
{
	/**
	 * All states currently share the same icon.
	 */
	UnreadUnassigned(0, R.drawable.ic_action_event),
	UnreadAssigned(1, R.drawable.ic_action_event),
	ReadUnassigned(2, R.drawable.ic_action_event),
	ReadAssigned(3, R.drawable.ic_action_event),
	Rejected(4, R.drawable.ic_action_event),
	Complete(5, R.drawable.ic_action_event);
	
	private final int m_DatabaseValue;
	private final int m_Drawable;
	
	private TaskState(int databaseValue, int drawable)
	{
		m_DatabaseValue = databaseValue;
		m_Drawable = drawable;
	}
	
	public int getDatabaseValue()
	{
		return m_DatabaseValue;
	}
	
	public int getDrawable()
	{
		return m_Drawable;
	}
	
	public static TaskState fromDatabaseValue(int value)
	{
		for (TaskState state : TaskState.values())
		{
			if (state.getDatabaseValue() == value)
				return state;
		}
		return null;
	}
}
