/*
 * Request body for the reject command. It carries mandant, recipients, subject, text, date, guid,
 * reference and the receipt and sent-items flags, plus the inherited attachment descriptors.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataReject extends RequestDataWithAttachments
{
    public static final String COMMAND = "reject";

    /**
     * Instance copy of COMMAND, so each object carries the unchangeable command name as a field.
     */
    public final String command = COMMAND;
    public int mandant;
    public List<String> recipients = new ArrayList<>();
    public String subject;
    public String text;
    public String date;
    public String guid;
    public boolean receiptWhenOpened;
    public String reference;
    public boolean copyToSentItems;
}
