/*
 * Process instance entry that extends BaseResponse, with snake_case fields for the process, its
 * status, owner, starter and next step. It also carries continue information, the available
 * continue actions and the last error.
 */
package ch.abacus.android.abainbox.services.sync.data;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ProcessInstanceItem extends BaseResponse
{
    public String   id;
    public int      mandant;
    public String   process;
    public boolean  read;
    public boolean  visible;
    public boolean  can_accept;
    public String   subject;
    public String   status;
    public String   received;
    public String   owner;
    public String   starter;
    public String   startdate;
    public String   continue_id;
    public String   continue_resource_id;
    public String   continue_resource_type;
    public boolean  can_continue;
    public String   next_step;
    public String   status_displayname;
    public String   next_step_displayname;
    public int      execution_counter;
    /**
     * The annotation only silences the unused warning; the field stays public and can still be
     * filled.
     */
    @SuppressWarnings("unused")
    public String   next_step_progress_text;
    public List<ContinueActionItem> continue_actions;
    public String   last_error;

    /**
     * Held apart from mandant, so the two numbers can differ.
     */
    public int current_mandant;
}
