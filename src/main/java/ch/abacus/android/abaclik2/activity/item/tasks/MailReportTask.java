/*
 * Builds one mail chooser intent per account that reports a set of items as plain text.
 * execute(TaskCallbacks) loads the items by id, drops any that the accept hook rejects or that
 * have no account, and groups the rest by account id. The second execute method then walks the
 * accounts in order and calls createShareIntent, which calls appendText. For each item, appendText
 * has fillReportContent rebuild the shared bodyTextMap and then prints its entries. Because
 * bodyTextMap is an instance field that is cleared for every item, one task must not build two
 * reports at the same time.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.MailUtils;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.persistence.Order;

import com.google.gson.internal.LinkedHashTreeMap;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.inject.Inject;

/** Task creating mail report intents for items. */
public class MailReportTask extends BaseTask<List<MailReportTask.SubmissionIntent>> {

    /** Intent with user data. */
    public static class SubmissionIntent {

        /**
         * Chooser intent that lets the user pick a mail app for one account's report.
         */
        public final Intent intent;

        /**
         * Holds the reported item ids under the key "itemIds", so the caller knows which items the
         * intent covers.
         */
        public final Bundle userData;

        public SubmissionIntent(final Intent intent, final Bundle userData) {
            this.intent = intent;
            this.userData = userData;
        }
    }

    private static final String TAG = MailReportTask.class.getName();

    private static final String MAIL_SIGNATURE_DIVIDER = "******************************";

    private static final int MAX_ITEMS_PER_STATUS_REQUEST = 100;

    @Inject
    FileStore fileStore;

    @Inject
    ItemManager itemManager;

    @Inject
    PaymentMediumManager paymentMediumManager;

    @Inject
    AbaCliKAccountManager accountManager;

    private final List<Long> itemIds;

    /**
     * Field initializers run after the super(context) call, so getContext() already returns the
     * task's context here.
     */
    private final String mailSubject = getContext().getString(R.string.mail_subject);

    private final String mailSignature = getContext().getString(R.string.mail_signature);

    /**
     * Gson's LinkedHashTreeMap iterates in insertion order, so the body lines come out in the
     * order that fillReportContent puts them.
     */
    private final Map<CharSequence, CharSequence> bodyTextMap = new LinkedHashTreeMap<>();

    public MailReportTask(final Context context, final Long itemId) {
        this(context, Collections.singletonList(itemId));
    }

    public MailReportTask(final Context context, final Collection<Long> itemIds) {
        super(context);
        // Copies the ids so that later changes to the caller's collection have no effect on this
        // task.
        this.itemIds = new ArrayList<>(itemIds);
    }

    @Override
    public List<SubmissionIntent> execute(final TaskCallbacks callbacks) throws Exception {
        final Collection<Item> items = itemManager.loadItems(itemIds);

        // Accounts are compared only by getId(), so two account objects with the same id share one
        // entry, and reports are built in ascending id order.
        final Map<AbaCliKAccount, Set<Item>> itemsByAccount = new TreeMap<>(new Comparator<AbaCliKAccount>() {

            @Override
            public int compare(final AbaCliKAccount left, final AbaCliKAccount right) {
                return left.getId().compareTo(right.getId());
            }
        });
        for (final Item item : items) {

            // Subclasses can override accept to filter items; the base version keeps all of them.
            if (!accept(item)) {
                continue;
            }

            final AbaCliKAccount itemAccount = item.getAccount();
            // Items without an account cannot be given a recipient, so they are logged and left
            // out of every report.
            if (itemAccount == null) {
                Log.e(TAG, "item " + item.getId() + " is not associated with an account");
                continue;
            }

            Set<Item> accountItems = itemsByAccount.get(itemAccount);
            if (accountItems == null) {
                // The TreeSet drops items that Item.ID_COMPARATOR treats as equal, and it fixes
                // the order of items in the body and in the "itemIds" array.
                accountItems = new TreeSet<>(Item.ID_COMPARATOR);
                itemsByAccount.put(itemAccount, accountItems);
            }

            accountItems.add(item);
        }

        return execute(itemsByAccount, callbacks);
    }

    protected boolean accept(final Item item) {
        return true;
    }

