package ch.abacus.android.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import ch.abacus.android.lib.injection.ObjectGraphHolder;

/**
 * Base of services that handle their start intents one after the other on a worker thread, like an intent service:
 * each intent given to {@link #onStartCommand} is passed to {@link #onIntent(Intent)}, and the service stops itself
 * once the last one is handled. Dependencies are injected from the application's object graph when the service is
 * created.
 */
public abstract class BaseIntentService extends Service {

    private HandlerThread workerThread;

    private Handler workerHandler;

    /**
     * Handles a start intent, on the worker thread.
     */
    protected abstract void onIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();

        // The application must implement ObjectGraphHolder.
        ((ObjectGraphHolder) getApplication()).getObjectGraph().inject(this);

        workerThread = new HandlerThread(getClass().getName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onIntent(intent);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        workerThread.quit();
        super.onDestroy();
    }

}
