/*
 * Unpacks the zip found at a Uri into attachment files, then copies the accounts, enumerators,
 * payment media, zones and items of an already parsed DataImport into the local database. execute
 * reads the zip through the content resolver and writes each entry after the first to a path
 * checked by resolveAttachmentFile. It then calls the five list importers in a fixed order. Each
 * list importer filters entries by the caller's AccountSelection and passes them to a single-entry
 * importer, which inserts only when its loader finds no stored match. A Warning from one entry is
 * logged and collected in the Result, and the remaining entries still run.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.transfer.AccountLoader;
import ch.abacus.android.abaclik2.activity.transfer.AccountMapper;
import ch.abacus.android.abaclik2.activity.transfer.AccountSelection;
import ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper;
import ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper;
import ch.abacus.android.abaclik2.activity.transfer.DataImport;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper;
import ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper;
import ch.abacus.android.abaclik2.activity.transfer.ItemLoader;
import ch.abacus.android.abaclik2.activity.transfer.ItemMapper;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper;
import ch.abacus.android.abaclik2.activity.transfer.Warning;
import ch.abacus.android.abaclik2.activity.transfer.WarningList;
import ch.abacus.android.abaclik2.activity.transfer.ZoneLoader;
import ch.abacus.android.abaclik2.activity.transfer.ZoneMapper;
import ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * The injected fields are filled from outside by the members adapter, so they stay null until that
 * injection has run.
 */
public class ApplyDataImportTask extends BaseTask<ApplyDataImportTask.Result> {

    private static final String TAG = ApplyDataImportTask.class.getName();

    /**
     * dataImport holds the lists to copy, accountSelection decides which accounts' data is kept,
     * and dataImportUri names the zip that holds the attachments.
     */
    public static class Parameters {
        public DataImport dataImport;
        public AccountSelection accountSelection;
        public Uri dataImportUri;
    }

    /**
     * warnings receives one entry per skipped record and starts empty, so a clean import returns
     * an empty list.
     */
    public static class Result {
        public WarningList warnings = new WarningList();
    }

    private Parameters parameters;

    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    AccountSelectionHelper accountSelectionHelper;
    @Inject
    ItemManager itemManager;
    @Inject
    AccountMapper accountMapper;
    @Inject
    EnumeratorMapper enumeratorMapper;
    @Inject
    PaymentMediumMapper paymentMediumMapper;
    @Inject
    ZoneMapper zoneMapper;
    @Inject
    ZoneTriggerMapper zoneTriggerMapper;
    @Inject
    ItemMapper itemMapper;
    @Inject
    AttachmentMapper attachmentMapper;
    @Inject
    GeoObjectMapper geoObjectMapper;
    @Inject
    AccountLoader accountLoader;
    @Inject
    EnumeratorLoader enumeratorLoader;
    @Inject
    PaymentMediumLoader paymentMediumLoader;
    @Inject
    ZoneLoader zoneLoader;
    @Inject
    ItemLoader itemLoader;
    @Inject
    DaoSession daoSession;
    @Inject
    FileStore fileStore;

    /**
     * The Activity itself is kept because account creation is given it, not only the context.
     */
    private Activity activity;

    public ApplyDataImportTask(Activity activity, Parameters parameters) {
        super(activity);
        this.activity = activity;
        this.parameters = parameters;
    }