    /** Creates different submission intents for all items in <code>itemsByAccount</code>. Association between item
        and account is used to choose the correct account email address.
        @param itemsByAccount items for different accounts.
        @return a List of SubmissionIntents, never <code>null</code>.
        @throws Exception */
    protected List<SubmissionIntent> execute(final Map<AbaCliKAccount, Set<Item>> itemsByAccount, final TaskCallbacks callbacks) throws Exception {

        // There is at most one intent per account, so this capacity is always large enough.
        final List<SubmissionIntent> submissionIntents = new ArrayList<>(itemsByAccount.size());

        int itemIndex = 0;

        // Progress is counted in accounts, not items. For 3 accounts it reports 0/3 first and then
        // rises to 3/3 as intents are created.
        callbacks.notifyProgressChanged(itemIndex, itemsByAccount.size());

        for (final Map.Entry<AbaCliKAccount, Set<Item>> accountAndItems : itemsByAccount.entrySet()) {

            // Cancellation is checked before each account, and the intents built so far are still
            // returned.
            if (callbacks.isCancelled()) {
                break;
            }

            final AbaCliKAccount account = accountAndItems.getKey();
            final Set<Item> items = accountAndItems.getValue();

            String email = account.getEMail();
            // A missing address still yields an intent, with an empty recipient that the user must
            // fill in.
            if (email == null) {
                email = "";
                Log.e(TAG, "Missing eMail address for account '" + account.getName() + "'");
            }

            // mail attachments, only used if we have just one item
            final ArrayList<Uri> attachmentUris = new ArrayList<>();
            // Attachments are added only when the account has exactly one item. With two items, no
            // files are attached at all.
            if (items.size() == 1) {
                final Item item = items.iterator().next();
                final List<Attachment> attachments = itemManager.getAttachments(item, Order.ASC, Attachment.Type.GENERIC, false);
                for (final Attachment attachment : attachments) {
                    final File file = itemManager.getAttachmentFile(attachment);
                    // Converts each attachment file into a content URI under the app's file
                    // provider authority, so another app can read it.
                    final Uri contentUri = ExtensibleFileProvider.getUriForFile(getContext(), "ch.abacus.android.abaclik2.provider.files", file);
                    attachmentUris.add(contentUri);
                }
            }

            final Intent emailIntent = createShareIntent(MailUtils.MessageType.TEXT_MAIL, email, items, attachmentUris);
            // When no intent is created, the account is skipped without a progress update, so the
            // last reported value can stay below the total.
            if (emailIntent != null) {
                // Without this flag, the receiving mail app could not open the attachment content
                // URIs.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                final Bundle userData = new Bundle();
                final long[] userDataItemIds = new long[items.size()];
                int userDataItemIdIndex = 0;
                for (final Item item : items) {
                    userDataItemIds[userDataItemIdIndex] = item.getId();
                    userDataItemIdIndex++;
                }
                userData.putLongArray("itemIds", userDataItemIds);

                submissionIntents.add(new SubmissionIntent(emailIntent, userData));

                itemIndex++;
                callbacks.notifyProgressChanged(itemIndex, itemsByAccount.size());
            }
        }

        return submissionIntents;
    }

    /**
     * Prints, for each item, a header line, its "label: value" lines and a divider, and then
     * appends the mail signature once at the very end.
     */
    private void appendText(final StringBuilder sb, final Collection<Item> items) {
        for (final Item item : items) {
            // Refills bodyTextMap for this item only; the loop below reads what this call put
            // there.
            fillReportContent(item);

            final Item.Type type = item.getTypeEnum();

            boolean activityWithAmount = false;

            // Types that the switch does not list, such as PRESENCE, keep this business activity
            // header.
            int headerResId = R.string.mail_report_activity_business_header;
            switch (type) {
                case DOCUMENTS_ONLY:
                    headerResId = R.string.mail_report_document_header;
                    break;

                case ACTIVITY:
                    final AbaCliKAccount itemAccount = item.getAccount();
                    if (itemAccount.getBusiness()) {
                        headerResId = R.string.mail_report_activity_business_header;
                    } else {
                        headerResId = R.string.mail_report_activity_personal_header;
                        // Activities on a non-business account report an amount, just like
                        // expenses do.
                        activityWithAmount = true;
                    }
                    break;

                case EXPENSE:
                case TRIP_EXPENSE:
                    headerResId = R.string.mail_report_expense_header;
                    activityWithAmount = true;
                    break;
            }

            if (activityWithAmount) {
                final CurrencyAmountConverter formatter = new CurrencyAmountConverter(true, null);
                // Currency.getInstance throws IllegalArgumentException for a code it does not
                // know. With no currency code, the formatter gets a null currency.
                final Currency currency = item.getCurrency() != null ? Currency.getInstance(item.getCurrency()) : null;
                formatter.setCurrency(currency);
                final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                // The header receives three format arguments: the currency code with a leading
                // space (for example " CHF", or "" without a currency), the formatted amount and
                // the short date and time.
                sb.append(getContext().getString(headerResId, currency != null ? " " + currency.getCurrencyCode() : "", formatter.convertBack(item.getAmount(), null),
                        df.format(item.getDate())));
            } else {
                final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                // Headers without an amount receive only the formatted date as their argument.
                sb.append(getContext().getString(headerResId, df.format(item.getDate())));
            }

            sb.append("\n");

            for (final Map.Entry<CharSequence, CharSequence> entry : bodyTextMap.entrySet()) {
                sb.append(entry.getKey());
                sb.append(": ");
                sb.append(entry.getValue());
                sb.append('\n');
            }

            sb.append(MAIL_SIGNATURE_DIVIDER + "\n");
        }
        sb.append(mailSignature);
    }

