/*
 * Request that starts a process by mandant and id, with a context string and a map of string
 * variables.
 */
package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.Map;

public class RequestDataStartProcess
{
    public final String command = "start-process";

    public int mandant;
    public String id;
    public String context;
    /**
     * Not initialized, so the map stays null until a caller sets it.
     */
    public Map<String,String> variables;
}
