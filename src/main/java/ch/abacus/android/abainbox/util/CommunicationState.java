/*
 * Mutable holder passed between communication calls, bundling the context, the session, both
 * account views and a cached category list response.
 */
package ch.abacus.android.abainbox.util;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.services.sync.response.ResponseListCategories;

public class CommunicationState {

  public Context context;
  public Session session;
  public ResponseListCategories cachedResponseListCategories;
  public Account systemAccount;
  public AbaCliKAccount abaclikAccount;

}
