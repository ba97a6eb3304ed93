/*
 * Catalogues the feature flags and settings a server can report, each with its property id and the
 * Java type of its value. forId finds the constant for an id, and convert coerces a raw value to
 * that type. A null input becomes false, 0 or an empty string depending on the type.
 */
package ch.abacus.android.abainbox.util;

public enum ServerFeature
{
	HandlerEssTile("handler.ess.tile", Boolean.class),
	ProjRequireTripApproval("proj.require.trip_approval", Boolean.class),
	ProjSupportTrip("proj.support.trip", Boolean.class),
	ProjSupportTripTariff("proj.support.trip_tariff", Boolean.class),
	ProjSupportAbsencesTypes("proj.support.absences.types", Boolean.class),
	ProjSupportAbsencesOrganization("proj.support.absences.organization", Boolean.class),
	ProjSupportTripTariffPerMeal("proj.support.trip_tariff_per_meal", Boolean.class),
	ProjSupportGeoZone("proj.support.geozone", Boolean.class),
	SystemDebug("system.debug", Boolean.class),
	UploadSQLite("handler.upload.supports.sqlite", Boolean.class),
	UploadAddressen("handler.upload.supports.application.addressen", Boolean.class),
	UploadFibu("handler.upload.supports.application.fibu", Boolean.class),
	UploadDebi("handler.upload.supports.application.debi", Boolean.class),
	MaxAttachmentSize("system.max.attachment.size", Integer.class),
	Version("Version", String.class),
	SendToDossier("handler.upload.supports.sendtodossier", Boolean.class),
	ProcessEngine("handler.messaging.supports.processengine", Boolean.class),
	SnapshotsSQLite("handler.snapshots.supports.sqllite", Boolean.class),
	CalendarNewEntry("calendar.supports.newentry", Boolean.class),
	MessagingTouchUnread("handler.messaging.supports.touchunread", Boolean.class),
	MessagingMandant("check.supports.messaging.mandant", Boolean.class),
	MessagingSuppressMainAttachment("handler.messaging.supports.supress_main_attachment", Boolean.class),
	MessagingReceiveAttachmentJson("handler.messaging.supports.receive-attachment-json", Boolean.class),
	EssSupported("handler.ess.supported", Boolean.class),
	EssEnabledForUser("handler.ess.enabled_for_user", Boolean.class),
	EssAbsenceApprovals("handler.ess.approval.absences", Boolean.class),
	AbaClik("check.supports.abaclick", Boolean.class),
	LinkedAttachments("check.supports.linked-attachments", Boolean.class),
	UserLinkLpeNr("user.link.lpe_nr", Integer.class),
	CreditCardsView("view.creditcards", Boolean.class),
	EssFlexTimeView("view.ess_flextimes.2", Boolean.class),
	ViewGrobplaeneHaveProjects("view.grobplaene.have-projects", Boolean.class);

	/**
	 * Exposed directly as public final fields, unlike the getter style of SelfServiceFunction.
	 */
	public final String propertyId;
	public final Class propertyClass;

	private ServerFeature(String propertyId, Class propertyClass)
	{
		this.propertyId = propertyId;
		this.propertyClass = propertyClass;
	}

	/**
	 * Each type block returns only for the input kinds it recognises. Anything else falls through
	 * to the exception at the end. For example, a Boolean feature given the Integer 1 throws
	 * IllegalArgumentException.
	 */
	public Object convert(Object input)
	{
		if (propertyClass == Boolean.class)
		{
			if (input == null)
				return false;
			if (input instanceof Boolean)
				return input;
			// Boolean.valueOf is true only for "true" in any case, so "1" or "yes" gives false.
			if (input instanceof String)
				return Boolean.valueOf((String)input);
		}
		if (propertyClass == Integer.class)
		{
			if (input == null)
				return 0;
			if (input instanceof Number)
				return ((Number)input).intValue();
			if (input instanceof String) {
				try {
					// Numeric text is read as a double and rounded half up. For example, "2.5"
					// gives 3 and "1024" gives 1024. If the float fallback also fails, its
					// NumberFormatException propagates.
					return (int) Math.round(Double.parseDouble((String) input));
				} catch (Exception ex) {
					return Math.round(Float.parseFloat((String) input));
				}
			}
		}
		if (propertyClass == String.class)
		{
			if (input == null)
				return "";
			// Any non-null object is accepted and turned into text with toString.
			return input.toString();
		}
		throw new IllegalArgumentException("Unhandled value " + input);
	}

	/**
	 * Exact, case-sensitive lookup. Note that the Version id is capitalised, unlike the dotted
	 * ids. An unknown or null id gives null.
	 */
	public static ServerFeature forId(String id)
	{
		for (ServerFeature feature : ServerFeature.values())
		{
			if (feature.propertyId.equals(id))
			{
				return feature;
			}
		}
		return null;
	}
}
