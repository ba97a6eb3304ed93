package ch.abacus.android.abaclik2.persistence.macro;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Expands the macro tokens of {@link MacroRegistry} in SQL script statements, e.g. "{generateUuid}"
 * becomes the SQL expression that generates a random UUID.
 */
public class MacroProcessor {

    private MacroProcessor() {
    }

    /**
     * Replaces every macro token in every statement, in place.
     */
    public static void process(List<String> statements) {
        for (ListIterator<String> it = statements.listIterator(); it.hasNext(); ) {
            it.set(process(it.next()));
        }
    }

    private static String process(String statement) {
        String result = statement;
        for (Map.Entry<String, String> macro : MacroRegistry.MAP.entrySet()) {
            if (result.contains(macro.getKey())) {
                result = result.replace(macro.getKey(), macro.getValue());
            }
        }
        return result;
    }
}
