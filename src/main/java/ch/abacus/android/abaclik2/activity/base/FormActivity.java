/*
 * Base activity for editing one form whose data is an instance of a given class, held in a
 * FormAdapter. onCreate creates the adapter, routes every adapter part it builds through
 * object-graph injection, and restores the creation date and adapter state from the bundle, then
 * binds. onStart loads default and initial data from the subclass and either resets the adapter,
 * refreshes it after a restart, or reapplies the restored state. Back and home presses go through
 * handleCancellation, where the SaveMode decides whether unsaved user changes need a double press
 * or a dialog before being discarded. save validates, calls onSave and consumes the changes;
 * AUTO_SAVE triggers it in onPause, and onStop hands unsaved input to onDiscard when finishing.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.lib.concurrent.SingletonJobScheduler;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FormActivity<FormData> extends AbaCliKActivity implements FormAdapter.EventListener {
    private static final String TAG = FormActivity.class.getName();

    public static final boolean DEBUG = false;

    /** Used as result value by {@link #saveAndSetResult()} in case of failure */
    public static final int RESULT_ERROR = 2;

    /**
     * Window for the second back press that confirms discarding, measured from the previous press.
     * It is 1000 ms while the toast is still shown and 500 ms once it has disappeared.
     */
    public static final int DOUBLE_BACK_MIN_DELAY = 500;  // ms
    public static final int DOUBLE_BACK_MAX_DELAY = 1000; // ms

    /**
     * Limit applied to the comment field through an input filter, a counter and the error shown in
     * onChange.
     */
    private static final int COMMENT_MAX_CHARACTER_LENGTH = 80;

    public enum SaveMode {
        /**
         * The user has to press back button twice to confirm that he wants to discard changes.
         */
        CONFIRM_DOUBLE_BACK,
        /**
         * A dialog asking for confirmation appears.
         */
        CONFIRM_DIALOG,
        /**
         * Changes are saved automatically.
         */
        AUTO_SAVE,
    }

    /**
     * Bundle keys are prefixed with the class name so they do not collide with keys of subclasses
     * or the base activity.
     */
    public static final String STATE_FORM_CREATION_DATE = TAG + ":formCreationDate";
    public static final String STATE_FORM_DATA =
            TAG + ":formData";

    /**
     * Also used in onStart to create an empty instance when no initial data is supplied.
     */
    private final Class<FormData> formDataClass;

    private final SaveMode saveMode;
    private FormAdapter<FormData> formAdapter;
    protected SingletonJobScheduler<ValidationResult> validationJob;
    /**
     * Adapter state read from the bundle in onCreate; onStart applies it once and sets it back to
     * null.
     */
    private FormAdapter.State savedState;
    private Date formCreationDate;
    private Toast backConfirmToast;
    /**
     * Time of the back press that last showed the discard toast.
     */
    private long lastBackPressTime;

    /** If set to true the user has explicitly discarded his changes */
    private boolean discardedByUser = false;

    protected FormActivity(Class<FormData> formDataClass) {
        this(formDataClass, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    protected FormActivity(Class<FormData> formDataClass, SaveMode saveMode) {
        savedState = null;
        this.formDataClass = formDataClass;
        this.saveMode = saveMode;
    }

    public FormAdapter<FormData> getFormAdapter() {
        return formAdapter;
    }

    protected Date getFormCreationDate() {
        // Returns a copy so callers cannot change the stored date.
        return formCreationDate != null ? (Date) formCreationDate.clone() : null;
    }

    protected void setEditable(boolean editable) {
        formAdapter.setEditable(editable);
    }

    public boolean isEditable() { return formAdapter.isEditable(); }

    @Override
    protected final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        formAdapter = new FormAdapter<>(formDataClass);
        // Every object the adapter creates is passed to the object graph so its dependencies are
        // injected.
        formAdapter.setLifeCycleCallbacks(new FormAdapter.LifeCycleCallbacks() {
            @Override
            public void onComponentAdapterCreated(ComponentAdapter adapter) {
                getObjectGraph().inject(adapter);
            }

            @Override
            public void onDataAdapterCreated(Object dataAdapter) {
                getObjectGraph().inject(dataAdapter);
            }

            @Override
            public void onSerializerCreated(Serializer serializer) {
                getObjectGraph().inject(serializer);
            }

            @Override
            public void onConverterCreated(Converter<?,?> converter) {
                getObjectGraph().inject(converter);
            }
        });

        // Missing keys are only logged; a missing creation date falls back to the current time
        // below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_FORM_CREATION_DATE)) {
                formCreationDate = new Date(savedInstanceState.getLong(STATE_FORM_CREATION_DATE));
            } else {
                Log.e(TAG, "Missing " + STATE_FORM_CREATION_DATE);
            }
            // Assigns savedState and logs when the bundle holds no adapter state.
            if ((savedState = savedInstanceState.getParcelable(STATE_FORM_DATA)) == null) {
                Log.e(TAG, "Missing " + STATE_FORM_DATA);
            }
        }

        if (formCreationDate == null) {
            formCreationDate = new Date(System.currentTimeMillis());
        }

        // onPreBind runs before the change listener is registered and the views are bound;
        // onPostBind runs after the validation job exists.
        onPreBind(savedInstanceState);

        formAdapter.addOnInputChangedListener(this);
        formAdapter.bind(this);

        // Created once per activity instance and closed in every onPause.
        validationJob = new SingletonJobScheduler<>(taskManager, this, 1, true);

        onPostBind();
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // formCreationDate is never null here because onCreate always sets it.
        outState.putLong(STATE_FORM_CREATION_DATE, formCreationDate.getTime());
        outState.putParcelable(STATE_FORM_DATA, formAdapter.getState());
    }

    @Override
    @CallSuper
    protected void onStart() {
        // savedState is cleared on the first onStart, so still having it on a restart is logged as
        // an inconsistency.
        if (isRestarted() && savedState != null) {
            Log.e(TAG, "Invalid state: got saved instance state on restart");
        }

        // Load data from local model:
        onLoad();

        // Get data from model/controller layer:
        FormData defaultData = loadDefaultData();
        // onLoad has already run, so the subclass can build default and initial data from what it
        // loaded.
        FormData initialData = loadInitialData();

        if (initialData == null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; any failure is
                // rethrown as IllegalStateException.
                initialData = formDataClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        FormData currentData;
        // Three paths. A fresh start runs onInit and resets the adapter to the initial data. A
        // restart sets the new initial data and refreshes, only logging errors. A recreated
        // activity restores the saved state, runs onInit on the restored data, then sets default
        // and initial data while keeping the restored current data without notification.
        if (savedState == null) {
            formAdapter.setDefaultData(defaultData);
            if (isRestarted()) {
                formAdapter.setInitialData(initialData);
                try {
                    formAdapter.refreshCurrentData();
                } catch (Exception e) {
                    logError("Failed to refresh data",e);
                }
            } else {
                onInit(initialData);
                formAdapter.setDefaultData(defaultData);
                formAdapter.reset(initialData);
            }
            currentData = formAdapter.getData();
        } else {
            formAdapter.setState(savedState);
            savedState = null;
            currentData = formAdapter.getData();
            onInit(currentData);
            formAdapter.setDefaultData(defaultData);
            formAdapter.setInitialData(initialData);
            formAdapter.setCurrentData(currentData, false);
        }

        // The subclass sees the data before the base activity's onStart runs.
        onFormDataSet(currentData);
        super.onStart();
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        // && binds tighter than ||, so a handled home press returns true; any other item, or a
        // home press handleCancellation did not handle, goes to the superclass.
        return item.getItemId() == android.R.id.home
                && handleCancellation()
                || super.onOptionsItemSelected(item);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so that a discard confirmed earlier does not affect a later
        // finish.
        discardedByUser = false;
    }

    @Override
    public void onBackPressed() {
        if (handleCancellation()) {
            return;
        }
        // Reached only when handleCancellation returned false, after it has already called
        // onCancel.
        super.onBackPressed();
        finish();
    }

    /**
     * Handles activity cancellation. Depending on the save mode, the user is asked to confirm
     * discarding unsaved changes; otherwise {@link #onCancel()} is called.
     *
     * @return true if the cancellation was handled here and the default handling must not run
     */
    private boolean handleCancellation() {
        // Starts false; only an explicit confirmation below sets it, and onStop passes it to
        // onDiscard.
        discardedByUser = false;
        switch (saveMode) {
            case CONFIRM_DOUBLE_BACK:
                // Without unsaved user changes this falls through to onCancel and returns false,
                // so the default back handling runs.
                if (hasUnsavedUserChanges()) {
                    long currentTime = System.currentTimeMillis();
                    if (backConfirmToast != null) {
                        long timeDiff;
                        // While the toast is visible the window is the longer one. E.g. previous
                        // press at t=0 and this one at t=800: visible gives 0 >= -200, so discard;
                        // hidden gives 0 >= 300, so the toast is shown again.
                        if (backConfirmToast.getView() != null && backConfirmToast.getView().isShown()) {
                            timeDiff = currentTime - DOUBLE_BACK_MAX_DELAY;
                        } else {
                            timeDiff = currentTime - DOUBLE_BACK_MIN_DELAY;
                        }
                        if (lastBackPressTime >= timeDiff) {
                            discardedByUser = true;
                            backConfirmToast.cancel();
                            backConfirmToast = null;
                            onCancel();
                            // Calls the superclass directly, skipping this class's onBackPressed
                            // so handleCancellation is not entered again.
                            super.onBackPressed();
                            finish();
                            return true;
                        }
                    }
                    // The toast is reused across presses so its visibility can be checked on the
                    // next one.
                    if (backConfirmToast == null) {
                        backConfirmToast = Toast.makeText(
                                this,
                                R.string.toast_discard,
                                Toast.LENGTH_LONG);
                    }
                    backConfirmToast.show();
                    // The next press is measured from this time.
                    lastBackPressTime = currentTime;
                    return true;
                }
                break;
            case CONFIRM_DIALOG:
                if (hasUnsavedUserChanges()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so the user must pick: yes discards and finishes, no only
                    // closes the dialog and the form stays open.
                    builder.setMessage(R.string.confirmation_discard_changes)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            discardedByUser = true;
                                            onCancel();
                                            // FormActivity.super is needed inside the anonymous
                                            // listener to reach the superclass implementation.
                                            FormActivity.super.onBackPressed();
                                            finish();
                                        }
                                    })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
                break;
            case AUTO_SAVE:
                // AUTO_SAVE never asks; saving happens in onPause.
                break;
        }
        onCancel();
        return false;
    }

    /**
     * Do an action when canceled.
     */
    protected void onCancel() {
        // onResult gets the intent before setResult, so a subclass can add extras to the returned
        // result.
        Intent intent = new Intent();
        onResult(RESULT_CANCELED, intent);
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        validationJob.close();

        // Auto-save runs only for editable forms with user changes; a failed save shows its
        // message and the pause continues.
        if (saveMode == SaveMode.AUTO_SAVE && isEditable() && hasUnsavedUserChanges()) {
            save();
        }
    }

    @Override
    @CallSuper
    protected void onStop() {
        super.onStop();

        if (isFinishing() && hasUnsavedUserChanges()) {
            // getInput(null) collects no violations, so even invalid input is passed;
            // discardedByUser tells whether the user confirmed the discard.
            onDiscard(getInput(null), discardedByUser);
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Unregisters the listener added in onCreate.
        formAdapter.removeOnInputChangedListener(this);
        super.onDestroy();
    }

    /**
     * Returns true in case there are user-initiated changes that are not yet saved to the
     * model/controller.
     *
     * @return user changes not yet saved to the model/controller
     */
    protected boolean hasUnsavedUserChanges() {
        // Both are required: the data differs from its initial value and the change came from the
        // user.
        return getFormAdapter().hasChanged() && getFormAdapter().wasModifiedByUser();
    }

    /**
     * Saves the changes if the input is valid, otherwise do nothing.
     * This method does not call {@link #finish()}, {@link #onCancel()} or
     * {@link #onResult(int, Intent)}.
     *
     * @return Returns true when changes were saved and false otherwise
     */
    private boolean save() {
        if (!isEditable()) {
            Log.e(TAG, "save(): failed, form is not editable");
            return false;
        }

        final List<SchemaViolation> inputViolations = new ArrayList<>();
        // The base getInput adds no violations; an override can report them through this list.
        final FormData input = getInput(inputViolations);
        if (!inputViolations.isEmpty()) {
            // Activity is not finished but stays open
            showValidationMessage(this, null, getResources().getString(R.string.error_title_cannot_save), inputViolations);
            return false;
        }

        try {
            onSave(input);
            // consumeChanges runs only if onSave did not throw; on an exception the error is shown
            // and false is returned.
            formAdapter.consumeChanges();
        } catch (Exception e) {
            newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle("Failed to save")
                    .forThrowable(e)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Saves the changes and finishes the activity if the input is valid, otherwise do nothing.
     */
    protected boolean saveAndFinish() {
        // The activity finishes only when saving succeeded.
        if (saveAndSetResult()) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves changes and notifies the parent activity via {@link #onResult(int, Intent)}.
     *
     * @return Returns true when changes were saved and false otherwise
     */
    @CallSuper
    protected boolean saveAndSetResult() {
        // The focus reset is posted, so it runs on the UI thread after this method, not before the
        // save.
        postToUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        resetInputFocus();
                    }
                }
        );
        int result;
        final Intent intent = new Intent();
        // A form that is not editable gets RESULT_ERROR without calling save.
        if (formAdapter.isEditable() && save()) {
            result = RESULT_OK;
        } else {
            // RESULT_ERROR (2) differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
            // can tell a failed save from a cancel.
            result = FormActivity.RESULT_ERROR;
        }
        onResult(result, intent);
        setResult(result, intent);
        return result == RESULT_OK;
    }

    /**
     * Cancels the activity without saving changes.
     */
    protected void cancel() {
        onCancel();
        finish();
    }

    /**
     * Returns current form data.
     *
     * @param inputValidations receives validation violations; may be null
     * @return form data
     */
    protected FormData getInput(List<SchemaViolation> inputValidations) {
        // The base implementation ignores the list and returns the adapter's current data.
        return formAdapter.getData();
    }

    protected void resetInputFocus() {
        // Skipped while the activity is not started or is finishing.
        if (isStarted() && ! isFinishing()) {
            focusContentView();
            ViewUtils.hideSoftInput(this);
        }
    }

    protected void revert(boolean notify) {
        // Sets the data back to the adapter's initial data; notify is passed through to
        // setCurrentData.
        formAdapter.setCurrentData(formAdapter.getInitialData(), notify);
    }

    private void printDebugInfo() {
        Log.d(TAG, "save(): changed          : " + formAdapter.hasChanged());
        Log.d(TAG, "save(): wasModifiedByUser: " + formAdapter.wasModifiedByUser());
        formAdapter.printDebugInfo();
    }

    @CallSuper
    @Override
    public void onInit(int resId, Object component) {
        // Only the comment field is handled. A TextInputLayout gets a counter and a filter on its
        // inner edit text, a plain AppCompatEditText only the filter, and other views are left as
        // they are.
        if (resId == R.id.comment_text) {
            View editText = findViewById(resId);
            InputFilter[] inputFilters = new InputFilter[]{
                    new InputFilter.LengthFilter(COMMENT_MAX_CHARACTER_LENGTH)
            };
            if (editText instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) editText;
                layout.setCounterEnabled(true);
                layout.setCounterMaxLength(COMMENT_MAX_CHARACTER_LENGTH);
                layout.getEditText().setFilters(inputFilters);
            } else if (editText instanceof AppCompatEditText) {
                ((AppCompatEditText) editText).setFilters(inputFilters);
            }
        }
    }

    @CallSuper
    @Override
    public boolean onChange(int resId, Object component) {
        if (resId == R.id.comment_text) {
            View editText = findViewById(resId);
            if (editText instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) editText;
                // The filter stops input at 80 characters, so the error appears exactly at the
                // limit: 79 characters clears it, 80 shows it.
                if (layout.getEditText().length() >= COMMENT_MAX_CHARACTER_LENGTH) {
                    layout.setErrorEnabled(true);
                    layout.setError(getText(R.string.error_max_80_characters));
                } else {
                    layout.setError(null);
                    layout.setErrorEnabled(false);

                }
            } else if (editText instanceof AppCompatEditText) {
                AppCompatEditText msgEditText = (AppCompatEditText) editText;
                if (msgEditText.length() >= COMMENT_MAX_CHARACTER_LENGTH) {
                    msgEditText.setError(getText(R.string.error_max_80_characters));
                } else {
                    msgEditText.setError(null);
                }
            }
        }

        // The base implementation always returns false.
        return false;
    }

    @CallSuper
    @Override
    public void onChangesStarted(int resId, Object component) {}

    @CallSuper
    @Override
    public void onChangesFinished(int resId, Object component, boolean valid) {}

    @CallSuper
    @Override
    public void onEditableStateChanged(int[] resIds, boolean editable) {}

    @Override
    public void onMessage(int resId, LogMessage.Level level, CharSequence title,
                          CharSequence error) {
        // Adapter messages are shown through the activity's message builder with the given level,
        // title and text.
        newMessage()
                .withLevel(level)
                .withTitle(title)
                .withMessage(error)
                .show();
    }

    protected void onLoad() {}

    protected void onPreBind(Bundle savedInstanceState) {}

    protected void onPostBind() {}

    /**
     * Called in onStart before the initial data; the result is set as the adapter's default data.
     */
    protected abstract FormData loadDefaultData();

    /**
     * Called in every onStart; a null result is replaced by a new empty instance of the form data
     * class.
     */
    protected abstract FormData loadInitialData();

    protected void onInit(FormData data) {}

    /**
     * Called at the end of onStart with the data the adapter now holds.
     */
    protected abstract void onFormDataSet(FormData data);

    /**
     * Called by save with validated input; an exception thrown here is shown as an error and the
     * changes are not consumed.
     */
    protected abstract void onSave(FormData data);

    /**
     * Called when activity ends. The user has either discarded explicitly because of double back or
     * did not save changes before the activity finished for other reasons. A sub class may want to
     * persist changes in order not to lose user's input.
     *
     * @param input Current form data input, even if it is invalid
     * @param discardedByUser Set to true if the user explicitly discarded his changes
     */
    protected void onDiscard(FormData input, boolean discardedByUser) {}

    /**
     * Receives the result code and intent from onCancel and saveAndSetResult just before setResult
     * is called with them.
     */
    protected void onResult(int resultCode, Intent intent) { }
}
