/*
 * Shows and edits one expense or trip expense as an auto-saving form, converting between the
 * stored Item and the form's FormData through createFormData and createItem. On start-up,
 * onPreBind configures the layout and listeners, onLoad fetches the item, loadInitialData or
 * loadDefaultData fills the form, and onInit sets converters, hints, editability, the location
 * lookup and the accept action. Each relevant change runs through applyConstraints and updateUI,
 * which drop selections that are not allowed, toggle field visibility from server constraints and
 * the layout configuration, and schedule a background validation. Sub-activities for currency,
 * enumerator lists, barcodes, camera, files, signature, entertainment details and the map picker
 * report back through request codes handled by annotated callbacks or onActivityResult. Location
 * fixes come from a foreground listener, while geocoding and attachment events come from the event
 * bus; both are set up in onPreBind and released in onDestroy.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.Manifest;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig.ViewConfig;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.bewirtung.Bewirtung;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungDetailsActivity;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsOverlayRenderer;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsUtils;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.android.CameraUtils;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abaclik2.widget.DateTimeView;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.data.LayoutConfig.Property;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.annotation.BindAdapter;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.validation.PropertyConstraint;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The activity serves two item types: EXPENSE through the public no-argument constructor and
 * TRIP_EXPENSE through the protected one. The type chosen decides which enumeration supplies
 * expense categories. It also decides whether the entertainment spinner and the date checkbox can
 * appear and whether the header gets its fixed background colour.
 */
@InjectContent(R.layout.expense_details_activity)
public class ExpenseDetailsActivity extends ItemDetailsActivity<FormData> {

    private final static int REQUEST_SELECT_CURRENCY = 2;
    private static final int REQUEST_SELECT_ENUMERATOR = 4;
    private static final int REQUEST_TAKE_ATTACHMENT_PHOTO = 5;

    private static final int REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 6;
    private static final int REQUEST_SELECT_ATTACHMENT_FILE = 7;
    private static final int REQUEST_SCAN_PROJECT = 9;
    private static final int REQUEST_SCAN_WORK_PACKAGE = 10;
    private static final int REQUEST_SIGNATURE = 11;
    private static final int REQUEST_SELECT_BEWIRTUNG = 12;
    private static final int REQUEST_PDF_VIEWER = 13;

    private static final String TAG = ExpenseDetailsActivity.class.getName();
    /**
     * The extra keys carry the class name as a prefix so they cannot clash with extras of other
     * activities. The trip id is read by getTripFromIntent for items that are not yet loaded. The
     * category id preselects the expense type, and -1 means none.
     */
    public static final String EXTRA_TRIP_ID = TAG + ":tripId";
    public static final String EXTRA_CATEGORY_ID = TAG + ":categoryId";
    /**
     * This key keeps cameraStarted across recreation, so onStart does not launch the camera a
     * second time after the system rebuilds the activity.
     */
    private static final String STATE_CAMERA_STARTED = TAG + ":cameraStarted";

    @Inject
    protected AbaCliKAccountManager abaCliKAccountManager;

    @Inject
    AppConfigUtils appConfigUtils;

    @Inject
    AppLockState appLockState;

    @Inject
    protected PaymentMediumManager paymentMediumManager;

    @Inject
    protected TripManager tripManager;

    @Inject
    protected BarcodeParser barcodeParser;

    @Inject
    protected UuidGenerator uuidGenerator;

    @Inject
    protected EventBus eventBus;

    @Inject
    protected EventReporter eventReporter;

    @BindAdapter(ofComponent = R.id.attachments)
    protected AttachmentsAdapter attachmentsAdapter;

    /**
     * Created in onPreBind and started from onInit. It is stopped in onLocationReceived once a fix
     * is accurate enough, and again in onDestroy.
     */
    private ForegroundLocationListener locationListener;

    /**
     * Holds the last successful map picker result. showGeoObjectSelectionActivity prefers it over
     * the destination stored on the item, and saveAndFinish writes it to the item when it has a
     * positive distance.
     */
    private GoogleMapsUtils.LocationData locationData;

    @Inject
    protected TripActionUtils tripActionUtils;

    /**
     * Set once in the constructor from the item type. It picks the enumeration used for expense
     * categories and is the type an expense type must have to survive applyConstraints.
     */
    protected final Enumerator.Type expenseTypeVariant;

    /**
     * Computed in onInit and read by isOpenCameraAppAutomatically. It is false on restarts, for
     * saved items and when the attachment UI is absent.
     */
    private boolean enableCamera = false;

    /**
     * Set only when takePhoto has to ask for the camera permission. The permission callback
     * therefore relaunches the camera only for a request that came from takePhoto.
     */
    private boolean takePhotoOnGrant = false;

    @BindView(R.id.quantity_row)
    ViewFlipper quantityRow;

    @BindView(R.id.attachments)
    protected InputLayout attachmentsLayout;

    @BindView(R.id.attachmentsList)
    protected RecyclerView attachmentsList;

    /**
     * This field is the loaded entity, or null for a new expense until the first save or insert.
     * createItem takes the remote id and the trip from it, so replacing it changes what later
     * snapshots carry.
     */
    private Item item;

    /**
     * A null configuration means no layout restriction: viewInLayout then accepts every property,
     * and updateUI hides the folder spinner.
     */
    private LayoutConfig layoutConfig;

    /**
     * Maps each layout configuration property to the form property name, or null, and the view it
     * controls. AndroidLayoutConfig.configure in onPreBind uses it to arrange or hide those views
     * before binding.
     */
    private static final Map<String, ViewConfig> CONFIGURABLE_COMPONENTS;

    static {

        CONFIGURABLE_COMPONENTS = new ImmutableMap.Builder<String, ViewConfig>()
                .put(Property.PROJECT.getValue(), new ViewConfig("project", R.id.project_spinner))
                .put(Property.WORK_PACKAGE.getValue(), new ViewConfig("workPackage", R.id.work_package_spinner))
                .put(Property.EXPENSE_TYPE.getValue(), new ViewConfig("expenseType", R.id.expense_type_spinner))
                .put(Property.DATE_TIME.getValue(), new ViewConfig(null, R.id.date_time_row))
                .put(Property.PAYMENT_MEDIUM.getValue(), new ViewConfig("paymentMedium", R.id.payment_medium_spinner))
                .put(Property.TAX_IDENTIFIER.getValue(), new ViewConfig(null, R.id.tax_identifier_text))
                .put(Property.LOCATION.getValue(), new ViewConfig("location", R.id.geo_object_chooser))
                .put(Property.FOLDER.getValue(), new ViewConfig(null, R.id.folder_spinner))
                .put(Property.BEWIRTUNG.getValue(), new ViewConfig(null, R.id.bewirtung_spinner))
                .put(Property.COMMENT.getValue(), new ViewConfig("comment", R.id.comment_text))
                .put(Property.INTERNAL_TEXT.getValue(), new ViewConfig("internalComment", R.id.internal_text))
                .put(Property.EXTERNAL_TEXT.getValue(), new ViewConfig("externalComment", R.id.external_text))
                .put(Property.ATTACHMENTS.getValue(), new ViewConfig("attachments", R.id.attachments))
                .build();
    }

    /**
     * Maps form property names to view ids in both directions. It is handed to the base class for
     * binding and walked in onInit to apply translated hints. ImmutableBiMap.Builder rejects
     * duplicate keys and duplicate values when the class is initialised, so every name and every
     * view id may appear only once.
     */
    private static final BiMap<String, Integer> PROPERTY_COMPONENTS;

    static {

        PROPERTY_COMPONENTS = new ImmutableBiMap.Builder<String, Integer>()
                .put("paymentMedium", R.id.payment_medium_spinner)
                .put("taxIdentifier", R.id.tax_identifier_text)
                .put("quantity", R.id.quantity_text)
                .put("amount", R.id.amount_text)
                .put("location", R.id.geo_object_chooser)
                .put("project", R.id.project_spinner)
                .put("workPackage", R.id.work_package_spinner)
                .put("expenseType", R.id.expense_type_spinner)
                .put("date", R.id.begin_date_time_view)
                .put("comment", R.id.comment_text)
                .put("internalComment", R.id.internal_text)
                .put("externalComment", R.id.external_text)
                .put("attachments", R.id.attachments)
                .put("userFields", R.id.item_properties)
                .build();
    }

    /**
     * onStart sets showHelp, and onResume consumes it and clears it again. The overlay view is
     * created lazily and dropped once it is detached.
     */
    private OverlayView helpOverlayView;
    private boolean showHelp = false;

    /**
     * True while the automatically launched camera app is expected to return. It stops onResume
     * from showing the help overlay and tells onStart on a restart to focus the amount field.
     */
    private boolean cameraStarted = false;

    @SuppressWarnings("unused")
    public ExpenseDetailsActivity() {

        // The system instantiates the activity through this constructor, which fixes the type to a
        // plain expense.
        this(Item.Type.EXPENSE);
    }

