package ch.abacus.android.abaclik2.api.clik.v1;

/**
 * Property names of the v1 Entry model.
 */
class EntryProperties {
    // No special case: Attribute name is the same as the item property name
    public static final String EXPENSE_TYPE = "expenseType";
    /**
     * ApiHelperV1 uses these names as mapping targets, so changing a value changes which Entry
     * attribute an item property is sent as. The class is visible only within this package.
     */
    public static final String ATTACHMENTS = "attachments";
    public static final String PROJECT = "project";
    public static final String WORK_PACKAGE = "workPackage";
    public static final String ACTIVITY_TYPE = "activityType";
    public static final String START = "start";
    public static final String END = "end";
    public static final String LOCATION = "location";
    public static final String COMMENT = "comment";
    public static final String INTERNAL_COMMENT = "internalComment";
    public static final String EXTERNAL_COMMENT = "externalComment";
    public static final String AMOUNT = "amount";
    public static final String QUANTITY = "quantity";


    // Attribute names which do not match the item property names
    public static final String CREDIT_CARD = "creditCard";    // special mapping from paymentMedium

}
