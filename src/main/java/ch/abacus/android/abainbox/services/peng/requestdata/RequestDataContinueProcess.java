/*
 * Request body for the continue-process command, carrying a form's data, an action and the target
 * process id.
 */
package ch.abacus.android.abainbox.services.peng.requestdata;

import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;

public class RequestDataContinueProcess {

    public String action;

    public ProcessFormData form_data;

    public final String command = "continue-process";

    public String id;

    public int mandant;
}
