/*
 * Data holder for one dossier document's ids, name, type codes and size, with both dates converted
 * through a nested DateAdapter subclass that uses one fixed pattern.
 */
package ch.abacus.android.abainbox.services.dossier.data;

import ch.abacus.android.lib.gson.DateAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class DossierDocumentItem {

    public String did;
    public String name;
    public String sid;
    public int type;
    public int subType;
    public int size;
    @JsonAdapter(DossierDateAdapter.class)
    public Date creationDate;
    @JsonAdapter(DossierDateAdapter.class)
    public Date modificationDate;

    public static class DossierDateAdapter extends DateAdapter {
        public DossierDateAdapter() {
            // Expects year/month/day with slashes, a space, 24-hour time and a numeric zone offset
            // such as +0100; Locale.US keeps parsing independent of the device locale.
            super(new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss Z", Locale.US));
        }
    }

}
