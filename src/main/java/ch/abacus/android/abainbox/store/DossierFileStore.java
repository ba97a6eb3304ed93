package ch.abacus.android.abainbox.store;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the files of dossier documents, one folder per account: ess/&lt;account id&gt;/DossierDocuments.
 */
@Singleton
public class DossierFileStore extends AccountFileStore {

    @Inject
    public DossierFileStore(Context context) {
        super(context, "DossierDocuments");
    }
}
