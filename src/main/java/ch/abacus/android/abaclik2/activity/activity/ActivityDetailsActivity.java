/*
 * Edits a single item of type ACTIVITY. Its fields come either from a stored row or from defaults
 * and the account's last item, and they are held in a FormData bound to a form adapter. Most paths
 * turn the current FormData into a fresh Item with createItem, whether for UI refresh, validation,
 * timer control or saving. Field edits run through onChangesFinished and onChange. From there
 * applyConstraints prunes values and shows or hides rows by item constraints and the layout
 * config, and updateUI redraws the timer pages and schedules validation. Timer buttons, barcode
 * scans, pickers, the camera and map selection report back through request codes to the annotated
 * result handlers. Operations that need a row id first insert the item through getPersistentItem.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeDialogFragment;
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener;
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
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.android.CameraUtils;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.annotation.BindAdapter;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.viewmodel.validation.DomainError;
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
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Auto-saving form screen for one activity item. It also receives the chosen barcode from
 * SwitchBarcodeDialogFragment through onSwitchBarcode.
 */
@InjectContent(R.layout.activity_details_activity)
public class ActivityDetailsActivity extends ItemDetailsActivity<FormData> implements SwitchBarcodeListener
{
  private static final int REQUEST_SELECT_CURRENCY = 2;
  private static final int REQUEST_SELECT_ENUMERATOR = 4;
  private static final int REQUEST_TAKE_ATTACHMENT_PHOTO = 6;
  private static final int REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 7;
  private static final int REQUEST_SELECT_ATTACHMENT_FILE = 8;
  private static final int REQUEST_SCAN = 9;
  private static final int REQUEST_SCAN_ACTIVITY_TYPE = 10;
  private static final int REQUEST_SCAN_PROJECT = 11;
  private static final int REQUEST_SCAN_WORK_PACKAGE = 12;
  private static final int REQUEST_SIGNATURE = 13;
  private static final int REQUEST_PDF_VIEWER = 14;
  /**
   * Tag for Log calls and for notificationManager.log entries written by this screen.
   */
  private static final String TAG = ActivityDetailsActivity.class.getName();

  /**
   * Collaborators filled in by injection. They are used from onPreBind onward and are never
   * assigned in this class.
   */
  @Inject protected BarcodeParser barcodeParser;
  @Inject public ItemManager itemManager;
  @Inject public DBToEntryMapper dbToEntryMapper;
  @Inject protected TripActionUtils tripActionUtils;
  @Inject protected TripManager tripManager;
  @Inject protected EventBus eventBus;
  @Inject protected EventReporter eventReporter;
  @Inject AppConfigUtils appConfigUtils;
  @Inject protected AbaCliKAccountManager abaCliKAccountManager;
  @Inject UuidGenerator uuidGenerator;
  @Inject AppLockState appLockState;

  /**
   * Adapter of the horizontal attachments strip, bound to the component by the annotation. It is
   * re-attached to the item after each attach and refreshed after each delete, download or PDF
   * upload event.
   */
  @BindAdapter(ofComponent = R.id.attachments)
  protected AttachmentsAdapter attachmentsAdapter;

