/*
 * Selects trips by status for list views, with each constant holding a Guava Predicate that
 * callers apply to a Trip.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.data.Trip;

import com.google.common.base.Predicate;

public enum TripFilter
{
	COMPLETE(new Predicate<Trip>()
	{
		@Override
		public boolean apply(Trip trip)
		{
			// COMPLETE and PENDING are complements, so every trip matches exactly one of them.
			return trip.getStatusEnum() == Trip.Status.CLOSED;
		}
	}),
	PENDING(new Predicate<Trip>()
	{
		@Override
		public boolean apply(Trip trip)
		{
			return trip.getStatusEnum() != Trip.Status.CLOSED;
		}
	}),
	UNAPPROVED(new Predicate<Trip>()
	{
		@Override
		public boolean apply(Trip trip)
		{
			// UNAPPROVED overlaps PENDING: both NONE and APPROVAL_PENDING trips also match
			// PENDING.
			return trip.getStatusEnum() == Trip.Status.APPROVAL_PENDING || trip.getStatusEnum() == Trip.Status.NONE;
		}
	});

	public final Predicate<Trip> predicate;

	TripFilter(Predicate<Trip> predicate)
	{
		this.predicate = predicate;
	}
}
