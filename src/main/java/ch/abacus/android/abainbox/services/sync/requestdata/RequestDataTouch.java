/*
 * Request for touch_unread on the item with the given guid and message type.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataTouch
{
    public final String command = "touch_unread";
    public String messageType;
    public String guid;
}