    protected ExpenseDetailsActivity(Item.Type itemType) {

        // AUTO_SAVE lets the base class save the form without an explicit confirmation.
        // PROPERTY_COMPONENTS tells the base class which view holds each property.
        super(FormData.class, itemType, ExpenseDetailsActivity.PROPERTY_COMPONENTS, FormActivity.SaveMode.AUTO_SAVE);

        // this.itemType has already been set by the super constructor. Any type other than the two
        // handled here throws, so subclasses must pass EXPENSE or TRIP_EXPENSE.
        switch (this.itemType) {
            case EXPENSE:
                this.expenseTypeVariant = Enumerator.Type.EXPENSE_TYPE;
                break;
            case TRIP_EXPENSE:
                this.expenseTypeVariant = Enumerator.Type.TRIP_EXPENSE_TYPE;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The method is static but takes the activity so that it can create the inner listener with
     * activity.new. The listener keeps the view id and enumeration, so a list selection or scan is
     * routed back to the spinner that started it.
     */
    protected static EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(
            ExpenseDetailsActivity activity, final int itemViewId, final Enumerator.Type enumeration) {

        final EnumeratorSpinnerAdapter adapter =
                new EnumeratorSpinnerAdapter(activity, activity.preferenceManager, activity.itemManager, enumeration);

        adapter.setActionListener(activity.new EnumerationActionListener(itemViewId, enumeration));
        return adapter;
    }

    /**
     * Returns null when the barcode cannot be parsed or carries no quantity, and 0 when the
     * quantity text is not a number. Otherwise the decimal is turned into the unscaled long of the
     * quantity field's current converter, so the result matches what the form stores for that
     * field.
     */
    protected Long findScannedQuantity(String barcode) {

        final Barcode barcodeData;
        try {
            barcodeData = this.barcodeParser.parse(barcode);

        } catch (IOException | URISyntaxException e) {
            Log.wtf(TAG, e);
            return null;
        }

        if (barcodeData != null && barcodeData.quantity != null) {
            try {
                final Converter<CharSequence, Long> converter = this.getFormAdapter().getConverter(R.id.quantity_text);
                final BigDecimal value = new BigDecimal(barcodeData.quantity);
                return Convert.getUnscaledValue(converter, value);

            } catch (NumberFormatException e) {
                Log.wtf(TAG, e);
                return 0L;
            }
        }

        return null;
    }

    /**
     * Looks up the project named by the barcode within the account currently selected in the form.
     * It returns null on a parse error, when no project id is present or when no match is found.
     */
    protected Enumerator findScannedProject(String barcode) {

        final Barcode barcodeData;
        try {
            barcodeData = this.barcodeParser.parse(barcode);
        } catch (IOException | URISyntaxException e) {
            Log.wtf(TAG, e);
            return null;
        }

        if (barcodeData != null && barcodeData.projectId != null) {
            final FormData formData = this.getInput(null);
            return this.itemManager.getEnumeratorByBarcode(formData.account, barcodeData.projectId, Enumerator.Type.PROJECT);
        }

        return null;
    }

    /**
     * Works like findScannedProject, but matches the barcode's work package id against work
     * package enumerators of the current account.
     */
    protected Enumerator findScannedWorkPackage(String barcode) {

        final Barcode barcodeData;
        try {
            barcodeData = this.barcodeParser.parse(barcode);
        } catch (IOException | URISyntaxException e) {
            Log.wtf(TAG, e);
            return null;
        }

        if (barcodeData != null && barcodeData.workPackageId != null) {
            final FormData formData = this.getInput(null);
            return this.itemManager.getEnumeratorByBarcode(formData.account, barcodeData.workPackageId, Enumerator.Type.WORK_PACKAGE);
        }

        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // An unsaved geo object is stored before the base class saves form state, so the saved
        // state can refer to a persisted location rather than a transient one.
        FormData data = this.getFormAdapter().getData();
        this.persistReferencedEntities(data);

        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_CAMERA_STARTED, this.cameraStarted);
    }

    /**
     * Only a geo object without an id is inserted. createItem calls this too, so every Item
     * snapshot built from the form points at a stored location.
     */
    private void persistReferencedEntities(FormData data) {

        if (data.geoObject != null && data.geoObject.getId() == null) {
            this.itemManager.insertOrUpdate(data.geoObject);
        }
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {

        super.onPreBind(savedInstanceState);

        // The layout configuration has to be applied here, before the form binds its components.
        // Otherwise hidden or reordered views would already be bound in their default arrangement.
        LayoutConfig layoutConfig = this.appConfigUtils.getExpenseDetailsLayout();
        this.layoutConfig = layoutConfig;

        AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig);

        final Intent intent = this.getIntent();

        // Later code such as loadInitialData reads getExtras() without a null check, so a launch
        // without extras is rejected here.
        if (intent.getExtras() == null) {
            throw new IllegalStateException("missing extras");
        }

        if (savedInstanceState != null) {
            this.cameraStarted = savedInstanceState.getBoolean(STATE_CAMERA_STARTED, false);
        }

        this.focusContentView();

        // Subscriber methods below run on the main thread. The registration is undone in
        // onDestroy.
        this.eventBus.register(this);
        // The handler uses the main looper, so onLocationReceived runs on the UI thread and may
        // update the form directly.
        this.locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this) {

            @Override
            protected void onLocationChanged(String provider, Location location) {
                ExpenseDetailsActivity.this.onLocationReceived(provider, location);
            }
        };

        // Orientation 0 is RecyclerView's horizontal orientation, so attachments scroll sideways.
        this.attachmentsList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.attachmentsList.setItemAnimator(new DefaultItemAnimator());

        // Tapping the currency text opens the currency list, preselected with the code currently
        // shown and limited to the form's account. The choice returns through
        // REQUEST_SELECT_CURRENCY to onCurrencySelected.
        this.findViewById(R.id.currency_text).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = CurrencyListActivity.createIntent(ExpenseDetailsActivity.this,
                                ExpenseDetailsActivity.this.daoSession,
                                ExpenseDetailsActivity.this.preferenceManager,
                                Convert.currencyFromCode(((TextView) v).getText()),
                                getInput(null).account);


                        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);


