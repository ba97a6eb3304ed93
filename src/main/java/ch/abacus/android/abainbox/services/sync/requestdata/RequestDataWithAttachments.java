/*
 * Base for requests that send attachments, holding their descriptors in a list that starts empty.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import ch.abacus.android.abainbox.services.sync.data.AttachmentDescriptor;

import java.util.ArrayList;
import java.util.List;

public class RequestDataWithAttachments
{
    public List<AttachmentDescriptor> attachmentDescriptors = new ArrayList<>();
}
