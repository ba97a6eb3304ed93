package ch.abacus.android.lib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns a search text typed by the user into a SQL LIKE pattern or a regular expression. The text is split into terms
 * at whitespace; a value matches if it contains the terms in the given order.
 */
public class PatternUtils {

    private PatternUtils() {
    }

    private static List<String> terms(String text, boolean singleTerm) {
        final List<String> terms = new ArrayList<>();
        if (text == null) {
            return terms;
        }
        if (singleTerm) {
            final String term = text.trim();
            if (!term.isEmpty()) {
                terms.add(term);
            }
        } else {
            for (String term : text.trim().split("\\s+")) {
                if (!term.isEmpty()) {
                    terms.add(term);
                }
            }
        }
        return terms;
    }

    /**
     * Returns a LIKE pattern for the search text, or null if the text has no terms.
     *
     * @param text            the search text
     * @param infix           true to allow any text before the first and after the last term
     * @param singleTerm      true to keep the text as one term, spaces included
     * @param escapeWildcards true to escape '%', '_' and '\' in the terms with '\'; the statement must then declare
     *                        {@code ESCAPE '\'}. False leaves wildcards typed by the user in effect.
     */
    public static String spaceSeparatedToSQLLikePattern(String text, boolean infix, boolean singleTerm,
            boolean escapeWildcards) {
        final List<String> terms = terms(text, singleTerm);
        if (terms.isEmpty()) {
            return null;
        }
        final StringBuilder pattern = new StringBuilder();
        if (infix) {
            pattern.append('%');
        }
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) {
                pattern.append('%');
            }
            final String term = terms.get(i);
            for (int j = 0; j < term.length(); j++) {
                final char c = term.charAt(j);
                if (escapeWildcards && (c == '%' || c == '_' || c == '\\')) {
                    pattern.append('\\');
                }
                pattern.append(c);
            }
        }
        if (infix) {
            pattern.append('%');
        }
        return pattern.toString();
    }

    /**
     * Returns a regular expression for the search text, to be used with {@code Matcher.matches()}, or null if the
     * text has no terms. The terms are matched literally.
     *
     * @param text            the search text
     * @param infix           true to allow any text before the first and after the last term
     * @param singleTerm      true to keep the text as one term, spaces included
     * @param escapeWildcards true to match '*' and '?' literally; false lets them stand for any text and any single
     *                        character
     */
    public static String spaceSeparatedToRegexPattern(String text, boolean infix, boolean singleTerm,
            boolean escapeWildcards) {
        final List<String> terms = terms(text, singleTerm);
        if (terms.isEmpty()) {
            return null;
        }
        final StringBuilder pattern = new StringBuilder();
        if (infix) {
            pattern.append(".*");
        }
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) {
                pattern.append(".*");
            }
            final String term = terms.get(i);
            if (escapeWildcards) {
                pattern.append(Pattern.quote(term));
            } else {
                int start = 0;
                for (int j = 0; j < term.length(); j++) {
                    final char c = term.charAt(j);
                    if (c == '*' || c == '?') {
                        if (start < j) {
                            pattern.append(Pattern.quote(term.substring(start, j)));
                        }
                        pattern.append(c == '*' ? ".*" : ".");
                        start = j + 1;
                    }
                }
                if (start < term.length()) {
                    pattern.append(Pattern.quote(term.substring(start)));
                }
            }
        }
        if (infix) {
            pattern.append(".*");
        }
        return pattern.toString();
    }

}
