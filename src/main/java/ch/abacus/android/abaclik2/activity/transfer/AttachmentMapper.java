package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abainbox.util.UuidGenerator;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns an imported attachment DTO into an unsaved Attachment entity.
 */
@Singleton
public class AttachmentMapper {

    @Inject
    UuidGenerator uuidGenerator;

    @Inject
    public AttachmentMapper() {
    }

    public Attachment map(DataImport.AttachmentDto attachment) {
        Attachment attachment2 = new Attachment();
        // addedAt is a primitive, so a value is always set; 0 yields the epoch.
        attachment2.setAddedAt(new Date(attachment.addedAt));
        attachment2.setDocumentId(attachment.documentId);
        attachment2.setFile(attachment.file);
        attachment2.setLabel(attachment.label);
        attachment2.setMimeType(attachment.mimeType);
        // A missing remote id gets a freshly generated one, so importing the same DTO twice yields
        // different ids.
        attachment2.setRemoteId(attachment.remoteId == null ? uuidGenerator.generate() : attachment.remoteId);
        attachment2.setType(attachment.type);
        attachment2.setUploadUrl(attachment.uploadUrl);
        // A null uploadedAt leaves the entity's field as the constructor set it.
        if (attachment.uploadedAt != null) {
            attachment2.setUploadedAt(new Date(attachment.uploadedAt));
        }
        attachment2.setUploadedId(attachment.uploadedId);
        attachment2.setVersion(attachment.version);
        return attachment2;
    }

}
