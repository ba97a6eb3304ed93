package ch.abacus.android.abainbox.store;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the files of process instance resources, one folder per account: ess/&lt;account id&gt;/ProcessResources.
 */
@Singleton
public class ProcessFileStore extends AccountFileStore {

    @Inject
    public ProcessFileStore(Context context) {
        super(context, "ProcessResources");
    }
}