    /**
     * Returns null when the content resolver yields no stream. Warnings never escape, but IO
     * errors, a rejected entry name or any other exception from the importers propagates and stops
     * all later steps.
     */
    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        Thread.sleep(1000);
        Result result = null;
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(parameters.dataImportUri)) {
            if (inputStream == null) {
                return null;
            }
            try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                // the first entry is skipped, the remaining entries are attachment files
                ZipEntry entry = zipInputStream.getNextEntry();
                // Each pass fetches the next entry and copies it if there is one; a null entry
                // marks the end of the archive. An archive holding only its first entry therefore
                // writes no files.
                do {
                    entry = zipInputStream.getNextEntry();
                    if (entry != null) {
                        // The name is checked before the file is opened, so a rejected entry
                        // aborts the task before any of its bytes are written.
                        File targetFile = resolveAttachmentFile(entry.getName());
                        try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                            final byte[] buffer = new byte[16384];
                            int count;
                            // read returns only the current entry's bytes, up to 16384 per call,
                            // and returns -1 at that entry's end. Each file therefore gets exactly
                            // one entry's content, replacing any existing file of that name.
                            while ((count = zipInputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, count);
                            }
                        }
                    }
                } while (entry != null);
                // Database import starts only after every attachment file is on disk.
                result = new Result();
                importAccountList(result);
                importEnumeratorLists(result);
                importPaymentMediumList(result);
                importZoneList(result);
                importItemList(result);
            }
        }
        return result;
    }

    /**
     * baseDir is the canonical parent of the file for the name's last component alone, that is,
     * where a bare file name lands. The full name's canonical path must start with that directory
     * plus a separator. If bare names land in "/data/att", then "sub/x.jpg" resolving to
     * "/data/att/sub/x.jpg" passes, while "/data/attic/x.jpg" fails. That second case is rejected
     * only because of the added separator. A null parent also fails.
     */
    private File resolveAttachmentFile(String entryName) throws IOException {
        File targetFile = fileStore.getAttachmentFile(entryName);
        File baseDir = fileStore.getAttachmentFile(new File(entryName).getName()).getCanonicalFile().getParentFile();
        String targetPath = targetFile.getCanonicalPath();
        if (baseDir == null || !targetPath.startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Invalid attachment entry: " + entryName);
        }
        return targetFile;
    }

    /**
     * Creates the account only when no stored match exists; an existing account is left untouched.
     * An ABACUS-type DTO gets HMAC authentication and any other type gets NONE. A result other
     * than CREATED is only logged; it raises no Warning, so it never appears in Result.warnings.
     */
    private void importAccount(DataImport.AccountDto accountDto) {
        AbaCliKAccount account = accountMapper.map(accountDto);
        if (accountLoader.findAccount(account) == null) {
            BasicAccountManager.Result accountResult = accountManager.updateOrCreateAccount(
                    activity, account, accountDto.type == AbaCliKAccount.Type.ABACUS.id ? AbaCliKAccount.AuthType.HMAC : AbaCliKAccount.AuthType.NONE,
                    false, null, null
            );
            if (accountResult == BasicAccountManager.Result.CREATED) {
                Log.i(TAG, "Created " + accountMapper.describe(account));
            } else {
                Log.e(TAG, "Could not create " + accountMapper.describe(account));
            }
        }
    }

    /**
     * Unselected accounts are skipped silently. Each selected DTO is mapped here for the selection
     * test and mapped again inside importAccount.
     */
    private void importAccountList(Result result) {
        for (DataImport.AccountDto accountDto : parameters.dataImport.accounts) {
            AbaCliKAccount account = accountMapper.map(accountDto);
            if (accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                try {
                    importAccount(accountDto);
                } catch (Warning w) {
                    Log.w(TAG, String.format("Skipped %s: %s", accountMapper.describe(accountDto), w.getMessage()));
                    result.warnings.add(w);
                }
            }
        }
    }

    private void importEnumerator(DataImport.EnumeratorDto enumDto) {
        Enumerator enumerator = enumeratorMapper.map(enumDto);
        if (enumeratorLoader.findEnumerator(enumerator) == null) {
            daoSession.getEnumeratorDao().insert(enumerator);
            Log.i(TAG, "Created " + enumeratorMapper.describe(enumerator));
        }
    }

    private void importEnumeratorLists(Result result) {
        for (DataImport.EnumeratorDto enumDto : parameters.dataImport.enumerators) {
            // An enumerator with no account link is imported regardless of the selection. One with
            // a link is imported only if that account is selected. Zones follow the same rule.
            if (enumDto.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(enumDto.account);
                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }
            try {
                importEnumerator(enumDto);
            } catch (Warning w) {
                Log.w(TAG, String.format("Skipped %s: %s", enumeratorMapper.describe(enumDto), w.getMessage()));
                result.warnings.add(w);
            }
        }
    }

    /**
     * The overlap and status checks run before any insert, so an item rejected by a Warning leaves
     * no rows. The location is inserted first so the item can store the id that insert returns.
     * Attachments are inserted after the item and linked to it.
     */
    private void importItem(DataImport.ItemDto itemDto) {
        Item item = itemMapper.map(itemDto, true);
        if (itemLoader.findItem(item) == null) {
            checkItemOverlap(item);
            checkItemStatus(item);

            if (itemDto.location != null) {
                GeoObject geoObject = geoObjectMapper.map(itemDto.location);
                item.setLocationId(daoSession.getGeoObjectDao().insert(geoObject));
            }

            daoSession.getItemDao().insert(item);

            for (DataImport.AttachmentDto attachmentDto : itemDto.attachments) {
                Attachment attachment = attachmentMapper.map(attachmentDto);
                attachment.setItem(item);
                daoSession.getAttachmentDao().insert(attachment);
            }
            Log.i(TAG, "Created " + itemMapper.describe(item));
        }
    }

    private void importItemList(Result result) {
        for (DataImport.ItemDto itemDto : parameters.dataImport.items) {
            // Unlike the other lists, there is no null check before mapLink here.
            AbaCliKAccount account = accountMapper.mapLink(itemDto.account);
            if (accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                try {
                    importItem(itemDto);
                } catch (Warning w) {
                    // The item's remote id is added to the Warning before it is recorded, so the
                    // collected warning names the item it affected.
                    w.items.add(itemDto.remoteId);
                    Log.w(TAG, String.format("Skipped %s: %s", itemMapper.describe(itemDto), w.getMessage()));
                    result.warnings.add(w);
                }
            }
        }
    }

    private void importPaymentMedium(DataImport.PaymentMediumDto paymentMediumDto) {
        PaymentMedium paymentMedium = paymentMediumMapper.map(paymentMediumDto);
        if (paymentMediumLoader.findPaymentMedium(paymentMedium) == null) {
            daoSession.getPaymentMediumDao().insert(paymentMedium);
            Log.i(TAG, "Created " + paymentMediumMapper.describe(paymentMedium));
        }
    }

    private void importPaymentMediumList(Result result) {
        for (DataImport.PaymentMediumDto paymentMediumDto : parameters.dataImport.paymentMedia) {
            // Selection follows the account of the payment medium's enumerator, so the enumerator
            // must be non-null. A null enumerator throws NullPointerException, which is not caught
            // as a Warning and propagates out of execute.
            if (paymentMediumDto.enumerator.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(paymentMediumDto.enumerator.account);
                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }
            try {
                importPaymentMedium(paymentMediumDto);
            } catch (Warning w) {
                Log.w(TAG, String.format("Skipped %s: %s", paymentMediumMapper.describe(paymentMediumDto), w.getMessage()));
                result.warnings.add(w);
            }
        }
    }

    /**
     * Triggers are stored only together with a newly created zone; if the zone already exists, its
     * DTO triggers are ignored. The zone is inserted before the triggers that reference it.
     */
    private void importZone(DataImport.ZoneDto zoneDto) {
        Zone zone = zoneMapper.map(zoneDto);
        if (zoneLoader.findZone(zone) == null) {
            daoSession.getZoneDao().insert(zone);

            for (DataImport.ZoneTriggerDto zoneTriggerDto : zoneDto.triggers) {
                ZoneTrigger zoneTrigger = zoneTriggerMapper.map(zoneTriggerDto);
                zoneTrigger.setZone(zone);
                daoSession.getZoneTriggerDao().insert(zoneTrigger);
            }
            Log.i(TAG, "Created " + zoneMapper.describe(zoneDto));
        }
    }

    private void importZoneList(Result result) {
        for (DataImport.ZoneDto zoneDto : parameters.dataImport.zones) {
            if (zoneDto.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(zoneDto.account);
                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }
            try {
                importZone(zoneDto);
            } catch (Warning w) {
                Log.w(TAG, String.format("Skipped %s: %s", zoneMapper.describe(zoneDto), w.getMessage()));
                result.warnings.add(w);
            }
        }
    }

    /**
     * Only PRESENCE items are checked. Any nonzero overlap count, for example 1, rejects the item.
     */
    private void checkItemOverlap(Item item) {
        if (item.getTypeEnum() != Item.Type.PRESENCE) {
            return;
        }
        long overlapCount = itemManager.countOverlaps(item);
        if (overlapCount != 0) {
            throw new Warning("Unsupported overlap: " + itemMapper.describe(item), R.string.warning_message_unsupported_item_overlap);
        }
    }

    /**
     * Only REMOTE_PROCESSED, REMOTE_FAILED and CREATED pass. Every other status reaches the
     * default branch and rejects the item with a Warning.
     */
    private void checkItemStatus(Item item) {
        switch (item.getStatusEnum()) {
            case REMOTE_PROCESSED:
            case REMOTE_FAILED:
            case CREATED:
                break;
            default:
                throw new Warning("Unsupported status: " + itemMapper.describe(item), R.string.warning_message_unsupported_item_status);
        }
    }

}
