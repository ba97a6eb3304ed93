/*
 * Request that fetches one archive document by mandant, aid and did, the same three fields that
 * Document holds.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataReceiveArchiveDocument
{
    public final String command = "receive-archive-document";
    public int mandant;
    public String aid;
    public String did;
}
