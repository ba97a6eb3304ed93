/*
 * One approver of an approval, with their decision, the decision's text and its date.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class ApproverItem
{
    public String id;
    public String name;
    public String decision;
    public String decisionText;
    public String decisionDate;
}
