/*
 * Flattens a message, a process instance or a task into one serializable row for the inbox list.
 * Each static from method copies subject, sender, body and ids, picks a date with fallbacks that
 * end at the current time, derives the icon and unread flag from the source state, and sets
 * whichever action flags that kind of source carries. Each returns null when its source has no
 * account. Two items count as equal when their Id and Type match, so equal numeric ids from
 * different kinds of source stay distinct.
 */
package ch.abacus.android.abainbox.activities.inbox;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.util.MessageState;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.TaskState;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Date;

public class InboxItem implements Serializable
{

    /**
     * Together with Type this identifies the item in equals and hashCode.
     */
    public long   Id;
    public String Type;
    public String Subject;
    public Date   Date;
    public String AccountName;
    public String From;
    public String Body;
    /**
     * Drawable resource id for the state icon; it stays 0 when the state value is not recognised.
     */
    public int    drawable;
    public boolean isUnread;
    public String idOnServer;
    public boolean hasAttachments;
    /**
     * Stays 0 when the source has no mandant.
     */
    public int     mandant;
    public String  priority;

    /**
     * The action flags default to false: messages set only delete, reply, reply-all and forward,
     * tasks set only delete, accept, reject and complete, and process instances set none.
     */
    public boolean canDelete;
    public boolean canAccept;
    public boolean canReject;
    public boolean canComplete;
    public boolean canReply;
    public boolean canReplyAll;
    public boolean canForward;

    /**
     * Updates the unread flag and its icon together so the two cannot drift apart.
     */
    public void changeState( boolean isUnread, int drawable )
    {
        this.drawable = drawable;
        this.isUnread = isUnread;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o ) return true;
        // getClass is compared rather than instanceof, so an instance of a subclass never equals a
        // plain InboxItem.
        if ( o == null || getClass() != o.getClass() ) return false;

        final InboxItem that = (InboxItem) o;

        // having the same Id and the same type means equals
        return Objects.equal( this.Id, that.Id ) &&
                Objects.equal( this.Type, that.Type );
    }


    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, which keeps the two consistent in hash
        // sets and maps.
        return Objects.hashCode( Id, Type );
    }


    public static InboxItem from( final Message message )
    {
        // Callers must allow for null, since an item cannot be built without an account name.
        if ( message.getAccount() == null )
        {
            return null;
        }
        final InboxItem item = new InboxItem();
        item.AccountName = message.getAccount().getAndroidAccountId();
        item.Type = message.getType();
        item.Id = message.getId();
        item.Subject = message.getSubject();
        item.Date = message.getReceived();
        if ( item.Date == null )
        {
            // Falls back to the current time so Date is never null.
            item.Date = new Date();
        }
        if ( message.getFrom() != null )
        {
            item.From = message.getFrom().getFullName();
        }
        item.Body = message.getBody();
        // Assumes the attachment list is never null.
        item.hasAttachments = message.getAttachments().size() > 0;
        final MessageState state = MessageState.fromDatabaseValue( message.getState() );
        // An unrecognised state gives null, which leaves the item read and its icon at 0.
        item.isUnread = state == MessageState.Unread;
        if ( state != null )
        {
            item.drawable = state.getDrawable();
        }
        item.idOnServer = message.getIdOnServer();
        if ( message.getMandant() != null )
        {
            item.mandant = message.getMandant();
        }
        item.priority = message.getPriority();

        item.canDelete = message.getAllowDelete();
        item.canReply = message.getAllowReply();
        // Reply-all needs reply permission and more than one recipient: two recipients give true,
        // one gives false.
        item.canReplyAll = message.getAllowReply() && message.getRecipients() != null && message.getRecipients().size() > 1;
        item.canForward = message.getAllowForward();

        return item;
    }


    public static InboxItem from( final ProcessInstance pi )
    {
        if ( pi.getAccount() == null )
        {
            return null;
        }
        final InboxItem item = new InboxItem();
        item.AccountName = pi.getAccount().getAndroidAccountId();
        // The type is a fixed string, as process instances have no type of their own.
        item.Type = "ProcessInstance";
        item.Id = pi.getId();
        if ( StringUtil.isBlank( pi.getSubject() ) )
        {
            // A blank subject is replaced with the process name.
            item.Subject = pi.getProcess();
        }
        else
        {
            item.Subject = pi.getSubject();
        }
        // The date is the received date, then the start date, then the current time.
        item.Date = pi.getReceived();
        if ( item.Date == null )
        {
            item.Date = pi.getStarted();
        }
        if ( item.Date == null )
        {
            item.Date = new Date();
        }
        // Every process instance gets the same icon, whatever its state.
        item.drawable = R.drawable.ic_action_view_as_grid;
        item.idOnServer = pi.getIdOnServer();
        item.isUnread = pi.getUnread();
        if ( pi.getCurrentMandant() != null )
        {
            item.mandant = pi.getCurrentMandant();
        }
        return item;
    }


    public static InboxItem from( final Task task )
    {
        if ( task.getAccount() == null )
        {
            return null;
        }
        final InboxItem item = new InboxItem();
        item.AccountName = task.getAccount().getAndroidAccountId();
        item.Type = task.getType();
        item.Id = task.getId();
        item.Subject = task.getSubject();
        item.Date = task.getReceived();
        // The fallback order is received date, due date, start date, then the current time.
        if ( item.Date == null )
        {
            item.Date = task.getDueDate();
        }
        if ( item.Date == null )
        {
            item.Date = task.getStartDate();
        }
        if ( item.Date == null )
        {
            item.Date = new Date();
        }

        if ( task.getFrom() != null )
        {
            item.From = task.getFrom().getFullName();
        }
        item.Body = task.getBody();
        item.priority = task.getPriority();
        item.hasAttachments = task.getAttachments().size() > 0;
        // Starts as unread, so a task whose state is not recognised stays unread, while a message
        // in that case counts as read.
        item.isUnread = true;
        final TaskState  state = TaskState.fromDatabaseValue( task.getState() );
        if ( state != null )
        {
            item.drawable = state.getDrawable();
            // Only the two unread states leave the flag set; every other known state marks the
            // task as read.
            switch ( state )
            {
                case UnreadUnassigned:
                case UnreadAssigned:
                    item.isUnread = true;
                    break;
                default:
                    item.isUnread = false;
                    break;
            }
        }
        item.idOnServer = task.getIdOnServer();
        if ( task.getMandant() != null )
        {
            item.mandant = task.getMandant();
        }

        item.canDelete = task.getAllowDelete();
        item.canAccept = task.getAllowAccept();
        item.canReject = task.getAllowReject();
        item.canComplete = task.getAllowComplete();

        return item;
    }
}
