/*
 * Catalogs the attachment kinds the inbox handles. Each carries the integer stored in the
 * database, the server's object type name, an optional file extension, and download and hidden
 * flags, plus either a viewer activity with an icon or a data class with a reply editor activity.
 * Callers map a stored or received value to a constant through fromDbValue or fromObjectType, then
 * read its getters to decide how to show, download or answer it. Three constructors fill different
 * subsets of fields; each field a constructor does not take is set to null, or to false for the
 * hidden flag.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity;
import ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.MessagingAttachmentViewerActivity;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;
import ch.abacus.android.abainbox.services.sync.data.RequestVisumAttachment;

public enum AttachmentType {
  /**
   * The six-argument constructor with a Class fourth argument is chosen here, so Message, Task and
   * PDF are the only constants with a viewer activity and an icon, and none of the three is
   * hidden.
   */
  Message(0, null, true, MessagingAttachmentViewerActivity.class, R.drawable.ic_attachment_message, "Message"),
  Task(1, null, true, MessagingAttachmentViewerActivity.class, R.drawable.ic_attachment_task, "Task"),
  PDF(2, "pdf", true, PdfViewActivity.class, R.drawable.ic_pdf, "PdfAttachment"),
  DocumentsLink(3, null, true, false, "DocumentsLink"),
  ProgramLink(4, null, false, false, "ProgramLink"),
  File(5, null, true, false, "FileAttachment"),
  ByteArray(6, null, false, false, "ByteArrayAttachment"),
  RequestVacation(7, null, false, false, null),
  /**
   * The seven-argument constructor is used by RequestVisum and the three approval constants; these
   * four are the only hidden constants and the only ones whose data class and reply editor are
   * set.
   */
  RequestVisum(8, null, true, true, null, RequestVisumAttachment.class, RequestVisumEditorActivity.class),
  TIF(9, "tif", false, false, "TIFAttachment"),
  FillForm(10, null, false, false, null),
  RepairOrder(11, null, false, false, null),
  RepairOrderItemFormSet(12, null, false, false, null),
  RepairOrderItemData(13, null, false, false, null),
  RepairOrderItemSummary(14, null, false, false, null),
  RepairOrderItemSQLite(15, null, false, false, null),
  Approval(16, null, true, true, null, ApprovalAttachment.class, ApprovalReplyEditorActivity.class),
  /**
   * Reads the data class and editor from Approval, which is declared above and so is already
   * constructed when this constant's arguments are evaluated.
   */
  ApprovalProj(18, null, true, true, null, Approval.m_DataClass,  Approval.m_ReplyEditorActivity),
  RappApproval(18, null, true, true, null, ApprovalAttachment.class, ApprovalReplyEditorActivity.class),
  PlainText(20, "txt", true, false, "PlainTextAttachment"),
  JPEG(21, "jpg", true, false, "JPEGAttachment"),
  QuickTime(22, "qt", false, false, "QuickTimeAttachment"),
  AAC(23, "aac", false, false, "AACAttachment"),
  Coordinates(24, null, false, false, "Coordinates"),
  VCard(25, "vcf", false, false, "VCard"),
  RevisorOperation(26, null, false, false, "RevisorOperation"),
  PNG(27, "png", true, false, "PNGAttachment");

  private final int m_DbValue;
  private final String m_FileExtension;
  private final boolean m_CanBeDownloaded;
  private final Class m_ViewerActivity;
  private final boolean m_Hidden;
  /**
   * Boxed so that constants without an icon hold null; unboxing getIcon's result for those would
   * throw.
   */
  private final Integer m_Icon;
  private final String m_ObjectType;
  private final Class m_DataClass;
  private final Class m_ReplyEditorActivity;

  private AttachmentType(final int dbValue, final String fileExtension, final boolean canBeDownloaded,
                         final boolean hidden, final String objectType) {
    m_DbValue = dbValue;
    m_FileExtension = fileExtension;
    m_CanBeDownloaded = canBeDownloaded;
    m_ViewerActivity = null;
    m_Hidden = hidden;
    m_Icon = null;
    m_ObjectType = objectType;
    m_DataClass = null;
    m_ReplyEditorActivity = null;
  }

  private AttachmentType(final int dbValue, final String fileExtension, final boolean canBeDownloaded,
                         final boolean hidden, final String objectType, final Class dataClass,
                         final Class replyEditorActivity) {
    m_DbValue = dbValue;
    m_FileExtension = fileExtension;
    m_CanBeDownloaded = canBeDownloaded;
    m_ViewerActivity = null;
    m_Hidden = hidden;
    m_Icon = null;
    m_ObjectType = objectType;
    m_DataClass = dataClass;
    m_ReplyEditorActivity = replyEditorActivity;
  }
  private AttachmentType(final int dbValue, final String fileExtension, final boolean canBeDownloaded,
                         final Class viewerActivity, final Integer icon, final String objectType) {
    m_DbValue = dbValue;
    m_FileExtension = fileExtension;
    m_CanBeDownloaded = canBeDownloaded;
    m_ViewerActivity = viewerActivity;
    m_Hidden = false;
    m_Icon = icon;
    m_ObjectType = objectType;
    m_DataClass = null;
    m_ReplyEditorActivity = null;
  }

  public int getDbValue() {
    return m_DbValue;
  }

  public boolean canBeDownloaded() {
    return m_CanBeDownloaded;
  }

  public boolean isHidden() { return m_Hidden; }

  /**
   * Linear scan in declaration order that returns the first constant with a matching stored value,
   * or null when none matches; for example, 17 gives null.
   */
  public static AttachmentType fromDbValue(final int dbValue) {
    for (AttachmentType attachmentType : values()) {
      if (attachmentType.getDbValue() == dbValue) {
        return attachmentType;
      }
    }
    return null;
  }

  /**
   * The argument must not be null, since equals is called on it. Constants whose object type is
   * null never match because equals(null) is false, so "Task" returns Task while an unknown name
   * returns null.
   */
  public static AttachmentType fromObjectType(final String objectType) {
    for (AttachmentType attachmentType : values()) {
      if (objectType.equals(attachmentType.m_ObjectType)) { return attachmentType; }
    }
    return null;
  }

  public Class getViewerActivity() {
    return m_ViewerActivity;
  }

  public Class getReplyEditorActivity() {
    return m_ReplyEditorActivity;
  }

  public Integer getIcon() {
    return m_Icon;
  }

  public Class getDataClass() {
    return m_DataClass;
  }

  public String getFileExtension() { return m_FileExtension; }
}
