/*
 * Request for the create-approval-item command, with the same approval fields as ApprovalItem
 * except state, revocability and approver records. The approvers are given as a plain list of
 * strings.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.List;

public class RequestDataCreateApprovalItem
{
    public static final String COMMAND = "create-approval-item";

    public final String command = COMMAND;
    public String approvalId;
    public String approvalType;
    public Long approvalTypeCode;
    /**
     * Not initialized, so it stays null until a caller assigns a list.
     */
    public List<String> approvers;
    public String text;
    public boolean startHalfDay;
    public boolean endHalfDay;
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;
    public String sentDate;
}
