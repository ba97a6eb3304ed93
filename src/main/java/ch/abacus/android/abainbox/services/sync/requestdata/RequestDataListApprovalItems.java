/*
 * Request for listing approval items; it carries only the command name.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataListApprovalItems
{
    public static final String COMMAND = "list-approval-items";

    public final String command = COMMAND;
}
