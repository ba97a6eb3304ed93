/*
 * Turns an imported DataImport.ItemDto into an Item entity, copying plain values directly and
 * resolving linked records through the injected mappers and loaders. Each link is first converted
 * by a mapper (mapLink) into a lookup template. The matching loader then resolves it: when create
 * is true it calls the require variant, otherwise the find variant. describe formats an item's
 * remote id and type for messages about Item or ItemDto values.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.data.Unit;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ItemMapper {

    /**
     * These are bit masks tested against dto.quantityType; only these two bits affect the unit,
     * and any other bits are ignored.
     */
    private static final int VALUE_FORMAT_FLAG_DURATION = 0x10000;
    private static final int VALUE_FORMAT_FLAG_MONETARY = 0x20000;

    @Inject
    AccountLoader accountLoader;
    @Inject
    AccountMapper accountMapper;
    @Inject
    EnumeratorLoader enumeratorLoader;
    @Inject
    EnumeratorMapper enumeratorMapper;
    @Inject
    ZoneLoader zoneLoader;
    @Inject
    ZoneMapper zoneMapper;
    @Inject
    ItemManager itemManager;
    @Inject
    EntryToDBMapper entryToDBMapper;

    /**
     * Both overloads produce the same text shape, for example "item 'X' (3)", so stored and
     * imported items read alike in messages.
     */
    public String describe(Item item) {
        return String.format("item '%s' (%d)", item.getRemoteId(), item.getType());
    }

    public String describe(DataImport.ItemDto item) {
        return String.format("item '%s' (%d)", item.remoteId, item.type);
    }

    public Item map(DataImport.ItemDto dto, boolean create) {
        Item item = new Item();
        {
            // Unlike the optional links below, the account link is always mapped with no null
            // check on dto.account.
            AbaCliKAccount account = accountMapper.mapLink(dto.account);
            item.setAccount(create ? accountLoader.requireAccount(account) : accountLoader.findAccount(account));
        }
        // Every enumerator link (activity type, category, folder, payment medium, project, work
        // package) is optional. When it is null the setter is skipped and the Item field keeps its
        // default. The category link is stored as the expense type.
        if (dto.activityType != null) {
            Enumerator activityType = enumeratorMapper.mapLink(dto.activityType);
            item.setActivityType(create ? enumeratorLoader.requireEnumerator(activityType) : enumeratorLoader.findEnumerator(activityType));
        }
        item.setAmount(dto.amount);
        item.setBarcodeId(dto.barcodeId);
        item.setComment(dto.comment);
        item.setCurrency(dto.currency);
        // dto.date is turned into a Date with new Date(...), read as milliseconds since the epoch.
        item.setDate(new Date(dto.date));
        if (dto.category != null) {
            Enumerator category = enumeratorMapper.mapLink(dto.category);
            item.setExpenseType(create ? enumeratorLoader.requireEnumerator(category) : enumeratorLoader.findEnumerator(category));
        }
        item.setExternalText(dto.externalText);
        if (dto.folder != null) {
            Enumerator folder = enumeratorMapper.mapLink(dto.folder);
            item.setFolder(create ? enumeratorLoader.requireEnumerator(folder) : enumeratorLoader.findEnumerator(folder));
        }
        item.setHourlyRate(dto.hourlyRate);
        item.setInternalText(dto.internalText);
        if (dto.paymentMedium != null) {
            Enumerator paymentMedium = enumeratorMapper.mapLink(dto.paymentMedium);
            item.setPaymentMedium(create ? enumeratorLoader.requireEnumerator(paymentMedium) : enumeratorLoader.findEnumerator(paymentMedium));
        }
        item.setPosLat(dto.posLat);
        item.setPosLon(dto.posLon);
        item.setPosTime(dto.posTime);
        if (dto.project != null) {
            Enumerator project = enumeratorMapper.mapLink(dto.project);
            item.setProject(create ? enumeratorLoader.requireEnumerator(project) : enumeratorLoader.findEnumerator(project));
        }
        item.setQuantity(dto.quantity);
        // Duration is tested first, so it wins when both bits are set. For example 0x30000 yields
        // H, 0x20000 yields CURRENCY, and 0 or any value without these bits yields _1.
        if ((dto.quantityType & VALUE_FORMAT_FLAG_DURATION) != 0) {
            item.setQuantityUnitCode(Unit.Type.H.code);
        } else if ((dto.quantityType & VALUE_FORMAT_FLAG_MONETARY) != 0) {
            item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
        } else {
            item.setQuantityUnitCode(Unit.Type._1.code);
        }
        item.setRemoteId(dto.remoteId);
        item.setStatus(dto.status);
        // statusDate is optional; when it is null the Item keeps no status date.
        if (dto.statusDate != null) {
            item.setStatusDate(new Date(dto.statusDate));
        }
        item.setTaxIdentifier(dto.taxIdentifier);
        item.setType(dto.type);
        if (dto.workPackage != null) {
            Enumerator workPackage = enumeratorMapper.mapLink(dto.workPackage);
            item.setWorkPackage(create ? enumeratorLoader.requireEnumerator(workPackage) : enumeratorLoader.findEnumerator(workPackage));
        }
        // The zone link goes through the zone-specific mapper and loader, choosing require or find
        // by the same create flag.
        if (dto.zone != null) {
            Zone zone = zoneMapper.mapLink(dto.zone);
            item.setZone(create ? zoneLoader.requireZone(zone) : zoneLoader.findZone(zone));
        }
        return item;
    }
}
