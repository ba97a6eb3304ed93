/*
 * Shows a form for creating, editing or connecting an account and persists the result through the
 * account manager. The account ID comes from saved state, the intent or the extras returned by the
 * OAuth flow; FormActivity then loads form data, calls onInit and reports field edits to onChange.
 * When the AMID reaches its full length, updateAccountInfo runs a LookupAccountInfoTask, and
 * AccountInfoExecutionListener stores its result in session and authResponse. validate() reads
 * those fields to build schema violations and the coloured status banner. The authenticate button
 * hands the form state to an external authorization-code flow and finishes; the token comes back
 * in a result intent handled in onPreBind.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigItem;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigItemAdapter;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigListActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.dialog.CheckAmidTask;
import ch.abacus.android.abaclik2.dialog.CheckAmidTaskListener;
import ch.abacus.android.abaclik2.dialog.EnterAmidDialogFragment;
import ch.abacus.android.abaclik2.dialog.EnterAmidDialogListener;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks;
import ch.abacus.android.client.Configuration;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.debug.GodModeDetector;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Create or edit an ABACUS account.
 *
 * @see #getCreateIntent(Context, AbaCliKAccount.Type)
 * @see #getEditIntent(Context, Long)
 * @see #getAutoConnectIntent(Context, Long)
 */
@InjectContent(R.layout.account_details_activity)
public class AccountDetailsActivity extends FormActivity<FormData> implements EnterAmidDialogListener {
    /**
     * TAG prefixes every extra and state key, which keeps the keys unique to this class.
     * EXTRA_ACCOUNT_ID and STATE_ACCOUNT_ID resolve to the same string.
     */
    private static final String TAG = AccountDetailsActivity.class.getName();

    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    public static final String EXTRA_ACCOUNT_TYPE = TAG + ":accountType";
    public static final String EXTRA_AMID = TAG + ":amid";
    @SuppressWarnings("WeakerAccess")
    public static final String EXTRA_AUTO_CONNECT = TAG + ":autoConnect";
    @SuppressWarnings("WeakerAccess")
    public static final String STATE_ACCOUNT_ID = TAG + ":accountId";

    /**
     * The authenticate button, the lookup result handler and updateAuthTypeLayout all choose an
     * auth type from this list. With only HMAC listed, no other type is ever picked automatically.
     */
    private static final List<AbaCliKAccount.AuthType> SUPPORTED_AUTH_TYPES =
        Collections.singletonList(AbaCliKAccount.AuthType.HMAC);

    /**
     * Result of the last successful lookup; null means the credentials are unverified. validate()
     * reports a violation for remote account types while it is null, and resetVerificationStatus
     * clears it on every credential change.
     */
    private LookupAccountInfoTask.Result session = null;
    /**
     * Last error descriptor from a failed lookup, or the authentication status of a finished one.
     */
    private Status requestError;

    @Inject
    AppConfigUtils appConfigUtils;

    @Inject
    AppLockState appLockState;

    @Inject
    EventReporter eventReporter;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    CommunicationUtil communicationUtil;

