/*
 * Request for one attachment by item id, message type and index. Its command field has no default
 * and must be set.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataReceiveAttachment
{
    public String command;
    public String id;
    public String messageType;
    public int attachmentIndex;
}
