/*
 * Request body querying one process's status by id, mandant and context under a fixed command.
 */
package ch.abacus.android.abainbox.services.peng.requestdata;

public class RequestDataGetProcessStatus {

    public final String command = "get-process-status";

    public String context;

    public String id;

    public int mandant;
}