    @Inject
    GodModeDetector godModeDetector;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.api_list)
    RecyclerView apiList;

    private APIListAdapter apiListAdapter;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.api_list_layout)
    View apiListLayout;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.server_property_list)
    RecyclerView serverPropertyList;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.oauth_start_button)
    Button buttonAuthenticate;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.info_api_url_row)
    View infoApiUrlRow;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.info_user_row)
    View infoUserRow;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.user_password_layout)
    View userPasswordLayout;

    private AccountPropertyListAdapter accountPropertyListAdapter;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.server_property_layout)
    View serverPropertyLayout;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.status_layout)
    View statusLayout;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.status_text)
    TextView statusText;

    @SuppressWarnings("NullableProblems")
    @BindView(R.id.app_config)
    ItemView appConfigItemView;

    /**
     * Filled from saved state first, then from the intent, and overwritten by the extras of an
     * OAuth result.
     */
    @Nullable
    private Long accountId;
    /**
     * Form bundle carried through the OAuth flow. onInit applies it once and then clears it, so a
     * later re-init does not overwrite user edits.
     */
    @Nullable
    private Bundle authStateFormData;
    /**
     * Tokens passed to the lookup task and to updateOrCreateAccount. They come from the OAuth
     * callback, from the stored system account in onInit, or from a lookup result, and
     * clearCredentials drops them.
     */
    @Nullable
    private TokenResponse authResponse;
    /**
     * Persisted account being edited; null while a new account is being created.
     */
    @Nullable
    private AbaCliKAccount account;

    /**
     * Set by updateAccountInfo(true) from the accept action. A successful lookup then saves and
     * finishes, and a failed one shows an error dialog.
     */
    private boolean saveAndFinishIfValid;

    /**
     * Pending lookup. The accept action is ignored while it runs, and it is cancelled in onStop
     * and whenever verification is reset.
     */
    @Nullable
    private Future<LookupAccountInfoTask.Result> lookupAccountInfo;

    private AndroidAuthenticator authenticator;
    /**
     * When true, connecting and connected states hide the interactive views, and the lookup result
     * either starts OAuth or saves without user input.
     */
    private boolean autoConnect;

    public AccountDetailsActivity() {
        super(FormData.class);
        this.saveAndFinishIfValid = false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.date_time_preferences_row)
    public void onClickDateTimePreferences(View view) {
        // Nothing to configure until a stored account exists.
        if (account == null) {
            return;
        }

        final Intent intent = DateTimePreferencesActivity.getEditIntent(this, account);
        // Slide transitions are handed to the target activity through the ActivityUtils extras.
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivity(intent);
    }

    /**
     * Opens the account's target working hours.
     */
    private void onClickWorkingHours(View view) {
        if (account == null) {
            return;
        }

        // Passes the account's ID and name so the working hours list can work on this account.
        final Intent intent = new Intent(this, WorkinghoursListActivity.class);
        intent.putExtra(ManageWorkinghours.EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(ManageWorkinghours.EXTRA_ACCOUNT_NAME, account.getName());
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the ID lets a recreated activity keep an ID that came from OAuth extras rather
        // than from the launch intent.
        outState.putSerializable(STATE_ACCOUNT_ID, accountId);
    }

    /**
     * Create an intent to create a new account.
     *
     * @param caller Activity executing this intent.
     * @param type Account type, may be {@code null}.
     * @return A new intent.
     */
    public static Intent getCreateIntent(Context caller, final AbaCliKAccount.Type type) {
        // Only type.id is stored. createFormData reads it with a default of -1, so a null type
        // ends up as STANDALONE.
        final Intent result = new Intent(caller, AccountDetailsActivity.class);
        result.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_new);
        if (type != null) {
            result.putExtra(EXTRA_ACCOUNT_TYPE, type.id);
        }
        return result;
    }

    /**
     * Create an intent to edit an existing account.
     *
     * @param caller Activity executing this intent.
     * @param accountId ID of the account to edit.
     * @return A new intent, never {@code null}.
     */
    public static Intent getEditIntent(Context caller, @NonNull Long accountId) {
        // The account ID travels as a Serializable Long, and onPreBind reads it back with
        // getSerializableExtra.
        final Intent result = new Intent(caller, AccountDetailsActivity.class);
        result.putExtra(EXTRA_ACCOUNT_ID, accountId);
        result.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_edit);
        return result;
    }

    /**
     * Create an intent to edit an existing account.
     *
     * @param caller Activity executing this intent.
     * @param account Account to edit.
     * @return A new intent, never {@code null}.
     */
    public static Intent getEditIntent(Context caller, @NonNull AbaCliKAccount account) {
        return getEditIntent(caller, account.getId());
    }

    /**
     * Create an intent to connect to an existing account.
     *
     * @param caller Activity executing this intent.
     * @param accountId ID of the account to connect to.
     * @return A new intent, never {@code null}.
     */
    public static Intent getAutoConnectIntent(Context caller, @NonNull Long accountId) {
        // Same ID extra as editing, plus the auto-connect flag and the login title. The lookup
        // result then drives login without user input.
        final Intent result = new Intent(caller, AccountDetailsActivity.class);
        result.putExtra(EXTRA_ACCOUNT_ID, accountId);
        result.putExtra(EXTRA_AUTO_CONNECT, true);
        result.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_login);
        return result;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onPreBind(final Bundle savedInstanceState) {
        // Wires views and listeners, decides the account ID, consumes any OAuth result in the
        // intent and loads the account, all before FormActivity asks for initial data.
        super.onPreBind(savedInstanceState);

        // Get extras

        this.autoConnect = getIntent().getBooleanExtra(EXTRA_AUTO_CONNECT, false);

        // Create authenticator instance

        this.authenticator = communicationUtil.createAuthenticator(this);

        // Initialize API List

        apiListAdapter = new APIListAdapter(this);

        // The API list and the server property list are shown only while godModeDetector reports
        // active. Both are still filled after each lookup.
        apiListLayout.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);

        apiList.setAdapter(apiListAdapter);
        apiList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        apiList.setItemAnimator(new DefaultItemAnimator());
        // On a move gesture, the parent is asked not to intercept, so the nested list can scroll
        // inside the scrolling form. Returning false leaves the event to the list itself.
        apiList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // Initialize properties list

        accountPropertyListAdapter = new AccountPropertyListAdapter(this);

        serverPropertyLayout.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);

        serverPropertyList.setAdapter(accountPropertyListAdapter);
        serverPropertyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        serverPropertyList.setItemAnimator(new DefaultItemAnimator());
        // Same nested-scroll handling as the API list.
        serverPropertyList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // Register listeners

        findViewById(R.id.working_hours_row).setOnClickListener(this::onClickWorkingHours);
        // Starting OAuth needs a verified session, and its mandant, because the requested scopes
        // are built from the mandant.
        buttonAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session == null) {
                    return;
                }

                if (session.accountInfo.mandant == null) {
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "mandant not set", null);
                    return;
                }

                // Reads the form without validation, because violations are null here.
                final FormData data = getInput(null);
                data.authType = AbaCliKAccount.AuthType.NONE;
                // Picks the supported auth type that the server advertises. NONE remains when
                // there is no match, and no flow starts.
                for (AbaCliKAccount.AuthType type : SUPPORTED_AUTH_TYPES) {
                    if (session.accountInfo.authMethods.contains(type)) {
                        data.authType = type;
                    }
                }
                getFormAdapter().setCurrentData(data, false);

                if (data.authType != AbaCliKAccount.AuthType.NONE) {
                    AccountDetailsActivity.this.newJob(new Task<Object>() {
                        @Override
                        public Object execute(final TaskCallbacks callbacks) throws Exception {
                            try {
                                // The bundle carries the form, account ID, auto-connect flag and
                                // title through the external flow. The result callbacks in
                                // onPreBind read back the same keys, so both sides must change
                                // together.
                                final Bundle extra = new Bundle();
                                extra.putBundle("formData", getFormAdapter().toBundle(getFormAdapter().getData()));
                                extra.putSerializable("accountId", accountId);
                                extra.putBoolean("autoConnect", autoConnect);
                                extra.putString("title", getTitle().toString());

                                // Launch proper authentication flow depending on authentication type

                                switch (data.authType) {
                                    // Username and password need no external flow, so nothing is
                                    // launched.
                                    case USER_PASSWORD:
                                        break;

                                    case HMAC:
                                        // The app lock is suppressed before the user is sent to
                                        // the authorization flow.
                                        appLockState.suppressTemporarily();

                                        authenticator.startAuthorizationCodeFlow(
                                            URI.create(data.infoAPIUrl),
                                            URI.create("ch.abaclik://redirect/oauthcb"),
                                            "abaclik",
                                            AbaOAuth.getScopesWithMandant(session.accountInfo.mandant),
                                            AbaOAuth.getOptionalScopesWithMandant(session.accountInfo.mandant),
                                            AccountDetailsActivity.this.getComponentName(),
                                            0,
                                            extra
                                        );

                                        // This instance closes. The flow returns to this component
                                        // by intent, and a new instance restores its state from
                                        // the extras.
                                        finish();
                                }
                            } catch (OAuthException e) {
                                // Only OAuthException is turned into a user message here; other
                                // exceptions leave the task.
                                newMessage().forThrowable(e).show();
                            }
                            return null;
                        }
                    })
                        .inScope(TaskManager.LifecycleScope.STARTED)
                        .notify(new AbstractExecutionListener<Object>() {
                            // The button is disabled for the run and the status shows connecting,
                            // which in auto-connect mode also hides the interactive views.
                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                buttonAuthenticate.setEnabled(false);
                                setStatusRes(R.string.status_connecting, R.color.background_statusInfo);
                            }

                            @Override
                            public void onPostExecute() {
                                super.onPostExecute();
                                buttonAuthenticate.setEnabled(true);
                            }
                        })
                        .schedule();
                }
            }
        });

        // Set default values

        apiListAdapter.setDataByRef(Collections.emptyList());
        accountPropertyListAdapter.setDataByRef(Collections.emptyList());

        // Saved state wins over the launch intent, so an ID picked up after OAuth survives
        // recreation.
        if (savedInstanceState != null) {
            this.accountId = (Long)savedInstanceState.getSerializable(STATE_ACCOUNT_ID);
        }

        if (this.accountId == null) {
            this.accountId = (Long)getIntent().getSerializableExtra(EXTRA_ACCOUNT_ID);
        }

        // Both fields are cleared first, so only a result carried by this intent can set them.
        this.authStateFormData = null;
        this.authResponse = null;
        this.authenticator.handleResultIntent(getIntent(), new AndroidAuthenticatorCallbacks() {

            @Override
            public void onCodeReceived(AuthState authState, CodeResponse codeResponse, Bundle extras) {
            }

            @Override
            public void onTokenReceived(AuthState authState, TokenResponse tokenResponse, Bundle extras) {

                final String userData = authState.userData;

                Log.v(TAG, "userData: " + userData);

                try {
                    // Restores the state packed by the authenticate button. The token is kept for
                    // the lookup and for onSave.
                    authStateFormData = extras.getBundle("formData");
                    accountId = (Long)extras.getSerializable("accountId");
                    autoConnect = extras.getBoolean("autoConnect");
                    setTitle(extras.getString("title"));
                    authResponse = tokenResponse;
                } catch (Exception e) {
                    AccountDetailsActivity.this.newMessage().forThrowable(e).show();
                }
            }

            @Override
            public void onError(AuthState authState, ErrorInfo error, Bundle extras) {
                try {
                    // On error, only the form and the account ID are restored. The title and
                    // autoConnect keep their intent values.
                    authStateFormData = extras.getBundle("formData");
                    accountId = (Long)extras.getSerializable("accountId");
                    newMessage(AndroidOAuth.createErrorMessage(AccountDetailsActivity.this, error)).show();
                } catch (Exception e) {
                    AccountDetailsActivity.this.newMessage().forThrowable(e).show();
                }
            }

            @Override
            public void onTokenRefreshed(AuthState authState, TokenRefreshResponse tokenResponse, Bundle extras) {

            }

        });

        // Load data

        account = daoSession.getAbaCliKAccountDao().load(accountId);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onInit(final FormData data) {
        // Prepares the form for the current account. It also applies the form state returned by
        // OAuth and restores stored tokens.
        super.onInit(data);

        // Form state returned by OAuth replaces the loaded data, and a decoding failure aborts
        // with an IllegalStateException.
        if (authStateFormData != null) {
            try {
                getFormAdapter().bundleToDto(authStateFormData, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            authStateFormData = null;
        }

        // An account with a global ID counts as managed. Example: a stored account with a global
        // ID is not writable, while a new account (account null) always is.
        boolean isAccount = account != null;
        boolean isAccountManaged = isAccount && account.getGlobalId() != null;
        boolean isWritable = account == null || (!isAccountManaged && !account.getReadonly());
        boolean isAutoLoginEnabled = (isAccount &&
            !AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.getGlobalId().equals(account.getGlobalId()));

        // Label for password field

        final Account systemAccount = account != null ? accountManager.findSystemAccount(account) : null;

        final FormAdapter<FormData> formAdapter = getFormAdapter();
        formAdapter.setHint(R.id.password_text, systemAccount == null
            ? R.string.hint_account_password
            : R.string.hint_account_password_unchanged);
        formAdapter.setEditable(isWritable);

        // Resets verification, rebuilds the option actions and defaults a missing type to
        // STANDALONE.
        updateAccountType(data);

        // Try to obtain user info from stored account

        data.infoUser = null;
        // The stored user info's preferred_username is shown when present; otherwise infoUser
        // stays null.
        if (account != null
            && accountManager.getUserInfo(account) != null
            && accountManager.getUserInfo(account).get("preferred_username") != null) {
            data.infoUser = accountManager.getUserInfo(account)
                .get("preferred_username")
                .asText();
        }

        // Intent to account preferences

        final boolean enableAccountSettings = account != null;
        findViewById(R.id.account_settings).setVisibility(enableAccountSettings
            ? View.VISIBLE
            : View.GONE);

        // App configuration applies only to stored accounts of type ABACUS.
        final boolean enableAppConfiguration = (enableAccountSettings &&
            account.getTypeEnum() == AbaCliKAccount.Type.ABACUS);
        findViewById(R.id.app_config_row).setVisibility(enableAppConfiguration
            ? View.VISIBLE
            : View.GONE);

        if (enableAppConfiguration) {
            appConfigItemView.setAdapter(new AppConfigItemAdapter(this, () -> {
                final Intent intent = new Intent(this, AppConfigListActivity.class);
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                intent.putExtra(AppConfigListActivity.EXTRA_ACCOUNT_ID, account.getId());
                intent.putExtra(ListActivity.EXTRA_HINT_NO_DATA, R.string.hint_list_empty);
                startActivity(intent);
            }));
        }

        // Restore tokens from account if not already set

        if (data.systemAccount != null && authResponse == null) {
            authResponse = new TokenRefreshResponse();
            authResponse.refreshToken = accountManager.peekAuthToken(data.systemAccount,
                AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
            authResponse.accessToken = accountManager.peekAuthToken(data.systemAccount,
                AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the active app configuration each time the activity resumes, so a choice made
        // in AppConfigListActivity appears on return.
        super.onResume();

        // Show current app configuration

        final boolean enableAppConfiguration = (account != null &&
            account.getTypeEnum() == AbaCliKAccount.Type.ABACUS);

        if (enableAppConfiguration) {
            // Update currently active app configuration

            final JsonObject root = accountManager.getConfiguration(account).getActiveAppConfiguration();
            if (root != null && root != JSONObject.NULL) {
                final AppConfigItem config = new AppConfigItem();
                // Only the description of the active configuration is shown.
                config.description = root.get("description").getAsString();
                appConfigItemView.setItem(config);
            } else {
                appConfigItemView.setItem(null);
            }
        }
    }

    /**
     * Rebuilds the options menu. Refresh is offered only for remote account types, and accept only
     * while the form is editable.
     */
    private void updateActions(final FormData data) {
        getOptionsActionMap().clear();

        if (data.accountType != null && data.accountType.remote) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_refresh, R.string.action_refresh, new Runnable() {
                @Override
                public void run() {
                    resetInputFocus();
                    refresh();
                }
            });
        }

        if (getFormAdapter().isEditable()) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
                @Override
                public void run() {
                    // Accept is ignored while a lookup is pending. An ABACUS account without a
                    // session is verified first and saved only if the lookup succeeds.
                    if (lookupAccountInfo == null || lookupAccountInfo.isCancelled() || lookupAccountInfo.isDone()) {
                        FormData data = getFormAdapter().getData();
                        if (data.accountType == AbaCliKAccount.Type.ABACUS && session == null) {
                            updateAccountInfo(true);
                        } else {
                            saveAndFinish();
                        }
                    }
                }
            });
        }

        notifyOptionsActionMapChanged();
    }

    @Override
    public boolean onChange(final int id, final Object newValue) {
        FormData data = getFormAdapter().getData();

        switch (id) {
            case R.id.username_text:
            case R.id.password_text:
                resetVerificationStatus();
                break;
            case R.id.verification_code_text:
                clearCredentials();
                if (data.amid != null && data.amid.length() == Configuration.AMID_LENGTH) {
                    updateAccountInfo(false);
                }
                break;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        focusContentView();
    }

    /**
     * Adds the current form's violations. When there are any, interaction is restored and the
     * message is shown for the account's ID, which may be null.
     */
    private void validate(AbaCliKAccount account, List<SchemaViolation> violations) {
        final FormData formData = getFormAdapter().getData();

        validate(account, formData, violations);
        if (!violations.isEmpty()) {
            toggleInteractive(true);
            showValidationMessage(this, account.getId(), violations);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels any pending lookup so its result is not applied to a stopped activity.
        if (lookupAccountInfo != null) {
            lookupAccountInfo.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the authenticator created in onPreBind.
        authenticator.destroy();
    }

    @Override
    protected void onSave(final FormData data) {
        // The account is rebuilt from the form and saved with the auth type, whether a password
        // was entered, and the current tokens.
        final AbaCliKAccount account = createAccount(data);
        final BasicAccountManager.Result result =
            accountManager.updateOrCreateAccount(this,
                account,
                data.authType,
                data.password != null,
                data.password,
                authResponse);

        // Report analytics

        this.account = account;

        switch (result) {
            case CREATED:
                eventReporter.reportAccountCreated(account);
                // A newly created account becomes the current account.
                accountManager.setCurrentAccount(account);
                break;
            case UPDATED:
                eventReporter.reportAccountUpdated(account);
                break;
            case FAILED:
                newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_save)
                    .show();
                break;
        }
    }

    /**
     * Reloads the stored account, then verifies again without saving.
     */
    @Override
    protected void onRefresh() {
        if (account != null) {
            daoSession.refresh(account);
        }
        updateAccountInfo(false);
    }

    @NonNull
    public AbaCliKAccount getAccount() {
        return createAccount(getInput(null));
    }

    /**
     * Any non-empty message, such as an error, restores interaction.
     */
    private void setStatus(final CharSequence statusMessage, final int color) {
        setStatusString(statusMessage, color);
        if (!TextUtils.isEmpty(statusMessage)) {
            toggleInteractive(true);
        }
    }

    /**
     * A resource ID of 0 hides the banner. In auto-connect mode, connecting and connected hide the
     * interactive views, and any other status brings them back.
     */
    private void setStatusRes(final int statusMessageRes, final int colorRes) {
        final CharSequence statusMessage = statusMessageRes != 0 ? getText(statusMessageRes) : null;
        setStatusString(statusMessage, ContextCompat.getColor(this, colorRes));
        if (autoConnect) {
            switch (statusMessageRes) {
                case R.string.status_connecting:
                case R.string.status_connected:
                    toggleInteractive(false);
                    break;

                default:
                    toggleInteractive(true);
                    break;
            }
        }
    }

    /**
     * The background is mutated before recolouring, so the shared drawable used by other views
     * keeps its colour.
     */
    private void setStatusString(final CharSequence statusMessage, final int color) {
        statusLayout.setVisibility(TextUtils.isEmpty(statusMessage) ? View.GONE : View.VISIBLE);
        GradientDrawable gradientDrawable = (GradientDrawable)statusText.getBackground().mutate();
        gradientDrawable.setColor(color);
        statusText.setBackground(gradientDrawable);
        statusText.setText(statusMessage);
        statusText.setTextColor(Color.WHITE);
    }

    /**
     * Switches between the views tagged interactive and those tagged non-interactive. The
     * traversal does not descend into a tagged view, so its children keep their own visibility.
     */
    private void toggleInteractive(final boolean enabled) {
        if (enabled) {
            updateActions(getFormAdapter().getData());
        } else {
            getOptionsActionMap().clear();
            notifyOptionsActionMapChanged();
        }

        final String interactiveTag = getString(R.string.tag_interactive);
        final String nonInteractiveTag = getString(R.string.tag_non_interactive);
        ViewUtils.traverse((ViewGroup)findViewById(android.R.id.content), (view) -> {
            if (interactiveTag.equals(view.getTag())) {
                view.setVisibility(enabled ? View.VISIBLE : View.GONE);
                return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
            }
            if (nonInteractiveTag.equals(view.getTag())) {
                view.setVisibility(!enabled ? View.VISIBLE : View.GONE);
                return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
            }
            return ViewUtils.ViewVisitor.Action.DESCEND;
        });
    }

    /**
     * Drops the session, auth type, username, password, tokens and server info, and marks the
     * account disconnected. It runs when the AMID changes.
     */
    private void clearCredentials() {
        resetVerificationStatus();

        FormData data = getFormAdapter().getData();
        data.authType = AbaCliKAccount.AuthType.NONE;
        data.username = null;
        data.password = null;
        authResponse = null;
        data.infoUser = null;
        data.infoAPIUrl = null;
        getFormAdapter().setHint(R.id.password_text, R.string.hint_account_password);
        getFormAdapter().setCurrentData(data, false);

        setStatusRes(R.string.status_disconnected, R.color.background_statusInfo);

        updateUI(data);
    }

    /**
     * Cancels any pending lookup and forgets its results, including a pending save request.
     */
    private void resetVerificationStatus() {
        if (lookupAccountInfo != null) {
            lookupAccountInfo.cancel(true);
            lookupAccountInfo = null;
        }

        requestError = null;
        session = null;
        saveAndFinishIfValid = false;
    }

    /**
     * A missing type becomes STANDALONE, and the ABACUS settings block is shown only for type
     * ABACUS.
     */
    private void updateAccountType(final FormData data) {
        resetVerificationStatus();
        updateActions(data);

        if (data.accountType == null) {
            data.accountType = AbaCliKAccount.Type.STANDALONE;
        }
        final boolean abaCliK2 = data.accountType == AbaCliKAccount.Type.ABACUS;

        findViewById(R.id.account_type_abacus_settings).setVisibility(abaCliK2 ? View.VISIBLE : View.GONE);

        // The soft keyboard is shown again for whichever view still has focus after the layout
        // change.
        final View focus = getCurrentFocus();
        if (focus != null) {
            ViewUtils.showSoftInput(this, focus, true);
        }
    }

    /**
     * Starts a lookup only for a full-length AMID. Example: a non-empty AMID shorter than
     * AMID_LENGTH shows the invalid status, and an empty one hides the banner.
     */
    private void updateAccountInfo(final boolean saveAndFinishIfValid) {
        Log.d(TAG, "updateAccountInfo(" + saveAndFinishIfValid + ")");

        resetVerificationStatus();

        this.saveAndFinishIfValid = saveAndFinishIfValid;

        final FormData data = getFormAdapter().getData();
        if (data.amid == null || data.amid.length() < Configuration.AMID_LENGTH) {
            if (!TextUtils.isEmpty(data.amid)) {
                setStatusRes(R.string.auth_status_amid_invalid, R.color.background_statusError);
            } else {
                setStatusRes(0, R.color.background_statusInfo);
            }
        } else {
            // The stored password is fetched when none was typed. A failure leaves it null, and
            // the user is then asked for it.
            if (data.password == null && account != null) {
                try {
                    // Try getting password from system manager

                    data.password = accountManager.getPassword(account);
                } catch (Exception e) {
                    // Password not accessible, will be requested interactively
                }
            }

            @SuppressWarnings("ConstantConditions") final LookupAccountInfoTask task =
                new LookupAccountInfoTask(this,
                    data,
                    authResponse,
                    new LookupAccountInfoTask.StatusCallback() {
                        // The callback may fire off the UI thread, so the status update is posted
                        // to the UI thread.
                        @Override
                        public void onStatusChanged(String oldStatus) {
                            postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setStatusRes(R.string.status_connecting, R.color.background_statusInfo);
                                }
                            });
                        }
                    },
                    account != null
                        ? accountManager.getConfiguration(account)
                        : null);

            final AccountInfoExecutionListener listener = new AccountInfoExecutionListener(data);
            // Scheduled in the CREATED scope, and the Future is kept so that a reset or onStop can
            // cancel it.
            this.lookupAccountInfo = scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, listener, null, 0L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Applies a lookup outcome to the form, status banner, debug lists and stored account,
     * capturing the form data of the lookup that started it.
     */
    private class AccountInfoExecutionListener implements ExecutionListener<LookupAccountInfoTask.Result> {
        private final FormData formData;

        public AccountInfoExecutionListener(FormData formData) {
            this.formData = formData;
        }

        @Override
        public void onExecutionFailed(Throwable error) {
            // A failure clears both debug lists and shows the error in the banner.
            requestError = notificationManager.getErrorDescriptor(error);
            apiListAdapter.setDataByRef(Collections.emptyList());
            accountPropertyListAdapter.setDataByRef(Collections.emptyList());

            final StringBuilder statusText = new StringBuilder();
            ErrorDescriptor.print(AccountDetailsActivity.this, statusText, requestError, 0);
            setStatus(statusText, ContextCompat.getColor(AccountDetailsActivity.this, R.color.background_statusError));

            // Errors are logged unless they are OAuthExceptions whose error info is marked fatal.
            if (!(error instanceof OAuthException) || !((OAuthException) error).getErrorInfo().isFatal()) {
                notificationManager.log(LogMessage.Level.ERROR, TAG, statusText, error);
            }

            // When accept triggered the lookup, the failure is also shown as a dialog.
            if (saveAndFinishIfValid) {
                newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_credentials_not_verified)
                    .withMessage(requestError.getMessage() != 0
                        ? getString(requestError.getMessage())
                        : null)
                    .show();
            }

            revalidate();
        }

        @Override
        public void onExecutionFinished(final LookupAccountInfoTask.Result result) {
            // The session, tokens and status are stored before the form update, because validate
            // and updateUI read them.
            session = result;
            authResponse = result.tokens;
            requestError = result.authenticationStatus;

            final FormData data = getFormAdapter().getData();
            // The current auth type is kept if the server supports it; otherwise the first
            // supported type the server offers is used, or NONE.
            if (data.authType == null || !result.accountInfo.authMethods.contains(data.authType)) {
                data.authType = AbaCliKAccount.AuthType.NONE;
                for (AbaCliKAccount.AuthType type : SUPPORTED_AUTH_TYPES) {
                    if (result.accountInfo.authMethods.contains(type)) {
                        data.authType = type;
                        break;
                    }
                }
            }
            data.infoAPIUrl = result.accountInfo.url;
            // The server description fills the name only when the user left it empty.
            if (TextUtils.isEmpty(data.accountName)) {
                data.accountName = result.accountInfo.description;
            }
            data.infoUser = null;
            if (session.accountInfo.userInfo != null
                && session.accountInfo.userInfo.get("preferred_username") != null) {
                data.infoUser = session.accountInfo.userInfo.get("preferred_username").asText();
            }

            getFormAdapter().setCurrentData(data, false);
            updateUI(data);

            // Stored configuration and user info are updated only for a persisted account whose
            // AMID matches the server's. Inside the transaction, the account is refreshed first
            // and written only if something changed.
            if (account != null && account.getId() != null && result.accountInfo != null && result.accountInfo.userInfo != null) {
                if (Objects.equals(account.getVerificationCode(), result.accountInfo.amid)) {
                    daoSession.callInTxNoException(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            daoSession.getAbaCliKAccountDao().refresh(account);
                            boolean changed = accountManager.setConfiguration(account, result.accountConfigurations);
                            changed |= accountManager.setUserInfo(account, result.accountInfo.userInfo);
                            if (changed) {
                                accountManager.update(account);
                            }
                            return changed;
                        }
                    });   // Ignore update failure and continue with credentials
                }
            }
            // A pending accept saves now; otherwise revalidation just refreshes the status.
            if (saveAndFinishIfValid) {
                saveAndFinish();
            } else {
                revalidate();
            }

            ViewUtils.setAdapterAndData(apiList, apiListAdapter, new ViewUtils.AdapterUpdateCallback<APIListAdapter>() {
                @Override
                public void updateAdapter(final APIListAdapter adapter) {
                    // Ordered by name, then version, with nulls allowed. contains() uses this
                    // comparator, so a server entry counts as in use when its name and version
                    // match an active API.
                    final Set<APIEntry> activeAPIs = new TreeSet<>(new Comparator<APIEntry>() {
                        @Override
                        public int compare(APIEntry e1, APIEntry e2) {
                            int result = ch.abacus.android.lib.util.Objects.nullSafeCompare(e1.getName(), e2.getName());
                            if (result != 0) return result;
                            return ch.abacus.android.lib.util.Objects.nullSafeCompare(e1.getVersion(), e2.getVersion());
                        }
                    });
                    if (account != null) {
                        // Collects the active API for each supported key; keys without an active
                        // API throw and are skipped.
                        for (Map.Entry<String, ?> entry : ApiHelper.SUPPORTED_APIS.entrySet()) {
                            try {
                                activeAPIs.add(ApiHelper.getInstance().getActiveAPIOrThrow(account, entry.getKey()));
                            } catch (Exception ignore) {
                                // Ignore APIs that are not active
                            }
                        }
                    }
                    final List<APIEntry> supportedAPIs = result.accountInfo.supportedAPIs;
                    // A null or empty server list gives an empty adapter.
                    adapter.setDataByRef(supportedAPIs != null && !supportedAPIs.isEmpty()
                        ? Lists.newArrayList(Iterables.transform(result.accountInfo.supportedAPIs, new Function<APIEntry, APIListAdapter.APIInfo>() {
                        @Override
                        public APIListAdapter.APIInfo apply(APIEntry input) {
                            final APIListAdapter.APIInfo info = new APIListAdapter.APIInfo();
                            info.apiEntry = input;
                            info.status = activeAPIs.contains(input)
                                ? APIListAdapter.APIInfo.Status.IN_USE
                                : APIListAdapter.APIInfo.Status.NOT_IN_USE;
                            return info;
                        }
                    }))
                        : Collections.<APIListAdapter.APIInfo>emptyList());
                }
            });

            ViewUtils.setAdapterAndData(serverPropertyList, accountPropertyListAdapter, new ViewUtils.AdapterUpdateCallback<AccountPropertyListAdapter>() {
                @Override
                public void updateAdapter(AccountPropertyListAdapter adapter) {
                    final List<Property> properties;
                    // Known features are converted and hinted with their enum name, unknown ones
                    // are shown raw, and null features give an empty list.
                    if (result.accountInfo.features != null) {
                        properties = new ArrayList<>();
                        for (Map.Entry<String, Object> feature : result.accountInfo.features.entrySet()) {
                            final ServerFeature serverFeature = ServerFeature.forId(feature.getKey());
                            if (serverFeature != null) {
                                properties.add(createAccountProperty(feature.getKey(),
                                    serverFeature.convert(feature.getValue()),
                                    serverFeature.name()));
                            } else {
                                properties.add(createAccountProperty(feature.getKey(),
                                    feature.getValue(),
                                    null));
                            }
                        }
                    } else {
                        properties = Collections.emptyList();
                    }
                    adapter.setDataByRef(properties);
                }
            });

            // A throwable in an otherwise finished result still replaces the status with its
            // error.
            if (result.throwable != null) {
                requestError = notificationManager.getErrorDescriptor(result.throwable);

                final StringBuilder statusText = new StringBuilder();
                ErrorDescriptor.print(AccountDetailsActivity.this, statusText, requestError, 0);
                setStatus(statusText, ContextCompat.getColor(AccountDetailsActivity.this, R.color.background_statusError));
            }

            // Auto-connect with missing credentials and HMAC starts OAuth by clicking the button,
            // success saves, and every other status leaves the form for the user.
            if (autoConnect) {
                switch (result.authenticationStatus) {
                    case MissingCredentials:
                        if (data.authType == AbaCliKAccount.AuthType.HMAC) {
                            // Try to perform full OAuth authentication automatically

                            buttonAuthenticate.performClick();
                        }
                        break;
                    case Success:
                        saveAndFinish();
                        break;
                }
            }
        }

        /**
         * The listener needs no start, progress or cancel handling, and it never reports itself
         * cancelled.
         */
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onProgressChanged(int current, int total) {

        }

        @Override
        public void onMetaInfoChanged(String oldTitle, String oldMessage) {

        }

        @Override
        public void onExecutionCancelled() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    /**
     * Boolean values get a true or false icon, and everything else gets the generic icon. Example:
     * value "42" shows the generic icon with text "42", and null shows no text.
     */
    private static Property createAccountProperty(String title, Object value, String hint) {
        return new Property(value instanceof Boolean
            ? (Boolean)value ? R.drawable.ic_property_true : R.drawable.ic_property_false
            : R.drawable.ic_property, title, value != null ? value.toString() : null, hint);
    }

    /**
     * Fills the form from a stored account, or from the type and AMID extras of the intent for a
     * new account.
     */
    private FormData createFormData(AbaCliKAccount account) {
        FormData data = new FormData();
        data.account = account;
        if (account != null) {
            data.accountType = account.getTypeEnum();
            data.amid = account.getVerificationCode();
            data.accountName = account.getName();
            data.infoAPIUrl = account.getUrl();
            data.username = account.getUsername();

            try {
                data.systemAccount = accountManager.getSystemAccount(account);
                // Without a system account, both systemAccount and authType stay null.
                data.authType = accountManager.getAuthType(data.systemAccount);
            } catch (AccountNotFoundException ignored) {
                // No system account, auth type stays unset
            }
        } else {
            // A missing type extra reads as -1, and a missing or unknown ID gives null, which
            // becomes STANDALONE.
            data.accountType = AbaCliKAccount.Type.fromId(getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, -1));
            if (data.accountType == null) {
                data.accountType = AbaCliKAccount.Type.STANDALONE;
            }

            data.amid = getIntent().getStringExtra(EXTRA_AMID);
        }
        return data;
    }

    /**
     * Stored identity and metadata are copied from the loaded account, a new account defaults to
     * business, and the form then overrides the type, name, AMID, URL and username. Blank strings
     * become null.
     */
    private AbaCliKAccount createAccount(FormData data) {
        AbaCliKAccount account = new AbaCliKAccount();
        if (this.account != null) {
            account.setId(this.account.getId());
            account.setGlobalId(this.account.getGlobalId());
            account.setAndroidAccountId(this.account.getAndroidAccountId());
            account.setType(this.account.getType());
            account.setBusiness(this.account.getBusiness());
            account.setName(this.account.getName());
            account.setDescription(this.account.getDescription());
            account.setReadonly(this.account.getReadonly());
            account.setProperties(this.account.getProperties());
        } else {
            account.setBusiness(true);
        }
        account.setTypeEnum(data.accountType);
        // Metadata comes from the current session, or from null when the credentials are
        // unverified.
        communicationUtil.setAccountMetaData(account, session != null ? session.accountInfo : null);
        account.setName(!StringUtils.isNullOrBlank(data.accountName) ? data.accountName : null);
        account.setVerificationCode(!StringUtils.isNullOrBlank(data.amid) ? data.amid : null);
        account.setUrl(!StringUtils.isNullOrBlank(data.infoAPIUrl) ? data.infoAPIUrl : null);
        account.setUsername(!StringUtils.isNullOrBlank(data.username) ? data.username : null);
        return account;
    }

    @Nullable
    @Override
    protected FormData getInput(@Nullable List<SchemaViolation> violations) {
        // Validation runs only when the caller passes a list to collect violations.
        FormData data = super.getInput(violations);
        if (violations != null) {
            validate(createAccount(data), violations);
        }
        return data;
    }

    @Override
    protected FormData loadDefaultData() {
        // Starting values for a new form: STANDALONE with no authentication.
        FormData data = new FormData();
        data.accountType = AbaCliKAccount.Type.STANDALONE;
        data.authType = AbaCliKAccount.AuthType.NONE;
        return data;
    }

    @Override
    protected FormData loadInitialData() {
        // Delegates to createFormData for the loaded account, or for the intent extras when
        // account is null.
        return createFormData(account);
    }

    @Override
    protected void onFormDataSet(FormData dto) {
        updateUI(dto);
    }

    /**
     * A type outside the supported list is replaced by the first supported type. With only HMAC
     * listed, every input resolves to HMAC, so the authenticate button shows and the password
     * layout is hidden.
     */
    private boolean updateAuthTypeLayout(final AbaCliKAccount.AuthType dataAuthType, final Set<AbaCliKAccount.AuthType> auth) {
        @SuppressWarnings("UnnecessaryLocalVariable") AbaCliKAccount.AuthType type = dataAuthType;
        if (!SUPPORTED_AUTH_TYPES.contains(type)) {
            final EnumSet<AbaCliKAccount.AuthType> intersection = EnumSet.allOf(AbaCliKAccount.AuthType.class);
            intersection.retainAll(SUPPORTED_AUTH_TYPES);
            if (!intersection.isEmpty()) {
                type = intersection.iterator().next();
            }
        }
        final boolean success;
        int oauth;
        int usernamePassword;
        if (SUPPORTED_AUTH_TYPES.contains(type)) {
            switch (type) {
                case HMAC:
                    oauth = View.VISIBLE;
                    usernamePassword = View.GONE;
                    success = true;
                    break;
                case USER_PASSWORD:
                    oauth = View.GONE;
                    usernamePassword = View.VISIBLE;
                    success = true;
                    break;
                default:
                    oauth = View.GONE;
                    usernamePassword = View.GONE;
                    success = false;
                    break;
            }
        } else {
            oauth = View.GONE;
            usernamePassword = View.GONE;
            success = false;
        }

        buttonAuthenticate.setVisibility(oauth);
        userPasswordLayout.setVisibility(usernamePassword);
        return success;
    }

    private void updatePropertiesLayout(FormData dto) {
        // The API URL and user rows appear only when their values are non-empty.
        infoApiUrlRow.setVisibility(!TextUtils.isEmpty(dto.infoAPIUrl) ? View.VISIBLE : View.GONE);
        infoUserRow.setVisibility(!TextUtils.isEmpty(dto.infoUser) ? View.VISIBLE : View.GONE);
    }

    private void updateUI(final FormData dto) {
        // Refreshes the auth layout and the info rows from the form data, passing the server's
        // auth methods when a session exists.
        updateAuthTypeLayout(dto.authType, session != null
            ? session.accountInfo.authMethods
            : Collections.<AbaCliKAccount.AuthType>emptySet());
        updatePropertiesLayout(dto);
    }

    private void revalidate() {
        // The violations are discarded; the call is made for validate's status banner updates.
        List<SchemaViolation> violations = new ArrayList<>();
        final FormData data = getInput(null);
        final AbaCliKAccount account = createAccount(data);

        validate(account, data, violations);
    }

    /**
     * Remote types need a session whose status is Success, a user ID and no other account with the
     * same AMID and remote user. Every type needs a non-blank name that no other account uses.
     */
    private void validate(AbaCliKAccount account, FormData data, List<SchemaViolation> violations) {
        if (data.accountType.remote) {
            if (session == null) {
                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getString(R.string.error_credentials_not_verified));
                violations.add(violation);
            } else {
                if (session.authenticationStatus != AuthenticationStatus.Success) {
                    String errorMessage = session.authenticationStatus.getTranslatedMessage(this);
                    String violationMessage;
                    // Default banner colour; the branches below replace it for errors and info.
                    int color = R.color.background_statusSuccess;
                    switch (session.authenticationStatus) {
                        case Success:
                            violationMessage = errorMessage;
                            break;
                        // With a supported auth type, the banner is hidden (null message) but the
                        // violation is still recorded.
                        case MissingCredentials: {
                            if (!SUPPORTED_AUTH_TYPES.contains(data.authType)) {
                                errorMessage = getString(R.string.auth_status_no_suitable_authentication_method_found);
                                violationMessage = errorMessage;
                                color = R.color.background_statusError;
                            } else {
                                // Hide the status, only report the violation
                                color = R.color.background_statusInfo;
                                violationMessage = errorMessage;
                                errorMessage = null;
                            }
                            break;
                        }
                        default:
                            violationMessage = errorMessage;
                            color = R.color.background_statusError;
                            break;
                    }

                    setStatus(errorMessage, ContextCompat.getColor(this, color));
                    SchemaViolation violation = new SchemaViolation();
                    violation.nonLocalizedMessage(violationMessage);
                    violations.add(violation);
                } else {
                    // A successful login without a user ID is treated as an invalid response.
                    if (!StringUtils.isNullOrBlank(session.accountInfo.userId)) {
                        setStatusRes(R.string.status_connected, R.color.background_statusSuccess);
                    } else {
                        setStatusRes(R.string.error_response_invalid, R.color.background_statusError);

                        SchemaViolation violation = new SchemaViolation();
                        violation.nonLocalizedMessage(getString(R.string.error_response_invalid));
                        violations.add(violation);
                    }

                    if (account.getVerificationCode() != null && account.getRemoteUserId() != null) {
                        List<AbaCliKAccount> conflictingAccounts = accountManager
                            .loadByAmIdAndRemoteUserId(account.getVerificationCode(), account.getRemoteUserId());
                        Long id = account.getId();
                        for (AbaCliKAccount conflictingAccount : conflictingAccounts) {
                            // Another stored account with the same AMID and remote user blocks
                            // saving; this account's own ID is excluded.
                            if (conflictingAccount.getId() != null && (id == null || !id.equals(conflictingAccount.getId()))) {
                                SchemaViolation violation = new SchemaViolation();
                                violation.nonLocalizedMessage(getString(R.string.validation_error_existing_account_user));
                                violations.add(violation);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A blank name is a violation. Otherwise any stored account with the same name other than
        // this one is reported once.
        if (StringUtils.isNullOrBlank(account.getName())) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account_name));
            violations.add(violation);
        } else {
            // Look for duplicate account names

            for (AbaCliKAccount conflictingAccount : accountManager.loadByUserDefinedName(account.getName())) {
                if (account.getId() != null && account.getId().equals(conflictingAccount.getId())) {
                    continue;
                }

                SchemaViolation violation = new SchemaViolation();
                violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_account_name));
                violations.add(violation);
                break;
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.verification_code_text)
    public void onClickAmid() {
        // Opens the AMID dialog, which calls back onCheckAmid and onSetAmid.
        final EnterAmidDialogFragment dialog = new EnterAmidDialogFragment();
        dialog.show(getSupportFragmentManager(), EnterAmidDialogFragment.class.getName());
    }

    @Override
    public void onCheckAmid(String amid, final CheckAmidTaskListener listener) {
        // Checks the AMID in the background. A failure passes null, which is distinct from a false
        // result.
        final CheckAmidTask task = new CheckAmidTask(this, amid);
        scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener<Boolean>() {
            @Override
            public void onExecutionFinished(Boolean result) {
                listener.onCheckedAmid(result);
            }

            @Override
            public void onExecutionFailed(Throwable e) {
                listener.onCheckedAmid(null);
            }
        }, null);
    }

    @Override
    public void onSetAmid(String amid) {
        // Writes the AMID chosen in the dialog into the verification code field.
        getFormAdapter().setCurrentValue(R.id.verification_code_text, amid, true);
    }
}
