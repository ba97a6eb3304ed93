/*
 * Builds the logging, storage and session collaborators. Each method returns a new object and the
 * factory keeps no state of its own. Several results feed other methods: openPreferences and
 * createDeviceInfoProvider supply createPreferenceStore, and the config methods supply the
 * encoder, buffer and queue builders. Those configs and built objects all go into
 * createSessionManager, so the caller must build each input first. Several methods declare one
 * type and return another, such as a NetworkMonitor for a NetworkClient.
 */
package com.bugfender.sdk.factory;

import android.content.Context;
import android.content.SharedPreferences;

import com.bugfender.sdk.core.domain.logging.events.EventEncoder;
import com.bugfender.sdk.core.domain.logging.events.EventEncoderConfig;
import com.bugfender.sdk.core.domain.logging.logs.LogBuffer;
import com.bugfender.sdk.core.domain.logging.logs.LogBufferConfig;
import com.bugfender.sdk.core.domain.logging.upload.UploadQueue;
import com.bugfender.sdk.core.domain.logging.upload.UploadQueueConfig;
import com.bugfender.sdk.core.domain.system.preferences.PreferenceStore;
import com.bugfender.sdk.core.domain.system.network.NetworkClient;
import com.bugfender.sdk.core.domain.storage.PreferenceStringStore;
import com.bugfender.sdk.core.domain.storage.StringStore;
import com.bugfender.sdk.core.domain.session.SessionManager;
import com.bugfender.sdk.core.platform.NetworkMonitor;
import com.bugfender.sdk.core.platform.PreferenceWriter;
import com.bugfender.sdk.core.platform.SystemTimeProvider;
import com.bugfender.sdk.core.platform.TimeProvider;
import com.bugfender.sdk.core.platform.device.DeviceInfoProvider;
import com.bugfender.sdk.core.data.SessionRepository;

public class ServiceFactory {
    public EventEncoder createEventEncoder(EventEncoderConfig eventEncoderConfig) {
        return new EventEncoder(eventEncoderConfig);
    }

    public LogBuffer createLogBuffer(LogBufferConfig logBufferConfig) {
        return new LogBuffer(logBufferConfig);
    }

    public UploadQueue createUploadQueue(UploadQueueConfig uploadQueueConfig) {
        return new UploadQueue(uploadQueueConfig);
    }

    public UploadQueueConfig createUploadQueueConfig() {
        return new UploadQueueConfig();
    }

    public PreferenceStore createPreferenceStore(Context context, DeviceInfoProvider deviceInfoProvider, SharedPreferences sharedPreferences) {
        // Wraps the preferences it is given rather than opening any. Pass the result of
        // openPreferences so both use the same file.
        return new PreferenceWriter(context, deviceInfoProvider, sharedPreferences);
    }

    public NetworkClient createNetworkClient(Context context) {
        return new NetworkMonitor(context);
    }

    public SessionManager createSessionManager(Context context, LogBufferConfig logBufferConfig,
                                               LogBuffer logBuffer,
                                               UploadQueueConfig uploadQueueConfig,
                                               UploadQueue uploadQueue,
                                               EventEncoderConfig eventEncoderConfig,
                                               EventEncoder eventEncoder) {
        // SessionRepository takes the upload queue pair first, then the log buffer pair, then the
        // encoder pair, which is not this method's parameter order. Keep that mapping when adding
        // arguments.
        return new SessionRepository(context, uploadQueueConfig, uploadQueue, logBufferConfig, logBuffer, eventEncoderConfig, eventEncoder);
    }

    public SharedPreferences openPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and repeated calls with the same name return
        // the same preferences object.
        return context.getSharedPreferences("bugfender.preferences", Context.MODE_PRIVATE);
    }

    public LogBufferConfig createLogBufferConfig() {
        return new LogBufferConfig();
    }

    public EventEncoderConfig createEventEncoderConfig() {
        return new EventEncoderConfig();
    }

    public DeviceInfoProvider createDeviceInfoProvider(Context context) {
        return new DeviceInfoProvider(context);
    }

    public TimeProvider createTimeProvider() {
        return new SystemTimeProvider();
    }

    public StringStore<String> createStringStore(Context context) {
        // The store is built from the context alone and is not handed the preferences opened
        // above.
        return new PreferenceStringStore(context);
    }
}
