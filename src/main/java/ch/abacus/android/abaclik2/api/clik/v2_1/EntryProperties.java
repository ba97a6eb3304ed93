/*
 * Names of the Entry properties that item field names are mapped to in ApiHelperV2's property
 * mapping.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1;

/**
 * Package-private constants. The four reference properties end in Id (PROJECT is "projectId"),
 * while the rest match the item field names.
 */
class EntryProperties {
    public static final String PROJECT = "projectId";
    public static final String WORK_PACKAGE = "workPackageId";
    public static final String ACTIVITY_TYPE = "activityTypeId";
    public static final String EXPENSE_TYPE = "expenseTypeId";
    public static final String START = "start";
    public static final String END = "end";
    public static final String DATE = "date";
    public static final String LOCATION = "location";
    public static final String COMMENT = "comment";
    public static final String INTERNAL_COMMENT = "internalComment";
    public static final String EXTERNAL_COMMENT = "externalComment";
    public static final String PAYMENT_MEDIUM = "paymentMedium";
    public static final String AMOUNT = "amount";
    public static final String QUANTITY = "quantity";
    public static final String ATTACHMENTS = "attachments";
}
