/*
 * Shared base that gives each action attachment a list of operations offered on it; the list
 * starts empty rather than null.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractActionAttachment
{
    public List<ActionOperation> actionOperations = new ArrayList<>();
}
