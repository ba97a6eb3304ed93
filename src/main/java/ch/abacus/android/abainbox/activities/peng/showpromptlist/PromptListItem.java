/*
 * Holds one prompt-list row as a map from column key to cell value.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import java.io.Serializable;
import java.util.Map;

public class PromptListItem implements Serializable {
    public Map<String, Object> values;

    public PromptListItem(Map<String, Object> values) {
        this.values = values;
    }
}
