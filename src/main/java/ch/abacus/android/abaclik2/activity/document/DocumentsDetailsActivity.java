/*
 * Shows and edits a documents-only item as a form. onLoad loads the stored item, createFormData
 * turns it into FormData, and each save, constraint check or attachment action turns the form back
 * into an Item through createItem. Project, work package and folder spinners get an
 * EnumerationActionListener that opens a filtered enumerator list or a barcode scanner. The
 * results come back through request-code handlers and are written into the form adapter.
 * Attachments are photographed, picked as files or opened, and always attach to a stored item that
 * getPersistentItem creates on demand. Location comes from a foreground listener plus a reverse
 * geocoder whose answer arrives on the event bus, which the activity joins in onPreBind and leaves
 * in onDestroy.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.Manifest;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsUtils;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.android.CameraUtils;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.annotation.BindAdapter;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.validation.PropertyConstraint;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses FormData as the form's data type. The constructor fixes the item type to DOCUMENTS_ONLY and
 * the save mode to auto-save.
 */
@InjectContent(R.layout.documents_details_activity)
public class DocumentsDetailsActivity extends ItemDetailsActivity<FormData>
{
    private static final String  TAG                                  = DocumentsDetailsActivity.class.getName();

    /**
     * Bundle key for cameraStarted, so the automatic camera launch in onStart is not repeated when
     * the activity is rebuilt from saved state.
     */
    private static final String  STATE_CAMERA_STARTED                 = TAG + ":cameraStarted";

    private static final int     REQUEST_PDF_VIEWER                   = 15;

    private static final int     REQUEST_SCAN_ACTIVITY_TYPE           = 10;

    private static final int     REQUEST_SCAN_PROJECT                 = 11;

    private static final int     REQUEST_SELECT_ATTACHMENT_FILE       = 8;

    private static final int     REQUEST_SELECT_ENUMERATOR            = 5;

    private static final int     REQUEST_TAKE_ATTACHMENT_PHOTO        = 6;

    private static final int     REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 7;

