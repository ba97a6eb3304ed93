/*
 * Builds the parameter maps and payload objects the app sends to its server API. These cover
 * form-style command maps for session setup, messaging, processes, dossiers, snapshots and views;
 * plain request-data objects that callers serialize themselves; and multipart uploads of time and
 * expense items together with their files. Each map builder creates a fresh LinkedMultiValueMap,
 * sets fields such as session, command, mandant and the protocol version "1.3", then calls
 * writeClientInfo, and nested options are added as Gson JSON strings under keys such as "response"
 * or "options". The injected collaborators must be filled in by the dependency injector before any
 * instance method runs, because the serializing and upload paths use them directly. The static
 * buildApiUri normalizes a server address.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;

import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.data.Payment;
import ch.abacus.android.abaclik2.sync.data.PaymentActivity;
import ch.abacus.android.abaclik2.sync.data.PaymentBeacon;
import ch.abacus.android.abaclik2.sync.data.PaymentCard;
import ch.abacus.android.abaclik2.sync.data.PaymentCategory;
import ch.abacus.android.abaclik2.sync.data.PaymentDocument;
import ch.abacus.android.abaclik2.sync.data.PaymentFolder;
import ch.abacus.android.abaclik2.sync.data.PaymentGrobplan;
import ch.abacus.android.abaclik2.sync.data.PaymentProject;
import ch.abacus.android.abaclik2.sync.data.PaymentSignature;
import ch.abacus.android.abaclik2.sync.data.PaymentStates;
import ch.abacus.android.abaclik2.sync.data.PaymentTariff;
import ch.abacus.android.abaclik2.sync.data.PaymentTime;
import ch.abacus.android.abaclik2.sync.data.PaymentTrip;
import ch.abacus.android.abaclik2.sync.data.Payments;
import ch.abacus.android.abaclik2.sync.data.UserField;
import ch.abacus.android.abaclik2.util.AbaApiUtils;
import ch.abacus.android.abainbox.activities.editor.UriAttachment;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.dossier.requestdata.RequestDataEssBrowseDossier;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataContinueProcess;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataMarkAsRead;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataStartDeviceProcess;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotFilter;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotOrderBy;
import ch.abacus.android.abainbox.services.snapshot.requestdata.RequestDataBrowseSnapshot;
import ch.abacus.android.abainbox.services.snapshot.requestdata.RequestDataCreateSnapshot;
import ch.abacus.android.abainbox.services.sync.data.AttachmentDescriptor;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataAccept;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataComplete;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataCreateApprovalItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataDelete;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataDownloadProcessResource;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataForward;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataListApprovalItems;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataListOwnedProcesses;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataNewMessage;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataNewTask;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReceiveArchiveDocument;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReceiveAttachment;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReceiveMessageList;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReject;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReply;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataReplyApprovalItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRequestVisum;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRevokeApprovalItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataStartProcess;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataTouch;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataWithAttachments;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;

import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Keeps no per-request state: every build method returns a new map or data object, and the only
 * fields are the injected collaborators, so one injected instance can serve many requests.
 */
public class RequestBuilder
{
    private static final String TAG = RequestBuilder.class.getName();
    private static final boolean LOGGING = false;

    /**
     * Supplies time spans, quantities, the signature attachment, attachment files and MIME types,
     * and resolves enumerator links against the item's account; only buildUploadPayments and
     * addPaymentDocument use it.
     */
    @Inject
    ItemManager itemManager;
    /**
     * Used only by addPaymentDocument, to render the 640 by 480 thumbnail that is uploaded next to
     * each local attachment file.
     */
    @Inject
    FileStore fileStore;
    /**
     * Serializes request-data objects into the JSON strings placed under "response" or "options"
     * and into the per-item upload parts, and parses stored outbox JSON back into typed objects in
     * buildOutboxCommand.
     */
    @Inject
    Gson m_Gson;
    /**
     * Gives a fresh identifier when a project, activity type, folder, expense type or payment
     * medium has no remote id of its own.
     */
    @Inject
    UuidGenerator uuidGenerator;
    /**
     * Finds an item's payment medium by enumerator id and decides whether that medium counts as
     * business use for the card's usage type.
     */
    @Inject
    PaymentMediumManager paymentMediumManager;
	//------------------------------------------------------------------------------------------------------------------
    private void attachJson(MultiValueMap<String, Object> request, Object object, String identifier)
    {
        // Serializes the object with Gson and wraps the bytes as one multipart part with its own
        // headers, so the upload carries JSON next to the binary file parts added by
        // addPaymentDocument.
        byte[] byteArray;
        try
        {
            String jsonString = m_Gson.toJson(object);
            // The JSON is sent as UTF-8 bytes rather than as a String, so the part has a fixed
            // encoding that matches the Content-Encoding header below.
            byteArray = jsonString.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e); // should never happen, UTF-8 is always supported
        }

        MultiValueMap<String, String> headers = new LinkedMultiValueMap();
        // The form name gets ".json" appended while the file name does not: identifier "ids" gives
        // "form-data; name=ids.json; filename=ids".
        headers.add("Content-Disposition", String.format("form-data; name=%s.json; filename=%s", identifier, identifier));
        headers.add("Content-Encoding", "utf-8");
        headers.add("Content-Type", "application/json");
        // setAll runs after the three adds and replaces the value list of every key the shared
        // headers contain, so a shared header with the same name as one above takes the place of
        // the local value.
        headers.setAll(AbaApiUtils.getAbacusHeaders());

        HttpEntity<byte[]> httpEntity = new HttpEntity<>(byteArray, headers);

