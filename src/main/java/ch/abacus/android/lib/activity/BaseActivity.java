/*
 * Base for activities that builds a per-activity Dagger graph from the application's graph, binds
 * views and routes activity and permission results to annotated handler methods. Outgoing request
 * codes of zero or more are swapped for internal keys and remembered in requestCodes, with
 * optional user data, and both maps are saved with instance state so they survive recreation.
 * Results that arrive while stopped are queued until onStart; dispatch restores the caller's code,
 * then calls the framework callback, the four-argument hook and matching annotated methods up the
 * class hierarchy.
 */
package ch.abacus.android.lib.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.injection.InjectContentProcessor;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.util.SparseArrayUtils;
import ch.abacus.android.lib.util.android.ActivityUtils;

import dagger.ObjectGraph;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base activity (fragment or support fragment container). This class contains supporting implementation for Dependency
 * Injection, extended result callback dispatching, etc.
 */
@RequireClass(access = Accessibility.PUBLIC)
@RequireConstructor(access = Accessibility.PUBLIC, params = {})
public abstract class BaseActivity extends AppCompatActivity implements ObjectGraphHolder {

    private static final String TAG = BaseActivity.class.getName();

    private static final String STATE_INTENT_RESULT_USER_DATA = TAG + ":intentResultUserData";

    private static final String STATE_REQUEST_CODE_MAPPING = TAG + ":requestCodes";

    /** Modifiers a result handler method may carry. */
    private static final int ALLOWED_HANDLER_MODIFIERS = Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED
            | Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE;

    private ObjectGraph objectGraph;

    private Unbinder butterKnifeUnbinder;

    // Internal request code to the Bundle given to startActivityForResultWithUserData; the entry
    // is removed when its result is dispatched.
    private SparseArray<Bundle> intentResultUserData;

    // Internal request code to the caller's code; an entry lives only from starting the activity
    // until its result is dispatched.
    private SparseIntArray requestCodes;

    private Collection<ActivityResult> activityResults;

    // Created in the constructor with no Looper argument, so it posts to the looper of the thread
    // that constructs the activity.
    private Handler handler;

    // Set by onRestart and never reset, so it tells whether this instance has ever been restarted.
    private volatile boolean restarted;

    // True between onStart and onStop; it decides whether results are queued or dispatched and
    // whether posted actions run.
    private volatile boolean started;

    private volatile boolean resumed;


    public BaseActivity() {

        intentResultUserData = new SparseArray<>();
        requestCodes = new SparseIntArray();
        activityResults = new ArrayList<>();

        handler = new Handler();

        restarted = false;
        started = false;
        resumed = false;

    }


    @Override
    public ObjectGraph getObjectGraph() {

        return objectGraph;

    }

    public boolean isStarted() {

        return started;

    }

    public boolean isRestarted() {

        return restarted;

    }

    public boolean isResumedCompat() {

        return resumed;

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Both maps are saved so that a result for a request started before recreation can still
        // be mapped back to the caller's code and user data.
        outState.putSparseParcelableArray(STATE_INTENT_RESULT_USER_DATA, intentResultUserData);
        outState.putIntArray(STATE_REQUEST_CODE_MAPPING, SparseArrayUtils.toIntArray(requestCodes));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Application application = getApplication();

        // Built before super.onCreate, so getObjectGraph already returns it during the framework's
        // creation; without an ObjectGraphHolder application it stays null and injection below is
        // skipped.
        if (application instanceof ObjectGraphHolder) {

            // Build dagger object graph:
            objectGraph = ((ObjectGraphHolder) application).getObjectGraph().plus(getModules());

        }

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {

            intentResultUserData = savedInstanceState.getSparseParcelableArray(STATE_INTENT_RESULT_USER_DATA);
            requestCodes = SparseArrayUtils.fromIntArray(savedInstanceState.getIntArray(STATE_REQUEST_CODE_MAPPING));

        }

        // Either saved entry may be absent, so null falls back to an empty map and later put and
        // indexOfKey calls do not throw.
        if (intentResultUserData == null) {

            intentResultUserData = new SparseArray<>();

        }

        if (requestCodes == null) {

            requestCodes = new SparseIntArray();

        }

        InjectContentProcessor.process(this);

        // Initialize view bindings:
        butterKnifeUnbinder = ButterKnife.bind(this);

        if (objectGraph != null) {

            objectGraph.inject(this);

        }

    }

