/*
 * Request for a new task, shaped like a new message but with the added fields has_to_accept,
 * due_date and start_date. The last two are written in snake_case.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataNewTask extends RequestDataWithAttachments
{
    public static final String COMMAND = "new_task";

    public final String command = COMMAND;
    public int mandant;
    public List<String> recipients = new ArrayList<>();
    /**
     * A list of strings kept separate from the inherited attachmentDescriptors; both lists start
     * empty rather than null.
     */
    public List<String> attachments = new ArrayList<>();
    public boolean has_to_accept;
    public String subject;
    public String text;
    public String date;
    public String due_date;
    public String guid;
    public boolean receiptWhenOpened;
    public String start_date;
    public boolean copyToSentItems;
}