        // add appends instead of replacing, so two calls with the same identifier both stay in the
        // request under one key, in call order, because LinkedMultiValueMap keeps insertion order.
        request.add(identifier, httpEntity);
    }
    //------------------------------------------------------------------------------------------------------------------
    private static URI buildApiUriInternal(URI uri) throws URISyntaxException
    {
        String scheme = uri.getScheme();
        String userInfo = uri.getUserInfo();
        String host = uri.getHost();
        int port = uri.getPort();
        String path = uri.getPath();
        String query = uri.getQuery();
        String fragment= uri.getFragment();

        // Any scheme other than exactly "https", including "http", "HTTPS" and a missing scheme,
        // becomes "https". The port is kept, so an explicit port given for http stays in the
        // rebuilt address.
        if (scheme == null || !scheme.equals("https"))
        {
            scheme = "https";
        }

        // Credentials written into the address, as in "user:pw@host", are removed and never reach
        // the rebuilt URI.
        if (userInfo != null)
        {
            userInfo = null;
        }

        if (path != null)
        {
            StringBuilder b = new StringBuilder();
            // Splitting on runs of slashes leaves an empty first element for the leading slash,
            // which the loop skips, and Java drops trailing empty strings. So "//a///b/" becomes
            // "/a/b" and "/" becomes "".
            String[] parts = path.split("/+");
            for (String p : parts)
            {
                if (!StringUtils.isNullOrEmpty(p))
                {
                    b.append('/');
                    b.append(p);
                }
            }
            path = b.toString();
        }
        else
        {
            // getPath returns null for opaque URIs such as "mailto:x"; treating that as empty lets
            // the "/pad" suffix still be added.
            path = "";
        }

        if (!path.endsWith("/pad"))
        {
            path += "/pad";
        }

        if (path.length() == 0)
        {
            path = null;
        }

        if (fragment != null)
        {
            fragment = null;
        }

        // The multi-argument URI constructor quotes characters that are not legal in each
        // component. The path always begins with a slash here, so its relative-path error cannot
        // occur, though other malformed components can still throw URISyntaxException.
        return new URI(scheme, userInfo, host, port, path, query, fragment);
    }
    //------------------------------------------------------------------------------------------------------------------
    public static URI buildApiUri(String suggested) throws URISyntaxException
    {
        // this method does not handle local URIs (i.e. when suggested is path part only)
        return buildApiUriInternal(new URI(suggested));
    }
    //------------------------------------------------------------------------------------------------------------------
    private void writeClientInfo(MultiValueMap request)
    {
        // Writes the fixed platform, version and client-type fields that every built request
        // carries. The raw MultiValueMap parameter lets both the String-valued map of
        // buildInitForOAuth and the Object-valued maps share this method; set replaces any earlier
        // value under these keys.
        request.set("clientPlatform", "Android");
        request.set("clientVersion", "2.12.2-141");
        request.set("clientType", "AbaCliK");
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildInit(String verificationCode, String verificationMandant, String username, String password)
    {
        // Password login: the user name and password go out as the form fields "id" and "key",
        // together with the verification code and mandant, and "disableencryption" is set to
        // "true".
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

        request.set("command", "init");
        request.set("disableencryption", "true");
        request.set("id", username);
        request.set("key", password);
        request.set("verificationCode", verificationCode);
        request.set("verificationMandant", verificationMandant);
        request.set("version", "1.3");

        writeClientInfo(request);

        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, String> buildInitForOAuth(String verificationCode, String verificationMandant, String clientId)
    {
        // Differs from buildInit by sending a client id instead of user credentials, and it is
        // typed String to String because every value here is plain text.
        MultiValueMap<String, String> request = new LinkedMultiValueMap<String, String>();
        request.set("command", "init");
        request.set("clientId", clientId);
        request.set("verificationCode", verificationCode);
        request.set("verificationMandant", verificationMandant);
        request.set("version", "1.3");
        writeClientInfo(request);
        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildInitForHMAC(String verificationCode, String verificationMandant, String clientId)
    {
        // Same fields as buildInitForOAuth plus the fixed scope "DefaultScope"; the map is typed
        // Object like the other builders.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();
        request.set("command", "init");
        request.set("clientId", clientId);
        request.set("verificationCode", verificationCode);
        request.set("verificationMandant", verificationMandant);
        request.set("version", "1.3");
        request.set("scope", "DefaultScope");
        writeClientInfo(request);
        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildClose(String session)
    {
        // Ends the given session. It also sets polling to "1", a flag that the process, snapshot,
        // view and upload builders set as well.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

        request.set("command", "close");
        request.set("session", session);
        request.set("version", "1.3");

        writeClientInfo(request);
        request.set("polling", "1");

        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildListCategories(String session, int mandant)
    {
		// mandant is written as a decimal string because every form value here is text;
		// "omitCategories" is always sent as "true".
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
        request.set("session", session);
        request.set("command", "list-categories");
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");
		writeClientInfo(request);
        request.set("omitCategories", "true");
        return request;
    }
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildListApprovalItems(String session, int mandant)
	{
		// The nested request is a freshly constructed RequestDataListApprovalItems with no field
		// set here, so its JSON under "response" contains only that class's own defaults.
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
		request.set("session", session);
		request.set("command", "approvalresponse");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		RequestDataListApprovalItems rdata = new RequestDataListApprovalItems();

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataRevokeApprovalItem buildRevokeApprovalItem(String approvalId)
	{
		// Returns only the data object, not a form map; the caller decides how to serialize and
		// send it.
		RequestDataRevokeApprovalItem rdata = new RequestDataRevokeApprovalItem();
		rdata.approvalId = approvalId;
		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildReceiveMessageList(String session, int mandant, String messageType)
    {
        // Only messageType is set on the nested data, so it alone tells the server which message
        // list to return; the outer command stays "messagingresponse".
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
        request.set("session", session);
        request.set("command", "messagingresponse");
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");

        writeClientInfo(request);

        RequestDataReceiveMessageList rdata = new RequestDataReceiveMessageList();
        rdata.messageType = messageType;
        String rdataString = m_Gson.toJson(rdata);
        request.set("response", rdataString);

        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildReceiveAttachment(String session, int mandant, int attachmentIndex,
                                                                         String id, String messageType)
    {
        // Shares the outer form with buildReceiveMessageList; the attachment is chosen by message
        // id, message type and zero-based attachment index inside the nested JSON.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
        request.set("session", session);
        request.set("command", "messagingresponse");
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");

        writeClientInfo(request);

        RequestDataReceiveAttachment rdata = new RequestDataReceiveAttachment();
        rdata.attachmentIndex = attachmentIndex;
        rdata.id = id;
        rdata.messageType = messageType;
        // The inner command is the only difference from buildReceiveAttachmentJson; the outer
        // command field is "messagingresponse" for both.
        rdata.command = "receive-attachment";

        String rdataString = m_Gson.toJson(rdata);
        request.set("response", rdataString);
        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildReceiveAttachmentJson(
            String session, int mandant, int attachmentIndex,
            String id, String messageType)
    {
        // Same request as buildReceiveAttachment except that the inner command asks for the JSON
        // form of the attachment.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
        request.set("session", session);
        request.set("command", "messagingresponse");
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");

        writeClientInfo(request);

        RequestDataReceiveAttachment rdata = new RequestDataReceiveAttachment();
        rdata.attachmentIndex = attachmentIndex;
        rdata.id = id;
        rdata.messageType = messageType;
        // The inner command "receive-attachment-json" is the value that sets this request apart
        // from buildReceiveAttachment.
        rdata.command = "receive-attachment-json";

        String rdataString = m_Gson.toJson(rdata);
        request.set("response", rdataString);
        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildReceiveArchiveDocument(String session, int mandant, Document doc)
    {
        // The nested mandant is copied from the document, not from the mandant argument, so the
        // outer form field and the JSON may name different mandants.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
        request.set("session", session);
        request.set("command", "messagingresponse");
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");

        writeClientInfo(request);

        RequestDataReceiveArchiveDocument rdata = new RequestDataReceiveArchiveDocument();
        rdata.mandant = doc.mandant;
        rdata.did = doc.did;
        rdata.aid = doc.aid;
        String rdataString = m_Gson.toJson(rdata);
        request.set("response", rdataString);

        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    private void copyRecipients(List<String> src, List<String> dst)
    {
        // Appends, so anything already in dst stays; a null src throws NullPointerException
        // through addAll.
        dst.addAll(src);
    }
    //------------------------------------------------------------------------------------------------------------------
    private void copyAttachments(List<UriAttachment> src, List<AttachmentDescriptor> dst)
    {
        // Numbers the attachments from 0 in list order. buildOutboxCommand later reads localURI
        // and localName back to upload the bytes. Example: a file named "scan.pdf" gives
        // pathExtension "pdf", while a name without a dot gives an empty extension.
        int attachmentIdx = 0;
        for (UriAttachment a : src)
        {
            AttachmentDescriptor d = new AttachmentDescriptor();
            d.index = attachmentIdx;
            d.identifier = a.identifier;
            d.pathExtension = Files.getFileExtension(a.name);
            d.localURI = a.uri.toString();
            d.localName = a.name;
            ++attachmentIdx;
            dst.add(d);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataNewMessage buildNewMessage(int mandant, String subject, String text, String guid, boolean receiptWhenOpened,
                                                 boolean copyToSentItems, List<String> recipients,
                                                 List<UriAttachment> attachments)
    {
        // The guid comes from the caller, and the recipient and attachment lists are copied into
        // the data object's own lists, so later changes to the caller's lists do not reach it.
        RequestDataNewMessage rdata = new RequestDataNewMessage();
        rdata.subject = subject;
        rdata.text = text;
        rdata.mandant = mandant;
        rdata.guid = guid;
        rdata.receiptWhenOpened = receiptWhenOpened;
        rdata.copyToSentItems = copyToSentItems;
        copyRecipients(recipients, rdata.recipients);
        copyAttachments(attachments, rdata.attachmentDescriptors);

        return rdata;
    }
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataReply buildReply(int mandant, String reference, String subject, String text, String guid, boolean receiptWhenOpened,
                                       boolean copyToSentItems, Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        // Same shape as buildNewMessage plus the reference and a date turned into the server's
        // date-time string by ServerFormatJSON.
        RequestDataReply rdata = new RequestDataReply();
        rdata.reference = reference;
        rdata.subject = subject;
        rdata.text = text;
        rdata.mandant = mandant;
        rdata.guid = guid;
        rdata.receiptWhenOpened = receiptWhenOpened;
        rdata.copyToSentItems = copyToSentItems;
        rdata.date = ServerFormatJSON.dateTimeToString(date);
        copyRecipients(recipients, rdata.recipients);
        copyAttachments(attachments, rdata.attachmentDescriptors);

        return rdata;
    }
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataForward buildForward(int mandant, String reference, String subject, String text, String guid, boolean receiptWhenOpened,
                                           boolean copyToSentItems, Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        // Field for field the same as buildReply; only the result type differs, and
        // buildOutboxCommand uses the outbox kind "forward" rather than "reply" to parse it back.
        RequestDataForward rdata = new RequestDataForward();
        rdata.reference = reference;
        rdata.subject = subject;
        rdata.text = text;
        rdata.mandant = mandant;
        rdata.guid = guid;
        rdata.receiptWhenOpened = receiptWhenOpened;
        rdata.copyToSentItems = copyToSentItems;
        rdata.date = ServerFormatJSON.dateTimeToString(date);
        copyRecipients(recipients, rdata.recipients);
        copyAttachments(attachments, rdata.attachmentDescriptors);

        return rdata;
    }
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataComplete buildComplete(int mandant, String reference, String subject, String text, boolean receiptWhenOpened,
								   boolean copyToSentItems, Date date, List<String> recipients, List<UriAttachment> attachments)
	{
		RequestDataComplete rdata = new RequestDataComplete();
		rdata.mandant = mandant;
		rdata.reference = reference;
		// There is no guid parameter: the guid repeats the reference value, and the reject and
		// accept builders below do the same.
		rdata.guid = reference;
		rdata.subject = subject;
		rdata.text = text;
		rdata.receiptWhenOpened = receiptWhenOpened;
		rdata.copyToSentItems = copyToSentItems;
		rdata.date = ServerFormatJSON.dateTimeToString(date);
		copyRecipients(recipients, rdata.recipients);
		copyAttachments(attachments, rdata.attachmentDescriptors);

		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataReject buildReject(int mandant, String reference, String subject, String text, boolean receiptWhenOpened,
									boolean copyToSentItems, Date date, List<String> recipients, List<UriAttachment> attachments)
	{
		RequestDataReject rdata = new RequestDataReject();
		rdata.mandant = mandant;
		rdata.reference = reference;
		// Same fields as buildComplete; only the type differs, and buildOutboxCommand uses it for
		// the outbox kind "reject".
		rdata.guid = reference;
		rdata.subject = subject;
		rdata.text = text;
		rdata.receiptWhenOpened = receiptWhenOpened;
		rdata.copyToSentItems = copyToSentItems;
		rdata.date = ServerFormatJSON.dateTimeToString(date);
		copyRecipients(recipients, rdata.recipients);
		copyAttachments(attachments, rdata.attachmentDescriptors);

		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataAccept buildAccept(int mandant, String reference, String subject, String text, boolean receiptWhenOpened,
										  boolean copyToSentItems, Date date, List<String> recipients, List<UriAttachment> attachments)
	{
		RequestDataAccept rdata = new RequestDataAccept();
		rdata.mandant = mandant;
		rdata.reference = reference;
		// Same fields as buildComplete; only the type differs, and buildOutboxCommand uses it for
		// the outbox kind "accept".
		rdata.guid = reference;
		rdata.subject = subject;
		rdata.text = text;
		rdata.receiptWhenOpened = receiptWhenOpened;
		rdata.copyToSentItems = copyToSentItems;
		rdata.date = ServerFormatJSON.dateTimeToString(date);
		copyRecipients(recipients, rdata.recipients);
		copyAttachments(attachments, rdata.attachmentDescriptors);

		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataNewTask buildNewTask(int mandant, String subject, String text, String guid,
										   Date start_date, Date due_date, boolean has_to_accept,
										   boolean receiptWhenOpened, boolean copyToSentItems, List<String> recipients, List<UriAttachment> attachments)
	{
		RequestDataNewTask rdata = new RequestDataNewTask();
		rdata.subject = subject;
		rdata.text = text;
		rdata.mandant = mandant;
		rdata.guid = guid;
		// Both the start and due dates go through dateTimeToString, so they carry a time of day,
		// not only a calendar day.
		rdata.start_date = ServerFormatJSON.dateTimeToString(start_date);
		rdata.due_date = ServerFormatJSON.dateTimeToString(due_date);
		rdata.has_to_accept = has_to_accept;
		rdata.receiptWhenOpened = receiptWhenOpened;
		rdata.copyToSentItems = copyToSentItems;
		copyRecipients(recipients, rdata.recipients);
		copyAttachments(attachments, rdata.attachmentDescriptors);

		return rdata;
	}
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataTouch buildTouch(String messageType, String guid)
    {
        // Only the guid and message type are set; no mandant or date goes with this request.
        RequestDataTouch rdata = new RequestDataTouch();
        rdata.guid = guid;
        rdata.messageType = messageType;

        return rdata;
    }
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataDelete buildDelete(int mandant, String messageType, String guid, String subject, String text, Date dateTime, List<String> recipients)
    {
        // Unlike the message builders, the recipients list is assigned, not copied, so the data
        // object shares the caller's list until it is serialized.
        RequestDataDelete rdata = new RequestDataDelete();
        rdata.mandant = mandant;
        rdata.guid = guid;
        rdata.messageType = messageType;
        rdata.recipients = recipients;
        rdata.subject = subject;
        rdata.text= text;
        rdata.date = ServerFormatJSON.dateTimeToString(dateTime);

        return rdata;
    }
    //------------------------------------------------------------------------------------------------------------------
    public RequestDataRequestVisum buildRequestVisum(int mandant, String reference, String text,
                                                    Date date, String actionOperation, List<String> selectedValues,
                                                     List<String> recipients)
    {
		// selectedValues and recipients are assigned by reference, and actionOperation goes into
		// the snake-case field action_operation.
		RequestDataRequestVisum rdata = new RequestDataRequestVisum();
        rdata.mandant = mandant;
		rdata.action_operation = actionOperation;
        rdata.selectedValues = selectedValues;
        rdata.text = text;
        rdata.date = ServerFormatJSON.dateTimeToString(date);
        rdata.reference = reference;
        rdata.recipients = recipients;
        return rdata;
    }
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataReplyApprovalItem buildReplyToApprovalItem(int mandant, String reference, String text,
									   Date date, String actionOperation, List<String> selectedValues)
	{
		// Same as buildRequestVisum without recipients, so the reply goes back through the
		// approval item given by reference.
		RequestDataReplyApprovalItem rdata = new RequestDataReplyApprovalItem();
		rdata.mandant = mandant;
		rdata.action_operation = actionOperation;
		rdata.selectedValues = selectedValues;
		rdata.text = text;
		rdata.date = ServerFormatJSON.dateTimeToString(date);
		rdata.reference = reference;
		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataCreateApprovalItem buildCreateApprovalItem(String approvalType,
																 Long approvalTypeCode,
																 String approvalId,
																 List<String> approvers,
																 Date startDay, Date startTime, boolean startHalfDay,
																 Date endDay, Date endTime, boolean endHalfDay,
																 String text, Date sentTime)
	{
		// Days go through dateToString and times through dateTimeToString, so startDate and
		// endDate carry only the day, while startTime, endTime and sentDate carry full timestamps.
		// The half-day flags and the boxed type code, which may be null, pass through unchanged.
		RequestDataCreateApprovalItem rdata = new RequestDataCreateApprovalItem();
		rdata.approvalType = approvalType;
		rdata.approvalTypeCode = approvalTypeCode;
		rdata.approvalId = approvalId;
		rdata.approvers = approvers;
		rdata.startDate = ServerFormatJSON.dateToString(startDay);
		rdata.startTime = ServerFormatJSON.dateTimeToString(startTime);
		rdata.startHalfDay = startHalfDay;
		rdata.endDate = ServerFormatJSON.dateToString(endDay);
		rdata.endTime = ServerFormatJSON.dateTimeToString(endTime);
		rdata.endHalfDay = endHalfDay;
		rdata.text = text;
		rdata.sentDate = ServerFormatJSON.dateTimeToString(sentTime);

		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildOutboxCommand(Context context, String session, int mandant, String cmd, String outboxReponse,
                                                                     String remoteId, String json) throws IOException
    {
        // Turns a stored outbox entry back into a form request. The stored JSON goes out unchanged
        // under "response", and for the listed message kinds it is also parsed to find the
        // attachments whose bytes must go along as extra parts.
        MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();
        request.set("session", session);
        request.set("command", cmd);
        request.set("mandant", Integer.toString(mandant));
        request.set("version", "1.3");

        writeClientInfo(request);

        request.set("response", json);
        // The item field is sent only when the entry already has a remote id.
        if (remoteId != null)
            request.set("item", remoteId);

        RequestDataWithAttachments requestDataWithAttachments = null;

		// Only the seven kinds below carry attachments. A null or any other kind leaves
		// requestDataWithAttachments null, and the request holds just the JSON. Example:
		// "complete" parses the JSON as RequestDataComplete and uploads each of its attachment
		// descriptors.
		if (outboxReponse != null)
		{
			switch (outboxReponse)
			{
				case "new_message":         { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataNewMessage.class); break; }
				case "reply":			    { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataReply.class); break; }
				case "forward":			    { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataForward.class); break; }
				case "complete":		    { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataComplete.class); break; }
				case "reject":		        { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataReject.class); break; }
				case "accept":			    { requestDataWithAttachments = m_Gson.fromJson(json, RequestDataAccept.class); break; }
				case "new_task":			{ requestDataWithAttachments = m_Gson.fromJson(json, RequestDataNewTask.class); break; }
			}
		}

        if (requestDataWithAttachments != null)
            for (final AttachmentDescriptor a : requestDataWithAttachments.attachmentDescriptors)
            {
				// localURI was written by copyAttachments as a URI string; it is parsed back and
				// passed to UriUtil.grantPermissions before its content is read.
				Uri uri = Uri.parse(a.localURI);
				UriUtil.grantPermissions(context, uri);

                // the file name of the resource is used as the name of the uploaded part
                ByteArrayResource fr = new ByteArrayResource(uriToByteArray(context, uri)) {
                    @Override
                    public String getFilename() throws IllegalStateException {
                        return a.localName;
                    }
                };
                // Parts are keyed by display name with set, so two attachments with the same
                // localName leave only the last one in the request.
                request.set(a.localName, fr);
            }

        return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    private byte[] uriToByteArray(Context context, final Uri uri) throws IOException
    {
        // The whole content is read into memory. openInputStream may return null, which
        // verifyNotNull turns into an exception, and the catch wraps that or any read failure into
        // an IOException that names the URI, so callers deal with one exception type.
        try (InputStream is = context.getContentResolver().openInputStream(uri))
        {
            Verify.verifyNotNull(is);
            return ByteStreams.toByteArray(is);
        }
        catch (Exception e)
        {
            throw new IOException("Failed to read " + uri, e);
        }
    }
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object>  buildListOwnedProcesses(String session, int mandant)
	{
		// mandant appears twice, as the outer form field and inside the nested process-list data.
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();
		request.set("session", session);
		request.set("command", "processresponse");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		RequestDataListOwnedProcesses rdata = new RequestDataListOwnedProcesses();
		rdata.mandant = mandant;

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildEssBrowseDossierList(String session, int mandant)
    {
	    // No nested JSON is added; the command and the mandant alone pick the dossier list.
	    MultiValueMap<String, Object> request = new LinkedMultiValueMap<>();

	    request.set("session", session);
	    request.set("command", "ess-browse-dossier-list");
	    request.set("mandant", Integer.toString(mandant));
	    request.set("version", "1.3");

	    writeClientInfo(request);
	    return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildEssBrowseDossier(String session, int mandant, List<String> storageIds)
    {
	    MultiValueMap<String, Object> request = new LinkedMultiValueMap<String,Object>();

	    request.set("session", session);
	    request.set("command", "ess-browse-dossier");
	    request.set("mandant", Integer.toString(mandant));
	    request.set("version", "1.3");

	    writeClientInfo(request);

	    // The storage ids are appended to the data object's list and sent as JSON under "options",
	    // not "response" as in the messaging and process builders.
	    RequestDataEssBrowseDossier rdata = new RequestDataEssBrowseDossier();
	    rdata.storageIds.addAll(storageIds);
	    request.set("options", m_Gson.toJson(rdata));

	    return request;
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildEssFetchDocument(String session, int mandant, String storageId, String did)
    {
	    MultiValueMap<String, Object> request = new LinkedMultiValueMap<String,Object>();

	    request.set("session", session);
	    request.set("command", "ess-fetch-dossier-document");
	    request.set("mandant", Integer.toString(mandant));
	    request.set("version", "1.3");

	    writeClientInfo(request);
	    // Storage id and document id are plain form fields ("sid", "did") rather than nested JSON.
	    request.set("sid", storageId);
	    request.set("did", did);

	    return request;
    }
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildDownloadStartableProcesses(String session, int mandant)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "processresponse");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		// The nested data is a new RequestDataDownloadStartableProcesses with no field set here,
		// so only its defaults are serialized.
		RequestDataDownloadStartableProcesses rdata = new RequestDataDownloadStartableProcesses();

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildStartProcess(String session, int mandant, ProcessDefinition definition, Map<String,String> variables)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "processresponse");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");
		// polling is set before writeClientInfo here and after it elsewhere; the keys differ, so
		// the order does not change the result.
		request.set("polling", "1");

		writeClientInfo(request);

		RequestDataStartProcess rdata = new RequestDataStartProcess();
		// The nested mandant, context and id come from the process definition, while the mandant
		// argument fills only the outer form field. The variables map is stored by reference and
		// read when toJson runs just below.
		rdata.mandant = definition.getMandant();
		rdata.context = definition.getContext();
		rdata.id = definition.getIdOnServer();
		rdata.variables = variables;

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	// StartDeviceProcess
	public MultiValueMap<String, Object> buildStartDeviceProcess(String session, int mandant, ProcessDefinition definition,
																 String operation, ProcessDataRecord dataRecord)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "processresponse");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		// Same identification as buildStartProcess, but the nested input carries an operation and
		// a data record instead of a variables map, and no polling flag is set.
		RequestDataStartDeviceProcess rdata = new RequestDataStartDeviceProcess();
		rdata.mandant = definition.getMandant();
		rdata.context = definition.getContext();
		rdata.id = definition.getIdOnServer();
		rdata.input.operation = operation;
		rdata.input.datarecord = dataRecord;

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildContinueProcess(String session, int accountMandant, int mandant, String id, String action, ProcessFormData form_data)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "processresponse");
		// Two mandants are used: accountMandant fills the outer form field, and mandant goes into
		// the nested data together with the process id, the chosen action and the form data.
		request.set("mandant", Integer.toString(accountMandant));
		request.set("version", "1.3");
		request.set("polling", "1");

		writeClientInfo(request);

		RequestDataContinueProcess rdata = new RequestDataContinueProcess();
		rdata.mandant = mandant;
		rdata.id = id;
		rdata.action = action;
		rdata.form_data = form_data;

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public RequestDataMarkAsRead buildMarkAsRead(int mandant, String processId)
	{
		// Returns only the data object; the caller sends it, much like buildRevokeApprovalItem.
		RequestDataMarkAsRead rdata = new RequestDataMarkAsRead();
		rdata.mandant = mandant;
		rdata.id = processId;
		return rdata;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildDownloadProcessResource(String session, int accountMandant,
																	  int mandant, String id, String continueId, String continueResourceId)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "processresponse");
		// Same split as buildContinueProcess: accountMandant is the outer form field and mandant
		// the nested one, with continueId and continueResourceId naming the resource to fetch.
		request.set("mandant", Integer.toString(accountMandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		RequestDataDownloadProcessResource rdata = new RequestDataDownloadProcessResource();
		rdata.mandant = mandant;
		rdata.id = id;
		rdata.continueId = continueId;
		rdata.continueResourceId = continueResourceId;

		request.set("response", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildCreateSnapshot(String session, int mandant, String name)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "create-snapshot");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		// The snapshot name goes into the data object's capitalized "Snapshot" field and out as
		// JSON under "options".
		RequestDataCreateSnapshot rdata = new RequestDataCreateSnapshot();
		rdata.Snapshot = name;

		request.set("options", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildBrowseSnapshot(String session, int mandant, String snapshot,
															 SnapshotBrowse browse,
															 List<SnapshotOrderBy> orderBy,
															 List<SnapshotFilter> filters)
	{
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		request.set("session", session);
		request.set("command", "browse-snapshot");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		// The snapshot name is a plain form field, while the browse settings, filters and ordering
		// are serialized together as JSON under "options".
		request.set("polling", "1");
		request.set("snapshot", snapshot);

		RequestDataBrowseSnapshot rdata = new RequestDataBrowseSnapshot();
		rdata.browse = browse;
		rdata.filters = filters;
		rdata.orderBy = orderBy;

		request.set("options", m_Gson.toJson(rdata));

		return request;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> setJobId(MultiValueMap<String, Object> request, String jobId)
	{
		// The cast requires a LinkedMultiValueMap, which every builder here creates; any other
		// MultiValueMap implementation throws ClassCastException. set replaces any earlier jobId,
		// and the same map is returned, not a copy.
		LinkedMultiValueMap<String, Object> linkedRequest = (LinkedMultiValueMap<String, Object>) request;
		linkedRequest.set("jobId", jobId);
		return linkedRequest;
	}
	//------------------------------------------------------------------------------------------------------------------
	public MultiValueMap<String, Object> buildDirectFetchView(String session, int mandant, String view,
															  MultiValueMap<String, Object> options,
															  String outputformat)
	{
		// The caller's options are copied first, so the fixed fields set afterwards win: an option
		// named "view", "session" or "command" is overwritten.
		MultiValueMap<String, Object> request = new LinkedMultiValueMap<String, Object>();

		// add options
		if (options != null)
			request.putAll(options);

		request.set("session", session);
		request.set("command", "direct-fetch-view");
		request.set("mandant", Integer.toString(mandant));
		request.set("version", "1.3");

		writeClientInfo(request);

		request.set("view", view);
		request.set("polling", "1");
		request.set("outputformat", outputformat);

		return request;
	}
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildUploadPayments(String session, String tenantNo, final List<Item> items) throws Exception
    {
		// Builds one multipart upload. After the fixed form fields, each item adds a JSON part
		// keyed by its remote id, plus file and thumbnail parts for its local attachments;
		// tenantNo goes out as "verificationCode".
		MultiValueMap<String, Object> multipartRequest = new LinkedMultiValueMap<>();
        multipartRequest.set("session", session);
        multipartRequest.set("command", "upload");
        multipartRequest.set("payload", "entry");
        multipartRequest.set("verificationCode", tenantNo);
        multipartRequest.set("handler", "abaclik");
        multipartRequest.set("polling", "1");
        multipartRequest.set("version", "1.3");

        writeClientInfo(multipartRequest);

        // The default zone is read once, but each item's offset is computed at that item's own
        // date, so items on either side of a daylight-saving change get different offsets.
        TimeZone tz = TimeZone.getDefault();

        for (final Item item : items)
        {
            // Each item gets its own Payments wrapper holding exactly one Payment, and attachJson
            // serializes the wrapper, not the bare payment.
            Payments wrapper = new Payments();

            List<TimeSpan> timeSpans = itemManager.getTimeSpans(item);
            // The flag is passed to both quantity calls and read afterwards to decide whether the
            // item is still being timed.
            AtomicBoolean isTimerRunning = new AtomicBoolean();
            BigDecimal rawQuantity = itemManager.getQuantity(item, isTimerRunning);
            Long rawDuration = itemManager.getRawQuantity(item, isTimerRunning);

            // Only presence items may be uploaded with a running timer; any other type aborts the
            // whole batch with IllegalArgumentException. For presence items the quantity and
            // duration are cleared to null, so the PRESENCE branch writes no end time.
            if (isTimerRunning.get())
            {
                if (item.getTypeEnum() != Item.Type.PRESENCE)
                    throw new IllegalArgumentException("timer is running on " + item.getTypeEnum() + " item " + item.getId());

                rawQuantity = null;
                rawDuration = null;
            }

            Payment payment = new Payment();
            wrapper.payments.add(payment);

            // deduction is written only for flat items, taken from the disabled flag; other items
            // keep the Payment default.
            if (item.getFlat())
            {
                payment.deduction = item.getDisabled();
            }

            payment.flat        = item.getFlat();
            payment.identifier  = item.getRemoteId();
            payment.comment     = item.getComment();
            payment.textInternal = item.getInternalText();
            payment.textExternal = item.getExternalText();
            // The point of interest is computed once and reused below as the location of every
            // time entry; 100 is the length limit passed on for addresses.
            payment.poi         = createPOIString(item, 100);

            switch (item.getTypeEnum())
            {
                // Expenses in the currency unit send the entered money amount and its currency.
                // Expenses in any other unit send the computed quantity as the amount with the
                // currency fixed to "CHF". Duration is "0.0" in both cases.
                case EXPENSE:
                {
                    if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode()))
                    {
                        payment.amount = ServerFormatJSON.moneyAmountToString(item.getAmount(), "0.0");
                        payment.currency = item.getCurrency();
                    }
                    else
                    {
                        payment.amount = ServerFormatJSON.quantityToString(rawQuantity, "0.0");
                        payment.currency = "CHF";
                    }

                    payment.duration = "0.0";

                    break;
                }

                // The quantity goes out as the duration. For temporal units the end date is the
                // item date plus the quantity taken as milliseconds: a start at 09:00 and a
                // quantity of 3600000 gives an end at 10:00.
                case ACTIVITY:
                {
                    payment.amount      = "0.0";
                    payment.currency    = "CHF";
                    payment.duration    = ServerFormatJSON.quantityToString(rawQuantity, "0.0");

                    Unit unit = itemManager.getCurrentUnit(item);
                    if (unit.isTemporal())
                        payment.endDate  = ServerFormatJSON.dateTimeToString(new Date(item.getDate().getTime() + item.getQuantity().longValue()));
                    break;
                }

                // When the item lists no time spans of its own, one PaymentTime is made from the
                // item date, marked as started manually at the point of interest. An end is added
                // only for a positive raw duration: 7200000 ms after 08:00 ends at 10:00.
                case PRESENCE:
                {
                    payment.amount      = "0.0";
                    payment.currency    = "CHF";
                    payment.duration    = ServerFormatJSON.quantityToString(rawQuantity, "0.0");

                    // A single time span for the whole item
                    if (item.getTimeSpans().isEmpty())
                    {
                        PaymentTime time = new PaymentTime();
                        if (payment.times == null)
                            payment.times = new ArrayList<>();
                        payment.times.add(time);

                        time.start      = ServerFormatJSON.dateTimeToString(item.getDate());
                        time.startedBy  = ZoneTrigger.Type.MANUALLY.id;
                        time.location   = payment.poi;

                        if (rawDuration != null && rawDuration > 0)
                        {
                            time.end        = ServerFormatJSON.dateTimeToString(new Date(
                                    item.getDate().getTime() + rawDuration));
                            time.stoppedBy  = ZoneTrigger.Type.MANUALLY.id;
                            time.locationEnd= payment.poi;
                        }
                    }

                    break;
                }

                // Any type other than expense, activity or presence aborts the whole batch, so no
                // partial request is returned.
                default:
                    throw new IllegalArgumentException("Unsupported item type: " + item.getTypeEnum());
            }

            int offset = tz.getOffset(item.getDate().getTime());
            // the sign is written separately, so hours and minutes use the absolute offset
            long absOffset = Math.abs((long) offset);
            // Examples: an offset of 5400000 ms gives 1 hour and 1800000 ms left over, which is 30
            // minutes, so "GMT+01:30"; an offset of -18000000 gives "GMT-05:00". Locale.US keeps
            // the digits ASCII.
            payment.tz = String.format(Locale.US, "GMT%s%02d:%02d",
                    offset >= 0 ? "+" : "-",
                    absOffset / DateUtils.HOUR_IN_MILLIS,
                    (absOffset % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);

            payment.address = null;
            payment.paymentType = item.getType();
            payment.position    = 0;
            payment.vatRegistrationNumber = item.getTaxIdentifier();
            // usageType is 1 for business accounts and 0 otherwise; the item's account must be
            // non-null here and in every resolveLinks call below.
            payment.usageType   = item.getAccount().getBusiness() ? 1 : 0;
            payment.startDate   = ServerFormatJSON.dateTimeToString(item.getDate());

            // Add position information (optional)
            Attachment pngSignature = null;

            // A location with both coordinates is preferred: its name becomes the venue, and its
            // street is used as the location text when the name is blank. Otherwise the raw posLat
            // and posLon fill a beacon without venue or text, and with neither, no beacon is sent.
            if (item.getLocation() != null
                    && item.getLocation().getLatitude() != null
                    && item.getLocation().getLongitude() != null)
            {
                GeoObject location = item.getLocation();

                payment.beacon = new PaymentBeacon();
                payment.beacon.latitude = location.getLatitude();
                payment.beacon.longitude = location.getLongitude();
                // Course, accuracies, altitude and speed are sent as the fixed string "0.0" in
                // both beacon branches.
                payment.beacon.course = "0.0";
                payment.beacon.verticalAccuracy = "0.0";
                payment.beacon.horizontalAccuracy = "0.0";
                payment.beacon.altitude = "0.0";
                payment.beacon.speed = "0.0";
                payment.beacon.venue = location.getName();
                if (StringUtil.isBlank(location.getName()))
                    payment.beacon.locationText = location.getStreet();
                else
                    payment.beacon.locationText = location.getName();
                // posTime holds epoch milliseconds; without it the beacon timestamp is null.
                payment.beacon.timestamp = (item.getPosTime() != null)
                        ? ServerFormatJSON.dateTimeToString(new Date(item.getPosTime().longValue()))
                        : null;
            }
            else if (item.getPosLat() != null && item.getPosLon() != null)
            {
                payment.beacon = new PaymentBeacon();
                payment.beacon.latitude = item.getPosLat();
                payment.beacon.longitude = item.getPosLon();
                payment.beacon.course = "0.0";
                payment.beacon.verticalAccuracy = "0.0";
                payment.beacon.horizontalAccuracy = "0.0";
                payment.beacon.altitude = "0.0";
                payment.beacon.speed = "0.0";
                payment.beacon.venue = null;
                payment.beacon.locationText = null;
                payment.beacon.timestamp = (item.getPosTime() != null)
                        ? ServerFormatJSON.dateTimeToString(new Date(item.getPosTime().longValue()))
                        : null;
            }

            // Check if there's a signature associated with the item
            pngSignature = itemManager.getSignatureAttachment(item);
            // The signature attachment is listed here by remote id and label. Its file is uploaded
            // below only when the item also has a signed PDF.
            if (pngSignature != null)
            {
                if (payment.signatures == null)
                    payment.signatures = new ArrayList<>();

                PaymentSignature signature = new PaymentSignature();
                signature.identifier    = pngSignature.getRemoteId();
                signature.title         = pngSignature.getLabel();

                payment.signatures.add(signature);
            }

            // Add project/process guideline/activity type/folder information

            if (item.getProject() != null)
            {
                // The identifier falls back to a fresh UUID when the project has no remote id,
                // while the link is the remote id of the enumerator that resolveLinks returns for
                // the item's account. A null result makes verifyNotNull throw VerifyException and
                // aborts the batch.
                payment.project = new PaymentProject();
                payment.project.identifier = StringUtil.isBlank(item.getProject().getRemoteId())
                        ? uuidGenerator.generate()
                        : item.getProject().getRemoteId();
                Enumerator answer = itemManager.resolveLinks(item.getProject(), item.getAccount());
                Verify.verifyNotNull(answer);
                payment.project.link = answer.getRemoteId();
                payment.project.title = item.getProject().getLabel();
            }

            if (item.getWorkPackage() != null)
            {
                Enumerator answer = item.getWorkPackage();

                // The work package uses its own remote id for both identifier and link, with no
                // resolution and no UUID fallback.
                payment.grobplan = new PaymentGrobplan();
                payment.grobplan.identifier = answer.getRemoteId();
                payment.grobplan.link        = answer.getRemoteId();
                payment.grobplan.title = item.getWorkPackage().getLabel();
            }

            if (item.getActivityType() != null)
            {
                // Same identifier, link and title pattern as the project, plus the activity type's
                // rate and value unit code.
                payment.activity = new PaymentActivity();
                payment.activity.identifier = StringUtil.isBlank(item.getActivityType().getRemoteId())
                        ? uuidGenerator.generate()
                        : item.getActivityType().getRemoteId();
                Enumerator answer = itemManager.resolveLinks(item.getActivityType(), item.getAccount());
                Verify.verifyNotNull(answer);
                payment.activity.link = answer.getRemoteId();
                payment.activity.title = item.getActivityType().getLabel();
                payment.activity.rate = item.getActivityType().getValueFactor();
                payment.activity.unit = item.getActivityType().getValueUnitCode();
            }

            if (item.getTariff() != null)
            {
                // The tariff gets only a resolved link and a title, with no identifier of its own.
                payment.tariff = new PaymentTariff();
                Enumerator answer = itemManager.resolveLinks(item.getTariff(), item.getAccount());
                Verify.verifyNotNull(answer);
                payment.tariff.link = answer.getRemoteId();
                payment.tariff.title = item.getTariff().getLabel();
            }

            if (item.getTrip() != null)
            {
                // The trip's link is its remote id and its title is its name, taken directly with
                // no resolution.
                payment.trip = new PaymentTrip();
                payment.trip.link = item.getTrip().getRemoteId();
                payment.trip.title = item.getTrip().getName();
            }

            if (item.getFolder() != null)
            {
                // Same identifier and link rules as the project.
                payment.folder = new PaymentFolder();
                payment.folder.identifier = StringUtil.isBlank(item.getFolder().getRemoteId())
                        ? uuidGenerator.generate()
                        : item.getFolder().getRemoteId();
                Enumerator answer = itemManager.resolveLinks(item.getFolder(), item.getAccount());
                Verify.verifyNotNull(answer);
                payment.folder.link = answer.getRemoteId();
                payment.folder.title = item.getFolder().getLabel();
            }

            if (item.getExpenseType() != null)
            {
                payment.category = new PaymentCategory();
                // The identifier prefers the global id, then the remote id, then a new UUID, and
                // empty strings count as missing. The link still comes from resolveLinks.
                boolean isGlobalId = !Strings.isNullOrEmpty(item.getExpenseType().getGlobalId());
                boolean isRemoteId = !Strings.isNullOrEmpty(item.getExpenseType().getRemoteId());
                payment.category.identifier = isGlobalId ? item.getExpenseType().getGlobalId() :
                        isRemoteId ? item.getExpenseType().getRemoteId() : uuidGenerator.generate();
                Enumerator answer = itemManager.resolveLinks(item.getExpenseType(), item.getAccount());
                Verify.verifyNotNull(answer);
                payment.category.link = answer.getRemoteId();
                payment.category.title = item.getExpenseType().getLabel();
                payment.category.vat = "1234";
            }

            if (item.getPaymentMedium() != null)
            {
                // The medium is looked up by the item's payment medium id; if none is found, the
                // payment simply has no card.
                PaymentMedium pmd = paymentMediumManager.findByEnumeratorId(item.getPaymentMediumId());
                if (pmd != null)
                {
                    String string = pmd.getEnumerator().getLabel();

                    payment.card = new PaymentCard();
                    boolean isRemoteId = !Strings.isNullOrEmpty(pmd.getEnumerator().getRemoteId());
                    payment.card.identifier = isRemoteId ? pmd.getEnumerator().getRemoteId() : uuidGenerator.generate();
                    Enumerator answer = itemManager.resolveLinks(pmd.getEnumerator(), item.getAccount());
                    Verify.verifyNotNull(answer);
                    payment.card.link = answer.getRemoteId();
                    // Year and month of the card's expiry are written as separate fields, both
                    // taken from the same expiration date.
                    payment.card.expirationYear = ServerFormatJSON.yearOnly(pmd.getExpirationDate());
                    payment.card.expirationMonth = ServerFormatJSON.monthOnly(pmd.getExpirationDate());
                    // A missing label or default currency is replaced by the literal "<unknown>",
                    // not left empty.
                    payment.card.name = string != null ? string : "<unknown>";
                    payment.card.usageType = paymentMediumManager.isBusiness(pmd) ? 1 : 0;
                    PaymentMedium.Type pt = PaymentMedium.Type.fromId(pmd.getEnumerator().getSubType());
                    // The enumerator sub-type is mapped through PaymentMedium.Type.fromId, and
                    // that type's idAbacus is what goes out as the method of payment.
                    payment.card.methodOfPayment = pt.idAbacus;
                    payment.card.comment = pmd.getComment();
                    payment.card.currency = pmd.getDefaultCurrency() != null ? pmd.getDefaultCurrency() : "<unknown>";
                    payment.card.verificationDigits = pmd.getCardNumber();
                }
            }

            // Add times
            for (TimeSpan timeSpan : timeSpans)
            {
                // Each time span adds one PaymentTime. The list is created lazily, so a payment
                // with no spans and no time made in the PRESENCE branch sends no times list at
                // all; an open span has a null end and so no locationEnd.
                PaymentTime time = new PaymentTime();
                if (payment.times == null)
                    payment.times = new ArrayList<>();
                payment.times.add(time);
                time.start   = ServerFormatJSON.dateTimeToString(timeSpan.getStart());
                time.end     = ServerFormatJSON.dateTimeToString(timeSpan.getEnd());
                time.startedAt  = ServerFormatJSON.dateTimeToString(timeSpan.getStartedAt());
                time.stoppedAt  = ServerFormatJSON.dateTimeToString(timeSpan.getStoppedAt());
                time.startedBy  = timeSpan.getStartedBy();
                time.stoppedBy  = timeSpan.getStoppedBy();

                // We don't distinguish between start and stop location
                time.location = payment.poi;
                if (time.end != null)
                    time.locationEnd = time.location;
            }

            // Add documents and signature
            if (!item.getAttachments().isEmpty())
            {
                // If any attachment is a signed PDF, only the last one found is uploaded, plus the
                // signature attachment if there is one. Otherwise every attachment is uploaded.
                // documents is created only here, and addPaymentDocument needs it to be non-null.
                Attachment signature = null;
                payment.documents = new ArrayList<>();

                // the last signed PDF wins
                for (Attachment a : item.getAttachments())
                {
                    if (a.getTypeEnum() == Attachment.Type.SIGNED_PDF)
                    {
                        signature = a;
                    }
                }

                if (signature != null)
                {
                    addPaymentDocument(multipartRequest, item, payment, signature);

                    if (pngSignature != null)
                        addPaymentDocument(multipartRequest, item, payment, pngSignature);
                }
                else
                {
                    for (Attachment a : item.getAttachments())
                        addPaymentDocument(multipartRequest, item, payment, a);
                }
            }

            // Add user defined fields
            List<ItemProperty> properties = item.getProperties();

            if (!properties.isEmpty())
            {
                // A TreeMap keeps the user fields sorted by remote id, so the JSON order does not
                // depend on the order of the property list.
                payment.userFields = new TreeMap<String, UserField>();

                for (ItemProperty ip : properties)
                {
                    Enumerator propertyDecl = ip.getProperty();

                    // A property without a declaration or without a declaration id aborts the
                    // whole upload rather than sending a field the server cannot match.
                    if (propertyDecl == null)
                        throw new RuntimeException("missing property declaration");

                    if (StringUtils.isNullOrEmpty(propertyDecl.getRemoteId()))
                        throw new RuntimeException("missing property declaration id");

                    String uid = propertyDecl.getRemoteId();
                    UserField userField = new UserField();

                    // Item property types map to the server's words "string", "number", "bool" and
                    // "enum"; a type that is not listed leaves userField.type at its default.
                    switch (ip.getTypeEnum())
                    {
                        case STRING:    userField.type = "string"; break;
                        case DECIMAL:   userField.type = "number"; break;
                        case BOOLEAN:   userField.type = "bool"; break;
                        case ENUMERATOR:userField.type = "enum"; break;
                    }

                    userField.value = ip.getValue();

                    // Keys are declaration remote ids, so a second property with the same
                    // declaration replaces the first.
                    payment.userFields.put(uid, userField);
                }
            }

            // The JSON part is keyed by the item's remote id, and attachJson appends, so items
            // that share a remote id add several parts under one key.
            attachJson(multipartRequest, wrapper, item.getRemoteId());
        }

        return multipartRequest;
    }
    //------------------------------------------------------------------------------------------------------------------
    private static String createPOIString(Item item, int limit)
    {
        // Returns the location's name when it is not blank, otherwise the result of
        // GeoObjectMapper.toLengthLimitedString for the location and the limit; null when the item
        // or its location is null.
        String venue = null;

        if (item != null && item.getLocation() != null)
        {
            if (!StringUtils.isNullOrBlank(item.getLocation().getName()))
            {
                venue = item.getLocation().getName();
            }
            else
            {
                venue = GeoObjectMapper.toLengthLimitedString(item.getLocation(), limit);
            }
        }

        return venue;
    }
    //------------------------------------------------------------------------------------------------------------------
    private void addPaymentDocument(MultiValueMap<String, Object> multipartRequest, Item item, Payment payment, Attachment attachment) throws IOException
    {
        // The entry is added to payment.documents first; a missing item or attachment remote id
        // then aborts the whole upload with RuntimeException.
        PaymentDocument doc = new PaymentDocument();
        payment.documents.add(doc);

        doc.parentIdentifier = item.getRemoteId();
        doc.identifier = attachment.getRemoteId();

        if (StringUtils.isNullOrEmpty(doc.parentIdentifier))
            throw new RuntimeException("document.parentIdentifier is null or empty");

        if (StringUtils.isNullOrEmpty(doc.identifier))
            throw new RuntimeException("document.identifier is null or empty");

        // Signed PDFs are not uploaded as parts: the document points to their upload URL in
        // externalStorage, which must not be empty.
        if (attachment.getTypeEnum() == Attachment.Type.SIGNED_PDF)
        {
            doc.externalStorage = attachment.getUploadUrl();

            if (StringUtils.isNullOrEmpty(doc.externalStorage))
                throw new RuntimeException("document.externalStorage is null or empty");
        }
        else
        {
            //
            // Add parts for content and thumbnail of local files
            //

            File file = itemManager.getAttachmentFile(attachment);

            // A missing file, or a directory, keeps the document entry but adds no file or
            // thumbnail part.
            if (!file.exists() || file.isDirectory())
                return;

            // <Item-Remote-ID>:<Attachment-Remote-ID>:<Order>

            // Upload the attachment
            {
                // Part keys join item id, attachment id and a part number: item "I1" with
                // attachment "A7" gives "I1:A7:0" for the file and "I1:A7:1" for the thumbnail.
                // The form name is the local file name and the file name is this key.
                String id = item.getRemoteId() + ":" + attachment.getRemoteId() + ":" + 0;

                String contentType = itemManager.getAttachmentMimeType(attachment);

                MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
                headers.add("Content-Type", contentType);
                headers.add("Content-Disposition", "form-data; name=" + file.getName() + "; filename=" + id);
                headers.setAll(AbaApiUtils.getAbacusHeaders());

                HttpEntity<FileSystemResource> httpEntity =
                        new HttpEntity<>(new FileSystemResource(file), headers);

                // set is safe here because each key is unique per item and attachment pair, unlike
                // the JSON parts added by attachJson.
                multipartRequest.set(id, httpEntity);
            }

            {
                // The thumbnail is requested at 640 by 480, compressed in memory to JPEG at
                // quality 50, and sent with the same form name as the file but with part number 1.
                Bitmap thumbnailBitmap = fileStore.getAttachmentThumbnail(attachment, 640, 480, null);
                String id = item.getRemoteId() + ":" + attachment.getRemoteId() + ":" + 1;

                MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                headers.add("Content-Type", "image/jpeg");
                headers.add("Content-Disposition", "form-data; name=" + file.getName() + "; filename=" + id);

                headers.setAll(AbaApiUtils.getAbacusHeaders());

                HttpEntity<byte[]> httpEntity = new HttpEntity<>(os.toByteArray(), headers);
                multipartRequest.set(id, httpEntity);
            }
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    public MultiValueMap<String, Object> buildUploadState(
            String session, String tenantNo, final Collection<String> ids) throws Exception
    {
		// Same fixed fields as buildUploadPayments but with payload "state". The given ids are
		// copied into a PaymentStates object and sent as one JSON part keyed "ids", whose form
		// name is "ids.json".
		MultiValueMap<String, Object> multipartRequest = new LinkedMultiValueMap<>();
        multipartRequest.set("session", session);
        multipartRequest.set("command", "upload");
        multipartRequest.set("payload", "state");
        multipartRequest.set("verificationCode", tenantNo);
        multipartRequest.set("handler", "abaclik");
        multipartRequest.set("polling", "1");
        multipartRequest.set("version", "1.3");

        writeClientInfo(multipartRequest);

		PaymentStates states = new PaymentStates();
		states.states.addAll(ids);
        attachJson(multipartRequest, states, "ids");

        return multipartRequest;
    }
}
