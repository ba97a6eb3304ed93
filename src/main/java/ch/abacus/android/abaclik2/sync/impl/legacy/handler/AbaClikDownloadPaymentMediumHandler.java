/*
 * Mirrors the credit cards listed in a server view into the account's local PaymentMedium records.
 * doSync checks a server feature and downloads the view into a SQLite database. It wraps the rows
 * in an EntryList and hands a Processor to daoSession.callInTx, then closes the view and records a
 * sync date in MetaData. Processor matches remote rows to local records by normalized GUID.
 * Matched records are updated, unmatched rows are inserted, and local records with no remote row
 * are soft-deleted.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.ServerFormatXML;
import ch.abacus.android.abainbox.util.UuidNormalizer;
import ch.abacus.android.lib.util.android.LazyCursorList;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

public class AbaClikDownloadPaymentMediumHandler extends BaseAbaClikEnumeratorHandler {

    private static final String TAG = AbaClikDownloadPaymentMediumHandler.class.getName();

    private static class PaymentEntry {

        public String guid;
        public String owner;
        public int creditCardType;
        public String lastDigits;
        public String expirationDate;
        public String currency;
        public long bankId;
        public String bankName;
    }

    private static final String VIEW = "kreditkarten";

    static class EntryList extends LazyCursorList<PaymentEntry> {

        /**
         * These initializers run after the LazyCursorList constructor has returned, so they read
         * the inherited cursor. getColumnIndexOrThrow throws if the view lacks any of these
         * columns, which makes a changed view fail when the list is built rather than on the first
         * row.
         */
        private final int columnGuid = cursor.getColumnIndexOrThrow("PKK_Guid");
        private final int columnOwner = cursor.getColumnIndexOrThrow("PKK_Owner");
        private final int columnCreditCardType = cursor.getColumnIndexOrThrow("PKK_CreditCardType");
        private final int columnLastDigits = cursor.getColumnIndexOrThrow("PKK_LastDigits");
        private final int columnExpirationDate = cursor.getColumnIndexOrThrow("PKK_ExpirationDate");
        private final int columnCurrency = cursor.getColumnIndexOrThrow("PKK_Currency");
        private final int columnBankId = cursor.getColumnIndexOrThrow("PKK_BankId");
        private final int columnBankName = cursor.getColumnIndexOrThrow("ZFI_Name");

        public EntryList(SupportSQLiteDatabase db) {
            super(db.query("SELECT * FROM T1", null));
        }

        @Override
        protected PaymentEntry load(Cursor cursor) {
            PaymentEntry entry = new PaymentEntry();

            entry.guid = cursor.getString(columnGuid);
            entry.owner = cursor.getString(columnOwner);
            entry.creditCardType = cursor.getInt(columnCreditCardType);
            entry.lastDigits = cursor.getString(columnLastDigits);
            entry.expirationDate = cursor.getString(columnExpirationDate);
            entry.currency = cursor.getString(columnCurrency);
            entry.bankId = cursor.getLong(columnBankId);
            entry.bankName = cursor.getString(columnBankName);

            return entry;
        }
    }

    @Inject
    DaoSession daoSession;

    @Inject
    PaymentMediumManager paymentMediumManager;

    @Inject
    UuidNormalizer uuidNormalizer;

    public AbaClikDownloadPaymentMediumHandler() {
        super(Enumerator.Type.PAYMENT_MEDIUM);
    }

    @Override
    protected void doSync(
        CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context
    ) throws Exception {

        // NOTE: Only create credit cards if the server supports them.
        @SuppressWarnings("MagicConstant") final boolean canHave = abaCliKAccountManager.getFeature(
            state.abaclikAccount,
            ServerFeature.CreditCardsView,
            false
        );
        // Without the feature the handler still writes the MetaData date, so the type counts as
        // synced even though nothing was downloaded or changed.
        if (!canHave) {
            this.updateMetaData(state);
            return;
        }

        // 1. Download Remote Data
        final SupportSQLiteDatabase db = downloadView(
            context,
            state,
            VIEW
        );

        // Try-with-resources closes the EntryList before the finally block calls closeView, so the
        // cursor is released before the view is closed. closeView also runs when the query or the
        // Processor throws.
        try (EntryList list = new EntryList(db)) {
            daoSession.callInTx(new Processor(list, state));
        }
        finally {
            closeView(context, db);
        }

        // Reached only when the Processor finishes without an exception, so a failed run leaves
        // the previous MetaData date in place.
        updateMetaData(state);
    }

    /**
     * Writes a MetaData record keyed by the account's PAYMENT_MEDIUM view OID, which is built with
     * a null last argument, and stamps it with the device time. It is called both on the
     * feature-missing path and on the completed path of doSync.
     */
    private void updateMetaData(CommunicationState state) {

        Uri rootOid = AbaCliKAccountManager.getViewOid(
            state.abaclikAccount,
            Enumerator.Type.PAYMENT_MEDIUM,
            (String) null
        );

        MetaData metaData = new MetaData();
        metaData.setAccount(state.abaclikAccount);
        metaData.setOid(rootOid.toString());
        metaData.setDate(new Date()); // NOTE: Since we do not have a last changed date, take the local one.
        daoSession.getMetaDataDao().insertOrReplace(metaData);
    }

    /**
     * Reconciles in three passes over one map of local records. Example: local records have GUIDs
     * A and B, and the remote rows are A and C. A is taken out of the map and updated, C finds
     * nothing and is inserted, and B, still left in the map, is soft-deleted.
     */
    private class Processor implements Callable<Void> {

        private final EntryList entries;

        private final CommunicationState state;

        public Processor(
            EntryList entries,
            CommunicationState state
        ) {
            this.entries = entries;
            this.state = state;
        }

        @Override
        public Void call() throws Exception {

            // Find all local credit cards of the account and store
            // them in a map.
            Map<String, PaymentMedium> paymentMap = new HashMap<>();
            for (PaymentMedium paymentMedium : paymentMediumManager.findByAccount(state.abaclikAccount.getId())) {
                String remoteId = paymentMedium.getEnumerator().getRemoteId();
                // Keys are normalized here and in the lookup below, so remote and local forms of
                // the same GUID still match. If two local records normalize to the same key, the
                // later one replaces the earlier, and the earlier record is then neither updated
                // nor deleted.
                paymentMap.put(
                    uuidNormalizer.normalize(remoteId),
                    paymentMedium
                );
            }

            // We go through our list of remote credit cards and check for every entry
            // whether we have to update a local entry or create a new one.
            for (PaymentEntry entry : entries) {
                // Using remove rather than get is what marks a record as seen. A second remote row
                // with the same GUID therefore finds nothing and is inserted as a new record.
                PaymentMedium payment = paymentMap.remove(uuidNormalizer.normalize(entry.guid));

                if (payment == null) {
                    insertPayment(entry);
                }
                else {
                    updatePaymentMedium(entry, payment);
                }
            }

            // The paymentMap no longer contains the found entries. Therefore
            // we have to delete every entry which is left over.
            for (PaymentMedium payment : paymentMap.values()) {
                deletePaymentMedium(payment);
            }

            return null;
        }

        private void insertPayment(PaymentEntry entry) throws ParseException {

            PaymentMedium payment = new PaymentMedium();
            // Inserting and updating differ only in whether a fresh PaymentMedium or the matched
            // one is filled and passed to insertOrUpdate.
            setPaymentMedium(entry, payment);

            paymentMediumManager.insertOrUpdate(
                payment,
                PaymentMedium.Type.fromAbacusViewId(entry.creditCardType),
                entry.owner,
                entry.guid,
                state.abaclikAccount
            );
        }

        private void updatePaymentMedium(PaymentEntry entry, PaymentMedium payment) throws ParseException {

            // Do not accept an update of a soft deleted credit card.
            if (payment.getEnumerator().getDeleted()) {
                // The record was already removed from the map, so a soft-deleted card with a
                // matching remote row is neither changed nor soft-deleted again.
                return;
            }

            setPaymentMedium(entry, payment);

            paymentMediumManager.insertOrUpdate(
                payment,
                PaymentMedium.Type.fromAbacusViewId(entry.creditCardType),
                entry.owner,
                entry.guid,
                state.abaclikAccount
            );
        }

        private void deletePaymentMedium(PaymentMedium payment) {

            paymentMediumManager.softDelete(payment.getId());
        }

        private void setPaymentMedium(PaymentEntry entry, PaymentMedium payment) throws ParseException {

            // A ParseException here propagates out of call, so one bad date aborts the whole run
            // and doSync skips updateMetaData.
            payment.setExpirationDate(ServerFormatXML.parseDate(entry.expirationDate));
            payment.setBank(entry.bankName);
            payment.setDefaultCurrency(entry.currency);
            // The card number field receives only the last digits that the view supplies.
            payment.setCardNumber(entry.lastDigits);
        }
    }
}
