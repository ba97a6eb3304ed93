/*
 * Attachment entry of a message, given by name, numeric type and index.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class AttachmentItem
{
    public String name;
    public int type;
    public int index;
}
