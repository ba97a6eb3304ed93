/*
 * Action attachment describing an approval request: its type, text, start and end dates and times
 * with half-day flags, and sent date, plus the inherited operations.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class ApprovalAttachment extends AbstractActionAttachment
{
    public String approvalId;
    public String approvalType;
    public Long approvalTypeCode;
    public String text;
    public boolean startHalfDay;
    public boolean endHalfDay;
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;
    public String sentDate;
}
