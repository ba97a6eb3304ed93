package ch.abacus.android.lib.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * MD5 digests of texts and files.
 */
public class MD5 {

    private MD5() {
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("MD5 not available", ex);
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 encoded text.
     */
    private static byte[] md5(String text) {
        return newDigest().digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the MD5 digest of the file content.
     *
     * @throws UncheckedIOException if the file cannot be read
     */
    private static byte[] md5(File file) {
        final MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, count);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return digest.digest();
    }

    /**
     * Returns the Base64 encoded MD5 digest of the UTF-8 encoded text, as used in a Content-MD5 header.
     */
    public static String getBase64Encoded(String text) {
        return Base64.encodeToString(md5(text), Base64.NO_WRAP);
    }

    /**
     * Returns the Base64 encoded MD5 digest of the file content, as used in a Content-MD5 header.
     *
     * @throws UncheckedIOException if the file cannot be read
     */
    public static String getBase64Encoded(File file) {
        return Base64.encodeToString(md5(file), Base64.NO_WRAP);
    }

    /**
     * Returns the 128 bit MD5 digest of the UTF-8 encoded text as UUID, i.e. the UUID whose hex digits are the hex
     * digits of the digest. Returns null for a null text.
     */
    public static UUID md5HexUuid(String text) {
        if (text == null) {
            return null;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(md5(text));
        return new UUID(buffer.getLong(), buffer.getLong());
    }

}
