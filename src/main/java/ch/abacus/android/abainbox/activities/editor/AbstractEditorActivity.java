/*
 * Base screen for writing a message: it picks the sending account, builds an address field from
 * that account's address book, collects attachments from the system file picker and, on send,
 * stores the message and requests an upload sync. onCreate reads the optional account id. A
 * subclass must then call initSpinnerAccount or initAccountProperties to set m_AbaClikAccount
 * before any address field is built, and must call initAttachmentsLayout before the first picker
 * result arrives. validate and insertOutboxItem come from the subclass. Chosen attachments collect
 * in m_UriAttachments, which subclasses read through getUriAttachments.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.message.LogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Activity to edit a new message.
 */
public abstract class AbstractEditorActivity extends AbaCliKActivity
{
    private static final String TAG = AbstractEditorActivity.class.getName();
    /**
     * The intent extra key starts with the class name so it cannot clash with other extras.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    /**
     * Null means the intent carried no account id; either value is passed on to loadAllForInbox.
     */
    protected Long accountId;

    /**
     * Package-private so the inject adapter in the same package can assign these fields.
     */
    @Inject AbaCliKAccountManager m_AbaclikAccountManager;
    @Inject AddressStore m_AddressStore;
    @Inject AppConfigUtils appConfigUtils;
    @Inject AbaClikNotificationManager m_NotificationManager;

    /**
     * The account the message will be sent from. Sending, the address book lookup and
     * getAbaCliKAccount all read it, and a new spinner choice replaces it.
     */
    protected AbaCliKAccount m_AbaClikAccount;

    /**
     * Builds a fresh address field from the address book of m_AbaClikAccount, so that field must
     * be set first. The same item list feeds the view, for its default token, and the adapter, for
     * the dropdown, so both match against the same addresses.
     */
    private AddressCompletionTextView newAddressCompletionTextView()
    {
        final List<AddressItem> data = new ArrayList<>();
        for (final Address address : m_AddressStore.loadAddressBook(m_AbaClikAccount)) {
            data.add(AddressItem.from(address));
        }

        final AddressCompletionTextView result = new AddressCompletionTextView(this, null, data);
        result.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        result.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Repeated tokens are refused; AddressItem.equals compares only name, so two entries with
        // the same name count as one address.
        result.allowDuplicates(false);

        final AddressItemAdapter adapter = new AddressItemAdapter(this, data);
        result.setAdapter(adapter);
        result.setThreshold(1); // Starts auto complete after the first char is typed
        result.requestFocus();

        return result;
    }

    /**
     * Subclasses place the given field in their layout. It receives a new instance each time the
     * selected account changes.
     */
    abstract void initAddressCompletionTextView(final AddressCompletionTextView textView);

    private View m_AddAttachmentButton;
    private ViewGroup m_LayoutAttachments;