    @Override
    protected void onRestart() {

        super.onRestart();

        restarted = true;

    }

    @Override
    protected void onStart() {

        super.onStart();

        started = true;

        // Dispatch result callbacks deferred while stopped:
        if (!activityResults.isEmpty()) {

            for (final ActivityResult activityResult : activityResults) {

                dispatchActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);

            }

            activityResults.clear();

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        resumed = true;

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

        // Negative codes pass through unmapped and reach dispatch unchanged. Example: requestCode
        // 42 with getFreeKey returning 1 stores 1 to 42 and starts the activity with 1; the result
        // for 1 is reported as 42.
        if (requestCode >= 0) {

            // Map the requested code to a free framework request code:
            final int health = SparseArrayUtils.getFreeKey(requestCodes, 1);

            requestCodes.put(health, requestCode);

            super.startActivityForResult(intent, health, options);

        } else {

            super.startActivityForResult(intent, requestCode, options);

        }

    }

    // The action runs later on the handler's thread and is dropped, not deferred, if the activity
    // is no longer started at that moment.
    protected void postToUiThread(Runnable action) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (isStarted()) {

                    action.run();

                }

            }

        });

    }

    // Makes the content view focusable, also in touch mode, so requestFocus can move focus onto
    // it; nothing happens when no content view is found.
    protected void focusContentView() {

        final View contentView = ActivityUtils.getContentView(this);

        if (contentView != null) {

            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);

            contentView.requestFocus();

        }

    }

    public void startActivityForResultWithUserData(Intent intent, int requestCode, Bundle options, Bundle userData) {

        if (requestCode >= 0) {

            // Map the requested code to a free framework request code and keep the user data under it:
            final int health = SparseArrayUtils.getFreeKey(requestCodes, 1);

            requestCodes.put(health, requestCode);
            intentResultUserData.put(health, userData);

            // Calls the superclass directly; this class's startActivityForResult would map the
            // code a second time and leave the user data under a key the result never carries.
            // Negative codes keep no user data.
            super.startActivityForResult(intent, health, options);

        } else {

            super.startActivityForResult(intent, requestCode, options);

        }

    }

    // Hook for subclasses, called for each dispatched result after the framework callback, with
    // the caller's original request code and the stored user data or null.
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle userData) {

    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Being final, this cannot be overridden; subclasses get results through the four-argument
        // hook or annotated methods.
        if (!started) {

            // Defer result callback until started:
            activityResults.add(new ActivityResult(requestCode, resultCode, data));

        } else {

            dispatchActivityResult(requestCode, resultCode, data);

        }

    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {

        int idx = requestCodes.indexOfKey(requestCode);

        final int realRequestCode;

        if (idx >= 0) {

            // Reverse request-code mapping:
            realRequestCode = requestCodes.valueAt(idx);

            requestCodes.removeAt(idx);

        } else {

            // Request code was not mapped:
            realRequestCode = requestCode;

        }

        // User data is looked up with the framework's code, not realRequestCode, because it was
        // stored under the internal key.
        idx = intentResultUserData.indexOfKey(requestCode);

        final Bundle userData;

        if (idx >= 0) {

            // Fetch user data:
            userData = intentResultUserData.valueAt(idx);

            intentResultUserData.removeAt(idx);

        } else {

            userData = null;

        }

        // Invoke framework result callback:
        super.onActivityResult(realRequestCode, resultCode, data);

        // Extended result callback:
        onActivityResult(realRequestCode, resultCode, data, userData);

        // Annotated handler method lookup:
        for (Class<?> clazz = getClass(); clazz != null; clazz = clazz.getSuperclass()) {

            // Walks from the concrete class up through every superclass, so private handlers
            // declared in superclasses are found too; a method annotated with several codes fires
            // if any of them equals realRequestCode.
            final Method[] methods = clazz.getDeclaredMethods();

            for (Method method : methods) {

                final OnActivityResult resultCallbackAnno = method.getAnnotation(OnActivityResult.class);

                boolean handlesRequest = false;

                if (resultCallbackAnno != null) {

                    for (final int requestHandled : resultCallbackAnno.value()) {

                        handlesRequest = (requestHandled == realRequestCode);

                        if (handlesRequest) {

                            break;

                        }

                    }

                }

                // The modifier mask rejects, among others, static and abstract methods; these are
                // skipped without a log entry.
                if (handlesRequest && (method.getModifiers() & ~ALLOWED_HANDLER_MODIFIERS) == 0) {

                    // Compare method signature and invoke method:
                    final Object params[];

                    Class<?> paramTypes[] = method.getParameterTypes();

                    // The first parameter must be int itself, since only int.class is assignable
                    // from int.class; the others may be Intent and Bundle or a supertype such as
                    // Object. Handlers get the result code, not the request code.
                    if (paramTypes.length == 2
                            && paramTypes[0].isAssignableFrom(int.class)
                            && paramTypes[1].isAssignableFrom(Intent.class)) {

                        params = new Object[] { resultCode, data };

                    } else if (paramTypes.length == 3
                            && paramTypes[0].isAssignableFrom(int.class)
                            && paramTypes[1].isAssignableFrom(Intent.class)
                            && paramTypes[2].isAssignableFrom(Bundle.class)) {

                        params = new Object[] { resultCode, data, userData };

                    } else {

                        params = null;

                    }

                    if (params != null) {

                        try {

                            // setAccessible lets private handlers be called; an exception thrown
                            // by a handler is rethrown unchecked, while reflection failures are
                            // only logged.
                            method.setAccessible(true);
                            method.invoke(this, params);

                        } catch (InvocationTargetException ex) {

                            throw new RuntimeException("Result callback method has thrown an exception", ex);

                        } catch (Exception ex) {

                            Log.e(TAG, "Failed to invoke ch.abacus.android.lib.activity result handler", ex);

                        }

                    } else {

                        Log.e(TAG, "Result callback method has invalid signature: " + method);

                    }

                }

            }

        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission handlers are matched on the raw request code with no mapping, must take a
        // String array and then an int array, or supertypes of them, and are never queued,
        // whatever the started state.
        for (Class<?> clazz = getClass(); clazz != null; clazz = clazz.getSuperclass()) {

            for (Method method : clazz.getDeclaredMethods()) {

                final OnPermissionRequestResult permResultCallbackAnno =
                                                        method.getAnnotation(OnPermissionRequestResult.class);

                if (permResultCallbackAnno != null && permResultCallbackAnno.value() == requestCode
                        && (method.getModifiers() & ~ALLOWED_HANDLER_MODIFIERS) == 0) {

                    // Compare method signature and invoke result callback:
                    Object[] params = null;

                    Class<?>[] paramTypes = method.getParameterTypes();

                    if (paramTypes.length == 2
                            && paramTypes[0].isAssignableFrom(String[].class)
                            && paramTypes[1].isAssignableFrom(int[].class)) {

                        params = new Object[] { permissions, grantResults };

                    }

                    if (params != null) {

                        try {

                            method.setAccessible(true);
                            method.invoke(this, params);

                        } catch (InvocationTargetException ex) {

                            throw new RuntimeException("Result callback method has thrown an exception", ex);

                        } catch (Exception ex) {

                            Log.e(TAG, "Failed to invoke ch.abacus.android.lib.activity result handler", ex);

                        }

                    } else {

                        Log.e(TAG, "Result callback method has invalid signature: " + method);

                    }

                }

            }

        }

    }

    @Override
    protected void onPause() {

        super.onPause();

        resumed = false;

    }

    @Override
    protected void onStop() {

        // Cleared before super.onStop, so from here on results are queued and posted actions are
        // dropped.
        started = false;

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        this.objectGraph = null;

        butterKnifeUnbinder.unbind();

        super.onDestroy();

    }

    // Subclasses return extra Dagger modules that onCreate adds to the application graph; this
    // runs before super.onCreate, so it must not rely on views or injected fields.
    protected Object[] getModules() {

        return new Object[0];

    }


    private static class ActivityResult {

        public final int requestCode;

        public final int resultCode;

        public final Intent data;


        private ActivityResult(int requestCode, int resultCode, Intent data) {

            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;

        }

    }

}
