/*
 * Shows the items referenced by one transfer warning, read back from the zipped JSON import that
 * the launching Intent points to. onCreate stores the Warning extra and wires an ItemListAdapter
 * into the list. The loader built by createLoader opens the EXTRA_STREAM content, parses the first
 * zip entry into a DataImport with Gson, and keeps only the item DTOs whose remote id appears in
 * the warning. onApplyResult hands that list to the adapter. The loader reads the warning field,
 * so it must run after onCreate has set it.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.ItemListAdapter;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

public class WarningDetailsActivity extends ListActivity<Item> {
    private static final String TAG = WarningDetailsActivity.class.getName();

    public static final String EXTRA_WARNING = TAG + ":warning";

    @Inject Gson gson;

    @Inject ItemActionUtils itemActionUtils;

    @Inject ItemMapper itemMapper;

    private ItemListAdapter itemListAdapter;

    private Warning warning;

    @Override
    protected AsyncLoader<?> createLoader(final String search) {
        return new AsyncLoader<List<Item>>() {
            @Override
            public List<Item> load(final TaskCallbacks task) throws IOException {
                final Uri streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

                try (final InputStream stream = getContentResolver().openInputStream(streamUri)) {
                    // A content resolver that yields no stream produces a null result instead of
                    // an exception.
                    if (stream == null) {
                        return null;
                    }

                    try (final ZipInputStream zipInputStream = new ZipInputStream(stream)) {
                        // Only the first zip entry is positioned; the reader below consumes that
                        // entry as the whole JSON document.
                        zipInputStream.getNextEntry();

                        final DataImport dataImport;

                        // InputStreamReader uses the platform default charset, which is UTF-8 on
                        // Android.
                        try (final Reader reader = new InputStreamReader(zipInputStream)) {
                            dataImport = gson.fromJson(reader, DataImport.class);
                        }

                        final List<Item> items = new ArrayList<>();

                        for (final DataImport.ItemDto dto : dataImport.items) {
                            // Keeps only DTOs whose remote id is listed in the warning: with three
                            // DTOs and a warning naming one of their remote ids, the list holds
                            // one Item.
                            if (warning.items.contains(dto.remoteId)) {
                                final Item item = itemMapper.map(dto, false);
                                // Attaches the activity's DAO session so the mapped entity can
                                // resolve its greenDAO relations.
                                item.__setDaoSession(daoSession);
                                items.add(item);
                            }
                        }

                        return items;
                    }
                }
            }

            @Override
            public void onApplyResult(final List<Item> result) {
                itemListAdapter.setDataByRef(result);
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemListAdapter = new ItemListAdapter(this, accountManager, itemManager, itemActionUtils);
        itemListAdapter.setActivatedItemId(-1L);

        // Read here rather than in the loader; load depends on this field already being set.
        warning = getIntent().getParcelableExtra(EXTRA_WARNING);

        setListContent(itemListAdapter, null);
        setSearchEnabled(false);
    }
}
