/*
 * BaseResponse subclass carrying the DossierItem entries returned by a dossier list browse.
 */
package ch.abacus.android.abainbox.services.dossier.response;

import ch.abacus.android.abainbox.services.dossier.data.DossierItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ResponseBrowseDossierList extends BaseResponse {

    public List<DossierItem> items;

}
