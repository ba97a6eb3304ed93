/*
 * Action attachment for a visum request on an invoice: due date, invoice number, supplier,
 * currency, amount and assigned time.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.math.BigDecimal;

public class RequestVisumAttachment extends AbstractActionAttachment
{
    public String dueDate;
    public long invoiceNr;
    public String supplierName;
    public String currency;
    /**
     * BigDecimal keeps the amount exact, without binary rounding.
     */
    public BigDecimal amount;
    public String assignedTime;
}