                        ExpenseDetailsActivity.this.startActivityForResult(intent, REQUEST_SELECT_CURRENCY);
                    }
                });

        // Existing items are treated as if a save had already been attempted, which lets the
        // validation listener report problems straight away. For new items it waits until the
        // first save attempt.
        validationResultListener.setSaveAttempted(this.itemId != null);
    }

    @Override
    public boolean onChange(@IdRes int viewId, Object value) {
        return super.onChange(viewId, value);
    }

    /**
     * A currency change only re-renders amount and rate. Expense type and project changes rerun
     * applyConstraints, which can clear or replace dependent selections, so the modified data is
     * pushed back into the form. updateUI then runs for every view id to refresh visibility and
     * validation.
     */
    @Override
    public void onChangesFinished(@IdRes int viewId, Object value, boolean refresh) {
        final FormData data = this.getInput(null);
        boolean updateRequired = false;
        switch (viewId) {
            case R.id.currency_text:
                this.getFormAdapter().refresh(R.id.amount_text, R.id.rate_text);
                break;
            case R.id.expense_type_spinner:
                this.applyConstraints(data);
                updateRequired = true;
                break;
            case R.id.project_spinner:
                this.applyConstraints(data);
                updateRequired = true;
                break;
        }

        if (updateRequired) {
            this.getFormAdapter().setCurrentData(data, true);
        }
        this.updateUI(data);
    }

    /**
     * Recomputes state that depends on the current data. The entertainment spinner appears only
     * for trip expenses whose category counts as entertainment and whose layout includes it. The
     * quantity row shows child 0 for currency units and child 1 for any other unit.
     */
    private void updateUI(final FormData data) {

        final boolean showBewirtung =
                data.expenseType != null
                && this.expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE
                && TripExpenseCategoryHelper.isEntertainment(data.expenseType.getTripExpenseCategories())
                && this.viewInLayout(Property.BEWIRTUNG);

        this.getFormAdapter().setVisibility(showBewirtung ? View.VISIBLE : View.GONE, R.id.bewirtung_spinner);

        this.quantityRow.setDisplayedChild(data.unit.getType() == Unit.Type.CURRENCY ? 0 : 1);

        // The Item is built on the UI thread before the job is created, so the background
        // validation works on a fixed snapshot of the form. The CREATED scope and the validation
        // listener tie the result to the activity lifecycle.
        final Item item = this.createItem(data);
        final JobBuilder job = this.newJob(new Task<ValidationResult>() {

            @Override
            public ValidationResult execute(TaskCallbacks taskCallbacks) throws Exception {
                return ExpenseDetailsActivity.this.itemManager.validate(ExpenseDetailsActivity.this, item, ExpenseDetailsActivity.this.itemManager.createItemProperties(item, data.customProperties), 0);
            }
        }).inScope(TaskManager.LifecycleScope.CREATED).notify(this.validationResultListener);

        this.validationJob.schedule(job);

        if (this.expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE) {
            // Trip expenses expose the checkbox on the begin date picker; plain expenses leave it
            // as configured.
            DateTimeView dateTimeView = ((DateTimeView) ((InputLayout) this.findViewById(R.id.begin_date_time_view)).getInputView());
            dateTimeView.setCheckboxVisibility(true);
        }

        if (this.layoutConfig == null) {
            this.getFormAdapter().setVisibility(View.GONE, R.id.folder_spinner);
        }
    }

    /**
     * Returns false and keeps the activity open when saveAndSetResult fails. After a successful
     * save, a map result with a positive distance is written to the saved item, and then either
     * the up navigation back stack is started or the activity finishes.
     */
    @Override
    protected boolean saveAndFinish() {

        if (this.saveAndSetResult()) {
            
            if (this.locationData != null && this.locationData.distance > 0) {
                GoogleMapsUtils.setDestinationData(this.item, this.itemManager, this.locationData);
            }

            if (!this.navigateUp()) {
                super.finish();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onEditableStateChanged(@IdRes int[] viewIds, boolean editable) {

        // Only an empty id array changes the attachment section. Becoming editable scrolls to the
        // last attachment, so the add control at the end of the list can be seen.
        if (viewIds.length == 0) {
            if (this.attachmentsAdapter != null) {
                this.attachmentsAdapter.setEditable(editable);

                if (this.attachmentsList != null) {
                    // scroll to end of attachment list
                    if (editable) {
                        int position = this.attachmentsAdapter.getItemCount();
                        this.attachmentsList.scrollToPosition(position - 1);
                    }
                }
            }

            // The attachment layout's enabled, focusable and clickable flags follow the editable
            // state together.
            ViewUtils.setEnableStates(this.attachmentsLayout, editable, editable, editable);
        }
    }

    /**
     * Validation and form messages from the base class are shown through the activity's message
     * builder with their level, title and text.
     */
    @Override
    public void onMessage(int viewId, LogMessage.Level level, CharSequence title, CharSequence message) {

        this.newMessage()
                .withLevel(level)
                .withTitle(title)
                .withMessage(message)
                .show();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // lockItem is tried only for loaded items. If the lock fails, the form stays as is and the
        // info message is shown only on the first start, not after returning from another
        // activity.
        if (this.item != null && !this.lockItem(this.item)) {
            if (!this.isRestarted()) {
                this.newMessage()
                        .withLevel(LogMessage.Level.INFO)
                        .withTitle(R.string.error_title_cannot_modify)
                        .withMessage(R.string.error_message_item_locked_by_background_operation)
                        .show();
            }
        } else if (!this.isRestarted()) {
            // On a first start, the camera opens automatically when isOpenCameraAppAutomatically
            // allows it and it has not been started yet. Otherwise help is queued for onResume and
            // a new expense focuses the amount field.
            if (!this.cameraStarted && this.isOpenCameraAppAutomatically(this.item)) {
                this.cameraStarted = true;
                this.takePhoto();
            } else {
                this.cameraStarted = false;
                this.showHelp = true;
                if (this.item == null) {
                    this.setFocusOnAmount();
                }
            }
        } else {
            // On a restart, coming back from the automatically opened camera moves focus to the
            // amount. The flag is then cleared so onResume may show help.
            if (cameraStarted) {
                this.setFocusOnAmount();
            }
            this.cameraStarted = false;
            this.showHelp = true;
        }

        if (this.expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE) {
            View headerView = findViewById(R.id.headerBackground);
            // Trip expenses get this fixed header colour instead of the layout's default.
            headerView.setBackgroundColor(Color.parseColor("#2e7d32"));
        }
    }

    /**
     * Focus is requested only while the amount field is visible, so a hidden field never receives
     * focus.
     */
    private void setFocusOnAmount() {
        if (this.getFormAdapter().getVisibility(R.id.amount_text) == View.VISIBLE) {
            this.getFormAdapter().getComponent(R.id.amount_text).requestFocus();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Nothing happens while the activity is finishing or the camera app is expected, so the
        // overlay cannot appear behind the camera. The preference is cleared before attaching, so
        // the help overlay appears at most once per preference reset.
        if (!this.isFinishing() && !this.cameraStarted) {
            if (this.showHelp && this.preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_details)) {
                this.preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_details, false);

                final ViewGroup contentView = (ViewGroup) ch.abacus.android.lib.util.android.ActivityUtils.getContentView(ExpenseDetailsActivity.this);
                final ViewGroup rootView = (ViewGroup) contentView.getRootView();
                if (this.helpOverlayView == null) {
                    this.helpOverlayView = new OverlayView(this);
                }
                final ItemDetailsOverlayRenderer renderer = new ItemDetailsOverlayRenderer(this, contentView);

                // One help text covers the project and expense type spinners together.
                renderer.setGroup(R.string.intro_overlay_expense_create_project, new int[]{R.id.project_spinner, R.id.expense_type_spinner});

                this.helpOverlayView.attach(this, rootView, renderer);
            } else if (this.helpOverlayView != null) {
                this.helpOverlayView.detach();
                this.helpOverlayView = null;
            }


            // Clearing the flag means only a following onStart can queue the overlay again.
            this.showHelp = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is consumed only when navigateUp actually started an up navigation. Any
        // other item, or a failed up navigation, is passed to the base class.
        if (item.getItemId() != android.R.id.home || !this.navigateUp()) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data, Bundle userData) {

        // request code 123 is the map location picker
        switch (requestCode) {
            case GoogleMapsActivity.LBS_REQUEST:
                this.onGoogleGeoObjectSelected(result, data);
                break;
        }

        // The map picker result is handled before the base class dispatches the annotated
        // handlers, which do not cover that request code. Focus returns to the content view for
        // every result.
        this.focusContentView();

        super.onActivityResult(requestCode, result, data, userData);
    }

    /**
     * Stores the map result and sets the selected geo object. When the result has a distance, it
     * becomes a km expense: the km unit and the km expense type are chosen first, and then
     * comment, quantity and amount are written. Writing them last keeps the unit conversion in
     * selectEnumerator from changing them. For example, a distance of 12.7 gives quantity 12 and
     * amount 120.
     */
    public void onGoogleGeoObjectSelected(int result, Intent data) {

        if (result == Activity.RESULT_OK) {
            GoogleMapsUtils.LocationData locationData = this.locationData = new GoogleMapsUtils.LocationData(data);

            GeoObject geoObject = GoogleMapsUtils.getSelectionResult(daoSession, this.itemManager, locationData);
            this.getFormAdapter().setCurrentValue("geoObject", geoObject, true);

            Float distance = GoogleMapsUtils.getDistanceResult(locationData);
            if (distance != null) {
                // Writes the route destination to the item field, which is still null for an
                // expense that has not been saved.
                GoogleMapsUtils.setDestinationData(item, itemManager, locationData);
                Enumerator enumerator = GoogleMapsUtils.getEnumerator(this.daoSession, Enumerator.Type.EXPENSE_TYPE, this.getString(R.string.unit_km));
                final FormData formData = this.getInput(null);
                this.setUnit(formData, new Unit(Unit.Type.KM, this.getString(R.string.unit_km)));
                this.selectEnumerator(formData, R.id.expense_type_spinner, enumerator, true);
                this.getFormAdapter().setCurrentValue("comment", locationData.label, true);
                this.getFormAdapter().setCurrentValue("quantity", distance.longValue(), true);
                this.getFormAdapter().setCurrentValue("amount", distance.longValue() * 10, true);
            }
        }
    }

    @OnActivityResult(REQUEST_SELECT_BEWIRTUNG)
    public void onBewirtungSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final Bewirtung bewirtung = BewirtungDetailsActivity.getResult(data);
            this.getFormAdapter().setCurrentValue(R.id.bewirtung_spinner, bewirtung, true);
        }
    }

    /**
     * The view id comes back from the Bundle that EnumerationActionListener.onClick attached to
     * the request. A missing key gives 0, which matches none of the spinner checks in
     * selectEnumerator.
     */
    @OnActivityResult(REQUEST_SELECT_ENUMERATOR)
    public void onEnumeratorSelected(int resultCode, Intent data, Bundle userData) {

        if (resultCode == Activity.RESULT_OK) {
            Long id = EnumeratorListActivity.getSelectedId(data);
            Enumerator enumerator = this.daoSession.getEnumeratorDao().load(id);
            final int itemViewId = userData.getInt("itemViewId", 0);

            final FormData formData = this.getInput(null);

            this.selectEnumerator(formData, itemViewId, enumerator, true);
        }
    }

    @OnActivityResult(REQUEST_PDF_VIEWER)
    public void onPdfViewer(int resultCode, Intent data) {
        // The PDF viewer reports a failure to open with RESULT_FIRST_USER, which is shown as an
        // error. Other result codes are ignored.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            this.newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_open_attachment)
                    .withMessage(R.string.error_unexpected)
                    .show();
        }
    }

    /**
     * For accounts with a syncable type, picking an enumerator that resolves to a server-known one
     * (remote id present) requests a constraint sync for it, and sync errors are only logged.
     * Changing the expense type also switches the unit to the type's unit, or to the default unit
     * when the type is cleared. The value is then stored, constraints are reapplied and the result
     * is pushed to the form before the UI refreshes.
     */
    protected void selectEnumerator(FormData data, final int viewId, Enumerator enumerator, boolean setData) {

        if (data.account != null && this.abaCliKAccountManager.hasSyncableType(data.account)) {
            if (enumerator != null) {
                // enumerators known to the server trigger a constraint sync
                final Enumerator resolvedEnumerator = this.itemManager.resolveLinks(enumerator, data.account);
                if (resolvedEnumerator != null) {
                    if (resolvedEnumerator.getRemoteId() != null) {
                        SyncRequest request;
                        try {
                            request = SyncRequest.createEnumeratorConstraintSyncRequest(
                                    this.abaCliKAccountManager.getSystemAccount(data.account), resolvedEnumerator, Boolean.FALSE);

                            if (request != null) {
                                this.abaCliKAccountManager.requestSync(this, request);
                            }
                        } catch (Exception e) {
                            this.notificationManager.log(this, LogMessage.Level.ERROR, "failed to request sync", e);
                        }
                    }
                }
            }
        }

        if (viewId == R.id.expense_type_spinner) {
            this.setUnit(data, enumerator != null
                    ? this.itemManager.getUnit(enumerator)
                    : this.itemManager.getDefaultUnit(this.itemType));
        }

        this.getFormAdapter().setDtoValue(data, viewId, enumerator);

        this.applyConstraints(data);
        this.getFormAdapter().setCurrentData(data, setData);
        this.updateUI(data);
    }

    /**
     * The expense type decides the unit. Its linked enumerator is used instead only when both have
     * the same unit code, so the linked one can supply the descriptive name without changing the
     * unit. Without an expense type or a unit code, the default unit for the item type is
     * returned.
     */
    private Unit getUnit(FormData data) {

        String unitCode = null;
        String unitDescriptiveName = null;

        if (data.expenseType != null) {
            Enumerator valueEnumerator = data.expenseType;
            Enumerator linkedEnumerator = this.itemManager.getLinkedEnumerator(data.expenseType, data.account);
            if (linkedEnumerator != null && Objects.equals(linkedEnumerator.getValueUnitCode(), data.expenseType.getValueUnitCode())) {
                valueEnumerator = linkedEnumerator;
            }

            unitCode = valueEnumerator.getValueUnitCode();
            unitDescriptiveName = valueEnumerator.getValueUnitDescriptiveName();
        }


        return unitCode != null
                ? this.itemManager.getUnit(unitCode, unitDescriptiveName)
                : this.itemManager.getDefaultUnit(this.itemType);
    }

    /**
     * Moves the current value between the amount field, used by currency units, and the quantity
     * field, used by every other unit. The value is read as a scaled decimal through the source
     * field's converter and unscaled with the target's converter. A different source field is then
     * cleared. For example, switching from a currency unit to km moves the amount into quantity
     * and sets amount to null.
     */
    private void setUnit(FormData data, Unit unit) {

        final FormAdapter<FormData> formAdapter = this.getFormAdapter();
        // A missing unit is replaced by the default first, because the source field is chosen from
        // the current unit's type.
        if (data.unit == null) {
            data.unit = this.itemManager.getDefaultUnit(this.itemType);
        }

        // get converters
        final int sourceViewId = data.unit.getType() == Unit.Type.CURRENCY ? R.id.amount_text : R.id.quantity_text;
        final int targetViewId;
        final Converter<CharSequence, Long> targetConverter;
        final FixedPointConverter<CharSequence, Long> unitConverter;

        if (unit.getType() == Unit.Type.CURRENCY) {
            unitConverter = null;
            targetConverter = formAdapter.getConverter(R.id.amount_text);
            targetViewId = R.id.amount_text;
        } else {
            targetViewId = R.id.quantity_text;
            unitConverter = this.itemManager.getUnitConverter(unit);
            targetConverter = unitConverter;
        }

        // get source value
        final BigDecimal bigDecimal = Convert.getScaledValue(formAdapter.getConverter(sourceViewId), (Long) formAdapter.getDtoValue(data, sourceViewId));

        // set quantity converter if applicable
        if (unitConverter != null) {
            // The quantity field gets the new unit's converter, so it formats and parses with the
            // scale used for the converted value.
            formAdapter.setConverter(R.id.quantity_text, unitConverter);
        }


        final Long targetValue = Convert.getUnscaledValue(targetConverter, bigDecimal);
        formAdapter.setDtoValue(data, targetViewId, targetValue);
        if (sourceViewId != targetViewId) {
            formAdapter.setDtoValue(data, sourceViewId, null);
        }

        // A km unit whose conversion yields no value puts 0 into the source field instead of
        // leaving it empty.
        if ("km".equals(unit.getName()) && targetValue == null) {
            formAdapter.setDtoValue(data, sourceViewId, 0L);
        }

        data.unit = unit;
    }

    /**
     * Handles the in-app photo request code; takePhoto itself launches the camera under
     * REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP. The file travels through userData because the
     * result intent does not carry it. With a positive target resolution, the image is decoded at
     * that resolution and written back over the same file as JPEG at quality 90, and any failure
     * is logged without attaching the file.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
    public void onPhotoTaken(int resultCode, Intent data, Bundle userData) {

        if (resultCode == Activity.RESULT_OK) {
            // get reusable bitmap for efficient resizing
            Bitmap resuableBitmap = null;

            try {
                final File attachmentFile = (File) userData.getSerializable("attachmentFile");
                if (attachmentFile == null) {
                    throw new RuntimeException("attachmentFile is null");
                }

                final int resolution = this.preferenceManager.getTargetPhotoResolution();
                if (resolution > 0) {
                    final OutputStream fileOutputStream;
                    // noinspection TryFinallyCanBeTryWithResources
                    try {
                        resuableBitmap = ImageUtils.createBitmap(attachmentFile, resolution, resolution, false, null);
                        fileOutputStream = new FileOutputStream(attachmentFile);
                        //noinspection TryFinallyCanBeTryWithResources
                        try {
                            if (!resuableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                                throw new IOException("Failed to compress resized bitmap");
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        if (resuableBitmap != null) {
                            // The decoded bitmap is recycled whether or not compression succeeded,
                            // which frees its pixel memory straight away.
                            resuableBitmap.recycle();
                        }
                    }
                }

                this.attachFile(attachmentFile, Attachment.Type.GENERIC, null);
            } catch (Exception e) {
                this.notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
            }
        }
    }

    /**
     * Result of the external camera app launched by takePhoto. The file named in userData is
     * downscaled in place just as in onPhotoTaken and then attached as a generic attachment. Any
     * exception, including a failed compression, is logged and nothing is attached.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
    public void onPhotoTakenWithExternalApp(int resultCode, Intent data, Bundle userData) {

        if (resultCode == Activity.RESULT_OK) {
            // get reusable bitmap for efficient resizing
            Bitmap resuableBitmap = null;

            try {
                final File attachmentFile = (File) userData.getSerializable("attachmentFile");
                if (attachmentFile == null) {
                    throw new RuntimeException("attachmentFile is null");
                }

                final int resolution = this.preferenceManager.getTargetPhotoResolution();
                if (resolution > 0) {
                    final OutputStream fileOutputStream;
                    // noinspection TryFinallyCanBeTryWithResources
                    try {
                        resuableBitmap = ImageUtils.createBitmap(attachmentFile, resolution, resolution, false, null);
                        fileOutputStream = new FileOutputStream(attachmentFile);
                        //noinspection TryFinallyCanBeTryWithResources
                        try {
                            if (!resuableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                                throw new IOException("Failed to compress resized bitmap");
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        if (resuableBitmap != null) {
                            resuableBitmap.recycle();
                        }
                    }
                }

                this.attachFile(attachmentFile, Attachment.Type.GENERIC, null);
            } catch (Exception e) {
                this.notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
            }
        }
    }

    @OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
    public void onFileSelected(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            try {
                // getPersistentItem inserts a new expense first, so the asynchronously attached
                // file always has a stored owner item.
                this.itemManager.attachAsync(this, data, this.getPersistentItem());

            } catch (Exception e) {
                this.newMessage().forThrowable(e).show();
            }
        }
    }

    /**
     * A cancelled scan, a missing barcode or an unknown project is ignored. A match goes through
     * selectEnumerator, so the same sync and constraint rules apply as for a list selection.
     */
    @OnActivityResult(REQUEST_SCAN_PROJECT)
    public void onScannedProject(int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null) {
            return;
        }

        final Enumerator project = this.findScannedProject(barcode);
        if (project != null) {

            selectEnumerator(this.getFormAdapter().getData(), R.id.project_spinner, project, true);
        }
    }

    /**
     * Works like onScannedProject, but matches a work package and writes it to the work package
     * spinner.
     */
    @OnActivityResult(REQUEST_SCAN_WORK_PACKAGE)
    public void onScannedWorkPackage(int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null) {
            return;
        }

        final Enumerator project = this.findScannedWorkPackage(barcode);
        if (project != null) {

            selectEnumerator(this.getFormAdapter().getData(), R.id.work_package_spinner, project, true);
        }
    }

    @OnActivityResult(REQUEST_SIGNATURE)
    public void onSignatureDrawn(int resultCode, Intent data, Bundle userData) {

        if (resultCode == Activity.RESULT_OK) {

            // A null drawing leaves signature null, which clears the spinner without touching the
            // stored item. A drawing is saved on the persistent item, inserting a new expense if
            // needed.
            final SignatureDetailsActivity.Data drawingData = SignatureDetailsActivity.getResult(data);
            Attachment signature = null;

            if (drawingData != null) {
                Item item = this.getPersistentItem();
                signature = this.itemManager.setSignature(item, drawingData);
            }

            this.getFormAdapter().setCurrentValue(R.id.signature_spinner, signature, true);
        }
    }

    @Override
    protected void onLoad() {

        super.onLoad();

        if (this.itemId != null) {
            // loadDeep loads the item together with its related entities. A missing id means a new
            // expense, and item stays null.
            this.item = this.daoSession.getItemDao().loadDeep(this.itemId);

        } else {
            this.item = null;
        }

    }

    @Override
    protected FormData loadDefaultData() {

        // The account is still null at this point, so the default currency and payment medium are
        // looked up for no account. Amount and quantity start at 0 rather than empty.
        final FormData formData = new FormData();

        formData.unit = this.itemManager.getDefaultUnit(this.itemType);
        if (formData.currency == null) {
            formData.currency = this.itemManager.getDefaultCurrency(formData.account).getCurrencyCode();
        }

        formData.amount = 0L;
        formData.quantity = 0L;

        if (formData.paymentMedium == null) {
            formData.paymentMedium = this.paymentMediumManager.getDefault(null);
        }

        return formData;
    }

    /**
     * Existing items are copied as they are. For a new item, the business flag has three states:
     * absent means null, and the account comes from the intent extra or from the default for that
     * flag. The category extra preselects the expense type. The last item of the same account and
     * type then supplies currency, payment medium and any expense type or project not set yet and
     * not deleted. The unit is taken from the resulting expense type.
     */
    @Override
    protected FormData loadInitialData() {

        final FormData data = this.createFormData(this.item);

        if (this.itemId == null) {
            Boolean business = this.getIntent().getExtras().containsKey(EXTRA_BUSINESS)
                    ? this.getIntent().getExtras().getBoolean(EXTRA_BUSINESS, true)
                    : null;

            final Long accountId = this.getIntent().hasExtra(EXTRA_ACCOUNT)
                    ? this.getIntent().getLongExtra(EXTRA_ACCOUNT, 0)
                    : null;

            if (data.account == null) {
                // hasExtra was checked above, so the 0 default for the account id extra never
                // applies.
                data.account = accountId == null ? this.accountManager.getDefaultAccount(business) : this.daoSession.getAbaCliKAccountDao().load(accountId);
            }

            if (this.getFormAdapter().containsComponents(R.id.expense_type_spinner)) {
                // Preselection is skipped when the layout has no expense type component. A
                // category id of -1 means no extra was given.
                final long categoryId = this.getIntent().getLongExtra(EXTRA_CATEGORY_ID, -1);
                data.expenseType = (categoryId != -1) ? this.daoSession.getEnumeratorDao().load(categoryId) : null;
            }

            final Item lastItem = this.itemManager.getLastItem(data.account, this.itemType, null);

            if (lastItem != null) {
                data.currency = lastItem.getCurrency();
                data.paymentMedium = lastItem.getPaymentMedium();

                if (data.expenseType == null & lastItem.getExpenseType() != null && !lastItem.getExpenseType().getDeleted()) {
                    data.expenseType = lastItem.getExpenseType();
                }

                if (data.project == null & lastItem.getProject() != null && !lastItem.getProject().getDeleted()) {
                    data.project = lastItem.getProject();
                }
            }

            data.unit = this.getUnit(data);
        }

        return data;
    }

    /**
     * Used only for items not loaded from the database. Without the extra, id 0 is looked up.
     */
    private Trip getTripFromIntent() {

        return this.daoSession.getTripDao().load(this.getIntent().getLongExtra(EXTRA_TRIP_ID, 0));
    }

    @Override
    protected void onInit(FormData data) {

        super.onInit(data);

        // Spinners are pointed at the account and constraints applied before converters and hints
        // are set, so the form starts from cleaned data.
        this.refreshData(data);

        Unit unit = this.getUnit(data);

        // The form's own unit type decides between the unit converter and the plain quantity
        // converter. The converter itself is built from the unit derived from the expense type.
        FixedPointConverter<CharSequence, Long> converter = data.unit.getType() != Unit.Type.CURRENCY
                ? this.itemManager.getUnitConverter(unit)
                : Convert.QUANTITY_CONVERTER;

        this.getFormAdapter().setConverter(R.id.quantity_text, converter);

        // Each bound property gets the account's translated label as its hint. Properties without
        // a translation keep their layout hint.
        for (Map.Entry<String, Integer> entry : PROPERTY_COMPONENTS.entrySet()) {
            CharSequence label = this.itemManager.getItemPropertyTranslation(this, data.account, entry.getKey());
            if (label != null) {
                this.getFormAdapter().setHint(entry.getValue(), label);
            }
        }

        if (this.attachmentsAdapter != null) {
            this.attachmentsAdapter.attachTo(this.item);
        }

        // New items are always editable; loaded items only when the item manager allows it.
        boolean isEditable = !(this.item != null && !this.itemManager.isEditable(this.item));
        this.setEditable(isEditable);
        // Applying the unit here moves the value into the field that matches the unit and installs
        // its converter.
        this.setUnit(data, unit);

        // Automatic camera launch is possible only on the first creation of an unsaved expense and
        // only when the attachment list and adapter exist.
        this.enableCamera = !this.isRestarted() &&
                (this.item == null || this.item.getId() == null) &&
                this.attachmentsList != null &&
                this.attachmentsAdapter != null;


        GeoObject geoObject = data.geoObject;
        // Location is looked up only for editable forms without a chosen geo object. If the item
        // already has stored coordinates, no new fix is requested.
        if (isEditable && geoObject == null) {
            // when we edit a new expense, we try to determine the current location
            // if we have a historic expense, we use the location where the expense has been taken (if available).

            LatLng location = null;

            if (this.item != null) {
                Double lat = this.item.getPosLat();
                Double lng = this.item.getPosLon();

                if (lat != null && lng != null) {
                    location = new LatLng(lat, lng);
                }
            }

            if (location == null) {

                // The preference is in seconds and becomes milliseconds. A stored value of 300
                // gives 300000 ms, so the cutoff is five minutes before now.
                long maxLocationAge = this.preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000L;
                Date maxLocationDate = new Date(System.currentTimeMillis() - maxLocationAge);
                // A new expense always starts locating when it has no position. An existing one
                // does so only when its date is after the cutoff, and an item without a date never
                // does.
                if (data.location == null && (this.item == null || (this.item.getDate() != null && this.item.getDate().after(maxLocationDate)))) {
                    // do not try locating when we have a date that is older than maxLocationDate
                    this.locationListener.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, maxLocationAge);
                }
            }
        }

        // The option actions are rebuilt on every init. Accept appears only for editable forms and
        // runs saveAndFinish.
        this.getOptionsActionMap().clear();
        if (isEditable) {
            this.getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {

                @Override
                public void run() {
                    saveAndFinish();
                }
            });
        }

        this.notifyOptionsActionMapChanged();
    }

    @Override
    protected void onFormDataSet(FormData data) {

        // Both text values are passed through onChange so the base change handling sees them
        // whenever form data is set.
        this.onChange(R.id.external_text, data.externalText);
        this.onChange(R.id.internal_text, data.internalText);
    }

    @Override
    protected void onRefresh() {

        super.onRefresh();

        // Reloads spinner accounts, constraints and UI from the data currently in the form.
        this.refreshData(this.getInput(null));
    }

    @Override
    protected void onSave(FormData data) {

        // The Item is built from the submitted data. A null id means insert, and only an insert is
        // reported as a creation. Keeping the new id and entity makes later createItem calls reuse
        // the same id, remote id and trip.
        final Item item = this.createItem(data);
        final boolean insert = item.getId() == null;

        this.itemManager.insertOrUpdate(item, data.customProperties);
        this.itemId = item.getId();
        this.item = item;

        if (insert) {
            this.eventReporter.reportItemCreated(item, Optional.absent(), Optional.absent());
        }
    }

    @Override
    protected void onCancel() {

        super.onCancel();

        // Leaving an editable, already stored expense revalidates it with no item properties and a
        // final argument of 1. updateUI uses 0 in that position.
        if (this.isEditable()) {
            final Item item = this.createItem(this.getFormAdapter().getData());
            if (item.getId() != null) {
                this.itemManager.validate(ExpenseDetailsActivity.this, item, null, 1);
            }
        }
    }

    /**
     * Creation and attach errors are shown to the user instead of being thrown.
     */
    protected void attachFile(File file, Attachment.Type type, @Nullable String mimeType) {

        try {
            this.updateOrAddAttachment(this.itemManager.createAttachment(type, mimeType, file));
        } catch (Exception e) {
            this.newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to attach document").forThrowable(e).show();
        }
    }

    protected void updateOrAddAttachment(Attachment attachment) {

        this.updateOrAddAttachments(Collections.singletonList(attachment));
    }

    protected void updateOrAddAttachments(List<Attachment> attachments) {

        // An empty list returns early, so no new item is inserted just to attach nothing.
        if (attachments.isEmpty()) {
            return;
        }

        // The item is made persistent once for the whole batch, and every attachment is linked to
        // it. The adapter is rebound, the list scrolls to the newest entry and validation reruns
        // through updateUI.
        final Item item = this.getPersistentItem();

        for (Attachment attachment : attachments) {
            this.itemManager.attach(attachment, item);
        }

        if (this.attachmentsAdapter != null) {
            this.attachmentsAdapter.attachTo(item);
        }

        ViewUtils.scrollToEnd(this.attachmentsList);

        this.updateUI(this.getFormAdapter().getData());
    }

    protected void refreshData(FormData data) {

        // The business flag is computed here but not used in this method.
        final boolean business = data.account != null && data.account.getBusiness();

        if (this.attachmentsAdapter != null && data.account != null) {
            this.attachmentsAdapter.updateAccount(data.account);
        }

        // Each enumerator spinner is pointed at the form's account, so its choices and display
        // follow the selected account.
        this.updateEnumeratorSpinner(R.id.payment_medium_spinner, data.account);
        this.updateEnumeratorSpinner(R.id.expense_type_spinner, data.account);
        this.updateEnumeratorSpinner(R.id.project_spinner, data.account);
        this.updateEnumeratorSpinner(R.id.work_package_spinner, data.account);
        this.updateEnumeratorSpinner(R.id.folder_spinner, data.account);

        this.applyConstraints(data);

        this.updateUI(data);
    }

    protected boolean isOpenCameraAppAutomatically(Item item) {

        // True only for an unsaved item that may be edited, when enableCamera was set in onInit
        // and the launching intent asked for the camera.
        return (item == null || item.getId() == null) && (item == null || this.itemManager.isEditable(item)) && this.enableCamera && this.getIntent().getBooleanExtra(EXTRA_CAMERA, false);
    }

    protected void onLocationReceived(String provider, Location location) {
        final FormData data = this.getInput(null);
        boolean isBetter = false;

        // The cutoff is measured from form creation, not from now, and the preference falls back
        // to the resource default. For example, with a 300 second age, fixes older than five
        // minutes before the form opened are rejected.
        final long oldestAcceptedTime = this.getFormCreationDate().getTime() - this.preferenceManager.getLong(
                R.string.pref_key_max_location_age, this.getResources().getInteger(R.integer.pref_default_max_location_age)) * 1000L;

        if (location != null) {
            // The first fix is always taken. Later fixes replace it only when their accuracy
            // radius is smaller and they are recent enough, so a fix at 20 m replaces one at 50 m.
            isBetter = data.location == null || 
                    // otherwise use it only if it is more accurate than the old location and recent enough
                    (data.location.getAccuracy() > location.getAccuracy() && location.getTime() >= oldestAcceptedTime);
        }

        if (isBetter) {
            this.getFormAdapter().setCurrentValue("location", location, false);

            // stop location when we have a sufficient accuracy
            if (location.getAccuracy() <= MAX_ACCURACY) {
                this.locationListener.stop();
            }

            this.invokeGeocoder(location);
        }
    }

    @OnPermissionRequestResult(PERMISSION_REQUEST_CAMERA)
    public void onCameraPermissionRequestResult(String[] permissions, int[] grantResults) {

        // The flag is cleared before checking the grant, so a denial leaves no pending retry.
        // Exactly one granted result triggers the photo.
        if (this.takePhotoOnGrant) {
            this.takePhotoOnGrant = false;

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.takePhoto();
            }
        }
    }

    protected boolean navigateUp() {

        // When launched from the trip item list, no back stack is built, which makes callers
        // finish normally and return to that list.
        String caller = this.getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);
        if (TripItemListActivity.TAG.equals(caller)) {
            return false;
        }

        // With the up navigation extra, a fresh stack of inbox and then the tile list for the
        // current item is started. Returning true tells callers not to finish the activity
        // themselves.
        if (this.getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false)) {
            // return to tile activity
            Intent upIntent = ItemListActivity.createTileIntent(this, this.getItem());
            TaskStackBuilder.create(this)
                    .addNextIntent(new Intent(this, InboxActivity.class))
                    .addNextIntent(upIntent)
                    .startActivities();
            ActivityUtils.applyTransitionsOnLeave(this);

            return true;
        }

        return false;
    }


    protected void invokeGeocoder(Location location) {

        this.invokeGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Starts the reverse geocoding service for the coordinates. The answer arrives later as a
     * GeoObjectDto event on onEventMainThread.
     */
    protected void invokeGeocoder(LatLng location) {

        Intent intent = NominatimService.createReverseGeocodingIntent(this, location.latitude, location.longitude);

        Log.d(TAG, "Geocoding: " + location);

        this.startService(intent);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GeoObjectDto geoObjectDto) {

        FormData data = this.getInput(null);

        // A geocoded address fills the location only when none is chosen yet, so a manual or map
        // selection is never overwritten.
        if (data.geoObject == null) {
            this.getFormAdapter().setCurrentValue(
                    "geoObject", Convert.geoObjectFromDto(geoObjectDto), false);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PdfSigner.UploadFinishedEvent event) {

        if (this.attachmentsAdapter != null) {
            // After a signed PDF upload, only the affected attachment entry is refreshed.
            this.attachmentsAdapter.refresh(event.attachmentId);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemFileService.OnAttachmentDownloadedEvent event) {

        if (this.attachmentsAdapter != null) {
            // A downloaded attachment refreshes the whole list. It then goes through
            // onChangesFinished, which reruns updateUI and validation.
            this.attachmentsAdapter.refresh();
        }

        this.onChangesFinished(R.id.attachments, null, true);
    }

    protected boolean isTemporal(FormData data) {

        // Falls back to the default unit for the item type when the form has no unit yet.
        Unit unit = data.unit != null ? data.unit : this.itemManager.getDefaultUnit(this.itemType);
        return unit.isTemporal();
    }

    @Override
    protected void onDestroy() {

        // The event bus and location updates are released before the base class tears down the
        // form, so no callback reaches a destroyed activity.
        this.eventBus.unregister(this);
        this.locationListener.stop();

        super.onDestroy();
    }

    /**
     * For temporal units, quantity is treated as milliseconds added to the begin date and rounded
     * to minutes. A begin of 10:00 and a quantity of 5400000 give 11:30. Any other unit or a
     * missing value returns null.
     */
    protected Date getEndDate(FormData data) {

        if (data.beginDate != null && data.quantity != null && this.isTemporal(data)) {
            return CalendarUtils.roundToMinutes(new Date(data.beginDate.getTime() + data.quantity));
        }

        return null;
    }


    /**
     * Runs in several steps. First it drops selections that are not assignable for the account,
     * and an expense type must also belong to this variant. It then asks the item manager for
     * constraints on the cleaned item. Those constraints, together with the layout, set
     * visibility, editability and constant values for project, work package, expense type and the
     * three text fields. Hidden values are cleared so they are never saved, and the dynamic
     * properties update last.
     */
    protected void applyConstraints(final FormData data) {
        final boolean business = data.account != null && data.account.getBusiness();


        // make sure only assignable enumerators are given
        if (data.paymentMedium != null && !this.itemManager.isAssignableInContextOf(data.paymentMedium, data.account)) {
            data.paymentMedium = null;
        }

        if (data.expenseType != null && (data.expenseType.getTypeEnum() != this.expenseTypeVariant || !this.itemManager.isAssignableInContextOf(data.expenseType, data.account))) {
            data.expenseType = null;
        }

        if (data.project != null && !this.itemManager.isAssignableInContextOf(data.project, data.account)) {
            data.project = null;
        }

        if (data.workPackage != null && !this.itemManager.isAssignableInContextOf(data.workPackage, data.account)) {
            data.workPackage = null;
        }

        if (data.folder != null && !this.itemManager.isAssignableInContextOf(data.folder, data.account)) {
            data.folder = null;
        }

        // Constraints are computed after the cleanup, so they reflect only selections that remain
        // valid.
        ItemManager.ConstraintMap constraintMap = this.itemManager.getItemConstraints(this.createItem(data));

        final boolean showProject = constraintMap.get("project").condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayout(Property.PROJECT);
        // A constant project is replaced by the enumerator with that remote id in the account, or
        // cleared when the constant has no value. A missing or non-assignable match is logged and
        // leaves no project.
        if (constraintMap.get("project").constant) {
            if (constraintMap.get("project").constantValue != null) {
                QueryBuilder<Enumerator> builder = this.daoSession.getEnumeratorDao().queryBuilder();
                builder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
                builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
                builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("project").constantValue));
                data.project = builder.unique();
                if (data.project == null) {
                    this.notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find project " + constraintMap.get("project").constantValue, null);
                }
            } else {
                data.project = null;
            }

            if (data.project != null &&
                    !this.itemManager.isAssignableInContextOf(data.project, data.account)) {
                data.project = null;
                this.notificationManager.log(
                        LogMessage.Level.ERROR, TAG, "project is not assignable: " + constraintMap.get("project").constantValue, null);
            }
        }

        if (!showProject) {
            data.project = null;
        }

        this.getFormAdapter().setVisibility(showProject ? View.VISIBLE : View.GONE, R.id.project_spinner);
        // A constant project stays visible but can no longer be edited, even in an editable form.
        this.getFormAdapter().setEditable(this.getFormAdapter().isEditable() && !constraintMap.get("project").constant, R.id.project_spinner);

        // The resolved, possibly linked project is what decides whether work packages can be
        // shown, because it must carry a server remote id.
        Enumerator resolvedProject = this.itemManager.resolveLinks(data.project, data.account);

        // A constant work package is looked up by remote id as for projects. When the constant has
        // no value, the current work package is kept and checked by the rules below.
        if (constraintMap.get("workPackage").constant) {
            if (constraintMap.get("workPackage").constantValue != null) {
                QueryBuilder<Enumerator> builder = this.daoSession.getEnumeratorDao().queryBuilder();
                builder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.WORK_PACKAGE.id));
                builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
                builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("workPackage").constantValue));
                data.workPackage = builder.unique();
                if (data.workPackage == null) {
                    this.notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find workPackage " + constraintMap.get("workPackage").constantValue, null);
                }
            }

            if (data.workPackage != null &&
                    !this.itemManager.isAssignableInContextOf(data.workPackage, data.account)) {
                data.workPackage = null;
                this.notificationManager.log(
                        LogMessage.Level.ERROR, TAG, "workPackage is not assignable: " + constraintMap.get("workPackage").constantValue, null);
            }
        }

        // Work packages are shown only with a visible project, a business account and a resolved
        // project known to the server, in addition to the constraint and layout.
        final boolean showWorkPackage = constraintMap.get("workPackage").condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayout(Property.WORK_PACKAGE)
                && showProject
                && business
                && resolvedProject != null && resolvedProject.getRemoteId() != null;

        // no project, no package
        if (data.workPackage != null) {
            // A work package survives only while it is shown, an account and project exist and it
            // is valid for that project.
            if (!showWorkPackage || data.account == null
                    || data.project == null
                    || !this.itemManager.isValidWorkPackage(data.account, data.project, data.workPackage)) {
                data.workPackage = null;
            }
        }

        this.getFormAdapter().setVisibility(showWorkPackage ? View.VISIBLE : View.GONE, R.id.work_package_spinner);
        this.getFormAdapter().setEditable(this.getFormAdapter().isEditable() && !constraintMap.get("workPackage").constant, R.id.work_package_spinner);

        final boolean showExpenseType = constraintMap.get("expenseType").condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayout(Property.EXPENSE_TYPE);
        // A constant expense type is searched in this variant's enumeration, so a trip expense
        // cannot receive a plain expense type.
        if (constraintMap.get("expenseType").constant) {
            if (constraintMap.get("expenseType").constantValue != null) {
                QueryBuilder<Enumerator> builder = this.daoSession.getEnumeratorDao().queryBuilder();
                builder.where(EnumeratorDao.Properties.Type.eq(this.expenseTypeVariant.id));
                builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
                builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("expenseType").constantValue));
                data.expenseType = builder.unique();
                if (data.expenseType == null) {
                    this.notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find expenseType " + constraintMap.get("expenseType").constantValue, null);
                }
            }

            if (data.expenseType != null &&
                    !this.itemManager.isAssignableInContextOf(data.expenseType, data.account)) {
                data.expenseType = null;
                this.notificationManager.log(
                        LogMessage.Level.ERROR, TAG, "expenseType is not assignable: " + constraintMap.get("expenseType").constantValue, null);
            }
        }

        if (!showExpenseType) {
            data.expenseType = null;
        }

        this.getFormAdapter().setVisibility(showExpenseType ? View.VISIBLE : View.GONE, R.id.expense_type_spinner);
        this.getFormAdapter().setEditable(this.getFormAdapter().isEditable() && !constraintMap.get("expenseType").constant, R.id.expense_type_spinner);

        // Internal and external texts are allowed for OPTIONAL or MANDATORY conditions. The
        // comment also accepts UNVERIFIED, and each of the three still needs its layout entry.
        boolean internalTextAllowed;
        switch (constraintMap.get("internalComment").condition) {
            case OPTIONAL:
            case MANDATORY:
                internalTextAllowed = true;
                break;
            default:
                internalTextAllowed = false;
                break;
        }
        boolean externalTextAllowed;
        switch (constraintMap.get("externalComment").condition) {
            case OPTIONAL:
            case MANDATORY:
                externalTextAllowed = true;
                break;
            default:
                externalTextAllowed = false;
                break;
        }
        boolean commentAllowed;
        switch (constraintMap.get("comment").condition) {
            case OPTIONAL:
            case MANDATORY:
            case UNVERIFIED:
                commentAllowed = true;
                break;
            default:
                commentAllowed = false;
                break;
        }

        internalTextAllowed &= viewInLayout(Property.INTERNAL_TEXT);
        externalTextAllowed &= viewInLayout(Property.EXTERNAL_TEXT);
        commentAllowed &= viewInLayout(Property.COMMENT);

        this.getFormAdapter().setVisibility(internalTextAllowed ? View.VISIBLE : View.GONE, R.id.internal_text);
        this.getFormAdapter().setVisibility(externalTextAllowed ? View.VISIBLE : View.GONE, R.id.external_text);
        this.getFormAdapter().setVisibility(commentAllowed ? View.VISIBLE : View.GONE, R.id.comment_text);

        // Text fields that are not allowed are emptied as well as hidden, so no hidden text
        // reaches createItem.
        if (!internalTextAllowed) {
            data.internalText = null;
        }

        if (!externalTextAllowed) {
            data.externalText = null;
        }

        if (!commentAllowed) {
            data.comment = null;
        }

        updateDynamicProperties(data);
    }

    /**
     * Returns false only when a layout configuration with a property list exists and the list
     * lacks the property. No configuration or no list means every view is allowed.
     */
    private boolean viewInLayout(String property) {

        if (this.layoutConfig != null) {
            List<String> properties = this.layoutConfig.properties;
            if (properties != null && !properties.contains(property)) {
                return false;
            }
        }

        return true;
    }

    private boolean viewInLayout(Property property) {

        return this.viewInLayout(property.getValue());
    }

    protected boolean isEndDateTimeVisible() {

        return this.getFormAdapter().getVisibility(R.id.end_date_time_view) == View.VISIBLE;
    }

    /**
     * Builds a fresh Item from the current input without saving it; only a new geo object is
     * stored on the way.
     */
    protected final Item getItem() {

        return this.createItem(this.getInput(null));
    }

    /**
     * Attachments, signatures and picked files need an owner with an id. A new expense is
     * therefore inserted here with CREATED status, remembered and reported as created. The adapter
     * is rebound to the returned item in every case.
     */
    protected final Item getPersistentItem() {

        final Item item = this.createItem(this.getInput(null));

        if (item.getId() == null) {
            item.setStatusEnum(Item.Status.CREATED);
            this.itemManager.insert(item);
            this.itemId = item.getId();
            this.item = item;

            this.eventReporter.reportItemCreated(item, Optional.absent(), Optional.absent());
        }

        if (this.attachmentsAdapter != null) {
            this.attachmentsAdapter.attachTo(item);
        }

        return item;
    }

    protected FormData createFormData(Item item) {
        final FormData data = new FormData();
        // Copies the stored item into a new FormData. Entertainment details are created only when
        // attendee or reason is set. The stored coordinates become a Location with an empty
        // provider name, and a time is added only when coordinates exist. Signature and custom
        // properties come from the item manager.
        if (item != null) {
            data.account = item.getAccount();
            data.quantity = item.getQuantity();
            data.unit = this.itemManager.getCurrentUnit(item);
            data.beginDate = item.getDate();
            data.amount = item.getAmount();
            data.taxIdentifier = item.getTaxIdentifier();
            data.comment = item.getComment();
            data.internalText = item.getInternalText();
            data.externalText = item.getExternalText();
            data.currency = item.getCurrency();
            data.paymentMedium = item.getPaymentMedium();
            data.expenseType = item.getExpenseType();
            data.project = item.getProject();
            data.workPackage = item.getWorkPackage();
            data.folder = item.getFolder();
            data.geoObject = item.getLocation();

            if (item.getBewirtungAttendee() != null || item.getBewirtungReason() != null) {
                data.bewirtung = new Bewirtung();
                data.bewirtung.setAttendee(item.getBewirtungAttendee());
                data.bewirtung.setReason(item.getBewirtungReason());
            }

            if (item.getPosLat() != null && item.getPosLon() != null) {
                data.location = new Location("");
                data.location.setLatitude(item.getPosLat());
                data.location.setLongitude(item.getPosLon());
            }

            if (data.location != null && item.getPosTime() != null) {
                data.location.setTime(item.getPosTime());
            }

            data.signature = this.itemManager.getSignatureAttachment(item);
            data.customProperties = this.itemManager.loadItemProperties(item);

        } else {
            // in case of a new expense, we preselect the provided date or the form creation time
            Date date = CalendarUtils.roundToMinutes(this.getFormCreationDate());
            final Date providedDate = (Date) this.getIntent().getSerializableExtra(EXTRA_DATE);
            if (providedDate != null) {
                date = providedDate;
            }
            data.beginDate = date;
        }

        return data;
    }

    /**
     * Builds a new Item on every call, taking the id from itemId and trip and remote id from the
     * loaded item. Until an item is saved or inserted, each call generates a fresh remote id. The
     * status is set to CREATED each time, and the position comes from the form's location when the
     * new item has none.
     */
    protected Item createItem(FormData data) {
        this.persistReferencedEntities(data);

        final Item item = new Item();

        item.__setDaoSession(this.daoSession);

        item.setId(this.itemId);
        if (this.item != null) {
            item.setRemoteId(this.item.getRemoteId());
        }
        if (item.getRemoteId() == null) {
            item.setRemoteId(this.uuidGenerator.generate());
        }
        item.setStatusEnum(Item.Status.CREATED);
        item.setAccount(data.account);
        item.setTypeEnum(this.itemType);
        item.setTaxIdentifier(data.taxIdentifier);
        item.setComment(data.comment);
        item.setInternalText(data.internalText);
        item.setExternalText(data.externalText);
        item.setPaymentMedium(data.paymentMedium);
        item.setProject(data.project);
        item.setWorkPackage(data.workPackage);
        item.setExpenseType(data.expenseType);
        item.setFolder(data.folder);
        if (this.item != null) {
            item.setTrip(this.item.getTrip()); // do not modify the trip
        } else {
            item.setTrip(this.getTripFromIntent());
        }

        if (item.getPosLat() == null || item.getPosLon() == null) {
            if (data.location != null) {
                // Date
                item.setPosTime(data.location.getTime());
                // LatLng
                item.setPosLat(data.location.getLatitude());
                item.setPosLon(data.location.getLongitude());
            } else {
                // Date
                item.setPosTime(null);
                // LatLng
                item.setPosLat(null);
                item.setPosLon(null);
            }
        }

        item.setLocation(data.geoObject);

        item.setDate(data.beginDate);

        // The quantity unit code is stored for every unit type, so the type can be rebuilt when
        // the item is loaded again.
        item.setQuantityUnitCode(data.unit.getType().code);

        // Currency units store amount and currency and clear quantity and hourly rate.
        if (data.unit.getType() == Unit.Type.CURRENCY) {
            item.setQuantity(null);
            item.setHourlyRate(null);
            item.setAmount(data.amount);
            item.setCurrency(data.currency);
        } else {
            // The quantity is taken from the form, so values set by code, such as a unit
            // conversion or a route distance, are stored as well as typed ones.
            item.setQuantity(data.quantity);
            item.setAmount(data.amount);
            item.setCurrency(data.currency);
        }

        // Entertainment attendee and reason are written only for trip expenses that have them;
        // otherwise the fields keep their defaults.
        if (this.expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE) {
            if (data.bewirtung != null) {
                item.setBewirtungAttendee(data.bewirtung.getAttendee());
                item.setBewirtungReason(data.bewirtung.getReason());
            }
        }

        return item;
    }

    private void updateDynamicProperties(final FormData formData) {

        // The component adapter must exist for R.id.item_properties, otherwise the lookup throws.
        // The custom property fields are refreshed from the data with a false flag.
        ItemPropertyComponentAdapter adapter = (ItemPropertyComponentAdapter)this.getFormAdapter().getComponentAdapterOrThrow(R.id.item_properties);
        adapter.updateProperties(formData, false);
    }


    /**
     * Clearing empties only the spinner display, and a tap opens the map picker for the current
     * object. Long presses are not consumed.
     */
    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
    public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter() {

        final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);

        geoObjectSpinnerAdapter.setActionListener(
                new GeoObjectSpinnerAdapter.ItemActionListener() {

                    @Override
                    public void onClear(View anchor, GeoObject object) {

                        geoObjectSpinnerAdapter.setItem(null);
                    }

                    @Override
                    public void onClick(View anchor, GeoObject object) {

                        ExpenseDetailsActivity.this.showGeoObjectSelectionActivity(object);
                    }

                    @Override
                    public boolean onLongClick(View anchor, GeoObject item) {

                        return false;
                    }
                });

        return geoObjectSpinnerAdapter;
    }

    /**
     * The destination comes from the latest map result, or else from the destination stored on the
     * item. The origin comes from the chosen geo object's coordinates, or else from the current
     * position. Without an origin, the map opens with no positions. The km option is offered only
     * when an expense type named after the km unit exists.
     */
    protected void showGeoObjectSelectionActivity(GeoObject geoObject) {

        final LatLng destination;
        final LatLng origin;
        final FormData formData = ExpenseDetailsActivity.this.getInput(null);

        if (this.locationData != null) {
            Double latDestination = this.locationData.latDestination;
            Double lngDestination = this.locationData.lonDestination;

            if (latDestination != null && lngDestination != null) {
                destination = new LatLng(latDestination, lngDestination);
            } else {
                destination = null;
            }
        } else {
            if (this.item != null) {
                Double latDestination = this.item.getDestLat();
                Double lngDestination = this.item.getDestLon();

                if (latDestination != null && lngDestination != null) {
                    destination = new LatLng(latDestination, lngDestination);
                } else {
                    destination = null;
                }
            } else {
                destination = null;
            }
        }

        if (geoObject != null && geoObject.getLatitude() != null && geoObject.getLongitude() != null) {
            origin = new LatLng(geoObject.getLatitude(), geoObject.getLongitude());
        } else if (formData.location != null) {
            origin = new LatLng(formData.location.getLatitude(), formData.location.getLongitude());
        } else {
            origin = null;
        }

        // km expenses are available when a km expense type exists
        boolean kmExpensesEnabled =GoogleMapsUtils.getEnumerator(
                this.daoSession,
                Enumerator.Type.EXPENSE_TYPE,
                this.getString(R.string.unit_km)) != null;

        int color = GoogleMapsUtils.getPrimaryColor(this, this.item);
        Intent intent = origin != null
                ? GoogleMapsActivity.createLbsIntent(
                this,
                new LatLng(origin.latitude, origin.longitude),
                (destination != null) ? new LatLng(destination.latitude, destination.longitude) : null,
                null,
                color,
                kmExpensesEnabled)
                : GoogleMapsActivity.createLbsIntent(this, color, kmExpensesEnabled);

        this.startActivityForResult(intent, GoogleMapsActivity.LBS_REQUEST);
    }

    /**
     * Clearing empties only the spinner display. A tap opens the entertainment details, whose
     * result arrives in onBewirtungSelected.
     */
    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.bewirtung_spinner)
    public BewirtungSpinnerAdapter makeBewirtungSpinnerAdapter() {

        final BewirtungSpinnerAdapter bewirtungSpinnerAdapter = new BewirtungSpinnerAdapter(this);

        bewirtungSpinnerAdapter.setActionListener(
                new BewirtungSpinnerAdapter.ItemActionListener() {

                    @Override
                    public void onClear(View anchor, Bewirtung object) {

                        bewirtungSpinnerAdapter.setItem(null);
                    }

                    @Override
                    public void onClick(View anchor, Bewirtung object) {

                        showBewirtungActivity(object);
                    }

                    @Override
                    public boolean onLongClick(View anchor, Bewirtung item) {

                        return false;
                    }
                });

        return bewirtungSpinnerAdapter;
    }

    /**
     * Clearing resets the form value. When a signature was shown, it also removes the signature
     * from the stored item, inserting a new expense if necessary. A tap opens the drawing screen
     * with the existing signature.
     */
    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.signature_spinner)
    public SignatureSpinnerAdapter makeSignatureSpinnerAdapter() {

        final SignatureSpinnerAdapter signatureSpinnerAdapter = new SignatureSpinnerAdapter(this);

        signatureSpinnerAdapter.setActionListener(
                new SignatureSpinnerAdapter.ItemActionListener() {

                    @Override
                    public void onClear(View anchor, SignatureDetailsActivity.Data object) {

                        ExpenseDetailsActivity.this.getFormAdapter().setCurrentValue(R.id.signature_spinner, null, true);
                        if (object != null) {
                            ExpenseDetailsActivity.this.itemManager.setSignature(ExpenseDetailsActivity.this.getPersistentItem(), null);
                        }
                    }

                    @Override
                    public void onClick(View anchor, SignatureDetailsActivity.Data object) {

                        ExpenseDetailsActivity.this.startActivityForResult(
                                SignatureDetailsActivity.createIntent(ExpenseDetailsActivity.this, object), REQUEST_SIGNATURE);
                    }

                    @Override
                    public boolean onLongClick(View anchor, SignatureDetailsActivity.Data item) {

                        return false;
                    }
                });

        return signatureSpinnerAdapter;
    }

    /**
     * Every enumerator spinner gets its adapter through getEnumeratorSpinnerAdapter. List clicks,
     * clears and scans then return to that spinner's view id.
     */
    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.payment_medium_spinner)
    public EnumeratorSpinnerAdapter makePaymentMediumSpinnerAdapter() {

        return getEnumeratorSpinnerAdapter(this,
                R.id.payment_medium_spinner, Enumerator.Type.PAYMENT_MEDIUM);
    }

    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.expense_type_spinner)
    public EnumeratorSpinnerAdapter makeCategorySpinnerAdapter() {

        // The expense type spinner lists the enumeration of this activity's variant, not a fixed
        // type.
        return getEnumeratorSpinnerAdapter(this,
                R.id.expense_type_spinner, this.expenseTypeVariant);
    }

    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.project_spinner)
    public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter() {

        return getEnumeratorSpinnerAdapter(this,
                R.id.project_spinner, Enumerator.Type.PROJECT);
    }

    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.work_package_spinner)
    public EnumeratorSpinnerAdapter makePackageSpinnerAdapter() {

        return getEnumeratorSpinnerAdapter(this,
                R.id.work_package_spinner, Enumerator.Type.WORK_PACKAGE);
    }

    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.folder_spinner)
    public EnumeratorSpinnerAdapter makeFolderSpinnerAdapter() {

        return getEnumeratorSpinnerAdapter(this,
                R.id.folder_spinner, Enumerator.Type.FOLDER);
    }

    @SuppressWarnings("unused")
    @OnActivityResult(REQUEST_SELECT_CURRENCY)
    public void onCurrencySelected(int resultCode, Intent data) {
        // The chosen currency is stored as its code, matching how createItem and the currency text
        // keep it.
        if (resultCode == Activity.RESULT_OK) {
            Currency currency = CurrencyListActivity.getSelection(this.daoSession, data);
            this.getFormAdapter().setCurrentValue(R.id.currency_text, Convert.currencyToCode(currency), true);
        }
    }

    protected void showBewirtungActivity(Bewirtung bewirtung) {

        final Intent intent = BewirtungDetailsActivity.createIntent(this, bewirtung);
        this.startActivityForResult(intent, REQUEST_SELECT_BEWIRTUNG);
    }

    @SuppressWarnings("unused")
    @ProvidesAdapter(forComponent = R.id.attachments)
    public AttachmentsAdapter makeAttachmentsAdapter() {

        // The launching intent's theme, 0 when absent, is passed on to the PDF and image viewers.
        final int theme = this.getIntent().getIntExtra(ActivityUtils.EXTRA_THEME, 0);
        final AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);

        attachmentsAdapter.setActionListener(new AttachmentsAdapter.ActionListener() {
            // A tap on add takes a photo, and a long press picks a file instead.
            @Override
            public void onAddClicked() {
                ExpenseDetailsActivity.this.takePhoto();
            }

            @Override
            public void onAddLongClicked() {
                ExpenseDetailsActivity.this.addFile();
            }

            @Override
            public void onOpen(Attachment attachment) {
                File file = ExpenseDetailsActivity.this.itemManager.getAttachmentFile(attachment);
                ExpenseDetailsActivity context = ExpenseDetailsActivity.this;

                // PDFs are opened in the in-app viewer through a file provider URI, and its
                // failures come back through REQUEST_PDF_VIEWER. Images open in the attachment
                // viewer, and any other type is handed to the platform through FileUtil.
                if (MimeUtils.is(attachment.getMimeType(), MediaType.PDF)) {
                    Uri uri = ExtensibleFileProvider.getUriForFile(ExpenseDetailsActivity.this, "ch.abacus.android.abaclik2.provider.files", file);
                    PdfViewActivity.openPdfViewer(context, null, uri, theme, REQUEST_PDF_VIEWER, 0);

                } else if (MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE)) {
                    Intent intent = AttachmentViewActivity.createIntent(context, file, theme);
                    ExpenseDetailsActivity.this.startActivity(intent);
                } else {
                    FileUtil.displayNative(context, file, file.getName(), 0);
                }
            }

            @Override
            public void onDelete(Attachment attachment) {
                // Deleting is ignored on read-only forms. After a deletion the list and validation
                // are refreshed, and errors are shown as a message.
                if (ExpenseDetailsActivity.this.isEditable()) {
                    try {
                        ExpenseDetailsActivity.this.itemManager.delete(attachment);
                        attachmentsAdapter.refresh();
                        ExpenseDetailsActivity.this.updateUI(getFormAdapter().getData());
                    } catch (Exception e) {
                        newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to delete document").forThrowable(e).show();
                    }
                }
            }
        });

        return attachmentsAdapter;
    }

    /**
     * The view is unwrapped from its InputLayout and cast to ItemView with an
     * EnumeratorSpinnerAdapter, so only enumerator spinners may be passed in. A missing component
     * or adapter is skipped.
     */
    protected void updateEnumeratorSpinner(@IdRes int adapterViewId, AbaCliKAccount account) {

        View view = this.getFormAdapter().getComponent(adapterViewId);
        if (view instanceof InputLayout) {
            view = ((InputLayout) view).getInputView();
        }

        if (view != null) {
            EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter) ((ItemView) view).getAdapter();
            if (adapter != null) {
                adapter.setAccount(account);
            }
        }
    }

    protected void takePhoto() {
        final int permissionCheck = ContextCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.CAMERA);
        final boolean permissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        // Without the camera permission, it is requested and the flag makes the permission
        // callback retry.
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            this.takePhotoOnGrant = true;
        } else {
            // A new JPEG file is exposed through the file provider so the external camera app can
            // write to it. The file and its URI are saved in userData, so the result handler knows
            // which file to process.
            final File attachmentFile = this.itemManager.newAttachmentFile(".jpg");
            final Uri attachmentFileUri = ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik2.provider.files", attachmentFile);

            try {
                Intent intent = CameraUtils.createSystemCameraAppIntent(this, attachmentFileUri);

                Bundle userData = new Bundle();
                userData.putSerializable("attachmentFile", attachmentFile);
                userData.putParcelable("attachmentFileUri", attachmentFileUri);

                // The app lock state is told to suppress temporarily before control leaves for the
                // external camera app.
                this.appLockState.suppressTemporarily();
                this.startActivityForResultWithUserData(intent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, userData);

            } catch (Exception e) {
                this.newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to take photo").forThrowable(e).show();
            }
        }
    }

    protected void addFile() {
        try {
            // The picker is limited to these seven document types: JPEG, PNG, PDF and the old and
            // Office Open XML formats of spreadsheets and word documents.
            String[] mimeTypes = {
                    MediaType.JPEG.toString(),
                    MediaType.PNG.toString(),
                    MediaType.PDF.toString(),
                    MediaType.MICROSOFT_EXCEL.toString(),
                    MediaType.OOXML_SHEET.toString(),
                    MediaType.MICROSOFT_WORD.toString(),
                    MediaType.OOXML_DOCUMENT.toString()
            };
            Intent intent = IntentUtils.createSelectDocument(mimeTypes, this.getString(R.string.activity_pick_file));
            this.startActivityForResult(intent, REQUEST_SELECT_ATTACHMENT_FILE);
        } catch (Exception e) {
            this.newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to add file").forThrowable(e).show();
        }
    }

    /**
     * One listener exists per enumerator spinner. A click opens a filtered list, clear deselects
     * through selectEnumerator, and scan is supported only for projects and work packages; any
     * other enumeration throws AssertionError.
     */
    public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener {

        private final Enumerator.Type enumeration;
        private final int itemViewId;

        public EnumerationActionListener(final int itemViewId, final Enumerator.Type enumeration) {

            this.enumeration = enumeration;
            this.itemViewId = itemViewId;
        }

        @Override
        public void onClick(View anchor, Enumerator object) {

            Item item = ExpenseDetailsActivity.this.getItem();
            ExpenseDetailsActivity.this.itemManager.getTimeSpans(item);

            final FormData data = ExpenseDetailsActivity.this.getInput(null);

            // Enumerators belong to an account, so choosing one without an account only warns the
            // user.
            if (data.account == null) {
                ExpenseDetailsActivity.this.newMessage()
                        .withLevel(LogMessage.Level.WARN)
                        .withMessage(R.string.validation_error_missing_account)
                        .show();
                return;
            }

            final Ordering ordering;

            final EnumeratorFilter filter = new EnumeratorFilter();

            // Projects use the configured ordering. Work packages need a parent project, using its
            // linked enumerator when the project has no remote id, and the user is warned when
            // there is no project or it has no work packages. Other enumerations use no ordering.
            switch (this.enumeration) {
                case PROJECT:
                    ordering = ExpenseDetailsActivity.this.appConfigUtils.getOrderingForProjects();

                    break;
                case WORK_PACKAGE:
                    Enumerator parentEnumerator = (
                            data.project != null && data.project.getRemoteId() == null
                                    ? ExpenseDetailsActivity.this.itemManager.getLinkedEnumerator(data.project, data.account)
                                    : data.project);

                    if (parentEnumerator != null) {
                        filter.withParent(parentEnumerator);
                        ordering = null;
                    } else {
                        if (data.project == null) {
                            ExpenseDetailsActivity.this.newMessage()
                                    .withLevel(LogMessage.Level.WARN)
                                    .withMessage(R.string.validation_error_missing_project)
                                    .show();
                        } else {
                            ExpenseDetailsActivity.this.newMessage()
                                    .withLevel(LogMessage.Level.WARN)
                                    .withMessage(R.string.notification_text_project_has_no_work_packages)
                                    .show();
                        }

                        return;
                    }

                    break;
                default:
                    ordering = null;
                    break;
            }

            // The list is limited to this item type, this enumeration and account, entries valid
            // at the item's date, not deleted and predefined. It is further narrowed by the other
            // enumerators currently selected.
            filter.withItemTypeMask(ItemFilter.createItemTypeMask(Collections.singleton(ExpenseDetailsActivity.this.itemType)));
            filter.inEnumeration(this.enumeration);
            filter.inAccount(data.account);
            filter.validAt(item.getDate());
            filter.deleted(false);
            filter.predefined(true);
            filter.withRestrictingEnumerators(ExpenseDetailsActivity.this.itemManager.resolveRestrictingEnumerators(data.account,
                    this.enumeration, data.paymentMedium, data.project, data.workPackage, data.expenseType, data.folder));

            final Intent intent = EnumeratorListActivity.createIntent(ExpenseDetailsActivity.this, ExpenseDetailsActivity.this.preferenceManager, ListActivity.DEFAULT_SELECTION_MODE, null, object, filter, ordering);
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);

            // Create labels and search hints are added only for enumerations that define them.
            final ImmutableMap<Enumerator.Type, Integer> createLabels = Resources.ENUMERATOR_CREATE_LABELS;
            if (createLabels.containsKey(this.enumeration)) {
                intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, createLabels.get(this.enumeration));
            }

            final ImmutableMap<Enumerator.Type, Integer> searchHints = Resources.ENUMERATOR_SEARCH_HINTS;
            if (searchHints.containsKey(this.enumeration)) {
                intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, searchHints.get(this.enumeration));
            }

            final Bundle userData = new Bundle();
            // The view id goes into userData so that onEnumeratorSelected knows which spinner
            // receives the choice.
            userData.putInt("itemViewId", this.itemViewId);

            ExpenseDetailsActivity.this.startActivityForResultWithUserData(intent, REQUEST_SELECT_ENUMERATOR, null, userData);
        }

        @Override
        public void onClear(View anchor, Enumerator enumerator) {

            ExpenseDetailsActivity.this.selectEnumerator(ExpenseDetailsActivity.this.getFormAdapter().getData(), this.itemViewId, null, true);
        }

        @Override
        public void onScan(View anchor) {

            // Only projects and work packages have a scan request code, and each routes to its own
            // scanned-barcode handler.
            final int requestCode;
            switch (this.enumeration) {
                case PROJECT:
                    requestCode = REQUEST_SCAN_PROJECT;
                    break;
                case WORK_PACKAGE:
                    requestCode = REQUEST_SCAN_WORK_PACKAGE;
                    break;
                default:
                    throw new AssertionError(this.enumeration);
            }
            final Intent intent = new Intent(ExpenseDetailsActivity.this.getBaseContext(), BarcodeActivity.class);
            ExpenseDetailsActivity.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public boolean onLongClick(View anchor, Enumerator item) {

            return false;
        }
    }
}
