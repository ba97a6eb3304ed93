/*
 * Builds the three display labels for an item, with the item's type deciding which field feeds
 * each label. Each method reads one optional association and returns null whenever that
 * association is missing or the type shows no label in that slot.
 */
package ch.abacus.android.abaclik2.util;

import android.content.Context;
import android.text.format.DateFormat;

import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;

public class ItemUtils
{
	/**
	 * PRESENCE items never get a first label; every other type shows its project's label, or null
	 * if there is no project.
	 */
	public static String makeLabel1(Item item)
	{
		final String label1;

		switch (item.getTypeEnum())
		{
			case PRESENCE:
				label1 = null;
				break;

			default:
				Enumerator project = item.getProject();
				label1 = (project == null) ? null : project.getLabel();
				break;
		}

		return label1;
	}

	public static String makeLabel2(Item item, Context context)
	{
		final String label2;

		switch (item.getTypeEnum())
		{
			case PRESENCE:
				// A presence item shows its time of day, formatted with the device's 12- or
				// 24-hour setting for the given context.
				label2 = DateFormat.getTimeFormat(context).format(item.getDate());
				break;

			case ACTIVITY:
				Enumerator activityType = item.getActivityType();
				label2 = (activityType != null) ? activityType.getLabel() : null;
				break;

			case DOCUMENTS_ONLY:
				Enumerator folder = item.getFolder();
				label2 = (folder != null) ? folder.getLabel() : null;
				break;

			case TRIP_EXPENSE:
			case EXPENSE:
				// Trip expenses and ordinary expenses share the expense-type label.
				label2 = (item.getExpenseType() != null) ? item.getExpenseType().getLabel() : null;
				break;

			default:
				GeoObject location = item.getLocation();
				// Only the second element of the location's string tuple is used here; makeLabel3
				// uses the full string instead.
				label2 = (location != null) ? GeoObjectMapper.toStringTuple(location)[1] : null;
				break;
		}

		return label2;
	}

	public static String makeLabel3(Item item)
	{
		final String label3;

		switch (item.getTypeEnum())
		{
			case PRESENCE:
				label3 = (item.getZone() != null) ? item.getZone().getName() : null;
				break;

			case ACTIVITY:
			case DOCUMENTS_ONLY:
			case TRIP_EXPENSE:
			case EXPENSE:
				// A flat item shows its tariff instead of its location; this choice applies to all
				// four of these types alike.
				if (item.getFlat())
				{
					Enumerator tariff = item.getTariff();
					label3 = (tariff != null) ? tariff.getLabel() : null;
				}
				else
				{
					GeoObject location = item.getLocation();
					label3 = (location != null) ? GeoObjectMapper.toString(location) : null;
				}
				break;

			default:
				label3 = null;
				break;

		}

		return label3;
	}



}
