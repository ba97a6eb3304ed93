/*
 * Records, for one attachment, a snapshot of identifiers and times as formatted strings. These are
 * the remote upload id, the added and uploaded times, the on-disk file's last-modified time, and
 * two EXIF date tags from the image. setMetadata fills all fields in one call, and the getters
 * return null until it runs. equals and hashCode cover all six fields, so two snapshots match only
 * when every value is equal or both are null.
 */
package ch.abacus.android.abaclik2.signing;

import android.media.ExifInterface;
import android.util.Log;

import ch.abacus.android.abaclik2.data.Attachment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

class AttachmentMetadata
{
    private static final String TAG = AttachmentMetadata.class.getName();
    /**
     * Tag name for the original capture time, passed directly to getAttribute next to the
     * predefined TAG_DATETIME constant.
     */
    private static final String TAG_DATETIME_ORIGINAL = "DateTimeOriginal";

    private String remoteId;
    private String lastModifiedAt;
    private String addedAt;
    private String uploadedAt;
    private String exifDateTimeChanged;
    private String exifDateTimeOriginal;


    /**
     * All time fields go through the shared Metadata.TIME_FORMAT, so they use the same pattern and
     * time zone as the PDF build time.
     */
    public void setMetadata(Attachment attachment, File file) {
        this.remoteId = attachment.getUploadedId();

        this.addedAt = Metadata.TIME_FORMAT.format(attachment.getAddedAt());
        this.uploadedAt = Metadata.TIME_FORMAT.format(attachment.getUploadedAt());

        Calendar calendar = Calendar.getInstance();
        // File.lastModified returns 0 when the file is missing or unreadable, which formats as the
        // epoch instead of failing.
        calendar.setTimeInMillis(file.lastModified());
        this.lastModifiedAt = Metadata.TIME_FORMAT.format(calendar.getTime());

        try {
            // EXIF is read from the attachment's own file reference, not from the file parameter
            // used for the modification time.
            ExifInterface exifInterface = new ExifInterface(attachment.getFile());
            // getAttribute returns null for an absent tag, so either EXIF field may be null even
            // after a successful read.
            exifDateTimeChanged = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            exifDateTimeOriginal = exifInterface.getAttribute(TAG_DATETIME_ORIGINAL);
        } catch (IOException e) {
            Log.d(TAG, "Could not read exif metadata");
        }
        Log.d(TAG, String.format("DateTime %s, Original %s", exifDateTimeChanged, exifDateTimeOriginal));
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getLastModifiedAt() {
        return lastModifiedAt;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    public String getExifDateTimeChanged() {
        return exifDateTimeChanged;
    }

    public String getExifDateTimeOriginal() {
        return exifDateTimeOriginal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachmentMetadata that = (AttachmentMetadata) o;

        // Null-safe comparison, where two nulls are equal but a null and a non-null are not.
        if (remoteId != null ? !remoteId.equals(that.remoteId) : that.remoteId != null)
            return false;
        if (lastModifiedAt != null ? !lastModifiedAt.equals(that.lastModifiedAt) : that.lastModifiedAt != null)
            return false;
        if (addedAt != null ? !addedAt.equals(that.addedAt) : that.addedAt != null) return false;
        if (uploadedAt != null ? !uploadedAt.equals(that.uploadedAt) : that.uploadedAt != null)
            return false;
        if (exifDateTimeChanged != null ? !exifDateTimeChanged.equals(that.exifDateTimeChanged) : that.exifDateTimeChanged != null)
            return false;
        return exifDateTimeOriginal != null ? exifDateTimeOriginal.equals(that.exifDateTimeOriginal) : that.exifDateTimeOriginal == null;

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, with nulls contributing 0 and a multiply-by-31 step,
        // so equal objects hash equally.
        int result = remoteId != null ? remoteId.hashCode() : 0;
        result = 31 * result + (lastModifiedAt != null ? lastModifiedAt.hashCode() : 0);
        result = 31 * result + (addedAt != null ? addedAt.hashCode() : 0);
        result = 31 * result + (uploadedAt != null ? uploadedAt.hashCode() : 0);
        result = 31 * result + (exifDateTimeChanged != null ? exifDateTimeChanged.hashCode() : 0);
        result = 31 * result + (exifDateTimeOriginal != null ? exifDateTimeOriginal.hashCode() : 0);
        return result;
    }


}
