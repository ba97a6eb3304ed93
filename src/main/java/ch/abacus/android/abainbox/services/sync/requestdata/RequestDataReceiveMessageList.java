/*
 * Request for the message list of one message type.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataReceiveMessageList
{
    public final String command = "receive-message-list";
    public String messageType;
    /**
     * Defaults to true unless a caller clears it.
     */
    public boolean suppressMainAttachment = true;
}
