/*
 * Base of the signing API classes: its injected account manager turns a name into the signing
 * server's base URL.
 */
package ch.abacus.android.abaclik2.signing.client;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SigningApi {

    /**
     * 23 hours, which is 82,800,000 ms.
     */
    public static final long EXTERNAL_STORAGE_EXPIRE_TIME = TimeUnit.HOURS.toMillis(23);

    @Inject
    AbaCliKAccountManager abaCliKAccountManager;

    public String getBaseUrl(String name) {
        return abaCliKAccountManager.getAbaSkySigningUrl(name);
    }
}
