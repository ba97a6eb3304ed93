/*
 * Declares a single operation that takes a UUID string and returns its normalized form.
 */
package ch.abacus.android.abainbox.util;

public interface UuidNormalizer {
    String normalize(String uuid);
}
