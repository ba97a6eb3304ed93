/*
 * Approval record holding its type, state, text, period with half-day flags and sent date. It also
 * says whether the approval can be revoked and lists the approvers with their decisions.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.List;

public class ApprovalItem
{
    public String approvalId;
    public String approvalType;
    public Long approvalTypeCode;
    public String approvalState;
    public String text;
    public boolean startHalfDay;
    public boolean endHalfDay;
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;
    public String sentDate;
    public boolean canRevoke;
    public List<ApproverItem> approvers;
}
