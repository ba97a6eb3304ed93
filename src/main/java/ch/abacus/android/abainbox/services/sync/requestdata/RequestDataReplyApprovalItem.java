/*
 * Request replying to an approval item under a mandant, with text, selected values, reference,
 * date and the chosen action operation.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataReplyApprovalItem
{
    public final String command = "reply-to-approval-item";
    public int mandant;
    public String text;
    /**
     * Starts as an empty list, so callers can add values without creating one first.
     */
    public List<String> selectedValues = new ArrayList<>();
    public String reference;
    public String date;
    public String action_operation;
}
