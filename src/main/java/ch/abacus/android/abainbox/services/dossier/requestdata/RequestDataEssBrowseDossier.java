/*
 * Request body listing the storage ids to browse; the list starts empty rather than null.
 */
package ch.abacus.android.abainbox.services.dossier.requestdata;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class RequestDataEssBrowseDossier {

    public List<String> storageIds = new ArrayList<>();

}
