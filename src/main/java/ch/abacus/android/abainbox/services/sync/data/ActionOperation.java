/*
 * Describes one action offered on an item: its id, type text, button and info texts, recipient
 * mode, chosen recipients and whether reply text is mandatory. getRecipients turns the recipients
 * into display strings. The nested types hold one recipient, map four action kinds to drawable
 * resources, and list five recipient modes.
 */
package ch.abacus.android.abainbox.services.sync.data;

import ch.abacus.android.abaclik2.R;

import java.io.Serializable;
import java.util.List;

public class ActionOperation implements Serializable
{
    public String id;
    public String type;
    public String displayButton;
    public String displayInfo;
    public String recipientType;
    public List<Recipient> recipients;
    public boolean mandatoryReplyText;

    /**
     * Returns each recipient's displayInfo in list order, so two recipients give a two-element
     * array. A null list gives an empty array instead of null.
     */
    public String[] getRecipients()
    {
        if (recipients == null)
        {
            return new String[0];
        }

        final String[] result = new String[recipients.size()];
        for (int i = 0; i < recipients.size(); i++)
        {
            result[i] = recipients.get(i).displayInfo;
        }
        return result;
    }

    /**
     * Implements Serializable so that the recipients list can be serialized along with its
     * ActionOperation.
     */
    public static class Recipient implements Serializable
    {
        public String id;
        public String displayInfo;
    }

    public enum Type
    {
        Accept(R.drawable.ic_action_accept_task),
        Reject(R.drawable.ic_action_reject_task),
        Forward(R.drawable.ic_action_forward),
        Custom(R.drawable.ic_action_send_now);

        /**
         * Android drawable resource id, fixed for each constant through the constructor.
         */
        private final int m_Drawable;

        Type(final int drawable)
        {
            m_Drawable = drawable;
        }

        public int getDrawable()
        {
            return m_Drawable;
        }
    }

    public enum RecipientType
    {
        None,
        SingleUser,
        MultipleUsers,
        SingleRecipient,
        MultipleRecipients
    }
}
