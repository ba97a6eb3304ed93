/*
 * Lifecycle states of a process, with sets grouping them as finished, erroneous or waiting. Each
 * error state also belongs to the finished or the waiting set, so isFinished and isWaiting treat
 * errors as finished or waiting too.
 */
package ch.abacus.android.abainbox.util;

import java.util.EnumSet;
import java.util.Set;

public enum ProcessStatus
{
	NotStarted,
	Running,
	Waiting,
	WaitingWithError,
	Finished,
	FinishedWithError;

	public static final Set<ProcessStatus> FinishedStates = EnumSet.of(ProcessStatus.FinishedWithError, ProcessStatus.Finished);
	public static final Set<ProcessStatus> ErrorStates = EnumSet.of(ProcessStatus.FinishedWithError, ProcessStatus.WaitingWithError);
	public static final Set<ProcessStatus> WaitingStates = EnumSet.of(ProcessStatus.Waiting, ProcessStatus.WaitingWithError);

	//with error -> finished
	public boolean isFinished()
	{
		return FinishedStates.contains(this);
	}

	//with error -> waiting
	public boolean isWaiting()
	{
		return WaitingStates.contains(this);
	}
}
