/*
 * Lists self-service functions, each tied to the property id string used for it and the Java type
 * its value takes. forId maps an id back to its constant, and convert turns a raw string for that
 * property into a value of that type.
 */
package ch.abacus.android.abainbox.util;

public enum SelfServiceFunction
{
	dossierEmployeeBrowser("dossier.employee.browse", Boolean.class),
	uploadReceiptsBusiness("upload.receipts.business", Boolean.class),
	uploadActivities("upload.activities", Boolean.class),
	uploadInOut("upload.inOut", Boolean.class),
	employeeDataBrowse("employeeData.browse", Boolean.class),
	employeeDataModify("employeeData.modify", Boolean.class),
	inboxMessagesReply("inbox.messages.reply", Boolean.class),
	inboxMessagesCreate("inbox.messages.create", Boolean.class),
	inboxTasksReply("inbox.tasks.reply", Boolean.class),
	inboxTasksCreate("inbox.tasks.create", Boolean.class),
	inboxProcessesContinue("inbox.processes.continue", Boolean.class),
	inboxProcessesStart("inbox.processes.start", Boolean.class),
	absencesBrowse("absences.browse", Boolean.class),
	absencesModify("absences.modify", Boolean.class);
	
	private final String m_ID;
	/**
	 * Every constant here is declared with Boolean, so only the Boolean branch of convert is
	 * reached by them.
	 */
	private final Class m_Class;
	
	private SelfServiceFunction(String id, Class c)
	{
		this.m_ID = id;
		this.m_Class = c;
	}

	public String getPropertyId()
	{
		return m_ID;
	}

	/**
	 * The label is the constant's Java name, such as "absencesBrowse", not the property id.
	 */
	public String getLabel()
	{
		return this.name();
	}
	
	/**
	 * For Boolean, blank input gives false, and any other text gives true only when it is "true"
	 * in any letter case, so "yes" gives false. Non-blank text for the numeric types must parse
	 * fully, or a NumberFormatException propagates.
	 */
	public Object convert(String input)
	{
		if (m_Class == Boolean.class)
		{
			if (StringUtil.isBlank(input))
				return false;
			return Boolean.valueOf(input);
		}
		else if (m_Class == String.class)
		{
			return input;
		}
		else if (m_Class == Integer.class)
		{
			if (StringUtil.isBlank(input))
				return 0;
			return Integer.parseInt(input);
		}
		else if (m_Class == Long.class)
		{
			if (StringUtil.isBlank(input))
				return 0;
			return Long.parseLong(input);
		}
		else if (m_Class == Double.class)
		{
			if (StringUtil.isBlank(input))
				return 0;
			return Double.parseDouble(input);
		}
		else
		{
			throw new IllegalArgumentException("Unhandled value " + input);
		}
	}
	
	
	/**
	 * Compares ids exactly and case-sensitively. An unknown or null id gives null.
	 */
	public static SelfServiceFunction forId(String id)
	{
		for (SelfServiceFunction feature : SelfServiceFunction.values())
		{
			if (feature.getPropertyId().equals(id))
			{
				return feature;
			}
		}
		return null;
	}
}
