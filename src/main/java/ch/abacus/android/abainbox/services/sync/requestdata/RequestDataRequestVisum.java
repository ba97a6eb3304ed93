/*
 * Request for request_visum with mandant, selected values, recipients, text, reference, date and
 * the chosen action operation. Both lists start empty rather than null.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

public class RequestDataRequestVisum
{
    public final String command = "request_visum";
    public int mandant;
    public List<String> selectedValues = new ArrayList<>();
    public List<String> recipients = new ArrayList<>();
    public String text;
    public String reference;
    public String date;
    public String action_operation;
}
