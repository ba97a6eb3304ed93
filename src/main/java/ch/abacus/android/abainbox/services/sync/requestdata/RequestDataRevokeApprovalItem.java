/*
 * Request that revokes the approval identified by approvalId; unlike most requests, it has no
 * mandant field.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataRevokeApprovalItem
{
    public static final String COMMAND = "revoke-approval-item";

    public final String command = COMMAND;
    public String approvalId;
}
