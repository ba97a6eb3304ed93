package ch.abacus.android.lib.service;

import android.app.Service;

import ch.abacus.android.lib.injection.ObjectGraphHolder;

/**
 * Base of services whose dependencies are injected from the application's object graph when the service is created.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // The application must implement ObjectGraphHolder.
        ((ObjectGraphHolder) getApplication()).getObjectGraph().inject(this);
    }

}
