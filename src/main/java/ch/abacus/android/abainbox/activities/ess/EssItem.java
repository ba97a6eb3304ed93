/*
 * Base type for rows of the ESS list; each subclass reports one TYPE_ constant, which the fragment
 * uses to choose the click action and to filter rows.
 */
package ch.abacus.android.abainbox.activities.ess;

public abstract class EssItem
{
	public static final int TYPE_DOSSIER        = 0x01;
	public static final int TYPE_APPROVAL       = 0x02;
	public static final int TYPE_PROCESS        = 0x03;
	public static final int TYPE_DATARECORD     = 0x04;
	public static final int TYPE_BALANCES       = 0x05;

	public long id;
	public String text;

	public EssItem(long id, String text)
	{
		this.id = id;
		this.text = text;
	}

	public abstract int getTypeId();
}
