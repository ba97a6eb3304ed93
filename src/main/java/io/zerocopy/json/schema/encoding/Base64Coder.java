package io.zerocopy.json.schema.encoding;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding and decoding (RFC 4648, standard alphabet, with padding).
 */
public class Base64Coder
{
    private Base64Coder()
    {
    }

    /**
     * Returns the Base64 characters of the bytes.
     */
    public static char[] encode(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes).toCharArray();
    }

    /**
     * Decodes the Base64 text and returns the decoded bytes as UTF-8 text.
     *
     * @throws IllegalArgumentException if the text is no valid Base64
     */
    public static String decodeString(String text)
    {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
