/*
 * Holds a list entry for a process: the id and text kept by EssItem, the identifier used on the
 * server and the activity class to open for it, and reports TYPE_PROCESS as its view type.
 */
package ch.abacus.android.abainbox.activities.ess;

/**
 * Item describing a process and the activity class that belongs to it
 */
public class EssProcessItem extends EssItem
{
    private String idOnServer;
    private Class activityClass;

    public EssProcessItem(long id, String idOnServer, String text, Class activityClass)
    {
        super(id, text);
        this.idOnServer = idOnServer;
        this.activityClass = activityClass;
    }

    public String getIdOnServer()
    {
        return idOnServer;
    }

    public Class getActivityClass()
    {
        return activityClass;
    }

    @Override
    public int getTypeId()
    {
        return TYPE_PROCESS;
    }
}
