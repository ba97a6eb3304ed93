/*
 * Shared base for the screens that create or edit one item of a given type. The static helpers
 * pick the concrete subclass for an item type and build its launch Intent with the extras defined
 * here. onPreBind then reads those extras back and resolves the account and item ids. The item id
 * is kept across recreation through the saved state and returned to the caller through the result
 * Intent.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.FormValidationErrorConsumer;
import ch.abacus.android.abaclik2.activity.activity.ActivityDetailsActivity;
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity;
import ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.data.Item;

import com.google.common.collect.BiMap;

import java.util.Objects;

/**
 * Base activity class to add or edit an item of a given type.
 *
 * @param <Dto> form data type
 */
public abstract class ItemDetailsActivity<Dto> extends FormActivity<Dto> {

    /**
     * The class name prefixes every extra and state key. Note that EXTRA_ITEM_ID,
     * RESULT_EXTRA_ITEM_ID and STATE_ITEM_ID all end in ":itemId", so they share the same key
     * string.
     */
    private static final String TAG = ItemDetailsActivity.class.getName();

    /**
     * Account ID
     */
    public static final String EXTRA_ACCOUNT = TAG + ":accountId";

    /**
     * Directly open camera
     */
    public static final String EXTRA_CAMERA = TAG + ":camera";

    /**
     * Initial business/personal flag, unless editing an existing item
     */
    public static final String EXTRA_BUSINESS = TAG + ":business";

    /**
     * Initial date, unless editing an existing item
     */
    public static final String EXTRA_DATE = TAG + ":date";

    /**
     * Existing item ID
     */
    public static final String EXTRA_ITEM_ID = TAG + ":itemId";

    /**
     * Existing item timesheet
     */
    public static final String EXTRA_ITEM_TIMESHEET = TAG + ":itemTimesheet";

    /**
     * Whether to use up navigation instead of back navigation
     */
    public static final String EXTRA_USE_UP_NAVIGATION = TAG + ":upNavigation";

    /**
     * Result item ID
     */
    public static final String RESULT_EXTRA_ITEM_ID = TAG + ":itemId";
    private static final String STATE_ITEM_ID = TAG + ":itemId";

    protected static final String PUBLIC_CACHE_DIR_NAME = "photos";
    protected static final float POSITION_MIN_DISTANCE = 10;
    protected static final long POSITION_MIN_TIME_INTERVAL = 1000;
    protected static final float MAX_ACCURACY = 30f;
    protected static final int PERMISSION_REQUEST_CAMERA = 20;

    /**
     * Built from the field-to-renderer map given by the subclass, and told in onSave that a save
     * was attempted.
     */
    protected final FormValidationErrorConsumer<Dto> validationResultListener;

    /**
     * Null until onPreBind runs. After a successful onPreBind it is never null.
     */
    protected Long accountId;
    /**
     * Null means a new item. Set from saved state or from the EXTRA_ITEM_ID extra.
     */
    protected Long itemId;

    protected final Item.Type itemType;

    protected ItemDetailsActivity(Class<Dto> dtoClass, Item.Type itemType,
                                  BiMap<String, Integer> fieldMessageRenderers,
                                  SaveMode saveMode) {
        super(dtoClass, saveMode);
        this.itemType = itemType;
        this.validationResultListener = new FormValidationErrorConsumer<>(this, fieldMessageRenderers);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // The default of 0 is never used, because the extra is read only when it is present.
        this.accountId = getIntent().hasExtra(EXTRA_ACCOUNT)
                ? getIntent().getLongExtra(EXTRA_ACCOUNT, 0L)
                : null;

        // This runs after accountId is read, but it still rejects any launch that has no extras at
        // all.
        if (getIntent().getExtras() == null) {
            throw new IllegalStateException("missing extras");
        }

        // Saved state is checked before the Intent, so an id stored in onSaveInstanceState
        // survives recreation even if the launch Intent carried none.
        if (savedInstanceState != null) {
            this.itemId = (Long) savedInstanceState.getSerializable(STATE_ITEM_ID);
        }

        if (this.itemId == null) {
            this.itemId = (Long) getIntent().getSerializableExtra(EXTRA_ITEM_ID);
        }

        // Edit Intents carry no account extra, so the account is taken from the stored item. If
        // the item no longer exists, the check below throws.
        if (accountId == null && this.itemId != null) {
            Item itemEntity = daoSession.getItemDao().load(this.itemId);
            if (itemEntity != null) {
                accountId = itemEntity.getAccountId();
            }
        }
        if (accountId == null) {
            throw new IllegalArgumentException("Account not specified by activity parameters");
        }
    }