  /**
   * Row holding the hourly rate. refreshData shows it only for local (non-remote) accounts whose
   * layout includes the unit price.
   */
  @BindView(R.id.rate_text) protected View hourlyRateRow;
  @BindView(R.id.quantity_row) LinearLayout quantityRow;
  @BindView(R.id.backgroundView) LinearLayout backgroundView;
  @BindView(R.id.barcode_row) protected View barcodeRow;
  @BindView(R.id.barcode_text) protected TextView barcodeText;
  @BindView(R.id.attachments) protected ViewGroup attachmentsLayout;
  @BindView(R.id.attachmentsList) protected RecyclerView attachmentsList;
  /**
   * Four flippers whose displayed child index is set only by updateQuantityUI. flipper4's index
   * also selects which total updateTotal writes.
   */
  @BindView(R.id.flipper_1) ViewFlipper flipper1;
  @BindView(R.id.flipper_2) ViewFlipper flipper2;
  @BindView(R.id.flipper_3) ViewFlipper flipper3;
  @BindView(R.id.flipper_4) ViewFlipper flipper4;
  @BindView(R.id.timer_text) TextView timer;
  @BindView(R.id.total_duration) TextView totalDuration;
  @BindView(R.id.total_amount) TextView totalAmount;
  @BindView(R.id.currency_spinner) TextView currencySpinner;
  /**
   * Maps item property names to form component ids. It is handed to the superclass constructor,
   * and onInit iterates it to replace component hints with translations. As a BiMap it rejects a
   * repeated name or a repeated id at build time.
   */
  private static final BiMap<String, Integer> PROPERTY_COMPONENTS =
      new ImmutableBiMap.Builder<String, Integer>()
          .put("quantity", R.id.quantity_text)
          .put("duration", R.id.total_duration)
          .put("location", R.id.geo_object_chooser)
          .put("project", R.id.project_spinner)
          .put("workPackage", R.id.work_package_spinner)
          .put("activityType", R.id.activity_type_spinner)
          .put("start", R.id.begin_date_time_view)
          .put("end", R.id.end_date_time_view)
          .put("comment", R.id.comment_text)
          .put("internalComment", R.id.internal_text)
          .put("externalComment", R.id.external_text)
          .put("attachments", R.id.attachments)
          .put("userFields", R.id.item_properties)
          .put("hourlyRate", R.id.rate_text)
          .build();
  /**
   * Keyed by layout property value and consumed by AndroidLayoutConfig.configure in onPreBind.
   * Entries built with a null property name carry only a view id.
   */
  private static final Map<String, AndroidLayoutConfig.ViewConfig> CONFIGURABLE_COMPONENTS =
      new ImmutableMap.Builder<String, AndroidLayoutConfig.ViewConfig>()
          .put(LayoutConfig.Property.PROJECT.getValue(), new AndroidLayoutConfig.ViewConfig("project", R.id.project_spinner))
          .put(LayoutConfig.Property.WORK_PACKAGE.getValue(), new AndroidLayoutConfig.ViewConfig("workPackage", R.id.work_package_spinner))
          .put(LayoutConfig.Property.ACTIVITY_TYPE.getValue(), new AndroidLayoutConfig.ViewConfig("activityType", R.id.activity_type_spinner))
          .put(LayoutConfig.Property.UNIT_PRICE.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.rate_text))
          .put(LayoutConfig.Property.DATE_TIME.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.date_time_row))
          .put(LayoutConfig.Property.SIGNATURE.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.signature_spinner))
          .put(LayoutConfig.Property.LOCATION.getValue(), new AndroidLayoutConfig.ViewConfig("location", R.id.geo_object_chooser))
          .put(LayoutConfig.Property.FOLDER.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.folder_spinner))
          .put(LayoutConfig.Property.COMMENT.getValue(), new AndroidLayoutConfig.ViewConfig("comment", R.id.comment_text))
          .put(LayoutConfig.Property.INTERNAL_TEXT.getValue(), new AndroidLayoutConfig.ViewConfig("internalComment", R.id.internal_text))
          .put(LayoutConfig.Property.EXTERNAL_TEXT.getValue(), new AndroidLayoutConfig.ViewConfig("externalComment", R.id.external_text))
          .put(LayoutConfig.Property.ATTACHMENTS.getValue(), new AndroidLayoutConfig.ViewConfig("attachments", R.id.attachments))
          .put(LayoutConfig.Property.BARCODE.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.barcode_row))
          .build();

  /**
   * Periodic refresh of the running timer. Each run rebuilds a transient item from the current
   * input so that elapsed time and flipper pages are recomputed. updateQuantityUI starts and stops
   * it, and onPause stops it.
   */
  private final Runnable timerUpdateRunnable = new Runnable()
  {
    @Override public void run()
    {
      // createItem also persists any unsaved geo object, so each tick can write that entity once.
      final ch.abacus.android.abaclik2.data.Item item = createItem(getInput(null));
      updateQuantityUI(item);
    }
  };
  /**
   * Created in onPreBind and started by onInit only under certain conditions. Its fixes go to
   * onLocationReceived, and onDestroy stops it.
   */
  private ForegroundLocationListener locationListener;
  /**
   * Stored item for this screen. onLoad loads it deep by itemId, while onSave and
   * getPersistentItem replace it. It is null for a new item that has not been written yet, and
   * several methods rely on that to tell new from existing.
   */
  private ch.abacus.android.abaclik2.data.Item item;
  /**
   * onInit sets this true only on a first creation (not a restart) of an item without id.
   * isOpenCameraAppAutomatically reads it.
   */
  private boolean enableCamera = false;
  /**
   * Set when takePhoto had to request camera permission. onCameraPermissionRequestResult consumes
   * it exactly once.
   */
  private boolean takePhotoOnGrant = false;
  /**
   * Loaded in onPreBind. While it is null, viewInLayout treats every property as present and
   * viewExplicitlyInLayout treats none as present.
   */
  private LayoutConfig layoutConfig;

  public ActivityDetailsActivity()
  {
    // Registers the form data type, item type ACTIVITY, the property-to-component map and the
    // auto-save mode with the base form.
    super(FormData.class, ch.abacus.android.abaclik2.data.Item.Type.ACTIVITY, PROPERTY_COMPONENTS, FormActivity.SaveMode.AUTO_SAVE);
  }

  /**
   * Permissive check. With no config, or with a config without a property list, every property
   * counts as shown. Example: properties ["project"] gives true for "project" and false for
   * "comment", and a null config gives true for both.
   */
  private boolean viewInLayout(String property)
  {
    return layoutConfig == null || layoutConfig.properties == null || layoutConfig.properties.contains(property);
  }

  /**
   * Strict counterpart of viewInLayout: false unless a property list exists and names the
   * property. It is used for rows that stay hidden by default, such as attachments and signature.
   */
  private boolean viewExplicitlyInLayout(String property)
  {
    return layoutConfig != null && layoutConfig.properties != null && layoutConfig.properties.contains(property);
  }

  private boolean viewInLayout(LayoutConfig.Property property)
  {
    return viewInLayout(property.getValue());
  }

  private boolean viewExplicitlyInLayout(LayoutConfig.Property property)
  {
    return viewExplicitlyInLayout(property.getValue());
  }

  /**
   * Stores a newly picked geo object before the base class saves instance state, so the saved form
   * refers to a row that has an id.
   */
  @Override protected void onSaveInstanceState(Bundle outState)
  {
    persistReferencedEntities(getFormAdapter().getData());
    super.onSaveInstanceState(outState);
  }

  /**
   * Only a geo object without an id is written. createItem calls this as well, so every rebuilt
   * item first stores such an object.
   */
  private void persistReferencedEntities(FormData input)
  {
    if (input.geoObject != null && input.geoObject.getId() == null)
    {
      itemManager.insertOrUpdate(input.geoObject);
    }
  }

  @Override public boolean startNextMatchingActivity(Intent intent, Bundle inputBundle)
  {
    return super.startNextMatchingActivity(intent, inputBundle);
  }

  /**
   * Replays the external and internal texts through onChange after new form data is set. No other
   * field is replayed here.
   */
  @Override protected void onFormDataSet(FormData formData)
  {
    onChange(R.id.external_text, formData.externalText);
    onChange(R.id.internal_text, formData.internalText);
  }

  /**
   * Order matters here. layoutConfig must exist before AndroidLayoutConfig.configure and before
   * any later viewInLayout check in refreshData or applyConstraints. The event bus registration is
   * paired with the unregister in onDestroy.
   */
  @Override protected void onPreBind(Bundle bundle)
  {
    super.onPreBind(bundle);
    layoutConfig = appConfigUtils.getActivityDetailsLayout();
    AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig);
    // Focus goes to the content view before the components are bound.
    focusContentView();
    eventBus.register(this);
    // Fixes arrive on the main looper, so onLocationReceived can write to the form adapter
    // directly.
    locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this)
    {
      @Override protected void onLocationChanged(String provider, Location location)
      {
        ActivityDetailsActivity.this.onLocationReceived(provider, location);
      }
    };

    // The strip scrolls horizontally; updateOrAddAttachments and onEditableStateChanged scroll it
    // toward the end.
    attachmentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    attachmentsList.setItemAnimator(new DefaultItemAnimator());
    currencySpinner.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View v)
      {
        // Opens the currency list preselected with the current currency code and limited by the
        // current account. onCurrencySelected handles the result.
        final Intent intent = CurrencyListActivity.createIntent(ActivityDetailsActivity.this, daoSession, preferenceManager,
            Convert.currencyFromCode(getFormAdapter().getData().currency), getInput(null).account);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivityForResult(intent, REQUEST_SELECT_CURRENCY);
      }
    });
    // Marks saving as already attempted only when an existing item is being edited (itemId not
    // null).
    validationResultListener.setSaveAttempted(itemId != null);
  }

  /**
   * Recomputes fields that depend on the one just edited, then redraws the UI whatever the view
   * id. Writing the data back with notify happens only when refresh was set; the currency case
   * redraws its own fields without that.
   */
  @Override public void onChangesFinished(int viewId, Object value, boolean fromEditor)
  {
    final FormData input = getInput(null);
    boolean refresh = false;
    switch (viewId)
    {
      case R.id.activity_type_spinner:
        // A new activity type can make the project, work package and other fields unassignable or
        // hidden, so constraints are reapplied before the data is written back.
        applyConstraints(input);
        refresh = true;
        break;
      case R.id.begin_date_time_view:
      case R.id.end_date_time_view:
        // Date edits only matter for a time-based unit. For other units the dates do not drive the
        // quantity.
        if (isTemporal(input))
        {
          // Stops the running timer on the item built from the current input, with errors
          // suppressed, before the quantity is overwritten from the dates.
          doStopItem(getItem(), false, ZoneTrigger.Type.MANUALLY);
          if (input.beginDate != null && input.endDate != null)
          {
            if (input.endDate.after(input.beginDate))
            {
              // Quantity is the span in milliseconds. Example: begin 08:00 and end 09:30 give
              // 5,400,000. An end equal to or before the begin clears the quantity instead.
              input.quantity = input.endDate.getTime() - input.beginDate.getTime();
            }
            else
            {
              input.quantity = null;
            }
          }
          refresh = true;
        }
        break;
      case R.id.project_spinner:
        applyConstraints(input);
        refresh = true;
        break;
      case R.id.quantity_text:
        if (isTemporal(input))
        {
          if (input.beginDate != null && input.quantity != null)
          {
            // Inverse of the date case: end = begin + quantity in milliseconds. Example: begin
            // 08:00 with quantity 2,700,000 gives an end of 08:45.
            input.endDate = new Date(input.beginDate.getTime() + input.quantity);
            refresh = true;
          }
        }
        break;
      case R.id.currency_spinner:
        // A currency change only re-renders the amount and rate components with the new currency;
        // no field value is recomputed.
        getFormAdapter().refresh(R.id.amount_text, R.id.rate_text);
        break;
    }
    if (refresh)
    {
      // Pushes the modified input back into the components with notify on, so dependent views show
      // the derived values.
      getFormAdapter().setCurrentData(input, true);
    }
    updateUI(input);
  }

  /**
   * Returns false and keeps the screen when saveAndSetResult fails. On success, navigateUp may
   * rebuild the task stack; when it returns false the activity just finishes.
   */
  @Override protected boolean saveAndFinish()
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

  /**
   * An empty id array means the whole form changed editability, and only then are the attachments
   * updated. When the form becomes editable, the strip scrolls to the last adapter position.
   */
  @Override public void onEditableStateChanged(int[] componentIds, boolean editable)
  {
    if (componentIds.length == 0)
    {
      attachmentsAdapter.setEditable(editable);
      if (editable)
      {
        final int count = attachmentsAdapter.getItemCount();
        attachmentsList.scrollToPosition(count - 1);
      }
      ViewUtils.setEnableStates(attachmentsList, editable, editable, editable);
    }
  }

  /**
   * Messages reported by the form are shown through the notification manager with their level,
   * title and text.
   */
  @Override public void onMessage(int messageId, LogMessage.Level level,
      CharSequence title, CharSequence message)
  {
    notificationManager.newMessage()
        .withLevel(level)
        .withTitle(title)
        .withMessage(message)
        .show();
  }

  /**
   * A loaded item that cannot be locked stays read-only in effect. The info message is shown only
   * on a fresh start, not on a restart. A brand-new item gets the focus on its quantity field.
   */
  @Override protected void onStart()
  {
    super.onStart();
    if (item != null)
    {
      if (!lockItem(item))
      {
        if (!isRestarted())
        {
          newMessage()
              .withLevel(LogMessage.Level.INFO)
              .withTitle(R.string.error_title_cannot_modify)
              .withMessage(R.string.error_message_item_locked_by_background_operation)
              .show();
        }
      }
    }
    if (!isRestarted() && item == null)
    {
      setFocusOnQuantity();
    }
  }

  /**
   * Requests focus only when the quantity component is visible, since a unit or layout may hide
   * it.
   */
  private void setFocusOnQuantity()
  {
    if (getFormAdapter().getVisibility(R.id.quantity_text) == View.VISIBLE)
    {
      getFormAdapter().getComponent(R.id.quantity_text).requestFocus();
    }
  }

  /**
   * Redraws on every resume, which also restarts the timer runnable that onPause stopped if a span
   * is still open.
   */
  @Override protected void onResume()
  {
    super.onResume();
    updateUI(getInput(null));
  }

  /**
   * For the home button navigateUp is tried first. When it returns false, control falls through to
   * the base handling, because the single case has no break.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        if (navigateUp())
        {
          return true;
        }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Focus returns to the content view before the base class dispatches the result to the annotated
   * handlers.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle inputData)
  {
    focusContentView();
    super.onActivityResult(requestCode, resultCode, data, inputData);
  }

  /**
   * Converts the map screen's result into a GeoObject (possibly stored through the DAO session)
   * and sets it with notify on.
   */
  @OnActivityResult(GoogleMapsActivity.LBS_REQUEST)
  public void onGoogleGeoObjectSelected(int resultCode, Intent data)
  {
    if (resultCode == RESULT_OK)
    {
      final GoogleMapsUtils.LocationData locationData = new GoogleMapsUtils.LocationData(data);
      final GeoObject geoObject = GoogleMapsUtils.getSelectionResult(daoSession, itemManager, locationData);
      getFormAdapter().setCurrentValue("geoObject", geoObject, true);
    }
  }

  /**
   * requestData carries the itemViewId put there by EnumerationActionListener.onClick and defaults
   * to 0 when it is absent. The id selects which DTO field receives the loaded enumerator.
   */
  @OnActivityResult(REQUEST_SELECT_ENUMERATOR)
  public void onEnumeratorSelected(int resultCode, Intent data, Bundle requestData)
  {
    if (resultCode == RESULT_OK)
    {
      final Long id = EnumeratorListActivity.getSelectedId(data);
      final Enumerator selectedItem = daoSession.getEnumeratorDao().load(id);
      final int viewId = requestData.getInt("itemViewId", 0);
      selectEnumerator(getInput(null), viewId, selectedItem, true);
    }
  }

  @OnActivityResult(REQUEST_PDF_VIEWER)
  public void onPdfViewer(int resultCode, Intent data)
  {
    if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR)
    {
      newMessage()
          .withLevel(LogMessage.Level.ERROR)
          .withTitle(R.string.error_title_cannot_open_attachment)
          .withMessage(R.string.error_unexpected)
          .show();
    }
  }

  /**
   * Central path for picking or clearing an enumerator. For syncable accounts it first asks for a
   * constraint sync of the resolved enumerator; failures there are only logged. An activity type
   * also switches the unit. The value is then written, constraints are reapplied and a sole
   * matching project is filled in, both now and again after three seconds. A unit that is not
   * time-based stops the timer.
   */
  protected void selectEnumerator(FormData input, int viewId, Enumerator selectedItem, boolean notify)
  {
    // A sync is requested only when there is an account of a syncable type, a non-null selection
    // and a resolved link with a remote id.
    if (input.account != null && abaCliKAccountManager.hasSyncableType(input.account) && selectedItem != null)
    {
      Enumerator resolvedItem = itemManager.resolveLinks(selectedItem, input.account);
      if (resolvedItem != null && resolvedItem.getRemoteId() != null)
      {
        try
        {
          SyncRequest syncRequest = SyncRequest
              .createEnumeratorConstraintSyncRequest(abaCliKAccountManager.getSystemAccount(input.account), resolvedItem, false);
          if (syncRequest != null)
          {
            abaCliKAccountManager.requestSync(this, syncRequest);
          }
        }
        catch (Exception e)
        {
          notificationManager.log(this, LogMessage.Level.ERROR, "failed to request sync", e);
        }
      }
    }
    // The activity type defines the unit. Clearing it falls back to the default unit for the item
    // type, and setUnit moves the existing value between the quantity and amount fields.
    if (viewId == R.id.activity_type_spinner)
    {
      final Unit selectedUnit = selectedItem != null ? itemManager.getUnit(selectedItem) : itemManager.getDefaultUnit(itemType);
      setUnit(input, selectedUnit);
    }
    getFormAdapter().setDtoValue(input, viewId, selectedItem);
    applyConstraints(input);

    // First pass works on the caller's input, before it is written to the adapter below.
    setRelatedProjectForActivityType(input);
    // check the related project once more after a delay
    final Handler handler = new Handler(Looper.getMainLooper());
    // The delayed pass reads the adapter's data at that moment and writes back only if a project
    // was assigned. Any exception in it is swallowed.
    handler.postDelayed(() -> {
      try
      {
        FormData formData = getFormAdapter().getData();
        if (setRelatedProjectForActivityType(formData))
        {
          getFormAdapter().setCurrentData(formData, true);
          updateUI(formData);
        }
      }
      catch (Exception ignore)
      {
      }
    }, TimeUnit.SECONDS.toMillis(3));

    // The caller decides whether components are notified. Scan results and list picks pass true.
    getFormAdapter().setCurrentData(input, notify);
    updateUI(input);

    // For a unit that is not time-based, doStop also copies the total recorded time into the
    // quantity field when a total exists.
    if (!isTemporal(input))
    {
      doStop(false, ZoneTrigger.Type.MANUALLY);
    }
  }

  /**
   * Looks up projects of the account that the current activity type permits. Only when exactly one
   * exists is it assigned, and only if no project is set or the same one is set. Returns true only
   * when it assigned. Example: one allowed project P and project null gives project P and true;
   * two allowed projects leave everything as it is.
   */
  private boolean setRelatedProjectForActivityType(FormData formData)
  {
    if (formData.activityType != null)
    {
      final List<Enumerator> restrictingList = new ArrayList<>();
      restrictingList.add(formData.activityType);
      final EnumeratorFilter enumeratorFilter = new EnumeratorFilter();
      enumeratorFilter.inEnumeration(Enumerator.Type.PROJECT);
      enumeratorFilter.inAccount(formData.account);
      enumeratorFilter.withRestrictingEnumerators(restrictingList);
      List<Enumerator> validProjects = itemManager.getEnumerators(enumeratorFilter, null);
      if (validProjects.size() == 1)
      {
        if (formData.project == null || formData.project.getId().equals(validProjects.get(0).getId()))
        {
          formData.project = validProjects.get(0);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The linked activity type replaces the local one only when both share the same unit code; its
   * unit name is then used. Without an activity type, the default unit for the item type is
   * returned.
   */
  private Unit getUnit(FormData input)
  {
    Enumerator activityType = input.activityType;
    String activityTypeName = null;
    String valueUnitCode = null;
    if (input.activityType != null)
    {
      Enumerator linkedActivityType = itemManager.getLinkedEnumerator(input.activityType, input.account);
      if (linkedActivityType != null && Objects.equals(linkedActivityType.getValueUnitCode(), input.activityType.getValueUnitCode()))
      {
        activityType = linkedActivityType;
      }
      activityTypeName = activityType.getValueUnitDescriptiveName();
      valueUnitCode = activityType.getValueUnitCode();
    }
    final Unit selectedUnit = activityType != null ? itemManager.getUnit(valueUnitCode, activityTypeName) : itemManager.getDefaultUnit(itemType);
    return selectedUnit;
  }

  /**
   * Moves the current value into the field and scale of the new unit. The source field is amount
   * when the old unit is CURRENCY and quantity otherwise. The target field is amount for a
   * CURRENCY unit and quantity otherwise, with the unit's own converter. The value is scaled to a
   * BigDecimal with the source converter and unscaled with the target one, so the number keeps its
   * value while its stored scale changes; for instance a source scale of 2 and a target scale of 3
   * turn 150 into 1500.
   */
  protected void setUnit(FormData input, Unit selectedUnit)
  {
    final FormAdapter<FormData> formAdapter = getFormAdapter();
    // Without a unit the source field cannot be chosen, so the default unit is assumed first.
    if (input.unit == null)
    {
      input.unit = itemManager.getDefaultUnit(itemType);
    }
    final int fromViewId = input.unit.getType() == Unit.Type.CURRENCY ? R.id.amount_text : R.id.quantity_text;
    int targetViewId = R.id.quantity_text;

    final Converter fromConverter = formAdapter.getConverter(fromViewId);
    final Converter toConverter;
    FixedPointConverter<CharSequence, Long> unitConverter = null;
    if (selectedUnit.getType() == Unit.Type.CURRENCY)
    {
      toConverter = formAdapter.getConverter(R.id.amount_text);
      targetViewId = R.id.amount_text;
    }
    else
    {
      unitConverter = itemManager.getUnitConverter(selectedUnit);
      toConverter = unitConverter;
    }
    final Long qty = (Long) formAdapter.getDtoValue(input, fromViewId);
    final BigDecimal bd = Convert.getScaledValue(fromConverter, qty);

    if (unitConverter != null)
    {
      // The unit converter is installed before writing, so the quantity component formats the new
      // value with the new unit's scale. For CURRENCY the amount converter stays as it is.
      formAdapter.setConverter(targetViewId, unitConverter);
    }
    formAdapter.setDtoValue(input, targetViewId, Convert.getUnscaledValue(toConverter, bd));
    // Clearing the old field keeps a single field holding the value after a switch between
    // currency and quantity units.
    if (fromViewId != targetViewId)
    {
      formAdapter.setDtoValue(input, fromViewId, null);
    }
    // The unit is assigned last because fromViewId above was derived from the old unit.
    input.unit = selectedUnit;
  }

  /**
   * takePhoto stores attachmentFile in the request data. A positive target resolution rescales the
   * image in place to fit that square and rewrites it as JPEG at quality 90; zero or less keeps
   * the file as it is. Any failure is logged and nothing is attached.
   */
  @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
  public void onPhotoTaken(int resultCode, Intent data, Bundle requestData)
  {
    if (resultCode == RESULT_OK)
    {
      try
      {
        final File file = (File) requestData.getSerializable("attachmentFile");
        if (file == null)
        {
          throw new RuntimeException("attachmentFile is null");
        }

        final int targetSize = preferenceManager.getTargetPhotoResolution();
        if (targetSize > 0)
        {
          final Bitmap bitmap = ImageUtils.createBitmap(file, targetSize, targetSize, false, null);
          // The stream overwrites the same file createBitmap read from, replacing the original
          // photo with the resized one. The bitmap is recycled whether or not compression
          // succeeds.
          try (OutputStream os = new FileOutputStream(file))
          {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os))
            {
              throw new IOException("Failed to compress resized bitmap");
            }
          }
          finally
          {
            bitmap.recycle();
          }
        }

        // attachFile goes through getPersistentItem, so a new item is inserted when the first
        // photo is attached.
        attachFile(file, Attachment.Type.GENERIC, null);
      }
      catch (Exception e)
      {
        notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
      }
    }
  }

  /**
   * Result of the system camera intent started by takePhoto. It follows the same
   * resize-then-attach steps as onPhotoTaken, reading the same attachmentFile entry from the
   * request data.
   */
  @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
  public void onPhotoTakenWithExternalApp(int resultCode, Intent data, Bundle requestData)
  {
    if (resultCode == RESULT_OK)
    {
      try
      {
        final File file = (File) requestData.getSerializable("attachmentFile");
        if (file == null)
        {
          throw new RuntimeException("attachmentFile is null");
        }

        final int targetSize = preferenceManager.getTargetPhotoResolution();
        if (targetSize > 0)
        {
          final Bitmap bitmap = ImageUtils.createBitmap(file, targetSize, targetSize, false, null);
          // Overwrites the captured file with the resized JPEG. The finally block recycles the
          // bitmap even when compression throws.
          try (OutputStream os = new FileOutputStream(file))
          {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os))
            {
              throw new IOException("Failed to compress resized bitmap");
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
  }

  /**
   * Attaches the picked document asynchronously. getPersistentItem inserts the item first if it
   * has no id yet, and any exception is shown to the user.
   */
  @OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
  public void onFileSelected(int resultCode, Intent data)
  {
    if (resultCode == RESULT_OK)
    {
      try
      {
        itemManager.attachAsync(this, data, getPersistentItem());
      }
      catch (Exception e)
      {
        newMessage().forThrowable(e).show();
      }
    }
  }

  /**
   * Ignores a cancelled scan, a missing barcode or a barcode without a matching activity type;
   * otherwise it selects the match like a list pick.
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
    final Enumerator enumerator = findScannedActivityType(barcode);
    if (enumerator != null)
    {
      selectEnumerator(getFormAdapter().getData(), R.id.activity_type_spinner, enumerator, true);
    }
  }

  /**
   * Parses the barcode. A parse error is logged and gives null, as does a code without an activity
   * type id. The enumerator is then looked up by that id within the current account.
   */
  protected Enumerator findScannedActivityType(String barcode)
  {
    Barcode parsed;
    try
    {
      parsed = barcodeParser.parse(barcode);
    }
    catch (IOException | URISyntaxException e)
    {
      Log.wtf(TAG, e);
      return null;
    }
    if (parsed == null || parsed.activityTypeId == null)
    {
      return null;
    }

    final FormData input = getInput(null);
    return itemManager.getEnumeratorByBarcode(input.account, parsed.activityTypeId, Enumerator.Type.ACTIVITY_TYPE);
  }

  /**
   * Same flow as onScannedActivityType, but for the project spinner.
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
    final Enumerator enumerator = findScannedProject(barcode);
    if (enumerator != null)
    {
      selectEnumerator(getFormAdapter().getData(), R.id.project_spinner, enumerator, true);
    }
  }

  /**
   * Same parsing as findScannedActivityType, but using the project id and the PROJECT enumeration.
   */
  protected Enumerator findScannedProject(String barcode)
  {
    Barcode parsed;
    try
    {
      parsed = barcodeParser.parse(barcode);
    }
    catch (IOException | URISyntaxException e)
    {
      Log.wtf(TAG, e);
      return null;
    }
    if (parsed == null || parsed.projectId == null)
    {
      return null;
    }

    final FormData input = getInput(null);
    return itemManager.getEnumeratorByBarcode(input.account, parsed.projectId, Enumerator.Type.PROJECT);
  }

  /**
   * Same flow as onScannedActivityType, but for the work package spinner.
   */
  @OnActivityResult(REQUEST_SCAN_WORK_PACKAGE)
  public void onScannedWorkPackage(int resultCode, Intent data)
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
    final Enumerator enumerator = findScannedWorkPackage(barcode);
    if (enumerator != null)
    {
      selectEnumerator(getFormAdapter().getData(), R.id.work_package_spinner, enumerator, true);
    }
  }

  /**
   * Same parsing as findScannedActivityType, but using the work package id and the WORK_PACKAGE
   * enumeration.
   */
  protected Enumerator findScannedWorkPackage(String barcode)
  {
    Barcode parsed;
    try
    {
      parsed = barcodeParser.parse(barcode);
    }
    catch (IOException | URISyntaxException e)
    {
      Log.wtf(TAG, e);
      return null;
    }
    if (parsed == null || parsed.workPackageId == null)
    {
      return null;
    }

    final FormData input = getInput(null);
    return itemManager.getEnumeratorByBarcode(input.account, parsed.workPackageId, Enumerator.Type.WORK_PACKAGE);
  }

  /**
   * Converts the barcode's quantity text into the quantity converter's unscaled long. A parse
   * failure or a missing quantity gives null, while an unparsable number gives 0. onScanned
   * therefore sets the quantity to 0 instead of starting the timer in that case.
   */
  protected Long findScannedQuantity(String barcode)
  {
    Barcode parsed;
    try
    {
      parsed = barcodeParser.parse(barcode);
    }
    catch (IOException | URISyntaxException e)
    {
      Log.wtf(TAG, e);
      return null;
    }
    if (parsed == null || parsed.quantity == null)
    {
      return null;
    }

    try
    {
      // Example: text "1.5" through a converter with scale 2 would yield 150.
      return Convert.getUnscaledValue(getFormAdapter().getConverter(R.id.quantity_text), new BigDecimal(parsed.quantity));
    }
    catch (NumberFormatException e)
    {
      Log.wtf(TAG, e);
      return 0L;
    }
  }

  /**
   * Stores the drawn signature on the persistent item, inserting a new item first if needed, and
   * shows the resulting attachment. An OK result without signature data clears the spinner value.
   */
  @OnActivityResult(REQUEST_SIGNATURE)
  public void onSignatureDrawn(int resultCode, Intent data, Bundle extras)
  {
    if (resultCode == RESULT_OK)
    {
      final SignatureDetailsActivity.Data signature = SignatureDetailsActivity.getResult(data);
      Attachment signatureAttachment = null;
      if (signature != null)
      {
        final ch.abacus.android.abaclik2.data.Item item = getPersistentItem();
        signatureAttachment = itemManager.setSignature(item, signature);
      }
      getFormAdapter().setCurrentValue(R.id.signature_spinner, signatureAttachment, true);
    }
  }

  /**
   * Loads the stored item with its relations when an id is known. Otherwise item is reset to null
   * so that new-item logic applies.
   */
  @Override protected void onLoad()
  {
    super.onLoad();
    if (itemId != null)
    {
      item = daoSession.getItemDao().loadDeep(itemId);
    }
    else
    {
      item = null;
    }
  }

  /**
   * Baseline for a new form: default unit, a default currency, and zero rate, quantity and amount.
   */
  @Override protected FormData loadDefaultData()
  {
    FormData data = new FormData();
    data.unit = itemManager.getDefaultUnit(itemType);
    if (data.currency == null)
    {
      data.currency = Convert.currencyToCode(itemManager.getDefaultCurrency(data.account));
    }
    data.rate = 0L;
    data.quantity = 0L;
    data.amount = 0L;

    return data;
  }

  /**
   * Builds the first form state. For a new item it picks the account from accountId or from the
   * default account filtered by the business extra (null when the extra is absent). It then takes
   * the rate and currency from the account's last item when both are unset here. The last item's
   * activity type and project are taken only if they are not deleted. Finally the unit is derived
   * from the chosen activity type.
   */
  @Override protected FormData loadInitialData()
  {
    final FormData data = createFormData(item);
    if (itemId == null)
    {
      final Boolean isBusiness = getIntent().getExtras().containsKey(ItemDetailsActivity.EXTRA_BUSINESS)
                                 ? getIntent().getExtras().getBoolean(ItemDetailsActivity.EXTRA_BUSINESS, true)
                                 : null;
      data.account = (accountId != null)
                     ? daoSession.getAbaCliKAccountDao().load(accountId)
                     : accountManager.getDefaultAccount(isBusiness);
      final ch.abacus.android.abaclik2.data.Item lastItem = itemManager.getLastItem(data.account, itemType, null);
      if (lastItem != null)
      {
        // Rate and currency are copied as a pair, and a missing currency on the last item falls
        // back to the account default.
        if (data.rate == null && data.currency == null)
        {
          data.rate = lastItem.getHourlyRate();
          data.currency = lastItem.getCurrency();
          if (data.currency == null)
          {
            data.currency = Convert.currencyToCode(itemManager.getDefaultCurrency(data.account));
          }
        }
        if (data.activityType == null & lastItem.getActivityType() != null && !lastItem.getActivityType().getDeleted())
        {
          data.activityType = lastItem.getActivityType();
        }
        if (data.project == null & lastItem.getProject() != null && !lastItem.getProject().getDeleted())
        {
          data.project = lastItem.getProject();
        }
      }
      // Runs after activity type and project are settled because getUnit reads the activity type.
      data.unit = getUnit(data);
    }
    return data;
  }

  /**
   * Sets up the bound form once data exists. It chooses the quantity converter, translates hints,
   * attaches the adapter, sets editability and reconciles the unit, and it may start location
   * tracking. The options menu is rebuilt last, with an accept action only when the item is
   * editable.
   */
  @Override protected void onInit(FormData input)
  {
    super.onInit(input);
    refreshData(input);

    final Unit currentItemUnit = getUnit(input);

    // A non-currency unit gets the converter of the unit derived from the activity type; a
    // CURRENCY unit uses the generic quantity converter.
    FixedPointConverter<CharSequence, Long> quantityConverter = (input.unit.getType() != Unit.Type.CURRENCY) ? itemManager.getUnitConverter(currentItemUnit) : Convert.QUANTITY_CONVERTER;
    getFormAdapter().setConverter(R.id.quantity_text, quantityConverter);

    // form components define their own default hint, redefine at runtime using user interface translation
    for (Map.Entry<String, Integer> entry : PROPERTY_COMPONENTS.entrySet())
    {
      CharSequence translation = itemManager.getItemPropertyTranslation(this, input.account, entry.getKey());
      if (translation != null)
      {
        getFormAdapter().setHint(entry.getValue(), translation);
      }
    }

    attachmentsAdapter.attachTo(item);

    // A new item is editable; a stored one is editable only if the item manager allows it.
    final boolean editable = item == null || itemManager.isEditable(item);
    setEditable(editable);

    // Reconciles the stored value with the unit derived now, which can differ from the loaded
    // unit.
    setUnit(input, currentItemUnit);

    enableCamera = !isRestarted() && (item == null || item.getId() == null);

    GeoObject geoObject = input.geoObject;
    if (editable && geoObject == null)
    {
      final LatLng itemLocation;
      if (item != null && item.getPosLat() != null && item.getPosLon() != null)
      {
        itemLocation = new LatLng(item.getPosLat(), item.getPosLon());
      }
      else
      {
        // The preference is in seconds. Example: 300 gives maxAge 300,000 ms, and minCaptureDate
        // falls five minutes before now.
        final long maxAge = preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000L;
        Date minCaptureDate = new Date(System.currentTimeMillis() - maxAge);
        if (input.location == null)
        {
          // Tracking starts only for a new item, or for a stored one whose date lies inside the
          // max age window; an item dated ten minutes ago with a five-minute window gets none.
          if (item == null || (item.getDate() != null && item.getDate().after(minCaptureDate)))
          {
            locationListener.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, maxAge);
          }
        }
      }
    }

    // The action map is cleared first, so repeated init does not stack accept actions.
    getOptionsActionMap().clear();
    if (editable)
    {
      getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable()
      {
        @Override public void run()
        {
          saveAndFinish();
        }
      });
    }
    notifyOptionsActionMapChanged();
  }

  /**
   * Writes the chosen currency's code with notify on.
   */
  @OnActivityResult(REQUEST_SELECT_CURRENCY)
  public void onCurrencySelected(int resultCode, Intent data)
  {
    if (resultCode == RESULT_OK)
    {
      final Currency currency = CurrencyListActivity.getSelection(daoSession, data);
      getFormAdapter().setCurrentValue(R.id.currency_spinner, Convert.currencyToCode(currency), true);
    }
  }

  /**
   * Re-runs the account-dependent refresh on the current input after the base refresh.
   */
  @Override protected void onRefresh()
  {
    super.onRefresh();
    FormData input = getInput(null);
    refreshData(input);
  }

  /**
   * Builds the item from the input and stores it with its custom properties. It then adopts the
   * resulting id, so later createItem calls update the same row. Creation is reported only when
   * the item had no id before.
   */
  @Override protected void onSave(FormData input)
  {
    final ch.abacus.android.abaclik2.data.Item item = createItem(input);
    final boolean add = item.getId() == null;

    itemManager.insertOrUpdate(item, input.customProperties);
    itemId = item.getId();
    this.item = item;

    if (add)
    {
      eventReporter.reportItemCreated(item,  Optional.absent(),  Optional.absent());
    }
  }

  /**
   * After the base cancel, a stored and editable item is validated once more from the current form
   * data.
   */
  @Override
  protected void onCancel()
  {
    super.onCancel();
    if (isEditable())
    {
      final ch.abacus.android.abaclik2.data.Item item = createItem(getFormAdapter().getData());
      if (item.getId() != null)
      {
        itemManager.validate(this, item, null, 1);
      }
    }
  }

  /**
   * Creates the attachment from the file and attaches it through updateOrAddAttachments. Errors
   * are shown to the user, not thrown.
   */
  protected void attachFile(File file, Attachment.Type type, String note)
  {
    try
    {
      final Attachment attachment = itemManager.createAttachment(type, note, file);
      updateOrAddAttachment(attachment);
    }
    catch (Exception e)
    {
      newMessage()
          .withLevel(LogMessage.Level.ERROR)
          .withTitle("Failed to attach document")
          .forThrowable(e)
          .show();
    }
  }

  protected void updateOrAddAttachment(Attachment attachment)
  {
    updateOrAddAttachments(Collections.singletonList(attachment));
  }

  /**
   * An empty list returns before getPersistentItem, so no item is inserted. Otherwise the item is
   * persisted if needed, each attachment is linked, the strip scrolls to its end and the UI is
   * redrawn.
   */
  protected void updateOrAddAttachments(List<Attachment> attachments)
  {
    if (attachments.isEmpty())
    {
      return;
    }

    final ch.abacus.android.abaclik2.data.Item item = getPersistentItem();
    for (Attachment attachment : attachments)
    {
      itemManager.attach(attachment, item);
    }
    if (attachmentsAdapter != null)
    {
      attachmentsAdapter.attachTo(item);
    }

    ViewUtils.scrollToEnd(attachmentsList);
    updateUI(getFormAdapter().getData());
  }

  /**
   * Applies the current account to the attachments and the four enumerator spinners, then
   * reapplies constraints and the rate rules. The data is written back without notifying
   * components.
   */
  protected void refreshData(FormData input)
  {
    if (input.account != null)
    {
      attachmentsAdapter.updateAccount(input.account);
    }
    updateEnumeratorSpinner(R.id.activity_type_spinner, input.account);
    updateEnumeratorSpinner(R.id.project_spinner, input.account);
    updateEnumeratorSpinner(R.id.work_package_spinner, input.account);
    updateEnumeratorSpinner(R.id.folder_spinner, input.account);

    applyConstraints(input);

    // The rate row needs an account that is not remote, an existing row view and UNIT_PRICE in the
    // layout. If any of these is missing, the rate is cleared and locked.
    boolean hasAmount = input.account != null && !input.account.getTypeEnum().remote && hourlyRateRow != null & viewInLayout(LayoutConfig.Property.UNIT_PRICE);
    if (!hasAmount)
    {
      getFormAdapter().setCurrentValue(R.id.rate_text, null, false);
    }
    getFormAdapter().setEditable(hasAmount, R.id.rate_text);
    if (hourlyRateRow != null)
    {
      hourlyRateRow.setVisibility(hasAmount ? View.VISIBLE : View.GONE);
    }

    getFormAdapter().setCurrentData(input, false);
    updateUI(input);
  }

  /**
   * All four must hold: the item has no id, it is editable, camera use is enabled for this first
   * creation, and the intent asked for the camera.
   */
  protected boolean isOpenCameraAppAutomatically(ch.abacus.android.abaclik2.data.Item item)
  {
    return (item == null || item.getId() == null)
        && (item == null || itemManager.isEditable(item))
        && enableCamera
        && getIntent().getBooleanExtra(EXTRA_CAMERA, false);
  }

  /**
   * Accepts a fix when no location is stored yet. It also accepts a more accurate fix, but only if
   * that fix is not older than the form creation time minus the max age. Because && binds tighter
   * than ||, a first fix is accepted whatever its age. Example: creation at 10:00 with a 120 s max
   * age gives minTime 09:58, so a 20 m fix at 09:59 replaces a 50 m one, while one taken at 09:57
   * does not.
   */
  protected void onLocationReceived(String provider, Location location)
  {
    FormData input = getInput(null);

    long minTime = getFormCreationDate().getTime() - (preferenceManager.getLong(R.string.pref_key_max_location_age, getResources().getInteger(R.integer.pref_default_max_location_age)) * 1000);
    boolean isUpdate =
        location != null && (input.location == null || input.location.getAccuracy() > location.getAccuracy() && location.getTime() >= minTime);
    if (isUpdate)
    {
      getFormAdapter().setCurrentValue("location", location, false);

      // Listening stops once a fix is within MAX_ACCURACY. Each accepted fix still triggers
      // reverse geocoding.
      if (location.getAccuracy() <= MAX_ACCURACY)
      {
        locationListener.stop();
      }

      invokeGeocoder(location);
    }
  }

  /**
   * Acts only when takePhoto asked for the permission. The flag is cleared first, so a repeated
   * result does not open the camera again. A photo is taken only if the single permission was
   * granted.
   */
  @OnPermissionRequestResult(PERMISSION_REQUEST_CAMERA)
  public void onCameraPermissionRequestResult(String[] permissions, int[] grantResults)
  {
    if (takePhotoOnGrant)
    {
      takePhotoOnGrant = false;
      if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        takePhoto();
      }
    }
  }

  /**
   * Returns true only when it started its own back stack. A caller from the trip item list keeps
   * the default behaviour. With the up-navigation extra, the stack is rebuilt as inbox followed by
   * the tile list for this item.
   */
  protected boolean navigateUp()
  {
    final String caller = getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);
    //navigate back
    if (TripItemListActivity.TAG.equals(caller))
    {
      return false; // use default behaviour
    }

    //navigate tile list
    if (getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false))
    {
      final Intent overview = ItemListActivity.createTileIntent(this, getItem());
      TaskStackBuilder.create(this).addNextIntent(new Intent(this, InboxActivity.class)).addNextIntent(overview).startActivities();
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
   * Starts the reverse geocoding service for the coordinates; its answer comes back as a
   * GeoObjectDto event.
   */
  protected void invokeGeocoder(LatLng latLng)
  {
    final Intent intent = NominatimService.createReverseGeocodingIntent(this, latLng.latitude, latLng.longitude);
    Log.d(TAG, "Geocoding: " + latLng);
    startService(intent);
  }

  /**
   * A geocoded place fills the location only while none is set, so a user's choice is not
   * overwritten. It is written without notify.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(GeoObjectDto doGeoObject)
  {
    final FormData input = getInput(null);
    if (input.geoObject == null)
    {
      getFormAdapter().setCurrentValue("geoObject", Convert.geoObjectFromDto(doGeoObject), false);
    }
  }

  /**
   * Refreshes only the attachment whose upload finished.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PdfSigner.UploadFinishedEvent event)
  {
    attachmentsAdapter.refresh(event.attachmentId);
  }

  /**
   * After a download the whole strip refreshes. onChangesFinished with the attachments id matches
   * no case, so it only redraws the UI.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ItemFileService.OnAttachmentDownloadedEvent event)
  {
    if (attachmentsAdapter != null)
    {
      attachmentsAdapter.refresh();
    }
    onChangesFinished(R.id.attachments, null, true);
  }

  /**
   * Falls back to the default unit of the item type when none is set.
   */
  protected boolean isTemporal(FormData input)
  {
    final Unit unit = input.unit != null ? input.unit : itemManager.getDefaultUnit(itemType);
    return unit.isTemporal();
  }

  /**
   * Unregisters from the event bus and stops location updates before base teardown. Both were set
   * up in onPreBind.
   */
  @Override protected void onDestroy()
  {
    eventBus.unregister(this);
    locationListener.stop();
    super.onDestroy();
  }

  /**
   * Derives the end as begin + quantity, rounded to minutes, for time-based units only; otherwise
   * it returns null. Example: begin 08:00 and quantity 5,400,000 give 09:30.
   */
  protected Date getEndDate(FormData input)
  {
    return input.beginDate != null && input.quantity != null && isTemporal(input)
           ? CalendarUtils.roundToMinutes(new Date(input.beginDate.getTime() + input.quantity))
           : null;
  }

  /**
   * Applies the item constraints and the layout to both the data and the view. It locks timesheet
   * items, drops enumerators not assignable in the account and builds the constraint map from a
   * transient item. It then handles attachments, signature, project, work package, activity type,
   * end date and the three texts in that order. Hidden fields are cleared so they are not saved,
   * and dynamic properties are updated last.
   */
  protected void applyConstraints(final FormData data)
  {
    final boolean isBusiness = data.account != null && data.account.getBusiness();
    // A timesheet item gets a fixed background colour, and its dates, quantity, unit, rate, amount
    // and currency are made read-only.
    if (item != null && item.getTimesheet()){
      quantityRow.setBackgroundColor(Color.parseColor("#ff1677cb"));
      backgroundView.setBackgroundColor(Color.parseColor("#ff1677cb"));
      getFormAdapter().setEditable(false, R.id.begin_date_time_view);
      getFormAdapter().setEditable(false, R.id.end_date_time_view);
      getFormAdapter().setEditable(false, R.id.quantity_text);
      getFormAdapter().setEditable(false, R.id.quantity_unit_text);
      getFormAdapter().setEditable(false, R.id.rate_text);
      getFormAdapter().setEditable(false, R.id.amount_text);
      getFormAdapter().setEditable(false, R.id.currency_spinner);
    }
    if (data.activityType != null && !itemManager.isAssignableInContextOf(data.activityType, data.account))
    {
      data.activityType = null;
    }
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

    final ch.abacus.android.abaclik2.data.Item item = createItem(data);
    final ItemManager.ConstraintMap constraintMap = itemManager.getItemConstraints(item);
    // Attachments show when they are mandatory, named explicitly in the layout, or already present
    // in the data.
    final boolean showAttachment = constraintMap.get("attachments").condition == PropertyConstraint.LinkConstraint.MANDATORY || viewExplicitlyInLayout(LayoutConfig.Property.ATTACHMENTS) || data.attachments != null;
    final boolean showSignature = viewExplicitlyInLayout(LayoutConfig.Property.SIGNATURE) || data.signature != null;
    setVisibility(R.id.attachments, showAttachment);
    setVisibility(R.id.signature_spinner, showSignature);


    boolean showProject = constraintMap.get("project").condition != PropertyConstraint.LinkConstraint.NONE && viewInLayout(LayoutConfig.Property.PROJECT);

    // A constant project is looked up by type, account and remote id. A missing constant value or
    // no match leaves the project null, and the lookup reads data.account's id.
    if (constraintMap.get("project").constant)
    {
      Enumerator constant = null;
      if (constraintMap.get("project").constantValue != null)
      {
        final QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
        queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
        queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("project").constantValue));
        constant = queryBuilder.unique();
        if (constant == null)
        {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find project " + constraintMap.get("project").constantValue, null);
        }
      }
      data.project = constant;
      if (data.project != null && !itemManager.isAssignableInContextOf(data.project, data.account))
      {
        data.project = null;
        notificationManager
            .log(LogMessage.Level.ERROR, TAG, "project is not assignable: " + constraintMap.get("project").constantValue, null);
      }
    }

    // A hidden project is cleared so no invisible value is saved.
    if (!showProject) data.project = null;
    setVisibility(R.id.project_spinner, showProject);
    // Editable only while the form is editable and the project is not fixed by a constant.
    getFormAdapter().setEditable(getFormAdapter().isEditable() && !constraintMap.get("project").constant, R.id.project_spinner);

    // Resolved once here because the work package rules below need the project's remote id.
    final Enumerator projectInfo = itemManager.resolveLinks(data.project, data.account);
    // Same constant lookup as for the project, but for the WORK_PACKAGE type. An unmatched value
    // leaves the work package null and is logged.
    if (constraintMap.get("workPackage").constant)
    {
      if (constraintMap.get("workPackage").constantValue != null)
      {
        final QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.WORK_PACKAGE.id));
        queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
        queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("workPackage").constantValue));
        data.workPackage = queryBuilder.unique();
        if (data.workPackage == null)
        {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find workPackage " + constraintMap.get("workPackage").constantValue, null);
        }
      }
      if (data.workPackage != null && !itemManager.isAssignableInContextOf(data.workPackage, data.account))
      {
        data.workPackage = null;
        notificationManager.log(LogMessage.Level.ERROR, TAG, "workPackage is not assignable: " + constraintMap.get("workPackage").constantValue, null);
      }
    }
    // The work package needs a shown project, a business account and a project resolving to a
    // remote id, besides a non-NONE constraint and a layout entry.
    boolean showWorkPackage = constraintMap.get("workPackage").condition != PropertyConstraint.LinkConstraint.NONE && viewInLayout(LayoutConfig.Property.WORK_PACKAGE) && showProject && isBusiness && projectInfo != null && projectInfo.getRemoteId() != null;

    // An existing work package is dropped if it would be hidden or is not valid for the current
    // account and project.
    if (data.workPackage != null)
    {
      if (!showWorkPackage)
      {
        data.workPackage = null;
      }
      else if (data.account == null || (data.project == null || !itemManager.isValidWorkPackage(data.account, data.project, data.workPackage)))
      {
        data.workPackage = null;
      }
    }

    setVisibility(R.id.work_package_spinner, showWorkPackage);
    getFormAdapter().setEditable(getFormAdapter().isEditable() && !constraintMap.get("workPackage").constant, R.id.work_package_spinner);

    boolean showActivityType = constraintMap.get("activityType").condition != PropertyConstraint.LinkConstraint.NONE && viewInLayout(LayoutConfig.Property.ACTIVITY_TYPE);

    // Same constant lookup as for the project, but for the ACTIVITY_TYPE type.
    if (constraintMap.get("activityType").constant)
    {
      if (constraintMap.get("activityType").constantValue != null)
      {
        final QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.ACTIVITY_TYPE.id));
        queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
        queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("activityType").constantValue));
        data.activityType = queryBuilder.unique();
        if (data.activityType == null)
        {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find activityType " + constraintMap.get("activityType").constantValue, null);
        }
      }
      if (data.activityType != null && !itemManager.isAssignableInContextOf(data.activityType, data.account))
      {
        data.activityType = null;
        notificationManager.log(LogMessage.Level.ERROR, TAG, "activityType is not assignable: " + constraintMap.get("activityType").constantValue, null);
      }
    }

    if (!showActivityType) data.activityType = null;
    setVisibility(R.id.activity_type_spinner, showActivityType);
    getFormAdapter().setEditable(getFormAdapter().isEditable() && !constraintMap.get("activityType").constant, R.id.activity_type_spinner);

    // Only the end picker depends on the constraint and the DATE_TIME layout entry; the begin
    // picker is not toggled here.
    boolean showEnd = (constraintMap.get("end").condition != PropertyConstraint.LinkConstraint.NONE && viewInLayout(LayoutConfig.Property.DATE_TIME));

    setVisibility(R.id.end_date_time_view, showEnd);

    // Internal and external texts show for NONE or OPTIONAL conditions, so MANDATORY hides them,
    // whereas the comment also shows for MANDATORY.
    final boolean showInternal = (constraintMap.get("internalComment").condition == PropertyConstraint.LinkConstraint.NONE ||
      constraintMap.get("internalComment").condition == PropertyConstraint.LinkConstraint.OPTIONAL) & viewInLayout(LayoutConfig.Property.INTERNAL_TEXT);
    final boolean showExternal = (constraintMap.get("externalComment").condition == PropertyConstraint.LinkConstraint.NONE ||
      constraintMap.get("externalComment").condition == PropertyConstraint.LinkConstraint.OPTIONAL) & viewInLayout(LayoutConfig.Property.EXTERNAL_TEXT);
    final boolean showComment = (constraintMap.get("comment").condition == PropertyConstraint.LinkConstraint.NONE ||
      constraintMap.get("comment").condition == PropertyConstraint.LinkConstraint.OPTIONAL || constraintMap.get("comment").condition == PropertyConstraint.LinkConstraint.MANDATORY) & viewInLayout(LayoutConfig.Property.COMMENT);

    setVisibility(R.id.internal_text, showInternal);
    setVisibility(R.id.external_text, showExternal);
    setVisibility(R.id.comment_text, showComment);

    // Hidden texts are cleared so the rebuilt item carries no value the user cannot see.
    if (!showInternal)
    {
      data.internalText = null;
    }
    if (!showExternal)
    {
      data.externalText = null;
    }
    if (!showComment)
    {
      data.comment = null;
    }

    // Runs last so the dynamic properties see the pruned data.
    updateDynamicProperties(data);
  }

  /**
   * Redraws the timer and totals, then schedules validation in the background on a transient item.
   * The result goes to validationResultListener within the CREATED lifecycle scope. The folder row
   * is hidden when no layout config exists.
   */
  protected void updateUI(FormData input)
  {
    final ch.abacus.android.abaclik2.data.Item item = createItem(input);

    updateQuantityUI(item);

    final JobBuilder jobBuilder = newJob(new Task<ValidationResult>()
    {
      @Override public ValidationResult execute(TaskCallbacks callbacks) throws Exception
      {
        // The task captures item and input from this call, so it validates the state as of
        // scheduling, including custom properties.
        return itemManager.validate(ActivityDetailsActivity.this, item, itemManager.createItemProperties(item, input.customProperties), 0);
      }
    }).inScope(TaskManager.LifecycleScope.CREATED).notify(validationResultListener);
    validationJob.schedule(jobBuilder);

    if (layoutConfig == null)
    {
      setVisibility(R.id.folder_spinner, false);
    }
  }

  /**
   * Uses GONE, so hidden rows take no space. The view id must exist in the layout.
   */
  private void setVisibility(Integer viewId, boolean visible)
  {
    findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Transient item built from the current input. It carries itemId but is never inserted here.
   */
  protected final ch.abacus.android.abaclik2.data.Item getItem()
  {
    return createItem(getInput(null));
  }

  /**
   * Like getItem, but inserts the item with status CREATED when it has no id, then adopts the id,
   * keeps it as item and reports its creation. Timers, attachments and signatures use it because
   * they need a stored row.
   */
  protected final ch.abacus.android.abaclik2.data.Item getPersistentItem()
  {
    final ch.abacus.android.abaclik2.data.Item item = createItem(getInput(null));
    if (item.getId() == null)
    {
      item.setStatusEnum(ch.abacus.android.abaclik2.data.Item.Status.CREATED);
      itemManager.insert(item);
      this.itemId = item.getId();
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
   * Copies a stored item into form data. The activity type is kept only if it matches the unit
   * implied by time spans: with spans it must be an activity type with unit code H, without spans
   * any type is kept. A new item gets a hidden barcode row and begins at EXTRA_DATE or at the form
   * creation time rounded to minutes.
   */
  protected FormData createFormData(ch.abacus.android.abaclik2.data.Item item)
  {
    FormData data = new FormData();
    if (item != null)
    {
      data.account = item.getAccount();

      final List<TimeSpan> timeSpans = itemManager.getTimeSpans(item);
      final Unit.Type unitType = timeSpans != null && !timeSpans.isEmpty() ? Unit.Type.H : null;
      if (barcodeRow != null)
      {
        barcodeRow.setVisibility(!StringUtils.isNullOrBlank(item.getBarcodeId()) && viewInLayout(LayoutConfig.Property.BARCODE) ? View.VISIBLE : View.GONE);
      }
      data.quantity = item.getQuantity();
      data.unit = itemManager.getCurrentUnit(item);
      data.beginDate = item.getDate();
      // Must follow the quantity, unit and beginDate assignments because getEndDate reads all
      // three.
      data.endDate = getEndDate(data);
      data.rate = item.getHourlyRate();
      data.amount = item.getAmount();
      data.barcode = item.getBarcodeId();
      data.comment = item.getComment();
      data.internalText = item.getInternalText();
      data.externalText = item.getExternalText();
      data.currency = item.getCurrency();
      data.activityType = matches(item.getActivityType(), unitType) ? item.getActivityType() : null;
      data.project = item.getProject();
      data.workPackage = item.getWorkPackage();
      data.folder = item.getFolder();
      data.geoObject = item.getLocation();
      // A position is restored only when both coordinates are stored; its time is set only if one
      // was stored too.
      if (item.getPosLat() != null && item.getPosLon() != null)
      {
        data.location = new Location("");
        data.location.setLatitude(item.getPosLat());
        data.location.setLongitude(item.getPosLon());
      }
      if (data.location != null && item.getPosTime() != null)
      {
        data.location.setTime(item.getPosTime());
      }
      data.signature = itemManager.getSignatureAttachment(item);
      data.customProperties = itemManager.loadItemProperties(item);
    }
    else
    {// new item
      if (barcodeRow != null)
      {
        barcodeRow.setVisibility(View.GONE);
      }

      final Date now = CalendarUtils.roundToMinutes(getFormCreationDate());
      final Date date = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
      data.beginDate = (date != null) ? date : now;
    }

    return data;
  }

  /**
   * Builds a new transient Item on each call, bound to the DAO session with id itemId and a
   * freshly generated remote id. It persists any unsaved geo object first. Fields come from the
   * input, and the amount is then recalculated.
   */
  protected ch.abacus.android.abaclik2.data.Item createItem(FormData input)
  {
    persistReferencedEntities(input);

    final ch.abacus.android.abaclik2.data.Item item;
    item = new ch.abacus.android.abaclik2.data.Item();
    item.__setDaoSession(daoSession);
    item.setId(itemId);
    item.setRemoteId(uuidGenerator.generate());
    item.setStatusEnum(ch.abacus.android.abaclik2.data.Item.Status.CREATED);
    item.setAccount(input.account);
    item.setTypeEnum(itemType);
    item.setBarcodeId(input.barcode);
    item.setComment(input.comment);
    item.setInternalText(input.internalText);
    item.setExternalText(input.externalText);
    item.setActivityType(input.activityType);
    item.setProject(input.project);
    item.setWorkPackage(input.workPackage);
    item.setFolder(input.folder);

    // Copies the fix's time and coordinates when a location exists and clears all three otherwise.
    if (item.getPosLat() == null || item.getPosLon() == null)
    {
      Location location = input.location;
      if (location != null)
      {
        item.setPosTime(location.getTime());
        item.setPosLat(input.location.getLatitude());
        item.setPosLon(input.location.getLongitude());
      }
      else
      {
        item.setPosTime(null);
        item.setPosLat(null);
        item.setPosLon(null);
      }
    }
    item.setLocation(input.geoObject);
    item.setDate(input.beginDate);
    item.setQuantityUnitCode(input.unit.getType().code);

    // A CURRENCY unit keeps only amount and currency; quantity and hourly rate are nulled.
    if (input.unit.getType() == Unit.Type.CURRENCY)
    {
      item.setQuantity(null);
      item.setHourlyRate(null);
      item.setAmount(input.amount);
      item.setCurrency(input.currency);
    }
    else
    {
      // An untouched quantity field keeps the initially loaded quantity, but only while the unit
      // type code is unchanged. After a unit switch the quantity becomes null.
      if (getFormAdapter().wasModifiedByUser(R.id.quantity_text))
      {
        item.setQuantity(input.quantity);
      }
      else
      {
        final FormData initialData = getFormAdapter().getInitialData();
        if (initialData.unit != null && input.unit != null && Objects.equals(initialData.unit.getType().code, input.unit.getType().code))
        {
          item.setQuantity(initialData.quantity);
        }
        else
        {
          item.setQuantity(null);
        }
      }
      item.setHourlyRate(input.rate);
      item.setAmount(input.amount);
      item.setCurrency(input.currency);
    }
    // Replaces the amount set by either branch with calculateAmount's result, which is 0 when
    // quantity or rate is missing.
    item.setAmount(calculateAmount(input));
    // The timesheet flag is taken from the stored item and is false for a new one.
    item.setTimesheet(this.item != null && this.item.getTimesheet());
    return item;
  }

  /**
   * Multiplies the quantity, scaled by the quantity converter, by the rate read as an unscaled
   * long at the rate converter's scale (0 when it is not fixed-point). The product is rounded up
   * to three decimals and then converted to the fixed money amount. Example: quantity 1.5 and rate
   * 12000 at scale 2 (120.00) give 180.000. Missing values or errors give 0, and a DomainError is
   * also shown.
   */
  private Long calculateAmount(FormData input)
  {
    try
    {
      final Long qty = input.quantity;
      final Long hourlyRate = input.rate;
      //noinspection unchecked
      final Converter quantityConverter = getFormAdapter().getConverter(R.id.quantity_text);
      //noinspection unchecked
      final Converter amountConverter = getFormAdapter().getConverter(R.id.rate_text);
      if (qty != null && hourlyRate != null)
      {
        final BigDecimal bdQty = Convert.getScaledValue(quantityConverter, qty);
        int scale = amountConverter instanceof FixedPointConverter ? ((FixedPointConverter) amountConverter).getScale() : 0;
        return Convert.moneyAmountToFixed(bdQty.multiply(BigDecimal.valueOf(hourlyRate, scale)).setScale(3, RoundingMode.UP));
      }
    }
    catch (DomainError domainError)
    {
      newMessage().forThrowable(domainError).show();
    }
    catch (NumberFormatException e)
    {
      Log.wtf(TAG, e);
    }
    return 0L;
  }

  /**
   * Does nothing for an unsaved item and shows an info note when no span is running. An error is
   * shown only if the caller asked for it and the pause command fails.
   */
  private void doPause(boolean error, ZoneTrigger.Type type)
  {
    final ch.abacus.android.abaclik2.data.Item item = getItem();
    if (item.getId() == null)
    {
      return;
    }
    if (!itemManager.getActiveTimeSpan(item).isPresent())
    {
      WidgetUtil.showInfo(this, getString(R.string.info_timer_is_inactive));
      return;
    }
    if (!itemManager.controlTimer(item, ItemManager.TimerCommand.PAUSE, new Date(), type) && error)
    {
      WidgetUtil.showError(this, getString(R.string.error_timer_cannot_pause));
    }
  }

  /**
   * Persists the item first so the new time span has an item id, then redraws.
   */
  private void doStart(boolean error, ZoneTrigger.Type type)
  {
    final ch.abacus.android.abaclik2.data.Item item = getPersistentItem();
    doStartItem(item, error, type);
    updateUI(getInput(null));
  }

  /**
   * Refuses to start when a span is already open. For a unit that is not time-based, the activity
   * type is cleared with notify before the START command.
   */
  private void doStartItem(ch.abacus.android.abaclik2.data.Item item, boolean error, ZoneTrigger.Type type)
  {
    if (item.getId() == null)
    {
      return;
    }
    if (itemManager.getActiveTimeSpan(item).isPresent())
    {
      WidgetUtil.showInfo(this, getString(R.string.info_timer_is_active));
      return;
    }
    if (!isTemporal(getInput(null)))
    {
      getFormAdapter().setCurrentValue(R.id.activity_type_spinner, null, true);
    }
    if (!itemManager.controlTimer(item, ItemManager.TimerCommand.START, new Date(), type) && error)
    {
      WidgetUtil.showError(this, getString(R.string.error_timer_cannot_start));
    }
  }

  /**
   * Stops the timer, then writes the total recorded time into the quantity field when there is a
   * total, and redraws.
   */
  private void doStop(boolean error, ZoneTrigger.Type type)
  {
    final ch.abacus.android.abaclik2.data.Item item = getItem();
    if (item.getId() == null)
    {
      return;
    }
    doStopItem(item, error,type);
    final Long totalTimeSpan = itemManager.getTotalTimeSpan(item, false);
    if (totalTimeSpan != null)
    {
      getFormAdapter().setCurrentValue(R.id.quantity_text, totalTimeSpan, true);
    }
    item.setQuantity(totalTimeSpan);
    updateUI(getInput(null));
  }

  /**
   * Sends STOP for a stored item. Failure is reported only when the caller asks for errors.
   */
  private void doStopItem(ch.abacus.android.abaclik2.data.Item item, boolean error, ZoneTrigger.Type type)
  {
    if (item.getId() == null)
    {
      return;
    }
    if ((!itemManager.controlTimer(item, ItemManager.TimerCommand.STOP, new Date(), type) && error))
    {
      WidgetUtil.showError(this, getString(R.string.error_timer_cannot_stop));
    }
  }

  @OnClick(R.id.button_pause) public void onClickButtonPause()
  {
    doPause(true, ZoneTrigger.Type.MANUALLY);
  }


  @OnClick(R.id.button_scan) public void onClickButtonScan()
  {
    startActivityForResult(new Intent(getBaseContext(), BarcodeActivity.class), REQUEST_SCAN);
  }

  @OnClick(R.id.button_start) public void onClickButtonStart()
  {
    doStart(true, ZoneTrigger.Type.MANUALLY);
    ViewUtils.hideSoftInput(this);
  }

  @OnClick(R.id.button_stop) public void onClickButtonStop()
  {
    doStop(true, ZoneTrigger.Type.MANUALLY);
  }


  /**
   * A long press on the scan button stops the timer like the stop button.
   */
  @OnLongClick(R.id.button_scan) boolean onLongClickScan()
  {
    doStop(true, ZoneTrigger.Type.MANUALLY);
    return true;
  }

  /**
   * Stops the periodic timer refresh while the screen is not in the foreground; onResume restarts
   * it through updateUI.
   */
  @Override protected void onPause()
  {
    super.onPause();
    stopUIUpdates(timerUpdateRunnable);
  }

  /**
   * Changes the page only when it differs from the displayed one.
   */
  private static void flip(ViewFlipper flipper, int displayedChild)
  {
    if (flipper.getDisplayedChild() != displayedChild)
    {
      flipper.setDisplayedChild(displayedChild);
    }
  }

  /**
   * Quantity and rate edits redraw the totals and revalidate at once, before the base class
   * handles the change.
   */
  @Override public boolean onChange(int viewId, Object value)
  {
    if (viewId == R.id.quantity_text || viewId == R.id.rate_text)
    {
      updateUI(getInput(null));
    }
    return super.onChange(viewId, value);
  }

  /**
   * The item properties component must have an ItemPropertyComponentAdapter; a missing adapter
   * throws.
   */
  private void updateDynamicProperties(FormData input)
  {
    ItemPropertyComponentAdapter componentAdapter = (ItemPropertyComponentAdapter) getFormAdapter().getComponentAdapterOrThrow(R.id.item_properties);
    componentAdapter.updateProperties(input, false);
  }

  /**
   * A null unit type accepts anything. Otherwise the value must be an activity-type enumerator
   * with the same unit code. Example: type H and an enumerator with code H give true, and a null
   * value with type H gives false.
   */
  protected static boolean matches(Enumerator value, Unit.Type type)
  {
    return type == null || value != null && Enumerator.Type.ACTIVITY_TYPE.id == value.getType() && Objects.equals(value.getValueUnitCode(), type.code);
  }

  /**
   * Dispatches a scanned code in order. The configured pause and stop codes act only while some
   * activity span is running, and warn otherwise. The item's own barcode toggles its timer.
   * Another code offers a switch when the item already has a barcode. Without one, the code is
   * adopted: activity type, project and work package are applied from it, then its quantity is set
   * or the timer starts.
   */
  @OnActivityResult(REQUEST_SCAN)
  public void onScanned(int resultCode, Intent data)
  {
    String barcode = null;
    if (resultCode == RESULT_OK)
    {
      barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
    }
    if (barcode == null)
    {
      return;
    }

    ch.abacus.android.abaclik2.data.Item item = getItem();
    boolean hasActiveTimeSpans = !itemManager.getActiveTimeSpansActivity().isEmpty();

    if (barcode.equals(preferenceManager.get(R.string.pref_key_barcode_for_pause)))
    {
      if (hasActiveTimeSpans)
      {
        doPause(true, ZoneTrigger.Type.BARCODE);
      }
      else
      {
        newMessage()
            .withLevel(LogMessage.Level.WARN)
            .withTitle(R.string.warning_title_cannot_start_activity)
            .withMessage(R.string.warning_message_cannot_start_activity_with_pause)
            .show();
      }
    }
    else if (barcode.equals(preferenceManager.get(R.string.pref_key_barcode_for_stop)))
    {
      if (hasActiveTimeSpans)
      {
        doStop(true, ZoneTrigger.Type.BARCODE);
      }
      else
      {
        newMessage()
            .withLevel(LogMessage.Level.WARN)
            .withTitle(R.string.warning_title_cannot_start_activity)
            .withMessage(R.string.warning_message_cannot_start_activity_with_stop)
            .show();
      }
    }
    else if (barcode.equals(item.getBarcodeId()))
    {
      if (itemManager.getActiveTimeSpan(item).isPresent())
      {
        doStop(true, ZoneTrigger.Type.BARCODE);
      }
      else
      {
        doStart(false, ZoneTrigger.Type.BARCODE);
      }
    }
    else
    {
      if (!StringUtils.isNullOrBlank(item.getBarcodeId()))
      {
        Bundle bundle = new Bundle();
        bundle.putString(SwitchBarcodeDialogFragment.KEY_BARCODE, barcode);
        SwitchBarcodeDialogFragment fragment = new SwitchBarcodeDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), SwitchBarcodeDialogFragment.class.getName());
      }
      else
      {
        barcodeText.setText(barcode);
        barcodeRow.setVisibility(viewInLayout(LayoutConfig.Property.BARCODE) ? View.VISIBLE : View.GONE);

        // Reuses the scan handlers with the same result; each parses the barcode again and changes
        // a field only on a match.
        onScannedActivityType(resultCode, data);

        onScannedProject(resultCode, data);

        onScannedWorkPackage(resultCode, data);


        // A barcode with a quantity sets the quantity; without one, the timer starts with errors
        // suppressed.
        final Long quantity = findScannedQuantity(barcode);
        if (quantity != null)
        {
          getFormAdapter().setCurrentValue(R.id.quantity_text, quantity, true);
        }
        else
        {
          doStart(false, ZoneTrigger.Type.BARCODE);
        }
      }
    }
  }

  /**
   * Stops the current item's timer and creates a new stored item for the scanned code. The new
   * item copies account, activity type, currency, folder, rate, payment medium, project, unit and
   * type, and the scanned activity type or project overrides the copied one. After insertion its
   * timer starts, and the edit screen opens above the inbox. Work package and texts are not
   * carried over.
   */
  @Override public void onSwitchBarcode(String barcode)
  {
    final ch.abacus.android.abaclik2.data.Item item = getItem();
    final ch.abacus.android.abaclik2.data.Item newItem = new ch.abacus.android.abaclik2.data.Item();
    newItem.setAccount(item.getAccount());
    newItem.setActivityType(item.getActivityType());
    newItem.setBarcodeId(barcode);
    newItem.setCurrency(item.getCurrency());
    newItem.setDate(new Date());
    newItem.setFolder(item.getFolder());
    newItem.setHourlyRate(item.getHourlyRate());
    newItem.setPaymentMedium(item.getPaymentMedium());
    newItem.setProject(item.getProject());
    newItem.setRemoteId(uuidGenerator.generate());
    newItem.setQuantityUnitCode(item.getQuantityUnitCode());
    newItem.setStatusEnum(ch.abacus.android.abaclik2.data.Item.Status.CREATED);
    newItem.setType(item.getType());

    doStopItem(item, false, ZoneTrigger.Type.BARCODE);

    final Enumerator activityType = findScannedActivityType(barcode);
    if (activityType != null)
    {
      newItem.setActivityType(activityType);
    }

    final Enumerator project = findScannedProject(barcode);
    if (project != null)
    {
      newItem.setProject(project);
    }

    itemManager.insert(newItem);
    doStartItem(newItem, false, ZoneTrigger.Type.BARCODE);

    final Intent intent = ItemDetailsActivity.createEditIntent(this, newItem);
    TaskStackBuilder.create(this).addNextIntent(new Intent(this, InboxActivity.class)).addNextIntent(intent).startActivities();
    ActivityUtils.applyTransitionsOnEnter(this, intent);
  }

  /**
   * Chooses the flipper pages and the timer refresh from the item's time spans. Only the last span
   * counts as active, and only when it has no end. Example: a time-based unit, no quantity, no
   * spans, no barcode and nothing else running give pages 1, 0, 2 and 0.
   */
  private void updateQuantityUI(ch.abacus.android.abaclik2.data.Item item)
  {
    final List<TimeSpan> timeSpans = itemManager.getTimeSpans(item);
    final FormData input = getFormAdapter().getData();
    final TimeSpan lastTimeSpan = timeSpans.isEmpty() ? null : timeSpans.get(timeSpans.size() - 1);
    TimeSpan activeTimeSpan = null;
    if (lastTimeSpan != null && lastTimeSpan.getEnd() == null)
    {
      activeTimeSpan = timeSpans.get(timeSpans.size() - 1);
    }

    final boolean hasBarcode = !StringUtils.isNullOrBlank(item.getBarcodeId());
    final boolean hasActiveTimeSpansOtherThanThis = !itemManager.getActiveTimeSpansOtherThan(item).isEmpty();
    final boolean hasQuantity = item.getQuantity() != null;
    final boolean timerVisible = !hasQuantity && isTemporal(input);

    if (activeTimeSpan == null)
    {
      stopUIUpdates(timerUpdateRunnable);
    }
    else
    {
      startUIUpdates(timerUpdateRunnable);
    }

    // Page 0 when the timer is hidden or another item is running, page 1 when idle, page 2 while
    // this item's span runs.
    flip(flipper1, timerVisible && !hasActiveTimeSpansOtherThanThis ? activeTimeSpan == null ? 1 : 2 : 0);
    flip(flipper2, timerVisible && !timeSpans.isEmpty() ? 1 : 0);
    // Checked in order: another running item or an existing quantity give 0, a barcode or no spans
    // give 2, a visible timer gives 1, otherwise 0.
    flip(flipper3, hasActiveTimeSpansOtherThanThis ? 0
                                                   : hasQuantity ? 0
                                                                 : (hasBarcode || timeSpans.isEmpty()) ? 2
                                                                                                       : timerVisible ? 1
                                                                                                                      : 0);
    // Page 1 (duration total) once any span exists, page 0 (amount total) otherwise. updateTotal
    // reads this page.
    flip(flipper4, !timeSpans.isEmpty() ? 1 : 0);

    if (lastTimeSpan != null)
    {
      updateTimer(lastTimeSpan);
    }
    updateTotal(item, timeSpans);
  }

  /**
   * An open span is measured up to now. Example: start 10:00:00 and now 10:05:30 give 330,000 ms,
   * formatted as hours, minutes and seconds.
   */
  private void updateTimer(TimeSpan timeSpan)
  {
    final long start = timeSpan.getStart().getTime();
    final long end = timeSpan.getEnd() == null ? System.currentTimeMillis() : timeSpan.getEnd().getTime();
    timer.setText(Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(end - start, null));
  }

  /**
   * Writes the total matching flipper4's current page. Page 0 shows the amount only for accounts
   * that are not remote and clears the text otherwise. Page 1 shows the total duration with the
   * span count for the plural. Any other page throws.
   */
  private void updateTotal(final ch.abacus.android.abaclik2.data.Item item, final List<TimeSpan> timeSpans)
  {
    String totalAmountS = null;
    switch (flipper4.getDisplayedChild())
    {
      case 0:
        final FormData input = getInput(null);
        final AbaCliKAccount account = input.account;
        final LongFixedPointConverter amountConverter = new CurrencyAmountConverter(true, Convert.currencyFromCode(input.currency),
            null, null);

        totalAmountS = account != null && !account.getTypeEnum().remote
                       ? getResources().getString(R.string.total_amount, input.currency,
            amountConverter.convertBack(calculateAmount(input), null))
                       : totalAmountS;
        totalAmount.setText(totalAmountS);
        break;
      case 1:
        final Long totalTimeSpan = itemManager.getTotalTimeSpan(item, true);
        totalDuration
            .setText(getResources().getQuantityString(R.plurals.total_duration, timeSpans.size(), timeSpans.size(), Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(totalTimeSpan, null)));
        break;
      default:
        throw new AssertionError();
    }
  }

  /**
   * Location chooser adapter. A click opens the map picker, and clear empties only the adapter's
   * item.
   */
  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
  public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter()
  {
    final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);
    geoObjectSpinnerAdapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener()
    {
      @Override public void onClick(View view, GeoObject value)
      {
        showGeoObjectSelectionActivity(value);
      }

      @Override public void onClear(View view, GeoObject value)
      {
        geoObjectSpinnerAdapter.setItem(null);
      }

      @Override public boolean onLongClick(View view, GeoObject value)
      {
        return false;
      }
    });
    return geoObjectSpinnerAdapter;
  }

  /**
   * The map starts at the first position available: the geo object's coordinates, the stored item
   * position, the current fix, or none. The flag passed with it tells whether a km expense type
   * exists.
   */
  protected void showGeoObjectSelectionActivity(GeoObject geoObject)
  {
    final FormData input = getInput(null);
    final LatLng itemPosition;
    if (item != null)
    {
      final Double lat = item.getPosLat();
      final Double lon = item.getPosLon();
      itemPosition = (lat != null && lon != null) ? new LatLng(lat, lon) : null;
    }
    else
    {
      itemPosition = null;
    }
    final LatLng initialPosition;
    if (geoObject != null && geoObject.getLatitude() != null && geoObject.getLongitude() != null)
    {
      initialPosition = new LatLng(geoObject.getLatitude(), geoObject.getLongitude());
    }
    else if (itemPosition != null)
    {
      initialPosition = itemPosition;
    }
    else if (input.location != null)
    {
      initialPosition = new LatLng(input.location.getLatitude(), input.location.getLongitude());
    }
    else
    {
      initialPosition = null;
    }

    final Enumerator kmExpenseType = GoogleMapsUtils.getEnumerator(daoSession, Enumerator.Type.EXPENSE_TYPE, getString(R.string.unit_km));

    int color = GoogleMapsUtils.getPrimaryColor(this, item);

    if (initialPosition == null)
    {
      startActivityForResult(GoogleMapsActivity.createLbsIntent(this, color, kmExpenseType != null), GoogleMapsActivity.LBS_REQUEST);
    }
    else
    {
      startActivityForResult(
          GoogleMapsActivity.createLbsIntent(this, new LatLng(initialPosition.latitude, initialPosition.longitude), null, null, color, kmExpenseType != null),
          GoogleMapsActivity.LBS_REQUEST);
    }
  }

  /**
   * Listener for one enumerator spinner, holding the component id to update and the enumeration it
   * lists.
   */
  public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener
  {
    private final Enumerator.Type enumeration;
    private final int itemViewId;

    public EnumerationActionListener(int itemViewId, Enumerator.Type enumeration)
    {
      this.enumeration = enumeration;
      this.itemViewId = itemViewId;
    }

    /**
     * Opens the filtered enumerator list, or warns when there is no account. With spans present,
     * activity types are limited to unit H. A work package needs a parent project; a project
     * without a remote id is replaced by its linked enumerator. Without a parent it warns and
     * returns. The itemViewId goes into the user data for onEnumeratorSelected.
     */
    @Override public void onClick(View view, Enumerator value)
    {
      final ch.abacus.android.abaclik2.data.Item item = ActivityDetailsActivity.this.getItem();
      final List<TimeSpan> timeSpans = itemManager.getTimeSpans(item);
      final FormData input = ActivityDetailsActivity.this.getInput(null);
      if (input.account == null)
      {
        newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_account).show();
      }
      else
      {
        Ordering ordering = null;
        final EnumeratorFilter enumeratorFilter = new EnumeratorFilter();
        switch (enumeration)
        {
          case ACTIVITY_TYPE:
            if (timeSpans != null && !timeSpans.isEmpty())
            {
              enumeratorFilter.withUnitCode(Unit.Type.H.code);
            }
            ordering = appConfigUtils.getOrderingForActivityTypes();
            break;
          case PROJECT:
            ordering = appConfigUtils.getOrderingForProjects();
            break;
          case WORK_PACKAGE:
            final Enumerator parent;
            if (input.project == null || input.project.getRemoteId() != null)
            {
              parent = input.project;
            }
            else
            {
              parent = itemManager.getLinkedEnumerator(input.project, input.account);
            }
            if (parent != null)
            {
              enumeratorFilter.withParent(parent);
            }
            else
            {
              if (input.project == null)
              {
                newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_project).show();
              }
              else
              {
                newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.notification_text_project_has_no_work_packages).show();
              }
              return;
            }
            break;
        }
        enumeratorFilter.withItemTypeMask(ItemFilter.createItemTypeMask(Collections.singleton(itemType)));
        enumeratorFilter.inEnumeration(enumeration);
        enumeratorFilter.inAccount(input.account);
        // Lists only enumerators valid at the item's date, not deleted, predefined and allowed by
        // the current project, work package, activity type and folder.
        enumeratorFilter.validAt(item.getDate());
        enumeratorFilter.deleted(false);
        enumeratorFilter.predefined(true);
        enumeratorFilter.withRestrictingEnumerators(itemManager.resolveRestrictingEnumerators(
                    input.account, enumeration, input.project, input.workPackage, input.activityType, input.folder));
        final Intent listIntent = EnumeratorListActivity.createIntent(ActivityDetailsActivity.this, preferenceManager,
            ListActivity.DEFAULT_SELECTION_MODE, null, value, enumeratorFilter, ordering);
        listIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        listIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        final ImmutableMap<Enumerator.Type, Integer> createLabels = Resources.ENUMERATOR_CREATE_LABELS;
        if (createLabels.containsKey(enumeration))
        {
          listIntent.putExtra(ListActivity.EXTRA_CREATE_LABEL, createLabels.get(enumeration));
        }
        final ImmutableMap<Enumerator.Type, Integer> searchHints = Resources.ENUMERATOR_SEARCH_HINTS;
        if (searchHints.containsKey(enumeration))
        {
          listIntent.putExtra(ListActivity.EXTRA_SEARCH_HINT, searchHints.get(enumeration));
        }
        final Bundle inputData = new Bundle();
        inputData.putInt("itemViewId", itemViewId);
        startActivityForResultWithUserData(listIntent, REQUEST_SELECT_ENUMERATOR, null, inputData);
      }
    }

    /**
     * Clearing uses selectEnumerator with null; for the activity type this resets the unit to the
     * default.
     */
    @Override public void onClear(View view, Enumerator value)
    {
      selectEnumerator(ActivityDetailsActivity.this.getFormAdapter().getData(), itemViewId, null, true);
    }

    /**
     * Picks the scan request code by enumeration; any other enumeration, such as the folder,
     * throws.
     */
    @Override public void onScan(View view)
    {
      final int requestCode;
      switch (enumeration)
      {
        case ACTIVITY_TYPE:
          requestCode = REQUEST_SCAN_ACTIVITY_TYPE;
          break;
        case PROJECT:
          requestCode = REQUEST_SCAN_PROJECT;
          break;
        case WORK_PACKAGE:
          requestCode = REQUEST_SCAN_WORK_PACKAGE;
          break;
        default:
          throw new AssertionError(enumeration);
      }
      startActivityForResult(new Intent(getBaseContext(), BarcodeActivity.class), requestCode);
    }

    @Override public boolean onLongClick(View view, Enumerator value)
    {
      return false;
    }
  }

  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.activity_type_spinner)
  public EnumeratorSpinnerAdapter makeActivityTypeSpinnerAdapter()
  {
    return getEnumeratorSpinnerAdapter(this, R.id.activity_type_spinner, Enumerator.Type.ACTIVITY_TYPE);
  }

  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.project_spinner)
  public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter()
  {
    return getEnumeratorSpinnerAdapter(this, R.id.project_spinner, Enumerator.Type.PROJECT);
  }

  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.work_package_spinner)
  public EnumeratorSpinnerAdapter makePackageSpinnerAdapter()
  {
    return getEnumeratorSpinnerAdapter(this, R.id.work_package_spinner, Enumerator.Type.WORK_PACKAGE);
  }

  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.folder_spinner)
  public EnumeratorSpinnerAdapter makeFolderSpinnerAdapter()
  {
    return getEnumeratorSpinnerAdapter(this, R.id.folder_spinner, Enumerator.Type.FOLDER);
  }

  /**
   * Shared factory for the four enumerator spinners. It wires an inner listener bound to the given
   * component id and enumeration.
   */
  protected static EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(ActivityDetailsActivity activityDetailsActivity, int viewId, Enumerator.Type type)
  {
    EnumeratorSpinnerAdapter enumeratorSpinnerAdapter = new EnumeratorSpinnerAdapter(activityDetailsActivity, activityDetailsActivity.preferenceManager, activityDetailsActivity.itemManager, type);
    enumeratorSpinnerAdapter.setActionListener(activityDetailsActivity.new EnumerationActionListener(viewId, type));
    return enumeratorSpinnerAdapter;
  }

  /**
   * Signature chooser. Clearing empties the value and, when the attachment belongs to a stored
   * item, removes the signature from that item. A click opens the signature editor on the current
   * value.
   */
  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.signature_spinner)
  public SignatureSpinnerAdapter makeSignatureSpinnerAdapter()
  {
    SignatureSpinnerAdapter signatureSpinnerAdapter = new SignatureSpinnerAdapter(this);
    signatureSpinnerAdapter.setActionListener(new SignatureSpinnerAdapter.ItemActionListener()
    {
      @Override public void onClear(View view, SignatureDetailsActivity.Data value)
      {
        ActivityDetailsActivity.this.getFormAdapter().setCurrentValue(R.id.signature_spinner, null, true);
        if (value != null)
        {
          Attachment attachment = daoSession.getAttachmentDao().load(value.getId());
          ch.abacus.android.abaclik2.data.Item item = attachment != null ? attachment.getItem() : null;
          if (item != null && item.getId() != null)
          {
            itemManager.setSignature(item, null);
          }
        }
      }

      @Override public void onClick(View view, SignatureDetailsActivity.Data value)
      {
        final Intent intent = SignatureDetailsActivity.createIntent(ActivityDetailsActivity.this, signatureSpinnerAdapter.getItem());
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivityForResult(intent, REQUEST_SIGNATURE);
      }

      @Override public boolean onLongClick(View view, SignatureDetailsActivity.Data value)
      {
        return false;
      }
    });
    return signatureSpinnerAdapter;
  }

  /**
   * Attachment strip adapter. The theme passed in the intent is forwarded to the viewers. A click
   * opens PDFs in the PDF viewer through a file provider URI, images in the attachment viewer and
   * other files natively. Delete works only while the form is editable. Add takes a photo, and a
   * long press on add picks a file.
   */
  @SuppressWarnings("unused")
  @ProvidesAdapter(forComponent = R.id.attachments)
  public AttachmentsAdapter makeAttachmentsAdapter()
  {
    final int theme = getIntent().getIntExtra(ActivityUtils.EXTRA_THEME, 0);
    AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);
    attachmentsAdapter.setActionListener(new AttachmentsAdapter.ActionListener()
    {
      @Override public void onOpen(Attachment attachment)
      {
        final File file = itemManager.getAttachmentFile(attachment);
        final ActivityDetailsActivity activity = ActivityDetailsActivity.this;

        if (MimeUtils.is(attachment.getMimeType(), MediaType.PDF))
        {
          Uri uri = ExtensibleFileProvider.getUriForFile(ActivityDetailsActivity.this, "ch.abacus.android.abaclik2.provider.files", file);
          PdfViewActivity.openPdfViewer(activity, null, uri, theme, REQUEST_PDF_VIEWER, 0);
        }
        else if (MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE))
        {
          final Intent viewIntent = AttachmentViewActivity.createIntent(activity, file, theme);
          startActivity(viewIntent);
        }
        else
        {
          FileUtil.displayNative(activity, file, file.getName(), 0);
        }
      }

      @Override public void onDelete(Attachment attachment)
      {
        if (isEditable())
        {
          try
          {
            itemManager.delete(attachment);
            attachmentsAdapter.refresh();
            updateUI(getFormAdapter().getData());
          }
          catch (Exception e)
          {
            newMessage()
                .withLevel(LogMessage.Level.ERROR)
                .withTitle("Failed to delete document")
                .forThrowable(e)
                .show();
          }
        }
      }

      @Override public void onAddClicked()
      {
        ActivityDetailsActivity.this.takePhoto();
      }

      @Override public void onAddLongClicked()
      {
        ActivityDetailsActivity.this.addFile();
      }
    });

    return attachmentsAdapter;
  }

  /**
   * Points an enumerator spinner at the given account. An InputLayout is unwrapped to its input
   * view, and a missing component or adapter is skipped.
   */
  protected void updateEnumeratorSpinner(final int viewId, final AbaCliKAccount account)
  {
    View componentView = getFormAdapter().getComponent(viewId);
    if (componentView instanceof InputLayout)
    {
      componentView = ((InputLayout) componentView).getInputView();
    }
    if (componentView != null)
    {
      //noinspection unchecked
      final ItemView component = (ItemView) componentView;
      //noinspection unchecked
      final EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter) component.getAdapter();
      if (adapter != null)
      {
        adapter.setAccount(account);
      }
    }
  }

  /**
   * Without camera permission it requests it and defers through takePhotoOnGrant; the result
   * arrives later through a callback. Otherwise it creates a new .jpg file, exposes it through the
   * file provider and launches the system camera. File and URI are stored in the user data for
   * onPhotoTakenWithExternalApp, and the app lock is suppressed temporarily.
   */
  protected void takePhoto()
  {
    boolean granted = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    if (!granted)
    {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
      takePhotoOnGrant = true;
    }
    else
    {
      final File attachmentFile = itemManager.newAttachmentFile(".jpg");
      final Uri attachmentFileUri = ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik2.provider.files", attachmentFile);

      try
      {
        final android.content.Intent intent;
        final Bundle inputData = new Bundle();
        intent = CameraUtils.createSystemCameraAppIntent(this, attachmentFileUri);

        inputData.putSerializable("attachmentFile", attachmentFile);
        inputData.putParcelable("attachmentFileUri", attachmentFileUri);
        appLockState.suppressTemporarily();// don't lock while the camera app is open
        startActivityForResultWithUserData(intent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, inputData);
      }
      catch (Exception e)
      {
        newMessage()
            .withLevel(LogMessage.Level.ERROR)
            .withTitle("Failed to take photo")
            .forThrowable(e)
            .show();
      }
    }
  }

  /**
   * Opens a document picker limited to JPEG, PNG, PDF, Excel and Word types. onFileSelected
   * receives the result, and failures are shown to the user.
   */
  protected void addFile()
  {
    try
    {
      final Intent intent = IntentUtils.createSelectDocument(new String[] { MediaType.JPEG.toString(), MediaType.PNG.toString(), MediaType.PDF.toString(),
          MediaType.MICROSOFT_EXCEL.toString(), MediaType.OOXML_SHEET.toString(), MediaType.MICROSOFT_WORD.toString(), MediaType.OOXML_DOCUMENT.toString() },
          getString(R.string.activity_pick_file));
      startActivityForResult(intent, REQUEST_SELECT_ATTACHMENT_FILE);
    }
    catch (Exception e)
    {
      notificationManager.newMessage()
          .fromActivity(this)
          .withLevel(LogMessage.Level.ERROR)
          .withTitle("Failed to add file")
          .forThrowable(e)
          .show();
    }
  }

}
