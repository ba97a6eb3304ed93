package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance.
 */
@Singleton
public class ItemActionUtils {

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    public Set<ItemAction> getActions(Item item) {
        Set<ItemAction> actions;
        // Restriction is on by default. When it is off, every action is already present, and the
        // rules below only ever add, so all actions are returned.
        if (preferenceManager.getBoolean(R.string.pref_key_restrict_item_actions, true)) {
            actions = EnumSet.noneOf(ItemAction.class);
        } else {
            actions = EnumSet.allOf(ItemAction.class);
        }

        // 1. Any item may be mailed
        actions.add(ItemAction.MAIL);

        if (item.getDeleted()) {
            // 2a. If the item is flagged as deleted, only purge and undelete are allowed...
            actions.add(ItemAction.PURGE);
            actions.add(ItemAction.UNDELETE);
        } else {
            // 2b...otherwise continue.

            Item.Status status = item.getStatusEnum();

            // 3a. If the item is in new state (not flagged yet) check if upload is possible
            //     1) account type is syncable (remote)
            //     2) type can be uploaded
            //     3) item doesn't belong to a trip
            if (status == Item.Status.CREATED && isSyncableAccount(item) && isSyncableItem(item) && item.getTripId() == null) {
                actions.add(ItemAction.FLAG);
                actions.add(ItemAction.UPLOAD);
            }

            // 3b. If the item is flagged or its upload failed, it may be unflagged
            //     if it doesn't belong to a trip
            if ((status == Item.Status.FLAGGED || status == Item.Status.REMOTE_FAILED)
                    && item.getTripId() == null) {
                actions.add(ItemAction.UNFLAG);
                // 3c. also check if upload is possible in this state
                //     account type is syncable (remote)
                //     type can be uploaded
                if (isSyncableAccount(item) && isSyncableItem(item)) {
                    actions.add(ItemAction.UPLOAD);
                }
            }

            // Relies on status ids being ordered. Only statuses with an id below FLAGGED may be
            // deleted or edited here.
            if (status.id < Item.Status.FLAGGED.id) {

                // 4. A persisted item may only be deleted if all of its metadata is server metadata
                boolean canDelete = true;
                // An unsaved item (null id) or one without metadata is always deletable.
                if (item.getId() != null) {
                    for (ItemMetadata itemMetadata : item.getMetadata()) {
                        canDelete = ItemMetadata.Type.SERVER_METADATA.contains(itemMetadata.getTypeEnum());
                        if (!canDelete) break;
                    }
                }
                if (canDelete) actions.add(ItemAction.DELETE);

                // 5. Any item may be edited, except items in INVALID state
                if (status != Item.Status.INVALID) {
                    actions.add(ItemAction.EDIT);
                }
            }

            // Failed uploads may be deleted regardless of the metadata check above.
            if (status == Item.Status.REMOTE_FAILED) {
                actions.add(ItemAction.DELETE);
            }

        }

        return actions;
    }

    private boolean isSyncableAccount(Item item) {
        AbaCliKAccount account = item.getAccount();
        // Items without an account are never uploadable.
        return account != null && account.getTypeEnum().remote;
    }

    private boolean isSyncableItem(Item item) {
        // Only activities, expenses and presences can be uploaded.
        return EnumSet.of(Item.Type.ACTIVITY, Item.Type.EXPENSE, Item.Type.PRESENCE).contains(item.getTypeEnum());
    }

}
