/*
 * BaseResponse subclass carrying the DossierDocumentItem entries returned when browsing a dossier.
 */
package ch.abacus.android.abainbox.services.dossier.response;

import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ResponseBrowseDossier extends BaseResponse {

    public List<DossierDocumentItem> documents;

}
