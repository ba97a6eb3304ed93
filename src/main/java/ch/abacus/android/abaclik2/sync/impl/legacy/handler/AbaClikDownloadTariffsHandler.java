/*
 * Downloads the view named by VIEW and passes its rows to updateLocalData as TARIFF enumerators
 * for the account. EntryList turns each row into an AbacusDto through readDto, with a label
 * fallback. The whole sync is skipped when the account may not sync trips down.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.impl.legacy.dto.AbacusDto;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.android.LazyCursorList;

import com.google.common.base.Strings;

import java.util.Date;

public class AbaClikDownloadTariffsHandler extends BaseAbaClikEnumeratorHandler {

    static final String VIEW = "reise_tagespauschale";

    static final String VIEW_PARAMETER = "allowanceid";

    static class EntryList extends LazyCursorList<AbacusDto> {

        /**
         * Resolved after the LazyCursorList constructor has run, so a view missing any of these
         * columns fails when the list is built.
         */
        private final int COLUMN_ID = cursor.getColumnIndexOrThrow("NTEA_AllowanceId");

        private final int COLUMN_LABEL_1 = cursor.getColumnIndexOrThrow("NTEA_Region");

        private final int COLUMN_LABEL_2 = cursor.getColumnIndexOrThrow("NTEA_Country");

        private final AbaCliKAccount account;

        public EntryList(AbaCliKAccount account, SupportSQLiteDatabase db) {

            super(db.query("SELECT * FROM T1", null));

            this.account = account;
        }

        @Override
        protected AbacusDto load(Cursor cursor) {

            AbacusDto dto = BaseAbaClikSyncHandler.readDto(
                account,
                AbacusDto.Type.TARIFF,
                cursor,
                COLUMN_ID,
                COLUMN_ID,
                COLUMN_LABEL_1,
                COLUMN_LABEL_2
            );

            // NOTE: If there is no primary label, use the secondary label as the primary label.
            if (Strings.isNullOrEmpty(dto.getLabel())) {
                // Example: an empty primary label with secondary "X" becomes label "X" and
                // secondary null, so the same text is not shown twice.
                dto.setLabel(dto.getSecondaryLabel());
                dto.setSecondaryLabel(null);
            }

            return dto;
        }
    }

    public AbaClikDownloadTariffsHandler() {
        super(Enumerator.Type.TARIFF);
    }

    @Override
    protected void doSync(
        CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context
    ) throws Exception {

        // This early return writes no MetaData, unlike the feature check in the payment-medium
        // handler.
        if (!abaCliKAccountManager.canSyncTripsDown(state.abaclikAccount)) {
            return;
        }

        final SupportSQLiteDatabase db = downloadView(
            context,
            state,
            VIEW
        );

        // The list is closed before closeView runs in finally, and closeView still runs if
        // updateLocalData throws.
        try (EntryList list = new EntryList(state.abaclikAccount, db)) {
            updateLocalData(state, Enumerator.Type.TARIFF, new Date(), list, true);
        }
        finally {
            closeView(context, db);
        }
    }
}
