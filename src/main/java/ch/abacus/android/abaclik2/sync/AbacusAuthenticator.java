/*
 * Implements the Android account authenticator for the ch.abacus.android.abaclik2.account type,
 * reached through the binder that AbacusAuthenticationService returns. Add and update requests are
 * answered with an Intent for an activity that handles the account. Token requests are answered
 * from the token cached in AccountManager, and the remaining operations return null or a fixed
 * result. Constructor injection supplies the Context, and the two manager fields are assigned
 * afterwards, so construction must not use them.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.StringUtil;

import javax.inject.Inject;

public class AbacusAuthenticator extends AbstractAccountAuthenticator
{
   private static final String TAG = AbacusAuthenticator.class.getName();
   /**
    * Extra keys are the class name plus a suffix; for example EXTRA_USERNAME is
    * "ch.abacus.android.abaclik2.sync.AbacusAuthenticator:username", which keeps it apart from
    * other extras in the same Intent.
    */
   public static final String EXTRA_AUTHTOKEN_TYPE = TAG + ":authToken";
   public static final String EXTRA_USERNAME       = TAG + ":username";
   public static final String OAUTH_ACCESS_TOKEN_TYPE = TAG + ":oauthAccessToken";
   public static final String OAUTH_REFRESH_TOKEN_TYPE = TAG + ":oauthRefreshToken";

   private final Context context;

   @Inject
   AccountManager m_AndroidAccountManager;
   @Inject
   CommunicationUtil m_CommunicationUtil;

   @Inject
   public AbacusAuthenticator(Context context)
   {
      super(context);

      this.context = context;
   }

   @Override
   public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                            String authTokenType, String[] requiredFeatures, Bundle options)
           throws NetworkErrorException
   {
      // Any other account type throws IllegalArgumentException instead of returning an error
      // bundle, so the caller's request fails outright.
      if (!"ch.abacus.android.abaclik2.account".equals(accountType))
      {
         throw new IllegalArgumentException("unsupported accountType");
      }

      // The response object travels with the Intent so the started activity can report the result
      // back to the account framework; the returned bundle holds only KEY_INTENT, which tells the
      // framework to launch that activity.
      final Intent intent = AddAccountActivity.getIntent(context);
      intent.putExtra(EXTRA_AUTHTOKEN_TYPE, authTokenType);
      intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

      final Bundle bundle = new Bundle();
      bundle.putParcelable(AccountManager.KEY_INTENT, intent);

      return bundle;
   }

   @Override
   public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
   {
      return null;
   }

   @Override
   public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
   {
      return null;
   }

   @Override
   public String getAuthTokenLabel(String authTokenType)
   {
      return null;
   }

   @Override
   public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions)
           throws NetworkErrorException
   {
      // An unsupported token type returns this empty bundle, which carries neither a token nor an
      // error code.
      final Bundle result = new Bundle();
      // only the account type itself is supported as auth token type
      if (!"ch.abacus.android.abaclik2.account".equals(authTokenType))
      {
         return result;
      }

      // peekAuthToken only reads the token already cached for this account; nothing here contacts
      // a server or asks the user for input.
      String authToken = m_AndroidAccountManager.peekAuthToken(account, authTokenType);
      final Bundle bundle = new Bundle();
      bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
      bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);

      // When StringUtil.isBlank accepts the token, KEY_AUTHTOKEN is still present in the bundle
      // but set to null, so callers find the key without a usable token.
      if(!StringUtil.isBlank(authToken))
      {
         bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
      }
      else
      {
         bundle.putString(AccountManager.KEY_AUTHTOKEN, null);
      }

      return bundle;
   }

   @Override
   public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
           throws NetworkErrorException
   {
      // Every feature query answers false, whichever features are asked for.
      final Bundle result = new Bundle();
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
      return result;
   }

   @Override
   public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions)
   {
      final Intent intent = new Intent(context, AccountDetailsActivity.class);
      intent.putExtra(EXTRA_AUTHTOKEN_TYPE, authTokenType);
      intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

      // The activity receives EXTRA_USERNAME only when the account has a non-empty name.
      if (!TextUtils.isEmpty(account.name))
      {
         intent.putExtra(EXTRA_USERNAME, account.name);
      }

      final Bundle bundle = new Bundle();
      bundle.putParcelable(AccountManager.KEY_INTENT, intent);
      return bundle;
   }
}
