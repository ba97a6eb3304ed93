/*
 * Decides which TripActions a trip offers. The result depends on one preference and on the trip's
 * status and account. When the preference restricts actions, the set starts empty and only the
 * status checks add to it. Otherwise it starts with every action, and the checks, which can only
 * add, leave it full.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TripActionUtils
{
	@Inject
	AbaCliKAccountManager accountManager;

	@Inject
	AbaCliKPreferenceManager preferenceManager;

	private boolean canEditHeader(Trip trip)
	{
		return trip.getStatusEnum() == Trip.Status.NONE;
	}

	private boolean canEditItems(Trip trip)
	{
		return trip.getStatusEnum() == Trip.Status.APPROVED;
	}

	/**
	 * Always false, so FLAG and UNFLAG appear only when actions are unrestricted.
	 */
	private boolean canFlag(Trip trip)
	{
		return false;
	}

	private boolean canSynchronize(final Trip trip)
	{
		boolean result = false;

		AbaCliKAccount account = trip.getAccount();

		// A trip without an account can never synchronize, whatever its status.
		if (account != null && accountManager.canSyncTripsUp(account))
		{
			Trip.Status status = trip.getStatusEnum();
			result = ((status == Trip.Status.APPROVED) || (status == Trip.Status.CLOSING));
		}

		return result;
	}

	private boolean canUnflag(final Trip trip)
	{
		return false;
	}

	private boolean canDelete(final Trip trip)
	{
		return trip.getStatusEnum() != Trip.Status.CLOSED;
	}

	public Set<TripAction> getActions(final Trip trip)
	{
		// The preference defaults to true when unset, so restricted mode applies. MAIL is never
		// added by any check, so restricted mode never offers it.
		final Set<TripAction> actions = preferenceManager.getBoolean(R.string.pref_key_restrict_trip_actions, true) ? EnumSet.noneOf(TripAction.class) : EnumSet.allOf(TripAction.class);

		if (canEditHeader(trip))
		{
			actions.add(TripAction.EDIT_HEADER);
		}

		if (canEditItems(trip))
		{
			actions.add(TripAction.EDIT_ITEMS);
		}

		if (canFlag(trip))
		{
			actions.add(TripAction.FLAG);
		}

		if (canSynchronize(trip))
		{
			actions.add(TripAction.SYNCHRONIZE);
		}

		if (canUnflag(trip))
		{
			actions.add(TripAction.UNFLAG);
		}

		if (canDelete(trip))
		{
			actions.add(TripAction.DELETE);
		}

		return actions;
	}
}
