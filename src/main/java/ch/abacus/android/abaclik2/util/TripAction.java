/*
 * Enumerates the actions that can be offered for a trip.
 */
package ch.abacus.android.abaclik2.util;

public enum TripAction
{
	EDIT_ITEMS,
	EDIT_HEADER,
	FLAG,
	MAIL,
	SYNCHRONIZE,
	UNFLAG,
	DELETE
}
