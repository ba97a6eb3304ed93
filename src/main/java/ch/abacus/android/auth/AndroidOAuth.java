/*
 * Validates OAuth callback URIs against those declared in AuthFlowActivity's metadata, turns OAuth
 * error information into localized titles and message texts, and builds the intents that open the
 * authorization page and deliver the redirect back to AuthFlowActivity. The callback list is read
 * lazily on the first validity check and kept in two static fields for the life of the process.
 * Only isValidCallbackUri uses that cache; the error helpers and intent factories work without it.
 * Error titles and bodies come from string resources looked up by OAuth error key or by error
 * type, with text fallbacks when no resource applies.
 */
package ch.abacus.android.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;

import com.google.common.collect.ImmutableBiMap;

import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AndroidOAuth {

    /**
     * Metadata key on AuthFlowActivity whose value is either a string-array resource id or a
     * string of callback URIs separated by spaces, pipes, tabs or line breaks; a "*" entry allows
     * any callback URI.
     */
    public static final String ACTIVITY_META_DATA_URI_SCHEMES = "callback_uris";
    /**
     * Maps each OAuth error key to a pair of string resources: index 0 is the title and index 1
     * the message body, where 0 means no message resource, so the body falls back to the error's
     * default description.
     */
    private static final Map<String, int[]> ERROR_RESOURCES =
            new ImmutableBiMap.Builder<String, int[]>()
                    .put(OAuth2.ErrorKey.INVALID_REQUEST.key,
                            new int[] {
                                    R.string.error_title_oauth_invalid_request,
                                    0 })
                    .put(OAuth2.ErrorKey.UNAUTHORIZED_CLIENT.key,
                            new int[] {
                                    R.string.error_title_oauth_unauthorized_client,
                                    0 })
                    .put(OAuth2.ErrorKey.ACCESS_DENIED.key,
                            new int[] {
                                    R.string.error_title_oauth_access_denied,
                                    0 })
                    .put(OAuth2.ErrorKey.UNSUPPORTED_RESPONSE_TYPE.key,
                            new int[] {
                                    R.string.error_title_oauth_unsupported_response_type,
                                    0 })
                    .put(OAuth2.ErrorKey.INVALID_SCOPE.key,
                            new int[] {
                                    R.string.error_title_oauth_invalid_scope,
                                    0 })
                    .put(OAuth2.ErrorKey.SERVER_ERROR.key,
                            new int[] {
                                    R.string.error_title_oauth_server_error,
                                    0 })
                    .put(OAuth2.ErrorKey.TEMPORARILY_UNAVAILABLE.key,
                            new int[] {
                                    R.string.error_title_oauth_temporarily_unavailable,
                                    0 })
                    .put(OAuth2.ErrorKey.INVALID_CLIENT.key,
                            new int[] {
                                    R.string.error_title_oauth_invalid_client,
                                    0 })
                    .put(OAuth2.ErrorKey.INVALID_GRANT.key,
                            new int[] {
                                    R.string.error_title_oauth_invalid_grant,
                                    0 })
                    .put(OAuth2.ErrorKey.UNSUPPORTED_GRANT_TYPE.key,
                            new int[] {
                                    R.string.error_title_oauth_unsupported_grant_type,
                                    0 })
                    .build();
    /**
     * Null until init succeeds; then holds the parsed and validated callback URIs, excluding "*".
     */
    private static Set<Uri> knownCallbackUris;
    /**
     * Set by init when the declared list contains "*".
     */
    private static boolean allowAllCallbackUris;

    /**
     * Runs only while the cache is null. Any failure, including a rejected URI, is rethrown as a
     * configuration IllegalStateException and leaves the cache null, so the next call tries again.
     * Both fields are assigned only after every entry has been validated.
     */
    private static void init(final Context context) {

        if (knownCallbackUris == null) {
            try {
                // Create list of registered URI schemes once for all
                final Set<String> registeredUriList = new LinkedHashSet<>();
                final Bundle metaData = context
                        .getPackageManager()
                        .getActivityInfo(
                                new ComponentName(context,
                                        AuthFlowActivity.class),
                                PackageManager.GET_META_DATA).metaData;
                Object uriSchemes = (metaData != null
                        ? metaData.get(ACTIVITY_META_DATA_URI_SCHEMES) : null);

                // With no metadata entry at all, every callback URI is allowed.
                if (uriSchemes == null) {
                    uriSchemes = "*";
                }
                if (uriSchemes instanceof Integer) {
                    // Resolve to string array
                    for (final String uri : context.getResources()
                            .getStringArray((Integer)uriSchemes)) {
                        registeredUriList.add(uri);
                    }
                } else if (uriSchemes instanceof String) {
                    // Parse string using any "[ |\t\r\n]+" expression
                    for (final String uri : ((String)uriSchemes)
                            .split("[ |\t\r\n]+")) {
                        if (!uri.isEmpty()) {
                            registeredUriList.add(uri);
                        }
                    }
                } else {
                    throw new IllegalStateException("Invalid app meta-data entry "
                            + ACTIVITY_META_DATA_URI_SCHEMES + ": type "
                            + uriSchemes.getClass() + " not supported");
                }

                // Every entry except "*" must pass validateCallbackUri, so one bad declared URI
                // fails the whole configuration.
                final Set<Uri> uriList = new HashSet<>();
                boolean allowAll = false;
                for (final String uriString : registeredUriList) {
                    if ("*".equals(uriString)) {
                        allowAll = true;
                    } else {
                        final Uri uri = Uri.parse(uriString);
                        validateCallbackUri(context, uri);
                        uriList.add(uri);
                    }
                }

                // Initialize global variables
                knownCallbackUris = uriList;
                allowAllCallbackUris = allowAll;
            } catch (final Exception e) {
                throw new IllegalStateException("Configuration error", e);
            }
        }
    }

    /**
     * Throws SecurityException for a scheme on OAuth2's disallowed list, and IllegalStateException
     * when a VIEW intent for the URI does not resolve to AuthFlowActivity; it returns normally
     * only when both checks pass.
     */
    private static void validateCallbackUri(final Context context, final Uri uri) {
        // Validate URI
        if (OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES.contains(uri.getScheme())) {
            throw new SecurityException("Invalid URI scheme: " + uri.getScheme());
        }

        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri, context,
                AuthFlowActivity.class);
        final List<ResolveInfo> activities =
                context.getPackageManager().queryIntentActivities(
                        viewIntent,
                        PackageManager.GET_META_DATA | PackageManager.GET_RESOLVED_FILTER);
        boolean matchesAuthenticationActivity = false;
        // Only a resolved activity whose class name equals AuthFlowActivity counts as a match.
        for (final ResolveInfo resolveInfo : activities) {
            if (AuthFlowActivity.class.getName().equals(resolveInfo.activityInfo.name)) {
                matchesAuthenticationActivity = true;
                break;
            }
        }
        if (!matchesAuthenticationActivity) {
            throw new IllegalStateException(
                    "View intent required for callbacks with \"" + uri + '"' +
                            "does not resolve to " + AuthFlowActivity.class.getName());
        }
    }

    public static boolean isValidCallbackUri(final Context context, final Uri uri) {

        init(context);

        // Accept any valid URI if all callback URIs are allowed
        if (allowAllCallbackUris) {
            if (!knownCallbackUris.contains(uri)) {
                validateCallbackUri(context, uri);
            }
            return true;
        }

        // Match by scheme, host and explicit path segments
        for (final Uri registeredUri : knownCallbackUris) {
            if (Objects.equals(registeredUri.getScheme(), uri.getScheme())
                    && Objects.equals(registeredUri.getHost(), uri.getHost())
                    && Objects.equals(uri.getPathSegments(), registeredUri.getPathSegments())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through the ASCII form, so non-ASCII characters are percent-encoded before the Android
     * Uri is parsed.
     */
    public static boolean isValidCallbackUri(final Context context, final URI uri) {
        return isValidCallbackUri(context, Uri.parse(uri.toASCIIString()));
    }

    /**
     * Builds an error-level message whose title and body come from the resource lookups below.
     */
    public static Message createErrorMessage(final Context context, final ErrorInfo errorInfo) {
        Message msg = new Message();
        msg.level = LogMessage.Level.ERROR;
        msg.title = createTitleText(context, errorInfo);
        msg.message = createMessageBody(context, errorInfo);
        return msg;
    }

    /**
     * Same as the ErrorInfo variant, and also attaches the exception itself.
     */
    public static Message createErrorMessage(final Context context, final OAuthException x) {
        final Message msg = createErrorMessage(context, x.getErrorInfo());
        msg.throwable = x;
        return msg;
    }

    /**
     * Returns only the title, without the body text.
     */
    public static CharSequence createShortErrorMessage(final Context context, final ErrorInfo errInfo) {
        return createTitleText(context, errInfo);
    }

    /**
     * Falls back in order: the resource title from getTitleResource, then the raw OAuth error key,
     * then the error type's enum name, then the generic unknown-error text.
     */
    private static CharSequence createTitleText(final Context context, final ErrorInfo errInfo) {

        CharSequence title = null;
        final int titleId = getTitleResource(errInfo);
        if (titleId != 0) {
            title = context.getText(titleId);
        }
        if (title == null) {
            if (errInfo.getOAuthError() != null) {
                title = errInfo.getOAuthError().getKey();
            }
        }
        if (title == null) {
            if (errInfo.getErrorType() != null) {
                title = errInfo.getErrorType().name();
            }
        }
        if (title == null) {
            title = context.getText(R.string.error_title_oauth_unknown_error);
        }
        return title;
    }

    /**
     * Each non-empty part ends with a newline: the resource message or, failing that, the OAuth
     * error's default description, then the server's error code and description and a "See:
     * "-prefixed error URI, then the detail message. With nothing to add the result is empty, and
     * the StringBuilder itself is returned as the CharSequence.
     */
    private static CharSequence createMessageBody(final Context context, final ErrorInfo errInfo) {

        final StringBuilder sb = new StringBuilder();

        final int msgId = getMessageResource(errInfo);
        if (msgId != 0) {
            appendToken(sb, null, context.getText(msgId), "\n");
        } else {
            if (errInfo.getOAuthError() != null) {
                appendToken(sb, null, errInfo.getOAuthError().getDefaultDescription(), "\n");
            }
        }

        if (errInfo.getOAuthErrorResponse() != null) {
            appendToken(sb, null, errInfo.getOAuthErrorResponse().error, "\n");
            appendToken(sb, null, errInfo.getOAuthErrorResponse().errorDescription, "\n");
            appendToken(sb, "See: ", errInfo.getOAuthErrorResponse().errorUri, "\n");
        }

        appendToken(sb, null, errInfo.getDetailMessage(), "\n");
        return sb;
    }

    /**
     * Writes prefix, token and suffix only when the token is non-null and non-empty, and returns
     * whether anything was written; a null prefix or suffix is skipped.
     */
    private static boolean appendToken(
            final StringBuilder sb, final CharSequence prefix, final CharSequence token, final CharSequence suffix) {
        if (!isNullorEmpty(token)) {
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(token);
            if (suffix != null) {
                sb.append(suffix);
            }
            return true;
        } else {
            return false;
        }
    }

    private static boolean isNullorEmpty(final CharSequence s) {
        return (s == null || s.length() == 0);
    }

    /**
     * An OAuth error key found in ERROR_RESOURCES wins; otherwise the error type picks the title,
     * and INVALID_PARAMETERS shares the client-side error title. A result of 0 means no resource,
     * which createTitleText treats as missing.
     */
    public static int getTitleResource(final ErrorInfo errInfo) {

        if (errInfo.getOAuthError() != null) {
            int[] resIds = ERROR_RESOURCES.get(errInfo.getOAuthError().getKey());
            if (resIds != null && resIds.length > 0) {
                return resIds[0];
            }
        }
        if (errInfo.getErrorType() != null) {
            switch (errInfo.getErrorType()) {
                case IO_ERROR:
                    return R.string.error_io_operation_failed;
                case IO_TIMEOUT:
                    return R.string.error_network_io_timeout;
                case TRANSPORT_SECURITY_ERROR:
                    return R.string.error_ssl_unknown_error;
                case OPERATION_ABORTED:
                    return R.string.error_operation_canceled;
                case OAUTH_AUTHORIZATION_ERROR:
                    return R.string.error_title_authorization_error;
                case OAUTH_TOKEN_ERROR:
                    return R.string.error_title_token_error;
                case NOT_SUPPORTED:
                    return R.string.error_title_oauth_wrong_uri_unsupported_or_incompatible;
                case CLIENT_SIDE_ERROR:
                    return R.string.error_title_client_side_error;
                case SERVER_SIDE_ERROR:
                    return R.string.error_title_server_side_error;
                case MISSING_CREDENTIALS:
                    return R.string.error_title_credentials_missing;
                case CLIENT_UNAUTHORIZED:
                    return R.string.error_title_client_unauthorized;
                case INVALID_RESPONSE:
                    return R.string.error_title_oauth_invalid_response;
                case INVALID_AUTH_STATE:
                    return R.string.error_title_invalid_auth_state;
                case EXPIRED_AUTH_STATE:
                    return R.string.error_title_expired_auth_state;
                case INVALID_PARAMETERS:
                    return R.string.error_title_client_side_error;
                case INTERNAL_ERROR:
                    return R.string.error_title_oauth_internal_error;
                case UNKNOWN_ERROR:
                    return R.string.error_title_oauth_unknown_error;
            }

        }
        // Reached when neither an OAuth error with a known key nor an error type is present, or
        // when the type matches no case.
        return 0;
    }

    /**
     * Only OAuth error keys can yield a message resource; every entry in ERROR_RESOURCES stores 0
     * there, so the result is 0 for all of them.
     */
    public static int getMessageResource(final ErrorInfo errInfo) {

        if (errInfo.getOAuthError() != null) {
            int[] resIds = ERROR_RESOURCES.get(errInfo.getOAuthError().getKey());
            if (resIds != null && resIds.length > 1) {
                return resIds[1];
            }
        }

        return 0;
    }

    /**
     * With chooser set, the flagged view intent is wrapped in a system chooser whose title asks
     * the user to pick a browser for authentication.
     */
    public static Intent createBrowserIntent(final Context context, final Uri uri, final boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(
                // Do not keep the browser activity in the history stack
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        // Do not save this activity state in the recent apps list
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (chooser) {
            intent = Intent.createChooser(intent,
                    context.getString(R.string.action_choose_browser_for_authentication));
        }
        return intent;
    }

    /**
     * Opens the in-app web view for the URI with the default trust manager and hostname verifier
     * settings enabled.
     */
    public static Intent createWebViewIntent(final Context context, final Uri uri) {
        final Intent intent = AuthenticationWebViewActivity.createIntent(context, uri,
                Settings.DefaultTrustManager.ENABLED,
                Settings.DefaultHostnameVerifier.ENABLED);
        intent.addFlags(
                // Exclude the web view activity from the recent apps list
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * An explicit VIEW intent addressed to AuthFlowActivity that carries the redirect URI as its
     * data, so the redirect stays inside the app.
     */
    public static Intent createCallbackIntent(final Context context, final Uri redirectUri) {
        final Intent browserIntent = new Intent(context, AuthFlowActivity.class);
        // NOTE: AuthFlowActivity is declared to receive this intent
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(redirectUri);
        return browserIntent;
    }

    /**
     * Converts the return URI to java.net.URI through its string form, where URI.create throws
     * IllegalArgumentException on invalid syntax. OAuth2 then builds the redirect from the server
     * pattern, the state and the return URI, and the result is converted back through its ASCII
     * form.
     */
    public static Intent createCallbackIntent(final Context context,
            final String serverAuthorityFilterPattern, final String authenticationState,
            final Uri returnUri) {
        final URI normalizedReturnUri = URI.create(returnUri.toString());
        final URI redirectUri = OAuth2.createCallbackUri(serverAuthorityFilterPattern,
                authenticationState, normalizedReturnUri);
        return createCallbackIntent(context, Uri.parse(redirectUri.toASCIIString()));
    }
}