    /**
     * Subclasses that override this must call super, or the validation consumer is never told that
     * a save was attempted.
     */
    @Override
    protected void onSave(Dto valueObj) {
        validationResultListener.setSaveAttempted(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ITEM_ID, this.itemId);
    }

    /**
     * Assumes data is non-null whenever an item id is known. A new item contributes its id here
     * only if the subclass set itemId during saving.
     */
    @Override
    protected void onResult(int resultCode, Intent data) {
        super.onResult(resultCode, data);
        if (this.itemId != null) {
            data.putExtra(RESULT_EXTRA_ITEM_ID, this.itemId);
        }
    }

    /**
     * The timesheet flag only matters for ACTIVITY, where it chooses the timesheet screen. A null
     * type throws NullPointerException, and any unlisted type throws IllegalArgumentException with
     * the type's name.
     */
    public static Class<? extends ItemDetailsActivity> getActivityClassForType(Item.Type itemType, boolean timesheet) {
        switch (Objects.requireNonNull(itemType)) {
            case EXPENSE:
                return ExpenseDetailsActivity.class;
            case DOCUMENTS_ONLY:
                return DocumentsDetailsActivity.class;
            case ACTIVITY:
                if (timesheet) {
                    return TimesheetDetailsActivity.class;
                }
                return ActivityDetailsActivity.class;
            case TRIP_EXPENSE:
                return TripExpenseDetailsActivity.class;
            case PRESENCE:
                return PresenceDetailsActivity.class;
            default:
                throw new IllegalArgumentException(itemType.name());
        }

    }

    /**
     * Carries no item id, so the target screen starts with itemId null and treats the item as new.
     */
    public static Intent createNewItemIntent(
            Context context,
            long accountId,
            Item.Type itemType,
            Boolean business,
            boolean openCamera,
            boolean useUpNavigation,
            boolean timesheet
    ) {
        Intent intent = new Intent(
                context,
                getActivityClassForType(itemType, timesheet)
        );
        // Business is added only when it is given, so the receiving screen can tell "not
        // specified" apart from false.
        if (business != null) {
            intent.putExtra(EXTRA_BUSINESS, (boolean) business);
        }
        intent.putExtra(EXTRA_ACCOUNT, accountId);
        intent.putExtra(EXTRA_CAMERA, openCamera);
        intent.putExtra(EXTRA_USE_UP_NAVIGATION, useUpNavigation);
        intent.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(itemType));
        return intent;
    }

    /**
     * Requires an item whose account has a persistent id, but sends only the item id. onPreBind
     * then recovers the account by loading the item.
     */
    public static Intent createEditIntent(Context context,
                                          Item item) {
        if (item == null
                || item.getAccount() == null
                || item.getAccount().getId() == null) {
            throw new IllegalArgumentException("item must be associated with a persistent account");
        }
        Item.Type itemType = item.getTypeEnum();
        Intent intent = new Intent(
                context,
                getActivityClassForType(itemType, item.getTimesheet())
        );
        intent.putExtra(EXTRA_ITEM_TIMESHEET, item.getTimesheet());
        intent.putExtra(EXTRA_ITEM_ID, item.getId());
        intent.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(itemType, item.getTimesheet()));
        return intent;
    }
}