    /**
     * Puts the lines in a fixed order: location, then the type-specific fields, project, folder,
     * the start and end times for activities and presences, the comment and, for activities, the
     * signature.
     */
    private void fillReportContent(final Item item) {
        // each item gets its own body lines
        bodyTextMap.clear();

        final AbaCliKAccount account = item.getAccount();

        final Item.Type all = item.getTypeEnum();

        appendLocation(item);

        switch (all) {
            case DOCUMENTS_ONLY:
                break;

            case PRESENCE:
                break;

            case ACTIVITY:
                appendQuantity(item);
                appendRate(item, account);
                appendActivityType(item, account);
                break;

            case EXPENSE:
            case TRIP_EXPENSE:
                appendPaymentMedium(item);
                appendCategory(item, account);
                break;
        }

        appendProject(item, account);
        appendFolder(item, account);

        if (all == Item.Type.ACTIVITY || all == Item.Type.PRESENCE) {
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            final Date date = item.getDate();
            bodyTextMap.put(getContext().getString(R.string.label_activity_begins), dateFormat.format(date));

            final Long value = item.getQuantity();
            // The unit decides whether the quantity is a duration that can give an end time.
            final Unit storedUnit = itemManager.getCurrentUnit(item);

            if (value != null && storedUnit.isTemporal()) {
                // For temporal units, the quantity is added to the start as milliseconds. For
                // example, 5,400,000 added to 09:00 gives an end of 10:30 after rounding to
                // minutes.
                final Date end = CalendarUtils.roundToMinutes(new Date(date.getTime() + value));
                bodyTextMap.put(getContext().getString(R.string.label_activity_ends), dateFormat.format(end));
            }
        }

        appendComment(item);

        switch (all) {
            case ACTIVITY:
                appendActivitySignature(item);
                break;
        }
    }

    /**
     * Only plain-text mail is supported; asking for HTML_MAIL throws AssertionError.
     */
    private Intent createShareIntent(final MailUtils.MessageType messageType, final String email, final Collection<Item> items, final ArrayList<Uri> attachmentUris) {
        final StringBuilder text = new StringBuilder();

        switch (messageType) {
            case HTML_MAIL:
                throw new AssertionError();

            case TEXT_MAIL:
                appendText(text, items);
                break;
        }

        // Uses the one account address as the whole recipient array, together with the shared
        // subject, the built body and any attachment URIs.
        return MailUtils.createCustomChooserIntent(
                getContext(),
                R.string.prompt_send_with,
                messageType,
                new String[]{ email },
                null,
                null,
                mailSubject,
                text,
                attachmentUris,
                false);
    }

    private void appendLocation(final Item item) {
        final GeoObject geoObject = item.getLocation();
        if (geoObject != null) {
            final String location = GeoObjectMapper.toString(geoObject);
            // Adds a location line only when the mapper produces a non-empty string.
            if (location != null && !location.isEmpty()) {
                bodyTextMap.put(getContext().getString(R.string.label_location), location);
            }
        }
    }

    private void appendActivityType(final Item item, final AbaCliKAccount account) {
        final Enumerator activityType = item.getActivityType();
        // Without an activity type, a fixed "no activity type" text is shown instead of leaving
        // the line out.
        final String activityTypeText = activityType != null ? itemManager.getLabel(account, activityType) : getContext().getString(R.string.no_activity_type);
        bodyTextMap.put(getContext().getString(R.string.activity_type), activityTypeText);
    }

