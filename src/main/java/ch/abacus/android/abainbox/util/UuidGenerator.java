/*
 * Produces new identifier strings through a single generate method.
 */
package ch.abacus.android.abainbox.util;

public interface UuidGenerator {
    String generate();
}
