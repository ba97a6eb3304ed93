/*
 * Request body asking for startable processes, with a fixed command and a one-entry default
 * context.
 */
package ch.abacus.android.abainbox.services.peng.requestdata;

public class RequestDataDownloadStartableProcesses {

    public final String command = "download-startable-processes";

    public String context[] = {"atk-mobile_device"};
}
