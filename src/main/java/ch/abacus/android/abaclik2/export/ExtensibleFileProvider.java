package ch.abacus.android.abaclik2.export;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Content provider that shares files of the app with other apps, like the support library's file
 * provider: the shared directories are declared in the provider's
 * "android.support.FILE_PROVIDER_PATHS" meta-data (files-path, cache-path, external-files-path,
 * external-cache-path, external-path), a file is shared as content://authority/root-name/path.
 * Subclasses can rewrite URIs through their own {@link SimplePathStrategy} and choose the file name
 * shown to the receiving app.
 */
public class ExtensibleFileProvider extends ContentProvider {

    /**
     * Meta-data key whose XML resource lists the shared roots as tags.
     */
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /**
     * Columns that query returns when the caller gives no projection.
     */
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Tag names in the paths XML; parsePaths maps each to a base directory and skips tags it does
     * not know.
     */
    private static final String TAG_ROOT_PATH = "root-path";
    private static final String TAG_FILES_PATH = "files-path";
    private static final String TAG_CACHE_PATH = "cache-path";
    private static final String TAG_EXTERNAL = "external-path";
    private static final String TAG_EXTERNAL_FILES = "external-files-path";
    private static final String TAG_EXTERNAL_CACHE = "external-cache-path";

    /**
     * The name attribute becomes the first URI path segment; the optional path attribute selects a
     * subdirectory under the tag's base directory.
     */
    private static final String ATTR_NAME = "name";
    private static final String ATTR_PATH = "path";

    /**
     * Strategies by authority; a provider instance registers its own when it is attached.
     */
    private static final Map<String, SimplePathStrategy> STRATEGIES = new HashMap<>();

    /**
     * Set in attachInfo and used by every URI-based operation, which therefore assume attachInfo
     * has already run.
     */
    private SimplePathStrategy strategy;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        super.attachInfo(context, info);

