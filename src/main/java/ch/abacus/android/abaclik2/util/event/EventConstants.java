/*
 * Keys under which EventReporter stores values in the Bundle it hands to EventTransport for each
 * event.
 */
package ch.abacus.android.abaclik2.util.event;

/** Attribute name constants for analytics events. */
public interface EventConstants {
    String ATTRIBUTE_NAME_ACCOUNT_TYPE = "Account_Type";
    String ATTRIBUTE_NAME_COUNT = "Count";
    String ATTRIBUTE_NAME_ITEM_TYPE = "Item_Type";
    String ATTRIBUTE_NAME_ZONE_TRIGGER_TYPE = "Zone_Trigger_Type";
}
