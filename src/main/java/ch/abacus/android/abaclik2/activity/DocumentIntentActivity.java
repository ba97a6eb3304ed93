package ch.abacus.android.abaclik2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import ch.abacus.android.abacapture.data.Document;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Imports a receipt the companion capture app sends (action SEND or SEND_MULTIPLE, type
 * application/vnd.ch.abacus.android.abacapture.document): the intent carries the recognized
 * {@link Document} as JSON text ({@link Intent#EXTRA_TEXT}) and its pages as files
 * ({@link Intent#EXTRA_STREAM}, one URI or a list in the order of {@link Document#pages}). An expense
 * of the current account is created from the receipt's date, total and currency, with the vendor as
 * comment, the pages are attached to it, and the expense is opened for review.
 */
public class DocumentIntentActivity extends AbaCliKActivity {
    private static final String TAG = DocumentIntentActivity.class.getName();

    @Inject
    Gson gson;

    @Inject
    UuidGenerator uuidGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // the receipt was imported by the first instance
            finish();
            return;
        }

        final Document document;
        try {
            document = gson.fromJson(getIntent().getStringExtra(Intent.EXTRA_TEXT), Document.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Invalid document", e);
            fail(R.string.error_invalid_document);
            return;
        }
        if (document == null) {
            fail(R.string.error_invalid_document);
            return;
        }

        final AbaCliKAccount account = accountManager.getCurrentAccount();
        if (account == null) {
            fail(R.string.error_no_account_found);
            return;
        }

        final Item item = createItem(document, account);
        itemManager.insertOrUpdate(item, null);
        // the pages are copied into the attachment storage in the background
        itemManager.attachAsync(this, getIntent(), item);

        TaskStackBuilder.create(this)
                .addNextIntent(InboxActivity.createIntent(this))
                .addNextIntent(ItemDetailsActivity.createEditIntent(this, item))
                .startActivities();
        finish();
    }

    private void fail(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * A new expense of the account: date and time of the receipt (now if it has none), its total
     * in its currency (the account's default currency if it names none), the vendor as comment.
     */
    private Item createItem(Document document, AbaCliKAccount account) {
        final Item item = new Item();
        item.__setDaoSession(daoSession);
        item.setRemoteId(uuidGenerator.generate());
        item.setStatusEnum(Item.Status.CREATED);
        item.setAccount(account);
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setQuantityUnitCode(itemManager.getDefaultUnit(Item.Type.EXPENSE).getType().code);

        final Document.Receipt receipt = document.receipt;
        final Date date = receipt != null ? parseDate(receipt.date, receipt.time) : null;
        item.setDate(date != null ? date : new Date());

        final BigDecimal total = receipt != null ? parseAmount(receipt.total) : null;
        if (total != null) {
            try {
                item.setAmount(Convert.moneyAmountToFixed(total));
            } catch (Exception e) {
                Log.w(TAG, "Total out of range: " + receipt.total, e);
            }
        }

        String currency = receipt != null && receipt.currency != null ? receipt.currency.trim().toUpperCase(Locale.ROOT) : null;
        if (currency != null) {
            try {
                currency = Currency.getInstance(currency).getCurrencyCode();
            } catch (IllegalArgumentException e) {
                currency = null;
            }
        }
        if (currency == null) {
            final Currency defaultCurrency = itemManager.getDefaultCurrency(account);
            currency = defaultCurrency != null ? defaultCurrency.getCurrencyCode() : null;
        }
        item.setCurrency(currency);

        item.setComment(describeVendor(document.vendor));
        return item;
    }

    /**
     * "Name, zip code city", leaving out what is missing; null without vendor data.
     */
    private static String describeVendor(Document.Vendor vendor) {
        if (vendor == null) {
            return null;
        }
        final List<String> parts = new ArrayList<>();
        if (!StringUtils.isNullOrBlank(vendor.name)) {
            parts.add(vendor.name.trim());
        }
        final String place = ((vendor.zipCode != null ? vendor.zipCode.trim() : "") + " "
                + (vendor.city != null ? vendor.city.trim() : "")).trim();
        if (!place.isEmpty()) {
            parts.add(place);
        }
        return parts.isEmpty() ? null : StringUtils.implode(parts, ", ").toString();
    }

    /**
     * Reads an ISO date (2020-03-31) or a European date (31.03.2020), optionally with a time
     * (14:05 or 14:05:30).
     *
     * @return null if the date is missing or not readable
     */
    private static Date parseDate(String date, String time) {
        if (StringUtils.isNullOrBlank(date)) {
            return null;
        }
        final String dateText = date.trim();
        final String timeText = time != null ? time.trim() : "";
        final String datePattern = dateText.contains("-") ? "yyyy-MM-dd" : "dd.MM.yyyy";
        final String timePattern = timeText.isEmpty() ? "" : timeText.split(":").length > 2 ? " HH:mm:ss" : " HH:mm";
        final SimpleDateFormat format = new SimpleDateFormat(datePattern + timePattern, Locale.ROOT);
        format.setLenient(false);
        try {
            return format.parse(timeText.isEmpty() ? dateText : dateText + " " + timeText);
        } catch (ParseException e) {
            Log.w(TAG, "Unreadable receipt date: " + date + " " + time);
            return null;
        }
    }

    /**
     * Reads an amount written with a point or a comma as decimal separator and with apostrophes,
     * spaces, points or commas between the thousands (1'234.50, 1.234,50, 12,5).
     *
     * @return null if the amount is missing or not readable
     */
    private static BigDecimal parseAmount(String amount) {
        if (StringUtils.isNullOrBlank(amount)) {
            return null;
        }
        String text = amount.replaceAll("[\\s'’]", "");
        final int point = text.lastIndexOf('.');
        final int comma = text.lastIndexOf(',');
        // the separator written last is the decimal separator, the other one groups the thousands
        if (comma > point) {
            text = text.replace(".", "").replace(',', '.');
        } else {
            text = text.replace(",", "");
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Unreadable receipt total: " + amount);
            return null;
        }
    }
}
