package ch.abacus.android.abainbox.activities.peng.showmessage;

/**
 * Filled by Gson from the mobile UI JSON, so any field may be null.
 */
public class ShowMessage {
	/**
	 * Type of message ("information", "warning" or "error")
	 */
	public String Type;

	/**
	 * Title of message
	 */
	public String Title;

	/**
	 * Text of message
	 */
	public String Message;
}
