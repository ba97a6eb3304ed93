/*
 * Android service whose bind requests all return the injected authenticator's binder, which
 * exposes it to the system account framework.
 */
package ch.abacus.android.abaclik2.sync;

import android.content.Intent;
import android.os.IBinder;

import ch.abacus.android.lib.service.BaseService;

import javax.inject.Inject;

public class AbacusAuthenticationService extends BaseService
{
   @Inject
   AbacusAuthenticator authenticator;

   @Override
   public IBinder onBind(Intent intent)
   {
      return authenticator.getIBinder();
   }
}
