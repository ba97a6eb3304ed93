/*
 * An activity that reads a JSON file named by the "File" intent extra, shows it as a message
 * (subject, dates, sender, recipients, body), and lays out one tappable tile per attachment. Each
 * attachment map is written back to a temp JSON file in the external cache. Tapping a tile either
 * decodes its Base64 payload into a second temp file, or passes the JSON file as it is, and then
 * opens it in the native handler, the PDF viewer or the viewer activity its type names. Every temp
 * file goes into one list; the list survives recreation through the saved state and is deleted in
 * finish().
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.ServerFormatXML;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.message.LogMessage;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

@InjectContent(R.layout.activity_inbox_item)
public class MessagingAttachmentViewerActivity extends AbaCliKActivity {

    private static final String TAG = MessagingAttachmentViewerActivity.class.getSimpleName();

    /**
     * Bundle key under which the temp file list is carried across recreation.
     */
    private static final String SAVED_TEMP_FILES = TAG + ".TempFiles";
    /**
     * Holds every temp file made by writeToTempFile and extractBase64fromJson; finish() deletes
     * the files in it.
     */
    private final ArrayList<File> m_AttachmentTempFiles = new ArrayList<>();

    @BindView(R.id.activity_inbox_item_subject)
    TextView m_TextViewSubject;

    @BindView(R.id.activity_inbox_item_received)
    TextView m_TextViewReceived;

    @BindView(R.id.activity_inbox_item_from)
    TextView m_TextViewFrom;

    @BindView(R.id.activity_inbox_item_to)
    TextView m_TextViewTo;

    @BindView(R.id.activity_inbox_item_due_date)
    TextView m_TextViewDueDate;

    @BindView(R.id.activity_inbox_item_start_date)
    TextView m_TextViewStartDate;

    @BindView(R.id.activity_inbox_item_body)
    TextView m_TextViewBody;

    @BindView(R.id.activity_inbox_item_layout_attachments)
    ViewGroup m_LayoutAttachments;

    @BindView(R.id.activity_inbox_item_scrollview_attachments)
    HorizontalScrollView m_ScrollViewAttachments;

    @Inject
    Gson m_Gson;

    @Inject
    AbaClikNotificationManager notificationManager;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is restored before the intent is read, so files from an earlier instance are
        // still deleted even if this instance fails to show anything.
        if (savedInstanceState != null) {
            final List<File> files = (List<File>)savedInstanceState.getSerializable(
                    SAVED_TEMP_FILES);
            if (files != null) {
                m_AttachmentTempFiles.addAll(files);
            }
        }

        // A missing or nonexistent file only shows an error; the activity stays open with empty
        // views.
        final File file = ((File)getIntent().getSerializableExtra("File"));
        if (file == null || !file.exists()) {
            WidgetUtil.showError(this, "File not found");
            return;
        }

        try {
            Map<String, Object> content;

            // Read the gson file into a map
            try(final InputStream inputStream = new FileInputStream(file)) {
                final InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream));
                final Type type = CommunicationUtil.PROPERTY_MAP_TYPE_TOKEN.getType();
                content = m_Gson.fromJson(inputStreamReader, type);
            }

            // The cast throws if objectType is not a string, and that exception is caught below
            // and shown.
            final String objectType = (String)content.get("objectType");

            if (StringUtil.isBlank(objectType)) {
                WidgetUtil.showError(this, "Unknown objectType " + objectType);
                return;
            }

            // Only "Message" is rendered; any other value, for example "Task", shows "Cannot show
            // Task".
            switch (objectType) {
                case "Message":
                    showMessage(content);
                    break;
                default:
                    WidgetUtil.showError(this, "Cannot show " + objectType);
            }

        } catch (final Exception e) {
            WidgetUtil.showException(this, e);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The key is written only when files exist; onCreate treats an absent key as an empty
        // list.
        if (!m_AttachmentTempFiles.isEmpty()) {
            outState.putSerializable(SAVED_TEMP_FILES, m_AttachmentTempFiles);

        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void finish() {
        // Files are deleted only here. An instance destroyed without finish() keeps them, and the
        // saved list lets the next instance delete them.
        for (final File file : m_AttachmentTempFiles) {
            if (file.exists()) {
                if (!file.delete()) {
                    Log.w(TAG, "Could not delete tempfile " + file);
                }
            }
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The Up button goes through finish(), so temp files are cleared there as well.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns "" for null; otherwise formats the date with the device's short date format.
     */
    private String formatDate(final Date date) {
        if (date == null) {
            return "";
        }

        return DateFormat.getDateFormat(getApplicationContext()).format(date);
    }

    /**
     * Scans a list of property maps shaped like {ID, Type, Value} and uses the first map whose ID
     * equals id; entries that are not maps are skipped. Type "null", a blank type or no match
     * gives null. For example, {ID:"Subject", Type:"String", Value:"Hi"} returns "Hi". The
     * unchecked cast means a type mismatch only surfaces at the caller's cast.
     */
    @SuppressWarnings("unchecked")
    private <T> T readTypedMap(final List properties, final String id) throws Exception {

        for (final Object o : properties) {
            if (!(o instanceof Map)) {
                continue;
            }
            final Map<String, Object> map = (Map<String, Object>)o;
            if (id.equals(map.get("ID"))) {
                final String type = (String)map.get("Type");
                final Object value = map.get("Value");

                if ("null".equals(type)) {
                    return null;
                }
                if (StringUtil.isBlank(type)) {
                    return null;
                }

                // Date and DateTime values are strings parsed by ServerFormatXML; every other type
                // returns Value unconverted.
                switch (type) {
                    case "Date":
                    case "DateTime":
                        return (T)ServerFormatXML.parseDate((String)value);
                    default:
                        return (T)value;
                }
            }
        }

        return null;
    }

    /**
     * Follows a dotted path through nested maps. For "a.b", the name is split at a dot with
     * StringUtil.leftOf/rightOf, map.get("a") is taken, and read(sub, "b") is called on it. A name
     * without a dot is a plain lookup.
     */
    @SuppressWarnings("unchecked")
    private <T> T read(final Map<String, Object> map, final String name) {
        if (!name.contains(".")) {
            return (T)map.get(name);
        }

        final String parent = StringUtil.leftOf(name, ".");
        final String remainingnames = StringUtil.rightOf(name, ".");

        final Object subMap = map.get(parent);
        if (subMap instanceof Map) {
            return read((Map<String, Object>)subMap, remainingnames);
        }

        // A path segment that is not a map is logged and yields null.
        Log.w(TAG, "Cannot read class " + subMap.getClass());
        return null;
    }

    /**
     * Fills the header and body from the message map, then rebuilds the attachment tiles; any
     * exception propagates to onCreate.
     */
    private void showMessage(final Map<String, Object> message) throws Exception {

        final List properties = read(message, "Properties");

        m_TextViewSubject.setText((String)readTypedMap(properties, "Subject"));

        // The received line is always shown, even when the date is missing and formatDate returns
        // "".
        m_TextViewReceived.setVisibility(View.VISIBLE);
        m_TextViewReceived.setText(formatDate((Date)readTypedMap(properties, "Received")));

        // The sender line is hidden when the message has no FromAddress map.
        final Map<String, Object> addr = read(message, "FromAddress");
        if (addr != null) {
            m_TextViewFrom.setVisibility(View.VISIBLE);
            m_TextViewFrom.setText(getString(R.string.message_property_from) + "  "
                                   + read(addr, "FullName"));
        } else {
            m_TextViewFrom.setVisibility(View.GONE);
        }

        final List<Map> recipients = read(message, "Recipients");
        m_TextViewTo.setText(getString(R.string.message_property_to) + "  " + toString(recipients));

        // Due and start dates are always hidden for messages.
        m_TextViewDueDate.setVisibility(View.GONE);
        m_TextViewStartDate.setVisibility(View.GONE);
        m_TextViewBody.setText((String)readTypedMap(properties, "Text"));

        final List<Map<String, Object>> attachments = read(message, "Attachments");

        createAttachemntViews(attachments);
    }

    /**
     * Clears the old tiles, then adds one tile per attachment whose type is known and not hidden.
     * A failure in one attachment is only logged, so the rest still appear. The scroll view is
     * hidden when no tile was added, including when ProgramLink returns early.
     */
    private void createAttachemntViews(final List<Map<String, Object>> attachments) {
        m_LayoutAttachments.removeAllViewsInLayout();

        if (attachments != null) {
            for (final Map<String, Object> attachment : attachments) {
                final String attachmentObjectType = read(attachment, "objectType");
                final AttachmentType attachmentType = AttachmentType.fromObjectType(
                        attachmentObjectType);
                if (attachmentType == null || attachmentType.isHidden()) {
                    continue;
                }
                try {
                    createAttachmentView(attachmentType, attachment);
                } catch (final Exception e) {
                    Log.w(TAG, e);
                }
            }
        }

        if (m_LayoutAttachments.getChildCount() == 0) {
            m_ScrollViewAttachments.setVisibility(View.GONE);
        } else {
            m_ScrollViewAttachments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serializes the whole attachment map back to UTF-8 JSON under a random UUID name in the
     * external cache, creating that directory if needed.
     */
    private File writeToTempFile(final Map<String, Object> attachment) throws IOException {

        final String tempfileName = UUID.randomUUID().toString();
        final File cacheDir = getExternalCacheDir();
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                throw new IOException("Could not create " + cacheDir);
            }
        }
        final File tempFile = new File(cacheDir, tempfileName);
        Files.write(m_Gson.toJson(attachment), tempFile, Charset.forName("UTF-8"));
        return tempFile;
    }

    /**
     * Chooses the tile label by type. Message and Task use Subject. PDF uses FileName and appends
     * ".pdf", so "report" becomes "report.pdf" while "A.PDF" is kept and a missing name stays "".
     * DocumentsLink uses a fixed string. Other types try FileName, then Filename. ProgramLink gets
     * no tile.
     */
    private void createAttachmentView(final AttachmentType attachmentType,
            final Map<String, Object> attachment)
            throws Exception {

        String displayName;
        final List properties = read(attachment, "Properties");
        switch (attachmentType) {
            case Message:
            case Task:
                displayName = (String)readTypedMap(properties, "Subject");
                break;
            case PDF:
                displayName = Objects.toString((String)readTypedMap(properties, "FileName"), "");
                if (!StringUtil.isBlank(displayName) && !displayName.toLowerCase().endsWith(".pdf")) {
                    displayName += ".pdf";
                }
                break;
            case ProgramLink:
                // never show this
                return;
            case DocumentsLink:
                displayName = getString(R.string.tile_documents);
                break;
            default:
                displayName = (String)readTypedMap(properties, "FileName");
                if (StringUtil.isBlank(displayName)) {
                    displayName = (String)readTypedMap(properties, "Filename");
                }
        }

        // The file is tracked as soon as it exists, so it is deleted even if building the view
        // fails. Its length is the JSON size, including the encoded payload, not the decoded size.
        final File tempFile = writeToTempFile(attachment);
        m_AttachmentTempFiles.add(tempFile);

        // A final copy of the label for the click listener, since displayName is reassigned above.
        final String capturedName = displayName;
        final View attachmentView = ViewUtil.newAttachmentView(
                this,
                m_LayoutAttachments,
                capturedName,
                tempFile.length(),
                m_LayoutAttachments.getChildCount(),
                attachmentType.getIcon());

        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Errors on tap are shown as a message and logged; the activity keeps running.
                try {
                    displayAttachment(attachmentType, capturedName, tempFile);
                } catch (final Exception e) {
                    WidgetUtil.showError(MessagingAttachmentViewerActivity.this, e.getMessage());
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Parses the attachment's JSON file again and reads its top-level "Base64" string; a blank
     * value throws. The decoded bytes go to externalCache/base64/displayName, or a UUID name when
     * the label is blank. The file is tracked for deletion. A later attachment with the same label
     * overwrites it.
     */
    private File extractBase64fromJson(final File jsonFile,
            final String displayName) throws Exception {
        try(final InputStreamReader inputStreamReader = new InputStreamReader(
                new BufferedInputStream(new FileInputStream(jsonFile)))) {

            final Type type = CommunicationUtil.PROPERTY_MAP_TYPE_TOKEN.getType();
            final Map<String, Object> container = m_Gson.fromJson(inputStreamReader, type);
            final String base64 = read(container, "Base64");
            if (StringUtil.isBlank(base64)) {
                throw new IllegalStateException("No Base64 in file");
            }

            final String tempfileName = StringUtil.isBlank(displayName)
                    ? UUID.randomUUID().toString()
                    : displayName;
            final File tempDir = new File(getExternalCacheDir(), "base64");
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    throw new IOException("Could not create " + tempDir);
                }
            }

            final File tempFile = new File(tempDir, tempfileName);
            // The trailing separator matters. With tempDir /c/base64, the name "../base64x/f"
            // resolves to /c/base64x/f, which starts with "/c/base64" but not with "/c/base64/",
            // so it is rejected.
            final String tempDirPath = tempDir.getCanonicalPath() + File.separator;
            if (!tempFile.getCanonicalPath().startsWith(tempDirPath)) {
                throw new IOException("Invalid file name " + tempfileName);
            }
            Files.write(BaseEncoding.base64().decode(base64), tempFile);

            m_AttachmentTempFiles.add(tempFile);

            return tempFile;
        }
    }

    /**
     * Binary types (PDF, File, JPEG, TIF, PNG) are decoded to a real file. Message and Task pass
     * their JSON file unchanged for a viewer to parse. Any other type shows an error. Every launch
     * uses REQUEST_VIEW_ATTACHMENT, so all results arrive in onPdfViewer.
     */
    @SuppressWarnings("unchecked")
    private void displayAttachment(final AttachmentType attachmentType, final String displayName,
            final File jsonFile)
            throws Exception {

        File attachmentFile = null;
        switch (attachmentType) {
            case PDF:
            case File:
            case JPEG:
            case TIF:
            case PNG:
                // need to extract the contents from the json file.
                attachmentFile = extractBase64fromJson(jsonFile, displayName);
                break;
            case Message:
            case Task:
                attachmentFile = jsonFile;
                break;
            default:
                WidgetUtil.showError(this, "Cannot display " + displayName);
                return;
        }

        if (attachmentType == AttachmentType.File) {
            FileUtil.displayNative(this, attachmentFile, Constants.REQUEST_VIEW_ATTACHMENT);
        } else {
            // The viewer class comes from the attachment type; null means the type has no viewer.
            final Class<?> viewerClass = attachmentType.getViewerActivity();
            if (viewerClass == null) {
                WidgetUtil.showError(this, getString(R.string.error_unsupported_attachment));
                return;
            }

            if (viewerClass == PdfViewActivity.class) {
                PdfViewActivity.openPdfViewer(this, displayName, attachmentFile,
                                              R.style.activityTheme_section_messaging,
                                              Constants.REQUEST_VIEW_ATTACHMENT, 0);
            } else {
                final Intent intent = new Intent(this, viewerClass);
                // Uses the same "File" extra that onCreate reads.
                intent.putExtra("File", attachmentFile);
                startActivityForResult(intent, Constants.REQUEST_VIEW_ATTACHMENT);
                ViewUtil.applyTransitionsDrillDown(this);
            }
        }
    }

    /**
     * Receives results from every viewer started with REQUEST_VIEW_ATTACHMENT. Only
     * RESULT_CODE_UNEXPECTED_ERROR raises an error notification; other result codes are ignored.
     */
    @OnActivityResult(Constants.REQUEST_VIEW_ATTACHMENT)
    public void onPdfViewer(final int resultCode, final Intent data) {
        if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
            notificationManager.newMessage().withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_open_attachment)
                    .withMessage(ch.abacus.android.auth.R.string.error_unexpected)
                    .show();
        }
    }

    /**
     * Joins recipients' FullName values with "," and no space, so Ann and Bob give "Ann,Bob". A
     * null list gives "", and a missing FullName appears as "null".
     */
    private String toString(final List<Map> recipients) {
        if (recipients == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (final Map recipient : recipients) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Objects.toString(read(recipient, "FullName")));
        }
        return sb.toString();
    }
}