    /**
     * Keeps the container for onActivityResult and appends the add button, so the button is its
     * last child.
     */
    protected void initAttachmentsLayout(final ViewGroup layoutAttachments)
    {
        m_LayoutAttachments = layoutAttachments;
        // Inflated without attaching, so the parent's layout params apply, then added explicitly
        // below.
        m_AddAttachmentButton = getLayoutInflater().inflate(R.layout.attachment_item_add, layoutAttachments, false);

        m_AddAttachmentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                startAddAttachment();
            }
        });

        layoutAttachments.addView(m_AddAttachmentButton);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The id is read only when the extra is present, which keeps "no account given" (null)
        // apart from any stored number.
        if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
            accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        }
        else {
            accountId = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Returning true makes the send and attachment actions show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                // A failed validate leaves the screen open with nothing stored; the item still
                // counts as handled.
                if (validate()) {
                    // The outbox item is written first and the upload sync is requested
                    // afterwards.
                    insertOutboxItem();
                    // request a sync
                    try {
                        m_AbaclikAccountManager.requestSync(this, m_AbaClikAccount, InboxUploadSyncHandler.class);
                        setResult(Constants.RESULT_ITEM_SENT);
                        finish();
                    } catch (AccountNotFoundException e) {
                        WidgetUtil.showException(this, e);
                    }
                }
                return true;
            case R.id.action_add_attachment:
                startAddAttachment();
                return true;
        }

        // Any other item, for example one a superclass added, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    protected abstract boolean validate();

    /**
     * Chooses the sending account in stages: accounts for the inbox, then those with messaging
     * active, then those that allow the given function. It returns false if loading failed or
     * nothing is left, after showing an error and closing the screen in the latter case. Example:
     * three inbox accounts, two with messaging and one allowing the function give one account, so
     * the chooser is hidden and that account is used.
     */
    protected boolean initSpinnerAccount(final String initialAndroidAccountId, final ViewGroup accountContainer, final Spinner accountSpinner, final SelfServiceFunction function)
    {
        // ---------------------------------------------------------------------
        // Load available accounts
        // ---------------------------------------------------------------------
        final List<AbaCliKAccount> accounts = new ArrayList<>();
        try {
            // accountId may be null here when the intent had no account extra.
            final List<AbaCliKAccount> allAccounts = m_AbaclikAccountManager.loadAllForInbox(accountId);
            for (final AbaCliKAccount account : allAccounts) {
                if (appConfigUtils.isMessagingActiveFor(account)) {
                    accounts.add(account);
                }
            }
        } catch (final AccountNotFoundException e) {
            // A load failure is only logged: the method returns false without closing the screen,
            // so the caller decides what happens.
            m_NotificationManager.log(LogMessage.Level.ERROR, TAG, null, e);
            return false;
        }

        // ---------------------------------------------------------------------
        // Not accounts -> finish activity
        // ---------------------------------------------------------------------
        if (accounts.isEmpty()) {
            finishWithError(getString(R.string.error_no_account_found));
            return false;
        }

        // ---------------------------------------------------------------------
        // Filter accordingly to function and get accountIds
        // ---------------------------------------------------------------------
        final List<String> accountNames = new ArrayList<>();
        for (final AbaCliKAccount accountProperties : accounts) {
            final boolean allowsFunction = m_AbaclikAccountManager.getSelfServiceFunction(accountProperties, function, true);
            if (allowsFunction) {
                // The spinner shows Android account ids, which loadBySystemAccountName turns back
                // into accounts.
                accountNames.add(accountProperties.getAndroidAccountId());
            }
        }

        // ---------------------------------------------------------------------
        // No accountIds -> finish activity
        // ---------------------------------------------------------------------
        if (accountNames.isEmpty()) {
            finishWithError(getString(R.string.error_no_account_found));
            return false;
        }
        else if (accountNames.size() > 1) {
            // ---------------------------------------------------------------------
            // Init account spinner
            // ---------------------------------------------------------------------
            accountContainer.setVisibility(View.VISIBLE);

            // The explicit argument wins. Otherwise the current account is used if it is one of
            // the offered ids, else the first entry is chosen below.
            String initialAccountName = initialAndroidAccountId;
            if (StringUtil.isBlank(initialAccountName)) {
                // Get initial selected Android account from current account
                final AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
                if (currentAccount != null) {
                    initialAccountName = currentAccount.getAndroidAccountId();
                    if (!accountNames.contains(initialAccountName)) {
                        initialAccountName = null;
                    }
                }
            }

            final ArrayAdapter<String> adapterAccounts = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, accountNames);
            accountSpinner.setAdapter(adapterAccounts);

            if (!StringUtil.isBlank(initialAccountName)) {
                // If the lookup yields null, the null check below falls back to the first offered
                // account.
                m_AbaClikAccount = m_AbaclikAccountManager.loadBySystemAccountName(initialAccountName);
            }
            if (m_AbaClikAccount == null) {
                m_AbaClikAccount = m_AbaclikAccountManager.loadBySystemAccountName(accountNames.get(0));
            }
            // The spinner starts on the chosen account's id.
            accountSpinner.setSelection(accountNames.indexOf(m_AbaClikAccount.getAndroidAccountId()));

            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
                {
                    // The old id is taken before the field is replaced, so the address field is
                    // rebuilt only on a real change.
                    final String oldAndroidAccountId = m_AbaClikAccount.getAndroidAccountId();
                    m_AbaClikAccount = m_AbaclikAccountManager.loadBySystemAccountName(adapterAccounts.getItem(position));
                    if (m_AbaClikAccount == null) {
                        // If the selected id no longer resolves to stored account data, the screen
                        // closes.
                        finishWithError("Account properties not found in db");
                        return;
                    }

                    // Reporting the same account again, for example the first selection after
                    // setup, keeps the tokens already entered.
                    if (!m_AbaClikAccount.getAndroidAccountId().equals(oldAndroidAccountId)) {
                        initAddressCompletionTextView(newAddressCompletionTextView());
                    }
                }

                @Override public void onNothingSelected(final AdapterView<?> parent)
                {
                }
            });
            // Builds the field once for the initial account; later changes rebuild it in the
            // listener.
            initAddressCompletionTextView(newAddressCompletionTextView());

            return true;
        }
        else {
            // With exactly one usable account there is nothing to choose, so the chooser is
            // hidden.
            accountContainer.setVisibility(View.GONE);
            m_AbaClikAccount = m_AbaclikAccountManager.loadBySystemAccountName(accountNames.get(0));
            initAddressCompletionTextView(newAddressCompletionTextView());
            return true;
        }
    }

    public AbaCliKAccount getAbaCliKAccount()
    {
        return m_AbaClikAccount;
    }

    /**
     * Alternative to initSpinnerAccount when the account is already known. It returns false for a
     * blank id or when no stored account matches.
     */
    protected boolean initAccountProperties(final String androidAccountId)
    {
        if (StringUtil.isBlank(androidAccountId)) {
            return false;
        }

        // Load account properties
        m_AbaClikAccount = m_AbaclikAccountManager.loadBySystemAccountName(androidAccountId);
        return m_AbaClikAccount != null;
    }

    /**
     * Shows the message, logs it as an error and closes the screen; callers return false right
     * after.
     */
    protected void finishWithError(final String message)
    {
        WidgetUtil.showError(this, message);
        m_NotificationManager.log(this, LogMessage.Level.ERROR, message, null);
        finish();
    }

    /**
     * Called only after validate returned true; it must store the message before the sync is
     * requested.
     */
    protected abstract void insertOutboxItem();

    /**
     * Request code that tells picker results apart from other results in onActivityResult.
     */
    private static final int REQUEST_ADD_FILE = 9;

    private void startAddAttachment()
    {
        final Intent intent;
        // TODO Filter mime types for android < 4.4?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        intent.setType("*/*");

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.action_add_attachment)), REQUEST_ADD_FILE);
        } catch (ActivityNotFoundException ex) {
            m_NotificationManager.newMessage().fromActivity(this).withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_no_file_manager_installed).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Bundle options)
    {
        // Only a successful result for the file picker is handled; a cancelled pick adds nothing,
        // and every result still reaches the superclass.
        if (requestCode == REQUEST_ADD_FILE && resultCode == RESULT_OK) {
            // Null when the picked item is not readable or its scheme is neither file nor content.
            final UriAttachment attachment = createUriAttachment(data.getData());
            if (attachment != null) {
                // Passes the add button's index (childCount - 1), since initAttachmentsLayout
                // appended it last.
                ViewUtil.newAttachmentView(this, m_LayoutAttachments, attachment.name, attachment.size, m_LayoutAttachments.getChildCount() - 1, null);

                // The list keeps attachments in the order they were added.
                m_UriAttachments.add(attachment);
            }
        }

        super.onActivityResult(requestCode, resultCode, data, options);
    }

    private final List<UriAttachment> m_UriAttachments = new ArrayList<>();

    /**
     * Reads name, MIME type and size for a file or content URI and gives each attachment a random
     * UUID. File URIs get no MIME type. Any other scheme, a missing file, an empty query or any
     * exception gives null, and exceptions are logged.
     */
    private UriAttachment createUriAttachment(final Uri dataUri)
    {
        final String scheme = dataUri.getScheme();
        try {
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                final File file = new File(dataUri.getPath());
                if (file.exists()) {
                    return new UriAttachment(dataUri, file.getName(), null, file.length(), UUID.randomUUID().toString());
                }
            }
            else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                final String[] attachmentProjection = { OpenableColumns.DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, OpenableColumns.SIZE };

                // Some providers return no cursor; the method then falls through to null.
                final Cursor cursor = getContentResolver().query(dataUri, attachmentProjection, null, null, null);
                if (cursor != null) {
                    try {
                        // Only the first row is read.
                        if (cursor.moveToFirst()) {
                            final UriAttachment result = new UriAttachment(dataUri,
                                    cursor.getString(cursor.getColumnIndexOrThrow(attachmentProjection[0])),
                                    cursor.getString(cursor.getColumnIndexOrThrow(attachmentProjection[1])),
                                    cursor.getLong(cursor.getColumnIndexOrThrow(attachmentProjection[2])),
                                    UUID.randomUUID().toString());

                            // add file extension manually
                            if (result.mimeType != null) {
                                // Makes the name end with the extension for its MIME type.
                                // Example: "scan.PDF" with application/pdf gives extension "pdf",
                                // so fileExtension is ".pdf". The lowercase name ends with it, so
                                // the suffix is cut to "scan" and ".pdf" is appended, giving
                                // "scan.pdf"; "scan" alone also becomes "scan.pdf".
                                final String mimeslashPattern = MimeTypeMap.getSingleton().getExtensionFromMimeType(result.mimeType);
                                final String fileExtension = "." + mimeslashPattern;
                                if (mimeslashPattern != null) {
                                    // The name is lowercased for the check so a suffix in another
                                    // case is replaced rather than doubled.
                                    if (result.name.toLowerCase().endsWith(fileExtension)) {
                                        result.name = (result.name.substring(0, result.name.length() - fileExtension.length()));
                                    }

                                    result.name = result.name + fileExtension;
                                }
                            }

                            return result;
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when a column lookup
                        // throws.
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error accessing attachment file", e);
        }

        return null;
    }

    /**
     * Returns the live list itself, so callers see attachments added later.
     */
    public List<UriAttachment> getUriAttachments()
    {
        return m_UriAttachments;
    }
}