    /** Quantity. */
    private void appendQuantity(final Item item) {
        final Unit unit = itemManager.getCurrentUnit(item);
        final Converter unitFormatter = Convert.getDefaultUnitConverter(unit);
        final Long quantity = item.getQuantity();
        // The line is left out when there is no quantity. A unit name is added after a space, so a
        // unit named "h" adds " h" after the formatted value.
        if (quantity != null) {
            final String unitName = unit.getName() != null ? " " + unit.getName() : "";
            bodyTextMap.put(getContext().getString(R.string.label_item_quantity), unitFormatter.convertBack(quantity, null) + unitName);
        }
    }

    /** Hourly rate (nonBusiness). */
    private void appendRate(final Item item, final AbaCliKAccount account) {
        final CurrencyAmountConverter formatter = new CurrencyAmountConverter(true, null);
        final Currency nullableCurrency = item.getCurrency() != null ? Currency.getInstance(item.getCurrency()) : null;
        formatter.setCurrency(nullableCurrency);
        final Long hourlyRate = item.getHourlyRate();
        // The rate is shown only for non-business accounts that have a rate set; the formatter is
        // built even when the line is skipped.
        if (!account.getBusiness() && hourlyRate != null) {
            bodyTextMap.put(getContext().getString(R.string.label_item_rate), formatter.convertBack(hourlyRate, null));
        }
    }

    /** Payment medium. */
    private void appendPaymentMedium(final Item item) {

        final Long paymentMediumId = item.getPaymentMediumId();
        // With no payment medium id, or no medium found for that id, the line reads "no payment
        // medium".
        final PaymentMedium paymentMedium = paymentMediumId == null ? null : paymentMediumManager.findByEnumeratorId(paymentMediumId);

        if (paymentMedium == null) {
            bodyTextMap.put(getContext().getString(R.string.payment_medium), getContext().getString(R.string.no_payment_medium));
        } else {
            String paymentMediumText = paymentMedium.getEnumerator().getLabel();

            // When the enumerator label is blank, the payment medium type's label, found from the
            // enumerator's subtype, is used instead.
            if (StringUtils.isNullOrBlank(paymentMediumText)) {
                final int type = paymentMedium.getEnumerator().getSubType();
                paymentMediumText = getContext().getResources().getString(Resources.getPaymentMediumTypeLabel(PaymentMedium.Type.fromId(type)));
            }

            bodyTextMap.put(getContext().getString(R.string.payment_medium), paymentMediumText);
        }
    }

    /** Expense type. */
    private void appendCategory(final Item item, final AbaCliKAccount account) {
        final Enumerator expenseType = item.getExpenseType();
        // Like project and folder, this line is always present and falls back to a fixed "none"
        // text.
        bodyTextMap.put(getContext().getString(R.string.expense_type), expenseType != null ? itemManager.getLabel(account, expenseType) : getContext().getString(R.string.no_expense_type));
    }

    /** Project. */
    private void appendProject(final Item item, final AbaCliKAccount account) {
        final Enumerator project = item.getProject();
        bodyTextMap.put(getContext().getString(R.string.label_item_project), project != null ? itemManager.getLabel(account, project) : getContext().getString(R.string.no_project));
    }

    /** Folder. */
    private void appendFolder(final Item item, final AbaCliKAccount account) {
        final Enumerator folder = item.getFolder();
        bodyTextMap.put(getContext().getString(R.string.folder), folder != null ? itemManager.getLabel(account, folder) : getContext().getString(R.string.no_folder));
    }

    /** Comment. */
    private void appendComment(final Item item) {
        final String comment = item.getComment();
        if (comment != null && !comment.isEmpty()) {
            // The leading newline starts the comment on its own line below its label.
            bodyTextMap.put(getContext().getString(R.string.label_item_comment), "\n" + comment);
        }
    }

    /** Signature (activity). */
    private void appendActivitySignature(final Item item) {
        final SignatureDetailsActivity.Data signatureData = itemManager.getSignatureData(item);
        // The "signed by" line is added only when signature data exists and the name is not empty.
        if (signatureData != null && !signatureData.getName().isEmpty()) {
            bodyTextMap.put(getContext().getString(R.string.signed_by), signatureData.getName());
        }
    }
}
