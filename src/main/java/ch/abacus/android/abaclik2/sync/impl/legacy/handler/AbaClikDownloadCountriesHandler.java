/*
 * Fetches the countries view from the server into a database returned by downloadView and reads
 * every row of its table T1 lazily as COUNTRY DTOs. It then hands the whole list to
 * updateLocalData, stamped with the current time. The work happens only for accounts that can sync
 * trips down. The list, with its cursor, is closed before the view database, even when the update
 * throws.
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

import java.util.Date;

/**
 * Downloads the country view into local COUNTRY entries through updateLocalData. The country code
 * is the remote id, the country name the label.
 */
public class AbaClikDownloadCountriesHandler extends BaseAbaClikEnumeratorHandler {

    static final String VIEW = "laender";

    static class EntryList extends LazyCursorList<AbacusDto> {

        /**
         * Field initialisers run after the super constructor has opened the cursor, so both
         * indexes are resolved once per list. getColumnIndexOrThrow makes a view without these
         * columns fail at construction, before any row is read.
         */
        private final int COLUMN_CODE = cursor.getColumnIndexOrThrow("LAND_Code");

        private final int COLUMN_NAME = cursor.getColumnIndexOrThrow("LAND_Name");

        private final AbaCliKAccount account;

        public EntryList(AbaCliKAccount account, SupportSQLiteDatabase db) {

            // Every row of T1 is queried, with no ordering or filter.
            super(db.query("SELECT * FROM T1", null));

            this.account = account;
        }

        /**
         * Builds one DTO from the row the given cursor is on; the account is stored on each DTO
         * through readDto.
         */
        @Override
        protected AbacusDto load(Cursor cursor) {

            // The code serves as id and barcode; countries have no secondary label.
            return BaseAbaClikSyncHandler.readDto(
                account,
                AbacusDto.Type.COUNTRY,
                cursor,
                COLUMN_CODE,
                COLUMN_CODE,
                COLUMN_NAME,
                null
            );
        }
    }

    public AbaClikDownloadCountriesHandler() {
        super(Enumerator.Type.COUNTRY);
    }

    @Override
    protected void doSync(
        CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context
    ) throws Exception {

        // Countries are only needed as trip destinations.
        if (!abaCliKAccountManager.canSyncTripsDown(state.abaclikAccount)) {
            // Nothing is downloaded, and the local country entries stay as they are.
            return;
        }

        final SupportSQLiteDatabase db = downloadView(
            context,
            state,
            VIEW
        );

        // The try-with-resources closes the list before the finally block runs, so the cursor is
        // released before closeView closes its database.
        try (EntryList list = new EntryList(state.abaclikAccount, db)) {
            updateLocalData(state, Enumerator.Type.COUNTRY, new Date(), list, true);
        }
        finally {
            closeView(context, db);
        }
    }
}
