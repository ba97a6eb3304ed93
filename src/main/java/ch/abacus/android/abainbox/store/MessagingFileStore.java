package ch.abacus.android.abainbox.store;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the files of message attachments, one folder per account: ess/&lt;account id&gt;/MessagingAttachments.
 */
@Singleton
public class MessagingFileStore extends AccountFileStore {

    @Inject
    public MessagingFileStore(Context context) {
        super(context, "MessagingAttachments");
    }
}
