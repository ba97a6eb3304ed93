package ch.abacus.android.abaclik2;

/**
 * App-wide limits; the attachment limit works out to 10 * 1024 * 1024 = 10,485,760 bytes.
 */
public class Config {

    /**
     * Size limit for item attachment files.
     */
    public static final long ITEM_ATTACHMENT_FILE_SIZE_LIMIT = 10 * 1024 * 1024; // 10 MB

}