        // Sharing works through temporary grants only.
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }

        // Only the first of several semicolon-separated authorities is used, e.g. "a.files;a.more"
        // gives "a.files", and the strategy is registered under that one only.
        final String authority = info.authority.split(";")[0];
        // The overridable factory runs before the roots are parsed, so a subclass's strategy
        // receives the same roots as the default one.
        strategy = createPathStrategy(context, authority);
        parsePaths(context, authority, strategy);
        // Registering after parsing keeps static lookups from seeing a half-filled strategy, and
        // it replaces any plain strategy that getPathStrategy cached earlier.
        synchronized (STRATEGIES) {
            STRATEGIES.put(authority, strategy);
        }
    }

    /**
     * The content URI of a file below one of the provider's shared directories.
     *
     * @throws IllegalArgumentException if the file is not in a shared directory
     */
    public static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull File file) {
        // Besides the case of a file outside every root, parsePaths throws
        // IllegalArgumentException when the authority has no provider or no paths meta-data.
        return getPathStrategy(context, authority).getUriForFile(file);
    }

    /**
     * The lock spans the lookup, the parsing and the insertion, so two threads cannot both build a
     * strategy for the same authority.
     */
    private static SimplePathStrategy getPathStrategy(Context context, String authority) {
        synchronized (STRATEGIES) {
            SimplePathStrategy strategy = STRATEGIES.get(authority);
            if (strategy == null) {
                // provider not attached in this process yet: plain mapping of its declared paths
                strategy = new SimplePathStrategy(authority);
                parsePaths(context, authority, strategy);
                STRATEGIES.put(authority, strategy);
            }
            return strategy;
        }
    }

    /**
     * Creates the strategy that maps between files and URIs; the roots are added afterwards.
     */
    protected SimplePathStrategy createPathStrategy(Context context, String authority) {
        return new SimplePathStrategy(authority);
    }

    /**
     * The file name reported to other apps (display name column).
     */
    protected String getActualName(Uri uri, File path) {
        // By default this is the last segment of the file path, e.g. "a.png".
        return path.getName();
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // An unknown root throws IllegalArgumentException and a path leaving its root throws
        // SecurityException before any column is built.
        final File file = strategy.getFileForUri(uri);

        // Only DISPLAY_NAME and SIZE are filled and every other requested column is dropped, so a
        // projection of {_id, _display_name} gives a one-column cursor.
        final String[] columns = projection != null ? projection : COLUMNS;
        String[] cols = new String[columns.length];
        Object[] values = new Object[columns.length];
        int i = 0;
        for (String col : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = getActualName(uri, file);
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }

        // Trims both arrays to the i columns that were actually filled.
        final String[] resultCols = new String[i];
        final Object[] resultValues = new Object[i];
        System.arraycopy(cols, 0, resultCols, 0, i);
        System.arraycopy(values, 0, resultValues, 0, i);

        // Always exactly one row, even for a file that does not exist, in which case File.length
        // reports a size of 0.
        final MatrixCursor cursor = new MatrixCursor(resultCols, 1);
        cursor.addRow(resultValues);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final File file = strategy.getFileForUri(uri);

        // The type follows the extension of the reported name rather than of the file on disk, so
        // a subclass that renames the file also decides its type; "Report.PDF" is lowercased to
        // "pdf" before the lookup.
        final String name = getActualName(uri, file);
        final int lastDot = name.lastIndexOf('.');
        if (lastDot >= 0) {
            final String extension = name.substring(lastDot + 1);
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        // No dot, or an extension that MimeTypeMap does not know, falls back to a generic binary
        // type.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final File file = strategy.getFileForUri(uri);
        // Returns 1 when the file was removed and 0 otherwise; selection and its arguments are
        // ignored.
        return file.delete() ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final File file = strategy.getFileForUri(uri);
        // ParcelFileDescriptor.parseMode converts mode strings such as "r" or "rw" and throws
        // IllegalArgumentException for unknown ones.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Adds the directories declared in the provider's meta-data to the strategy.
     */
    private static void parsePaths(Context context, String authority, SimplePathStrategy strategy) {
        // Reads the provider's manifest entry by authority, so this works even before any instance
        // has been attached.
        final ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        final XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }

        try {
            int type;
            // Visits every start tag in document order; a later tag with the same name replaces
            // the earlier root, because addRoot stores roots in a map.
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = in.getName();
                final String name = in.getAttributeValue(null, ATTR_NAME);
                final String path = in.getAttributeValue(null, ATTR_PATH);

                File target = null;
                if (TAG_ROOT_PATH.equals(tag)) {
                    // root-path maps to the file-system root "/".
                    target = new File("/");
                } else if (TAG_FILES_PATH.equals(tag)) {
                    target = context.getFilesDir();
                } else if (TAG_CACHE_PATH.equals(tag)) {
                    target = context.getCacheDir();
                } else if (TAG_EXTERNAL.equals(tag)) {
                    target = Environment.getExternalStorageDirectory();
                } else if (TAG_EXTERNAL_FILES.equals(tag)) {
                    // getExternalFilesDir and getExternalCacheDir can return null when shared
                    // storage is unavailable, and the null check below then skips the tag.
                    target = context.getExternalFilesDir(null);
                } else if (TAG_EXTERNAL_CACHE.equals(tag)) {
                    target = context.getExternalCacheDir();
                }

                if (target != null) {
                    // A path attribute narrows the base directory, e.g. files-path with path
                    // "images/" gives the images folder inside getFilesDir(); a missing name makes
                    // addRoot throw.
                    strategy.addRoot(name, path != null ? new File(target, path) : target);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        } finally {
            // Closes the parser whether parsing succeeded or failed.
            in.close();
        }
    }

    /**
     * Maps files to content URIs and back by the configured roots: a file below a root is shared
     * as content://authority/root-name/relative-path. The root with the longest matching path wins.
     */
    public static class SimplePathStrategy {
        private final String authority;
        /**
         * Maps each root name, which is the first URI segment, to its canonical directory.
         */
        private final HashMap<String, File> roots = new HashMap<>();

        public SimplePathStrategy(String authority) {
            this.authority = authority;
        }

        /**
         * Adds a shared directory under the given name.
         */
        public void addRoot(String name, File root) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Name must not be empty");
            }
            try {
                // Canonical paths have symbolic links and ".." segments resolved, so getUriForFile
                // and getFileForUri can compare plain string prefixes.
                roots.put(name, root.getCanonicalFile());
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + root, e);
            }
        }

        public Uri getUriForFile(File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }

            // Picks the longest root path that contains the file: roots /data/files and
            // /data/files/img both contain /data/files/img/a.png, and the second one wins.
            Map.Entry<String, File> mostSpecific = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                final String rootPath = root.getValue().getPath();
                if (belongsToRoot(path, rootPath)
                        && (mostSpecific == null || rootPath.length() > mostSpecific.getValue().getPath().length())) {
                    mostSpecific = root;
                }
            }
            if (mostSpecific == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }

            final String rootPath = mostSpecific.getValue().getPath();
            // Strips the root and its separator: root /data/files turns /data/files/img/a.png into
            // img/a.png, while a root "/" already ends in a slash, so /data/x becomes data/x.
            if (rootPath.endsWith("/")) {
                path = path.substring(rootPath.length());
            } else {
                path = path.substring(rootPath.length() + 1);
            }

            path = Uri.encode(mostSpecific.getKey()) + '/' + Uri.encode(path, "/");
            return new Uri.Builder().scheme("content").authority(authority).encodedPath(path).build();
        }

        public File getFileForUri(Uri uri) {
            String path = uri.getEncodedPath();

            // The encoded path has the form /root-name/relative; the first slash after index 0
            // separates the root name from the rest, and both parts are decoded.
            final int splitIndex = path.indexOf('/', 1);
            final String tag = Uri.decode(path.substring(1, splitIndex));
            path = Uri.decode(path.substring(splitIndex + 1));

            final File root = roots.get(tag);
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }

            // Canonicalising resolves ".." and links so the check below sees the real location;
            // e.g. a relative path of ../../etc resolves outside the root and is refused.
            File file = new File(root, path);
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            // no escaping from the shared directory
            if (!belongsToRoot(file.getPath(), root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }

        private static boolean belongsToRoot(String path, String rootPath) {
            // A plain prefix test would let /data/files2 match the root /data/files, so the
            // separator is appended unless the root already ends in "/".
            return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/');
        }
    }
}
