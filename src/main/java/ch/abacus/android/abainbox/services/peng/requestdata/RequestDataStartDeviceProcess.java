/*
 * Request body for starting a device process under a fixed command, with a nested Input for the
 * data record and operation that is created with each request so callers can fill it directly.
 */
package ch.abacus.android.abainbox.services.peng.requestdata;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;

public class RequestDataStartDeviceProcess {

    public static final String COMMAND = "start-device-process";

    public final String command = COMMAND;

    public Input input = new Input();

    public String id;

    public int mandant;

    public String context;

    public static class Input {

        public ProcessDataRecord datarecord;

        public String operation;
    }
}
