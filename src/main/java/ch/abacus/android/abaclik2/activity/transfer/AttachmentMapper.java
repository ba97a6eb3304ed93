/*
 * Converts an imported attachment DTO into a new Attachment entity, field by field. The injected
 * UuidGenerator supplies a remote id when the DTO has none.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abainbox.util.UuidGenerator;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AttachmentMapper {

    @Inject
    UuidGenerator uuidGenerator;

    @Inject
    public AttachmentMapper() {
    }

    public Attachment map(DataImport.AttachmentDto attachment) {
        Attachment target = new Attachment();
        // addedAt is a primitive long, read as milliseconds since the epoch, so every attachment
        // gets an added date.
        target.setAddedAt(new Date(attachment.addedAt));
        target.setDocumentId(attachment.documentId);
        target.setFile(attachment.file);
        target.setLabel(attachment.label);
        target.setMimeType(attachment.mimeType);
        // A null remote id is replaced with a generated one, so every mapped attachment carries a
        // remote id.
        target.setRemoteId(attachment.remoteId == null ? uuidGenerator.generate() : attachment.remoteId);
        target.setType(attachment.type);
        target.setUploadUrl(attachment.uploadUrl);
        // uploadedAt is a nullable Long; null leaves the date unset instead of failing on
        // unboxing.
        if (attachment.uploadedAt != null) {
            target.setUploadedAt(new Date(attachment.uploadedAt));
        }
        target.setUploadedId(attachment.uploadedId);
        target.setVersion(attachment.version);
        return target;
    }

}
