/*
 * Request for the delete command, naming the item by mandant, guid and message type, with
 * recipients, subject, text and date.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataDelete
{
    /**
     * Command name kept as a literal, without a static constant.
     */
    public final String command = "delete";
    public int mandant;
    public String guid;
    public String messageType;
    public List<String> recipients = new ArrayList<>();
    public String subject;
    public String text;
    public String date;
}
