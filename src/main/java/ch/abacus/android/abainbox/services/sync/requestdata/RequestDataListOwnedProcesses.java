/*
 * Request for listing the processes owned under the given mandant number.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

public class RequestDataListOwnedProcesses
{
    public final String command = "list-owned-processes";
    public int mandant;
}
