/*
 * Serializable base for account-scoped result events, holding an account name and an optional
 * error message.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.util.StringUtil;

import java.io.Serializable;

public abstract class BaseAccountEvent implements Serializable {
    public String accountName;
    public String error;

    /**
     * Returns error unless StringUtil.isBlank reports it blank, in which case null is returned.
     */
    public String getErrorText() {
        if (!StringUtil.isBlank(error)) {
            return error;
        }
        return null;
    }
}
