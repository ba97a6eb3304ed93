package ch.abacus.android.abainbox.util;

/**
 * The default {@link UuidNormalizer} implementation which simply replaces all
 * braces and transforms the value into lower case characters.
 */
public class UuidNormalizerImpl implements UuidNormalizer {

    @Override
    public String normalize(final String uuid) {
        // Strips every brace, then lower-cases: "{AB-12}" becomes "ab-12". A null uuid throws
        // NullPointerException.
        return uuid.replaceAll("[{}]", "").toLowerCase();
    }
}
