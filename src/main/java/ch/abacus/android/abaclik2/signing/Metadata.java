/*
 * Gathers the metadata for one signing run: the formatted PDF build start time, plus one
 * AttachmentMetadata entry per added attachment, kept in call order.
 */
package ch.abacus.android.abaclik2.signing;

import ch.abacus.android.abaclik2.data.Attachment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Metadata
{
    /**
     * The trailing Z appends the numeric zone offset, such as +0100.
     */
    static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");

    private String startBuildPdfAt;
    private final List<AttachmentMetadata> attachmentMetadataList = new ArrayList<>();


    /**
     * Each call appends a new snapshot, so adding the same attachment twice yields two entries.
     */
    public void addAttachment(Attachment attachment, File file) {
        AttachmentMetadata attachmentMetadata = new AttachmentMetadata();
        attachmentMetadata.setMetadata(attachment, file);

        attachmentMetadataList.add(attachmentMetadata);
    }

    /**
     * Null until setStartBuildPdfAt has been called.
     */
    public String getStartBuildPdfAt() {
        return startBuildPdfAt;
    }

    public void setStartBuildPdfAt(Date startBuildPdfAt) {
        this.startBuildPdfAt = Metadata.TIME_FORMAT.format(startBuildPdfAt);
    }
}
