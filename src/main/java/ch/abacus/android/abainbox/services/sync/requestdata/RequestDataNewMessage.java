/*
 * Request for a new message with mandant, recipients, subject, text, date, guid and the receipt
 * and sent-items flags.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataNewMessage extends RequestDataWithAttachments
{
    public static final String COMMAND = "new_message";

    public final String command = COMMAND;
    public int mandant;
    public List<String> recipients = new ArrayList<>();
    /**
     * A list of strings kept alongside the inherited attachmentDescriptors; both lists start
     * empty.
     */
    public List<String> attachments = new ArrayList<>();
    public String subject;
    public String text;
    public String date;
    public String guid;
    public boolean receiptWhenOpened;
    public boolean copyToSentItems;
}
