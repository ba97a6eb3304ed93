/*
 * Configuration flags and values read through Gson, whose @SerializedName maps dotted keys onto
 * Java fields. It also holds the current user's address and the list of recipient addresses.
 */
package ch.abacus.android.abainbox.services.sync.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigurationProperties
{
    @SerializedName("view.geozonen")
    public boolean viewGeoZonen;

    @SerializedName("proj.unit.hour")
    public String projUnitHour;

    @SerializedName("configuration.grobplan.active")
    public boolean configurationGrobplanActive;

    /**
     * Boxed Boolean, so it stays null when the key is absent, while the primitive flags fall back
     * to false.
     */
    @SerializedName("handler.ess.active")
    public Boolean handlerEssActive;

    public AddressItem me;

    public List<AddressItem> recipientAddresses;
}
