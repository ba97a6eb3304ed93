/*
 * Holds one CONTINUE_ACTION row, which ContinueActionDao fills and reads. id stays null until the
 * row is inserted, and processInstanceId links the action to a process instance whose continue
 * actions are listed by that id. Unlike the other entities here, it keeps no session and has no
 * relation getters and no delete, update or refresh of its own.
 */
package ch.abacus.android.abainbox.data;

/**
 * Entity mapped to table "CONTINUE_ACTION".
 */
public class ContinueAction {

    private Long id;
    /**
     * Primitive and NOT NULL in the table, so it is 0 unless set.
     */
    private long processInstanceId;
    private String idOnServer;
    private String caption;
    /**
     * Stored as 1 or 0; any nonzero stored value reads back as true.
     */
    private boolean cancel;
    private boolean validationEnabled;

    public ContinueAction() {
    }

    public ContinueAction(Long id) {
        this.id = id;
    }

    public ContinueAction(Long id, long processInstanceId, String idOnServer, String caption, boolean cancel, boolean validationEnabled) {
        this.id = id;
        this.processInstanceId = processInstanceId;
        this.idOnServer = idOnServer;
        this.caption = caption;
        this.cancel = cancel;
        this.validationEnabled = validationEnabled;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean getValidationEnabled() {
        return validationEnabled;
    }

    public void setValidationEnabled(boolean validationEnabled) {
        this.validationEnabled = validationEnabled;
    }

}
