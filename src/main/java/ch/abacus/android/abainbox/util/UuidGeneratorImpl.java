/*
 * Each call returns a new random version 4 UUID as its standard hyphenated 36-character string.
 */
package ch.abacus.android.abainbox.util;

import java.util.UUID;

public class UuidGeneratorImpl implements UuidGenerator {
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
