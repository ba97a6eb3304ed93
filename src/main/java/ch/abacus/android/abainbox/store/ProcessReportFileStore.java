package ch.abacus.android.abainbox.store;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the files of process reports, one folder per account: ess/&lt;account id&gt;/ProcessReports.
 */
@Singleton
public class ProcessReportFileStore extends AccountFileStore {

    @Inject
    public ProcessReportFileStore(Context context) {
        super(context, "ProcessReports");
    }
}
