/*
 * Describes an attachment by identifier, local name, path extension, local URI and position index.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class AttachmentDescriptor
{
    public String identifier;
    public String localName;
    public String pathExtension;
    public String localURI;
    public int index;
}