    /**
     * Maps each layout-configurable property key to the form field name and view id that
     * AndroidLayoutConfig.configure receives in onPreBind. DATE_TIME and FOLDER are given a null
     * field name.
     */
    private static final Map<String,AndroidLayoutConfig.ViewConfig> CONFIGURABLE_COMPONENTS;
    static
        {
            ImmutableMap.Builder<String, AndroidLayoutConfig.ViewConfig> builder = new ImmutableMap.Builder<String, AndroidLayoutConfig.ViewConfig>();
            builder.put(LayoutConfig.Property.PROJECT.getValue(), new AndroidLayoutConfig.ViewConfig("project", R.id.project_spinner));
            builder.put(LayoutConfig.Property.WORK_PACKAGE.getValue(), new AndroidLayoutConfig.ViewConfig("workPackage", R.id.work_package_spinner));
            builder.put(LayoutConfig.Property.DATE_TIME.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.date_time_row));
            builder.put(LayoutConfig.Property.LOCATION.getValue(), new AndroidLayoutConfig.ViewConfig("location", R.id.geo_object_chooser));
            builder.put(LayoutConfig.Property.FOLDER.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.folder_spinner));
            builder.put(LayoutConfig.Property.COMMENT.getValue(), new AndroidLayoutConfig.ViewConfig("comment", R.id.comment_text));
            builder.put(LayoutConfig.Property.ATTACHMENTS.getValue(), new AndroidLayoutConfig.ViewConfig("attachments", R.id.attachments));
            CONFIGURABLE_COMPONENTS = builder.build();
        }

    /**
     * Builds a spinner adapter for one enumerator type and attaches an EnumerationActionListener
     * that remembers the view id. Clicks, clears and scans on that spinner therefore write back to
     * the right form field. The method is static but takes the activity explicitly, because the
     * listener is an inner-class instance created with activity.new.
     */
    protected static EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(DocumentsDetailsActivity activity,
                                                                          int itemViewId,
                                                                          Enumerator.Type type)
    {
        EnumeratorSpinnerAdapter adapter = new EnumeratorSpinnerAdapter(activity, activity.preferenceManager,
                                                                        activity.itemManager, type);
        adapter.setActionListener(activity

            .new EnumerationActionListener(itemViewId, type));
        return adapter;
    }

    @Inject
    protected AbaCliKAccountManager           abaCliKAccountManager;

    @BindAdapter(ofComponent = R.id.attachments)
    protected AttachmentsAdapter              attachmentsAdapter;

    @BindView(R.id.attachments)
    protected ViewGroup                       attachmentsLayout;

    @BindView(R.id.attachmentsList)
    protected RecyclerView                    attachmentsList;

    @Inject
    protected BarcodeParser                   barcodeParser;

    @Inject
    protected EventBus                        eventBus;

    @Inject
    protected EventReporter                   eventReporter;

    @Inject
    AppConfigUtils                  appConfigUtils;

    @Inject
    AppLockState                    appLockState;

    /**
     * Set in onFormDataSet and read by isOpenCameraAppAutomatically. It is true only on a
     * non-restarted start for an item without an id, with both the attachment list and its adapter
     * present.
     */
    private boolean                           enableCamera             = false;

    @Inject
    protected ItemManager                     itemManager;

    /**
     * Taken from app config in onPreBind. When it is null, viewInLayout treats every property as
     * shown and updateUI hides the folder spinner.
     */
    private LayoutConfig                      layoutConfig;

    /**
     * Created in onPreBind and started from onFormDataSet. It is stopped in onLocationReceived
     * once a fix is accurate enough, and always in onDestroy.
     */
    private ForegroundLocationListener        locationListener;

    @Inject
    protected TripActionUtils                 tripActionUtils;

    @Inject
    protected TripManager                     tripManager;

    @Inject
    protected UuidGenerator                   uuidGenerator;

    /**
     * Set only when takePhoto had to request the camera permission. The permission callback
     * launches the camera only while this is set.
     */
    private boolean                           takePhotoOnGrant         = false;

    /**
     * Records whether the automatic camera launch already happened for this form. It is saved in
     * instance state and restored in onPreBind.
     */
    private boolean                           cameraStarted            = false;

    /**
     * Holds the item loaded in onLoad or the one stored by onSave or getPersistentItem. It stays
     * null for a form never saved. createItem copies its remote id.
     */
    private Item                              item;

    /**
     * Parses the scanned text and looks up the ACTIVITY_TYPE enumerator matching the barcode's
     * activity type id in the form's current account. It returns null when parsing throws, when
     * the parser gives no barcode, or when the barcode carries no activity type id.
     */
    protected Enumerator findScannedActivityType(String scannedValue)
    {
        Barcode barcode;
        try
        {
            barcode = barcodeParser.parse(scannedValue);
        }
        catch (IOException | URISyntaxException e)
        {
            // Parse errors are only logged and then treated like an unmatched code, so the user
            // sees no message.
            Log.wtf(TAG, e);
            return null;
        }
        if (barcode == null || barcode.activityTypeId == null)
        {
            return null;
        }
        // Reads the account from the live form input, so a scan always matches against the account
        // currently selected, even before saving.
        FormData formData = getInput(null);
        return itemManager.getEnumeratorByBarcode(formData.account, barcode.activityTypeId, Enumerator.Type.ACTIVITY_TYPE);
    }

    /**
     * Works like findScannedActivityType but matches the barcode's project id against PROJECT
     * enumerators.
     */
    protected Enumerator findScannedProject(String scannedValue)
    {
        Barcode barcode;
        try
        {
            barcode = barcodeParser.parse(scannedValue);
        }
        catch (IOException | URISyntaxException e)
        {
            Log.wtf(TAG, e);
            return null;
        }
        if (barcode == null || barcode.projectId == null)
        {
            return null;
        }
        FormData formData = getInput(null);
        return itemManager.getEnumeratorByBarcode(formData.account, barcode.projectId, Enumerator.Type.PROJECT);
    }

    public DocumentsDetailsActivity()
    {
        super(FormData.class, Item.Type.DOCUMENTS_ONLY, null, FormActivity.SaveMode.AUTO_SAVE);
    }

    /**
     * A property counts as shown when there is no layout config, when the config has no property
     * list, or when the list contains its key. So a missing config means every view is treated as
     * present.
     */
    private boolean viewInLayout(String property)
    {
        return layoutConfig == null || layoutConfig.properties == null || layoutConfig.properties.contains(property);
    }

    private boolean viewInLayout(LayoutConfig.Property property)
    {
        return viewInLayout(property.getValue());
    }

    /**
     * Writes a new, id-less geo object to the database before the base class saves state, so the
     * form refers to a stored row. The camera flag is added after the base state is written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        FormData formData = getFormAdapter().getData();
        persistReferencedEntities(formData);
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAMERA_STARTED, cameraStarted);
    }

    /**
     * Writes only a geo object that has no id yet; one with an id is left untouched. Both
     * onSaveInstanceState and createItem call this, so every Item built from the form points to a
     * stored location.
     */
    private void persistReferencedEntities(FormData formData)
    {
        if (formData.geoObject != null && formData.geoObject.getId() == null)
        {
            itemManager.insertOrUpdate(formData.geoObject);
        }
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState)
    {
        super.onPreBind(savedInstanceState);
        // Applies the configured layout to the configurable container first, before any other
        // setup in this method.
        layoutConfig = appConfigUtils.getDocumentDetailsLayout();
        AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig);
        Bundle createArgs = getIntent().getExtras();
        // The activity refuses to start without intent extras, because loadInitialData reads the
        // business flag from them later without a null check.
        if (createArgs == null)
        {
            throw new IllegalStateException("missing extras");
        }
        if (savedInstanceState != null)
        {
            cameraStarted = savedInstanceState.getBoolean(STATE_CAMERA_STARTED, false);
        }

        focusContentView();

        // Pairs with the unregister call in onDestroy. The @Subscribe handlers receive geocoder
        // results, PDF upload completions and attachment downloads.
        eventBus.register(this);

        // Callbacks run on the main looper, so onLocationReceived can read and write the form
        // directly.
        locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this)
            {
                @Override
                protected void onLocationChanged(String provider, Location location)
                {
                    onLocationReceived(provider, location);
                }
            };
        attachmentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachmentsList.setItemAnimator(new DefaultItemAnimator());
        // For an existing item (itemId set), validation starts as if a save had already been
        // attempted. For a new item it starts as not attempted.
        validationResultListener.setSaveAttempted(itemId != null ? true : false);
    }

    /**
     * Runs after a field edit. A project change re-runs applyConstraints, which may drop the work
     * package or folder and switch spinner visibility. In every case the current data is then
     * pushed back into the form adapter with the flag true.
     */
    @Override
    public void onChangesFinished(int viewId, Object fieldValue, boolean userInteraction)
    {
        FormData data = getInput(null);
        if (viewId == R.id.project_spinner)
        {
            applyConstraints(data);
        }
        getFormAdapter().setCurrentData(data, true);
    }

    /**
     * Saves first. On success it prefers navigateUp and finishes directly only when navigateUp
     * declines. A failed save returns false and leaves the activity open.
     */
    @Override
    protected boolean saveAndFinish()
    {
        if (saveAndSetResult())
        {
            if (!navigateUp())
            {
                super.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEditableStateChanged(int[] viewIds, boolean editable)
    {
        // An empty id array means the editable state of the whole form changed. Only then are the
        // attachment adapter and list updated. When the form becomes editable the list scrolls to
        // its last position, e.g. 4 entries scroll to position 3.
        if (viewIds.length == 0)
        {
            if (attachmentsAdapter != null)
            {
                attachmentsAdapter.setEditable(editable);
                if (attachmentsList != null && editable)
                {
                    int itemCount = attachmentsAdapter.getItemCount();
                    attachmentsList.scrollToPosition(itemCount - 1);
                }
            }
            ViewUtils.setEnableStates(attachmentsList, editable, editable, editable);
        }
    }

    @Override
    public void onMessage(int errorCode, LogMessage.Level level, CharSequence context, CharSequence message)
    {
        newMessage().withLevel(level).withTitle(context).withMessage(message).show();
    }

    /**
     * When an item exists it must be locked before anything else. The camera then opens
     * automatically at most once per form (cameraStarted) and never on a restart. If the lock
     * fails, the user is told a background operation holds the item, again only on a first start.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (item == null || lockItem(item))
        {
            if (isRestarted() == false)
            {
                if (!cameraStarted)
                {
                    if (isOpenCameraAppAutomatically(item))
                    {
                        cameraStarted = true;
                        takePhoto();
                    }
                }
            }
        }
        else
        {
            if (!isRestarted())
            {
                newMessage().withLevel(LogMessage.Level.INFO).withTitle(R.string.error_title_cannot_modify)
                        .withMessage(R.string.error_message_item_locked_by_background_operation).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (navigateUp())
                {
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the map picker's request is handled here. focusContentView runs for every result, and
     * all codes are then passed on to the base class, which also covers the annotated handlers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle userData)
    {
        switch (requestCode)
        {
            // geo object selection in the maps activity
            case GoogleMapsActivity.LBS_REQUEST:
                onGoogleGeoObjectSelected(resultCode, data);
                break;
        }
        focusContentView();
        super.onActivityResult(requestCode, resultCode, data, userData);
    }

    /**
     * Ignores a cancelled map selection. Otherwise it builds a GeoObject from the returned
     * location data through GoogleMapsUtils and sets it as the form's geoObject, marking the form
     * dirty.
     */
    public void onGoogleGeoObjectSelected(final int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        GoogleMapsUtils.LocationData locationData = new GoogleMapsUtils.LocationData(data);
        GeoObject geoObject = GoogleMapsUtils.getSelectionResult(daoSession, itemManager, locationData);
        getFormAdapter().setCurrentValue("geoObject", geoObject, true);
    }

    /**
     * userData carries back the spinner view id that EnumerationActionListener.onClick stored, so
     * one request code serves every enumerator spinner. 0 is the fallback when the key is absent.
     */
    @OnActivityResult(REQUEST_SELECT_ENUMERATOR)
    public void onEnumeratorSelected(int resultCode, Intent data, Bundle userData)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        Long id = EnumeratorListActivity.getSelectedId(data);
        Enumerator enumerator = daoSession.getEnumeratorDao().load(id);
        int itemViewId = userData.getInt("itemViewId", 0);
        selectEnumerator(itemViewId, enumerator, true);
    }

    protected void selectEnumerator(int itemViewId, Enumerator enumerator, boolean makeDirty)
    {
        getFormAdapter().setCurrentValue(itemViewId, enumerator, makeDirty);
    }

    /**
     * Handles the in-app photo request code with the same steps as onPhotoTakenWithExternalApp.
     * The target file comes from userData, not from the result intent.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
    public void onPhotoTaken(int resultCode, Intent data, final Bundle userData)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        try
        {
            File file = (File)userData.getSerializable("attachmentFile");
            if (file == null)
            {
                throw new RuntimeException("attachmentFile is null");
            }
            // resize and write back photo to target file
            int targetResolution = preferenceManager.getTargetPhotoResolution();
            // A positive target resolution shrinks the photo in place. The file is decoded with
            // targetResolution for both dimensions, written back over the same file as JPEG at
            // quality 90, and the bitmap is recycled even when writing fails. Zero or less keeps
            // the file as captured.
            if (targetResolution > 0)
            {
                Bitmap bitmap = ImageUtils.createBitmap(file, targetResolution, targetResolution, false, null);
                try
                {
                    OutputStream stream = new FileOutputStream(file);
                    try
                    {
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream))
                        {
                            throw new IOException("Failed to compress resized bitmap");
                        }
                    }
                    finally
                    {
                        stream.close();
                    }
                }
                finally
                {
                    bitmap.recycle();
                }
            }
            // Attaches the photo as a GENERIC attachment, with a null mime type passed on to
            // createAttachment.
            attachFile(file, Attachment.Type.GENERIC, null);
        }
        catch (Exception e)
        {
            // Any failure, including a missing file in userData, is logged through the
            // notification manager instead of being shown as a dialog.
            notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
        }
    }

    /**
     * Receives the result of takePhoto's camera-app launch. takePhoto stored the file and its
     * content URI in userData before starting the camera.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
    public void onPhotoTakenWithExternalApp(int resultCode, Intent data, final Bundle userData)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        try
        {
            File file = (File)userData.getSerializable("attachmentFile");
            if (file == null)
            {
                throw new RuntimeException("attachmentFile is null");
            }
            // resize and write back photo to target file
            int targetResolution = preferenceManager.getTargetPhotoResolution();
            // Uses the same shrink-in-place steps as onPhotoTaken: decode at the target size,
            // rewrite as JPEG 90 over the same file, recycle.
            if (targetResolution > 0)
            {
                Bitmap bitmap = ImageUtils.createBitmap(file, targetResolution, targetResolution, false, null);
                try
                {
                    OutputStream stream = new FileOutputStream(file);
                    try
                    {
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream))
                        {
                            throw new IOException("Failed to compress resized bitmap");
                        }
                    }
                    finally
                    {
                        stream.close();
                    }
                }
                finally
                {
                    bitmap.recycle();
                }
            }
            attachFile(file, Attachment.Type.GENERIC, null);
        }
        catch (Exception e)
        {
            notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
        }
    }

    @OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
    public void onFileSelected(int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        try
        {
            // getPersistentItem inserts the item first when it has no id, so picking a file stores
            // a new form before the document is attached asynchronously.
            itemManager.attachAsync(this, data, getPersistentItem());
        }
        catch (Exception e)
        {
            newMessage().forThrowable(e).show();
        }
    }

    /**
     * A value is set only when the scanned code maps to an enumerator. A cancelled scan, a missing
     * barcode extra or an unknown code leaves the spinner unchanged.
     */
    @OnActivityResult(REQUEST_SCAN_ACTIVITY_TYPE)
    public void onScannedActivityType(int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        final String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null)
        {
            return;
        }
        Enumerator enumerator = findScannedActivityType(barcode);
        if (enumerator != null)
        {
            selectEnumerator(R.id.activity_type_spinner, enumerator, true);
        }
    }

    /**
     * Works like onScannedActivityType but resolves a project and writes it into the project
     * spinner.
     */
    @OnActivityResult(REQUEST_SCAN_PROJECT)
    public void onScannedProject(int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        final String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null)
        {
            return;
        }
        Enumerator enumerator = findScannedProject(barcode);
        if (enumerator != null)
        {
            selectEnumerator(R.id.project_spinner, enumerator, true);
        }
    }

    /**
     * Only the viewer's unexpected-error result produces a message. Every other result code,
     * including a cancel, is ignored.
     */
    @OnActivityResult(REQUEST_PDF_VIEWER)
    public void onPdfViewer(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            // the PDF viewer reports an error
            case PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR:
                newMessage().withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_title_cannot_open_attachment)
                        .withMessage(R.string.error_unexpected).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        if (itemId != null)
        {
            // Loads the item together with its related entities. A new form keeps item null, which
            // later steps use to tell an unsaved form apart.
            item = daoSession.getItemDao().loadDeep(itemId);
        }
        else
        {
            item = null;
        }
    }

    @Override
    protected FormData loadDefaultData()
    {
        return new FormData();
    }

    /**
     * Copies an existing item into form data. For a new item it also picks the account: an
     * explicit EXTRA_ACCOUNT id wins, otherwise the default account for the business flag, which
     * stays null when EXTRA_BUSINESS is absent.
     */
    @Override
    protected FormData loadInitialData()
    {
        FormData formData = createFormData(item);
        if (itemId == null)
        {
            Bundle args = getIntent().getExtras();
            Boolean businessFlag = null;
            if (args.containsKey(EXTRA_BUSINESS))
            {
                businessFlag = args.getBoolean(EXTRA_BUSINESS, true);
            }
            Long accountId = null;
            if (getIntent().hasExtra(EXTRA_ACCOUNT))
            {
                // The 0 default is never used, because hasExtra guards the read. accountId stays
                // null unless the extra exists.
                accountId = getIntent().getLongExtra(EXTRA_ACCOUNT, 0);
            }
            if (formData.account == null)
            {
                if (accountId == null)
                {
                    formData.account = accountManager.getDefaultAccount(businessFlag);
                }
                else
                {
                    formData.account = daoSession.getAbaCliKAccountDao().load(accountId);
                }
            }
        }
        return formData;
    }

    /**
     * Runs once the form data is in place. It binds attachments to the item, decides editability,
     * refreshes account-dependent spinners, may start location tracking and rebuilds the options
     * menu.
     */
    @Override
    protected void onFormDataSet(FormData formData)
    {
        if (attachmentsAdapter != null)
        {
            attachmentsAdapter.attachTo(item);
        }
        boolean editable = item == null || itemManager.isEditable(item);
        setEditable(editable);
        refreshData(formData);
        // The camera may auto-open only on a non-restarted start of an item without an id, and
        // only when both the attachment list and its adapter exist.
        enableCamera = !isRestarted() && (item == null || item.getId() == null) && attachmentsList != null
                && attachmentsAdapter != null;
        GeoObject geoObject = formData.geoObject;
        // Tracking starts only when the form is editable, no place is set, the item has no stored
        // coordinates and the form has no location. The item must also be new or dated after now
        // minus the maximum location age. Example: a max age of 300 gives minDate = now - 300000
        // ms, so an older item is not tracked.
        if (editable && geoObject == null)
        {
            LatLng latLng = null;
            if (item != null)
            {
                Double lat = item.getPosLat();
                Double lon = item.getPosLon();
                if (lat != null && lon != null)
                {
                    latLng = new LatLng(lat, lon);
                }
            }
            if (latLng == null)
            {
                // The preference value is multiplied by 1000 to get milliseconds, and the same
                // value is passed to the listener as the maximum fix age.
                long maxAge = preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000l;
                Date minDate = new Date(System.currentTimeMillis() - maxAge);
                if (formData.location == null && (item == null || (item.getDate() != null && item.getDate().after(minDate))))
                {
                    locationListener.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, maxAge);
                }
            }
        }
        // Menu actions are rebuilt from scratch each time. The accept action exists only for
        // editable forms and calls saveAndFinish.
        getOptionsActionMap().clear();
        if (editable)
        {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable()
                {
                    public void run()
                    {
                        saveAndFinish();
                    };
                });
        }
        notifyOptionsActionMapChanged();
    }

    @Override
    protected void onRefresh()
    {
        super.onRefresh();
        refreshData(getInput(null));
    }

    /**
     * Builds the item from the form, stores it, and keeps its id and instance so later saves
     * update the same row and reuse its remote id. The created event is reported only when the
     * item had no id before this save.
     */
    @Override
    protected void onSave(FormData formData)
    {
        Item item = createItem(formData);
        boolean reportCreated = item.getId() == null;
        itemManager.insertOrUpdate(item, null);
        itemId = item.getId();
        this.item = item;
        if (reportCreated)
        {
            eventReporter.reportItemCreated(item, Optional.absent(), Optional.absent());
        }
    }

    /**
     * Any failure while creating or attaching the attachment is shown as an error message and is
     * not passed on.
     */
    protected void attachFile(File file, Attachment.Type attachmentType, String mimeType)
    {
        try
        {
            Attachment attachment = itemManager.createAttachment(attachmentType, mimeType, file);
            updateOrAddAttachment(attachment);
        }
        catch (Exception e)
        {
            newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to attach document").forThrowable(e).show();
        }
    }

    protected void updateOrAddAttachment(Attachment attachment)
    {
        updateOrAddAttachments(Collections.singletonList(attachment));
    }

    protected void updateOrAddAttachments(final List<Attachment> attachments)
    {
        // Empty input returns before getPersistentItem, so no item is inserted when there is
        // nothing to attach. Otherwise each attachment goes onto the stored item, the adapter
        // rebinds and the list scrolls to the end.
        if (attachments.isEmpty())
        {
            return;
        }
        Item item = getPersistentItem();
        for (Attachment attachment : attachments)
        {
            itemManager.attach(attachment, item);
        }
        if (attachmentsAdapter != null)
        {
            attachmentsAdapter.attachTo(item);
        }
        ViewUtils.scrollToEnd(attachmentsList);
    }

    /**
     * Pushes the account into the attachment adapter (only when set) and into all five enumerator
     * spinners. It then re-applies constraints and the folder rule. updateEnumeratorSpinner skips
     * ids that have no component.
     */
    protected void refreshData(FormData formData)
    {
        if (attachmentsAdapter != null && formData.account != null)
        {
            attachmentsAdapter.updateAccount(formData.account);
        }

        updateEnumeratorSpinner(R.id.activity_type_spinner, formData.account);
        updateEnumeratorSpinner(R.id.expense_type_spinner, formData.account);
        updateEnumeratorSpinner(R.id.project_spinner, formData.account);
        updateEnumeratorSpinner(R.id.work_package_spinner, formData.account);
        updateEnumeratorSpinner(R.id.folder_spinner, formData.account);

        applyConstraints(formData);
        updateUI();
    }

    /**
     * True only for an unsaved item, when the item is absent or editable, when enableCamera is
     * set, and when the launching intent asked for it with EXTRA_CAMERA.
     */
    protected boolean isOpenCameraAppAutomatically(Item item)
    {
        return (item == null || item.getId() == null) && (item == null || itemManager.isEditable(item)) && enableCamera
                && getIntent().getBooleanExtra(EXTRA_CAMERA, false);
    }

    /**
     * The first fix is always accepted. A later fix replaces it only if it is strictly more
     * accurate (a smaller accuracy value) and not older than the form creation time minus the
     * maximum location age. Example: created at T with max age 120, a 20 m fix replaces a 50 m one
     * only if timed at or after T - 120000 ms.
     */
    protected void onLocationReceived(String provider, Location location)
    {
        FormData data = getInput(null);
        long minDate = getFormCreationDate().getTime()

        - preferenceManager.getLong(R.string.pref_key_max_location_age, getResources().getInteger(R.integer.pref_default_max_location_age))
                * 1000l;
        boolean isAccepted = location != null && (data.location == null
                || (data.location.getAccuracy() > location.getAccuracy() && location.getTime() >= minDate));
        if (isAccepted)
        {
            // Stores the location without marking the form dirty, so a background fix alone does
            // not count as a user change.
            getFormAdapter().setCurrentValue("location", location, false);

            // A fix within MAX_ACCURACY ends tracking, while a coarser one keeps the listener
            // running for better fixes. Every accepted fix triggers reverse geocoding.
            if (location.getAccuracy() <= MAX_ACCURACY)
            {
                locationListener.stop();
            }
            invokeGeocoder(location);
        }
    }
    /**
     * Opens the camera only if takePhoto asked for the permission. The flag is cleared first, so a
     * later unrelated permission result cannot open the camera. It needs exactly one result, and
     * that result must be granted.
     */
    @OnPermissionRequestResult(PERMISSION_REQUEST_CAMERA)
    public void onCameraPermissionRequestResult(String[] permissions, int[] grantResults)
    {
        if(takePhotoOnGrant)
        {
            takePhotoOnGrant = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                takePhoto();
            }
        }
    }


    /**
     * Returns false when the caller is the trip item list, so the activity simply finishes back to
     * it. With EXTRA_USE_UP_NAVIGATION it starts a fresh back stack of the inbox and then the
     * item's list, and returns true. Otherwise it returns false.
     */
    protected boolean navigateUp()
    {
        String caller = getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);
        if (TripItemListActivity.TAG.equals(caller))
        {
            return false;
        }
        if (getIntent().getBooleanExtra(ItemDetailsActivity.EXTRA_USE_UP_NAVIGATION, false))
        {
            // getItem builds a throwaway item from the form, used only to choose which list tile
            // to open.
            Intent itemListIntent = ItemListActivity.createTileIntent(this, getItem());
            TaskStackBuilder.create(this).addNextIntent(new Intent(this, InboxActivity.class)).addNextIntent(itemListIntent)
                    .startActivities();
            ActivityUtils.applyTransitionsOnLeave(this);
            return true;
        }
        return false;
    }

    protected void invokeGeocoder(Location location)
    {
        invokeGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Reverse geocoding runs in a service. Its GeoObjectDto answer comes back over the event bus
     * to onEventMainThread.
     */
    protected void invokeGeocoder(LatLng point)
    {
        Intent intent = NominatimService.createReverseGeocodingIntent(this, point.latitude, point.longitude);
        Log.d(TAG, "Geocoding: " + point);
        startService(intent);
    }

    /**
     * A geocoder result fills the place only while the form has none, and does so without marking
     * the form dirty, so it never overrides a user's choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final GeoObjectDto geoObjectDto)
    {
        FormData formData = getInput(null);
        if (formData.geoObject == null)
        {
            getFormAdapter().setCurrentValue("geoObject", Convert.geoObjectFromDto(geoObjectDto), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PdfSigner.UploadFinishedEvent event)
    {
        if (attachmentsAdapter != null)
        {
            attachmentsAdapter.refresh(event.attachmentId);
        }
    }

    /**
     * After a download, the attachment list is refreshed and the change handler runs as if the
     * attachments view had been edited by the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ItemFileService.OnAttachmentDownloadedEvent event)
    {
        if (attachmentsAdapter != null)
        {
            attachmentsAdapter.refresh();
        }
        onChangesFinished(R.id.attachments, null, true);
    }

    /**
     * Leaves the bus before the base teardown so no events reach a destroyed activity, and stops
     * the location listener.
     */
    @Override
    protected void onDestroy()
    {
        eventBus.unregister(this);
        locationListener.stop();
        super.onDestroy();
    }

    /**
     * Swaps the times of the two Date objects in place when begin is after end, and reports
     * whether it did. Example: begin 10:00 and end 09:00 become 09:00 and 10:00, returning true.
     * Equal dates are left unchanged and return false.
     */
    protected boolean swapBeginEndDate(Date beginDate, Date endDate)
    {
        if (beginDate.after(endDate))
        {
            long endTime = endDate.getTime();
            endDate.setTime(beginDate.getTime());
            beginDate.setTime(endTime);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Drops selections that no longer fit the account or the item constraints, sets the project
     * and work package spinner visibility, and writes the adjusted data back. Order matters: an
     * unassignable project is cleared before the work package checks, which need a surviving
     * project.
     */
    protected void applyConstraints(FormData data)
    {
        AbaCliKAccount account = data.account;
        // True only for a business account. A null account counts as not business, which hides the
        // work package spinner.
        boolean notSolo = account != null && account.getBusiness();
        if (data.project != null && !itemManager.isAssignableInContextOf(data.project, data.account))
        {
            data.project = null;
        }
        if (data.workPackage != null && !itemManager.isAssignableInContextOf(data.workPackage, data.account))
        {
            data.workPackage = null;
        }
        if (data.folder != null && !itemManager.isAssignableInContextOf(data.folder, data.account))
        {
            data.folder = null;
        }
        // The constraints are computed from an item built from the already trimmed data.
        // createItem also stores a new geo object, so this check can write to the database.
        ItemManager.ConstraintMap constraints = itemManager.getItemConstraints(createItem(data));
        // The project spinner is shown only when the constraint allows a link and the layout
        // includes the project. Otherwise the selected project is cleared too.
        boolean projectAllowed = constraints.get("project").condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayout(LayoutConfig.Property.PROJECT);
        if (!projectAllowed)
        {
            data.project = null;
        }
        getFormAdapter().setVisibility(projectAllowed ? View.VISIBLE : View.GONE, R.id.project_spinner);
        Enumerator selectedProject = itemManager.resolveLinks(data.project, data.account);
        // A work package is offered only for a business account, an allowed project, an ACTIVITY,
        // EXPENSE or DOCUMENTS_ONLY item type, and a resolved project with a remote id.
        boolean packageChoosable = constraints.get("workPackage").condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayout(LayoutConfig.Property.WORK_PACKAGE) && projectAllowed && notSolo
                && Arrays.asList(Item.Type.ACTIVITY, Item.Type.EXPENSE, Item.Type.DOCUMENTS_ONLY).contains(itemType)
                && (selectedProject != null && selectedProject.getRemoteId() != null);
        getFormAdapter().setVisibility(packageChoosable ? View.VISIBLE : View.GONE, R.id.work_package_spinner);
        // An existing work package is kept only while it is still choosable and valid for both the
        // account and the project. A missing account or project clears it.
        if (data.workPackage != null)
        {
            if (!packageChoosable
                    || (data.account == null || data.project == null || !itemManager.isValidWorkPackage(data.account,
                                                                                                        data.project,
                                                                                                        data.workPackage)))
            {
                data.workPackage = null;
            }
        }
        // Writes the trimmed data back with the flag false, unlike onChangesFinished, which passes
        // true.
        getFormAdapter().setCurrentData(data, false);
    }

    protected void updateUI()
    {
        // Hides the folder spinner whenever no layout config exists, even though viewInLayout
        // counts that case as showing every property.
        if (layoutConfig==null)
        {
            getFormAdapter().setVisibility(View.GONE, R.id.folder_spinner);
        }
    }

    /**
     * Builds a transient item from the current form without inserting it, though createItem may
     * still store a new geo object.
     */
    protected final Item getItem()
    {
        FormData formData = getInput(null);
        return createItem(formData);
    }

    /**
     * Makes sure the form has a database row. An item without an id is inserted with status
     * CREATED, its id and instance are kept, and a creation event is reported. A second call finds
     * itemId set and inserts nothing. Attachments rely on this because they attach to a stored
     * item.
     */
    protected final Item getPersistentItem()
    {
        FormData formData = getInput(null);
        Item item = createItem(formData);
        if (item.getId() == null)
        {
            item.setStatusEnum(Item.Status.CREATED);
            itemManager.insert(item);
            itemId = item.getId();
            this.item = item;
            eventReporter.reportItemCreated(item, Optional.absent(), Optional.absent());
        }
        if (attachmentsAdapter != null)
        {
            attachmentsAdapter.attachTo(item);
        }
        return item;
    }

    /**
     * Reverse of createItem. For a new item only the begin date is set: EXTRA_DATE if present,
     * otherwise the form creation time rounded to minutes.
     */
    protected FormData createFormData(Item item)
    {
        FormData formData = new FormData();
        if (item != null)
        {
            formData.account = item.getAccount();
            formData.beginDate = item.getDate();
            formData.comment = item.getComment();
            formData.project = item.getProject();
            formData.workPackage = item.getWorkPackage();
            formData.folder = item.getFolder();
            formData.geoObject = item.getLocation();
            if (item.getPosLat() != null && item.getPosLon() != null)
            {
                // The location is built with an empty provider name. Its time is copied only when
                // the item has both coordinates and a stored position time.
                formData.location = new Location("");
                formData.location.setLatitude(item.getPosLat());
                formData.location.setLongitude(item.getPosLon());
            }
            if (formData.location != null && item.getPosTime() != null)
            {
                formData.location.setTime(item.getPosTime());
            }
        }
        else
        {
            Date now = CalendarUtils.roundToMinutes(getFormCreationDate());

            Date beginDate = (Date)getIntent().getSerializableExtra(ItemDetailsActivity.EXTRA_DATE);
            formData.beginDate = beginDate != null ? beginDate : now;
        }
        return formData;
    }

    /**
     * Builds a new Item on each call from the form and the activity state. The id comes from
     * itemId, so a saved form updates its row. The remote id is reused from the loaded item, or
     * generated when there is none, so until the form is stored each call yields a different
     * remote id.
     */
    protected Item createItem(FormData formData)
    {
        persistReferencedEntities(formData);
        Item item = new Item();
        item.__setDaoSession(daoSession);
        item.setId(itemId);
        if (this.item != null)
        {
            item.setRemoteId(this.item.getRemoteId());
        }
        if (item.getRemoteId() == null)
        {
            item.setRemoteId(uuidGenerator.generate());
        }
        // The status is always CREATED here, whatever the loaded item's status was.
        item.setStatusEnum(Item.Status.CREATED);
        item.setAccount(formData.account);
        item.setTypeEnum(itemType);
        item.setComment(formData.comment);
        item.setProject(formData.project);
        item.setWorkPackage(formData.workPackage);
        item.setFolder(formData.folder);
        // Coordinates and time come from the form location only when the new Item has none.
        // Otherwise, or when the form has no location, all three are cleared.
        if (item.getPosLat() == null || item.getPosLon() == null)
        {
            if (formData.location != null)
            {
                item.setPosTime(formData.location.getTime());
                item.setPosLat(formData.location.getLatitude());
                item.setPosLon(formData.location.getLongitude());
            }
            else
            {
                item.setPosTime(null);
                item.setPosLat(null);
                item.setPosLon(null);
            }
        }
        item.setLocation(formData.geoObject);
        item.setDate(formData.beginDate);
        return item;
    }

    /**
     * Clearing resets only the adapter's shown item. A click opens the map picker, centred on the
     * current selection when possible.
     */
    @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
    public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter()
    {
        final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);
        geoObjectSpinnerAdapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener()
            {
                @Override
                public void onClear(View view, GeoObject item)
                {
                    geoObjectSpinnerAdapter.setItem(null);
                }

                @Override
                public void onClick(View view, GeoObject current)
                {
                    showGeoObjectSelectionActivity(current);
                }

                @Override
                public boolean onLongClick(View view, GeoObject item)
                {
                    return false;
                }
            });
        return geoObjectSpinnerAdapter;
    }

    /**
     * Centres the map on the first available of these: the selected place's coordinates, the
     * item's stored position, the form's live location. With none of them the picker opens without
     * a centre. The choice returns through LBS_REQUEST.
     */
    protected void showGeoObjectSelectionActivity(GeoObject selectedGeoObject)
    {
        FormData formData = getInput(null);
        LatLng itemLocation = null;
        if (item != null)
        {
            Double lat = item.getPosLat();
            Double lon = item.getPosLon();
            if (lat != null && lon != null)
            {
                itemLocation = new LatLng(lat, lon);
            }
        }
        LatLng centerPoint = null;
        if (selectedGeoObject != null && selectedGeoObject.getLatitude() != null && selectedGeoObject.getLongitude() != null)
        {
            centerPoint = new LatLng(selectedGeoObject.getLatitude(), selectedGeoObject.getLongitude());
        }
        else if (itemLocation != null)
        {
            centerPoint = itemLocation;
        }
        else if (formData.location != null)
        {
            centerPoint = new LatLng(formData.location.getLatitude(), formData.location.getLongitude());
        }
        int themeColor = GoogleMapsUtils.getPrimaryColor(this, item);
        final Intent intent;
        if (centerPoint == null)
        {
            intent = GoogleMapsActivity.createLbsIntent(this, themeColor, false);
        }
        else
        {
            intent = GoogleMapsActivity.createLbsIntent(this, new LatLng(centerPoint.latitude, centerPoint.longitude), null,
                                                        null, themeColor, false);
        }
        startActivityForResult(intent, GoogleMapsActivity.LBS_REQUEST);
    }

    @ProvidesAdapter(forComponent = R.id.project_spinner)
    public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter()
    {
        return getEnumeratorSpinnerAdapter(this, R.id.project_spinner, Enumerator.Type.PROJECT);
    }

    @ProvidesAdapter(forComponent = R.id.work_package_spinner)
    public EnumeratorSpinnerAdapter makePackageSpinnerAdapter()
    {
        return getEnumeratorSpinnerAdapter(this, R.id.work_package_spinner, Enumerator.Type.WORK_PACKAGE);
    }

    @ProvidesAdapter(forComponent = R.id.folder_spinner)
    public EnumeratorSpinnerAdapter makeFolderSpinnerAdapter()
    {
        return getEnumeratorSpinnerAdapter(this, R.id.folder_spinner, Enumerator.Type.FOLDER);
    }

    /**
     * A tap on add takes a photo and a long press picks a file. Opening dispatches on MIME type:
     * PDFs go to the PDF viewer through a content URI, images to the attachment viewer, and
     * everything else to an external app. Delete acts only while the form is editable.
     */
    @ProvidesAdapter(forComponent = R.id.attachments)
    public AttachmentsAdapter makeAttachmentsAdapter()
    {
        // The theme comes from the launching intent, defaulting to 0, and is passed on to both
        // viewers.
        final int theme = getIntent().getIntExtra(ActivityUtils.EXTRA_THEME, 0);
        final AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);
        attachmentsAdapter.setActionListener(new AttachmentsAdapter.ActionListener()
            {
                @Override
                public void onAddClicked()
                {
                    takePhoto();
                }

                @Override
                public void onAddLongClicked()
                {
                    addFile();
                }

                @Override
                public void onOpen(Attachment attachment)
                {
                    File file = itemManager.getAttachmentFile(attachment);
                    DocumentsDetailsActivity context = DocumentsDetailsActivity.this;
                    if (MimeUtils.is(attachment.getMimeType(), MediaType.PDF))
                    {
                        Uri uri = ExtensibleFileProvider.getUriForFile(DocumentsDetailsActivity.this, "ch.abacus.android.abaclik2.provider.files", file);
                        PdfViewActivity.openPdfViewer(context, null, uri, theme, REQUEST_PDF_VIEWER, 0);
                    }
                    else if (!MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE))
                    {
                        FileUtil.displayNative(context, file, file.getName(), 0);
                    }
                    else
                    {
                        Intent intent = AttachmentViewActivity.createIntent(context, file, theme);
                        startActivity(intent);
                    }
                }

                @Override
                public void onDelete(Attachment attachment)
                {
                    if (isEditable())
                    {
                        try
                        {
                            itemManager.delete(attachment);
                            attachmentsAdapter.refresh();
                        }
                        catch (Exception e)
                        {
                            newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to delete document").forThrowable(e)
                                    .show();
                        }
                    }
                }
            });
        return attachmentsAdapter;
    }

    /**
     * A missing view or adapter is skipped, so ids that are absent from the current layout do no
     * harm.
     */
    protected void updateEnumeratorSpinner(int itemViewId, AbaCliKAccount account)
    {
        ItemView itemView = (ItemView)getFormAdapter().getComponent(itemViewId);
        if (itemView != null)
        {
            EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter)itemView.getAdapter();
            if (adapter != null)
            {
                adapter.setAccount(account);
            }
        }
    }

    /**
     * Without the camera permission it requests it and sets takePhotoOnGrant so the permission
     * callback retries. With the permission it creates a new .jpg attachment file, wraps it in a
     * content URI and starts the camera app. The file and URI travel in userData to
     * onPhotoTakenWithExternalApp.
     */
    protected void takePhoto()
    {
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(!cameraPermissionGranted)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            takePhotoOnGrant = true;
        }
        else
        {
            File file = itemManager.newAttachmentFile(".jpg");
            Uri fileUri = ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik2.provider.files", file);
            try
            {
                Intent intent = CameraUtils.createSystemCameraAppIntent(this, fileUri);
                Bundle userData = new Bundle();
                userData.putSerializable("attachmentFile", file);
                userData.putParcelable("attachmentFileUri", fileUri);
                appLockState.suppressTemporarily();
                startActivityForResultWithUserData(intent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, userData);
            }
            catch (Exception e)
            {
                newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to take photo").forThrowable(e).show();
            }
        }
    }

    protected void addFile()
    {
        try
        {
            // Limits the picker to JPEG, PNG, PDF and the legacy and OOXML Excel and Word formats.
            // The chosen document is handled by onFileSelected.
            Intent intent = IntentUtils.createSelectDocument(new String[] { MediaType.JPEG.toString(), MediaType.PNG.toString(),
                    MediaType.PDF.toString(), MediaType.MICROSOFT_EXCEL.toString(), MediaType.OOXML_SHEET.toString(),
                    MediaType.MICROSOFT_WORD.toString(), MediaType.OOXML_DOCUMENT.toString() },
                    getString(R.string.activity_pick_file));
            startActivityForResult(intent, REQUEST_SELECT_ATTACHMENT_FILE);
        }
        catch (Exception e)
        {
            newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to add file").forThrowable(e).show();
        }
    }


    /**
     * Listener for one spinner. It keeps the view id and enumerator type so that clear, click and
     * scan act on the right form field and list.
     */
    public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener
    {
        private final Enumerator.Type enumeration;

        private final int  itemViewId;

        public EnumerationActionListener(int itemViewId, Enumerator.Type enumeration)
        {
            this.enumeration = enumeration;
            this.itemViewId = itemViewId;
        }

        @Override
        public void onClear(View view, Enumerator enumerator)
        {
            // Clearing writes null into the field and marks the form dirty.
            getFormAdapter().setCurrentValue(itemViewId, null, true);
        }

        @Override
        public boolean onLongClick(View view, Enumerator enumerator)
        {
            return false;
        }

        @Override
        public void onClick(View view, Enumerator enumerator)
        {
            Item item = getItem();

            List<TimeSpan> usedTimeSpans = itemManager.getTimeSpans(item);
            final FormData formData = getInput(null);
            if (formData.account == null)
            {
                newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_account)
                        .show();
                return;
            }
            EnumeratorFilter filter = new EnumeratorFilter();
            Ordering ordering = null;
            switch (enumeration)
            {
                case PROJECT:
                    ordering = appConfigUtils.getOrderingForProjects();
                    break;
                case ACTIVITY_TYPE:
                    // Activity types are limited to hour-based units once the item has recorded
                    // time spans.
                    if (usedTimeSpans != null && !usedTimeSpans.isEmpty())
                    {
                        filter.withUnitCode(Unit.Type.H.code);
                    }
                    break;
                case WORK_PACKAGE:
                    // A work package needs a parent project. A project without a remote id is
                    // replaced by its linked enumerator. When no parent results, the warning says
                    // whether the project is missing or has no work packages, and nothing opens.
                    Enumerator parent = formData.project;
                    if (parent != null && parent.getRemoteId() == null)
                    {
                        parent = itemManager.getLinkedEnumerator(formData.project, formData.account);
                    }
                    if (parent == null)
                    {
                        if (formData.project == null)
                        {
                            newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_project)
                                    .show();
                        }
                        else
                        {
                            newMessage().withLevel(LogMessage.Level.WARN)
                                    .withMessage(R.string.notification_text_project_has_no_work_packages).show();
                        }
                        return;
                    }
                    filter.withParent(parent);
                    break;
            }
            filter.withItemTypeMask(ItemFilter.createItemTypeMask(Collections.singleton(itemType)));
            filter.inEnumeration(enumeration);
            filter.inAccount(formData.account);
            filter.validAt(item.getDate());
            filter.deleted(false);
            filter.predefined(true);
            // Restricts the list by the other selections. Nulls and enumerators of the type being
            // chosen are dropped, and the rest are resolved for the account. E.g. choosing a
            // folder with a project and a work package set restricts by those two.
            filter.withRestrictingEnumerators(Collections2.transform(Collections2.filter(Arrays.asList(new Enumerator[] { formData.project,
                    formData.workPackage, formData.folder }), new Predicate<Enumerator>()
                {
                    @Override
                    public boolean apply(Enumerator enumerator)
                    {
                        return enumerator != null && !enumeration.equals(enumerator.getTypeEnum());
                    }
                }), new Function<Enumerator,Enumerator>()
                {
                    @Override
                    public Enumerator apply(Enumerator from)
                    {
                        return itemManager.resolveLinks(from, formData.account);
                    }
                }));
            itemManager.resolveLinks(formData.project, formData.account);
            Intent intent = EnumeratorListActivity.createIntent(DocumentsDetailsActivity.this, preferenceManager,
                    ListActivity.DEFAULT_SELECTION_MODE, null, enumerator, filter, ordering);
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
            // Create labels and search hints are added only for types present in the resource
            // maps.
            if (Resources.ENUMERATOR_CREATE_LABELS.containsKey(enumeration))
            {
                intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, Resources.ENUMERATOR_CREATE_LABELS.get(enumeration));
            }
            if (Resources.ENUMERATOR_SEARCH_HINTS.containsKey(enumeration))
            {
                intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, Resources.ENUMERATOR_SEARCH_HINTS.get(enumeration));
            }
            Bundle userData = new Bundle();
            userData.putInt("itemViewId", itemViewId);
            startActivityForResultWithUserData(intent, REQUEST_SELECT_ENUMERATOR, null, userData);
        }

        @Override
        public void onScan(View view)
        {
            int requestCode;
            // Only the activity type and project spinners support scanning. Any other type throws
            // an AssertionError before a scanner starts.
            switch (enumeration)
            {
                case ACTIVITY_TYPE:
                    requestCode = REQUEST_SCAN_ACTIVITY_TYPE;
                    break;
                case PROJECT:
                    requestCode = REQUEST_SCAN_PROJECT;
                    break;
                default:
                    throw new AssertionError(enumeration);
            }
            startActivityForResult(new Intent(getBaseContext(), BarcodeActivity.class), requestCode);
        }
    }
}
