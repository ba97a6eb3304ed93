/*
 * Action that can continue a process, with its caption and its cancel and validation flags.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class ContinueActionItem
{
    public String id;
    public String caption;
    public boolean isCancel;
    public boolean isValidationEnabled;
}
