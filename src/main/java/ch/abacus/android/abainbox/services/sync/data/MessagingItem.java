/*
 * Message or task entry holding subject, body, several dates kept as strings, integer state and
 * flags, and a priority. It also holds the sender, recipients and attachments.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.List;

public class MessagingItem
{
    public int    mandant;
    public String id;
    public String subject;
    public String body;
    public String received;
    public String sent;
    public String completeDate;
    public String startDate;
    public String dueDate;
    public int    state;
    public int    flags;
    public String priority;
    /**
     * The sender, recipients and attachments reuse AddressItem and AttachmentItem. The lists are
     * not initialized and start null.
     */
    public AddressItem from;
    public List<AddressItem>   recipients;
    public List<AttachmentItem> attachments;
}
