/*
 * Request to download a process resource, identified by mandant, process id, continue id and
 * continue resource id.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import com.google.gson.annotations.SerializedName;

public class RequestDataDownloadProcessResource
{
    public final String command = "download-process-resource";

    public int mandant;
    public String id;

    /**
     * Gson writes these two fields under hyphenated keys instead of their camelCase names.
     */
    @SerializedName("continue-id")
    public String continueId;

    @SerializedName("continue-resource-id")
    public String continueResourceId;
}
