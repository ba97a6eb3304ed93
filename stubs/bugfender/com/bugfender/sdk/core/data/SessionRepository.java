/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.data.SessionRepository, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.data;

import android.content.Context;

import com.bugfender.sdk.core.domain.logging.events.EventEncoder;
import com.bugfender.sdk.core.domain.logging.events.EventEncoderConfig;
import com.bugfender.sdk.core.domain.logging.logs.LogBuffer;
import com.bugfender.sdk.core.domain.logging.logs.LogBufferConfig;
import com.bugfender.sdk.core.domain.logging.upload.UploadQueue;
import com.bugfender.sdk.core.domain.logging.upload.UploadQueueConfig;
import com.bugfender.sdk.core.domain.session.SessionManager;

import java.util.UUID;

public class SessionRepository implements SessionManager {

    private final Context context;
    private final UploadQueueConfig uploadQueueConfig;
    private final UploadQueue uploadQueue;
    private final LogBufferConfig logBufferConfig;
    private final LogBuffer logBuffer;
    private final EventEncoderConfig eventEncoderConfig;
    private final EventEncoder eventEncoder;

    /** A new session per repository. */
    private final String sessionId = UUID.randomUUID().toString();

    public SessionRepository(Context context, UploadQueueConfig uploadQueueConfig, UploadQueue uploadQueue,
                             LogBufferConfig logBufferConfig, LogBuffer logBuffer,
                             EventEncoderConfig eventEncoderConfig, EventEncoder eventEncoder) {
        this.context = context;
        this.uploadQueueConfig = uploadQueueConfig;
        this.uploadQueue = uploadQueue;
        this.logBufferConfig = logBufferConfig;
        this.logBuffer = logBuffer;
        this.eventEncoderConfig = eventEncoderConfig;
        this.eventEncoder = eventEncoder;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

}
