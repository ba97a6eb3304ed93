/*
 * Dispatches content provider calls by URI to per-path handler classes that subclasses register.
 * registerHandler stores each class at the next list index and maps its path under the fixed
 * authority to that index. getHandler looks that index up, creates the handler on first use
 * through its no-argument constructor (made accessible, so it may be non-public) and reuses it
 * afterwards. Each query, insert, update or delete passes the caller's arguments on, together with
 * the content resolver and the database from getDatabase.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicContentProvider extends ContentProvider {

    protected interface UriHandler {
        Cursor query(ContentResolver contentResolver, SupportSQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

        Uri insert(ContentResolver contentResolver, SupportSQLiteDatabase db, Uri uri, ContentValues values);

        int update(ContentResolver contentResolver, SupportSQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs);

        int delete(ContentResolver contentResolver, SupportSQLiteDatabase db, Uri uri, String selection, String[] selectionArgs);
    }

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Class<? extends UriHandler>> handlerTypes = new ArrayList<>();
    private final List<UriHandler> handlerInstances = new ArrayList<>();

    /**
     * Must be called for a path before any matching URI arrives; the match code equals the
     * position in both lists, which is why the instance list gets a null placeholder at the same
     * time.
     */
    protected void registerHandler(String path, Class<? extends UriHandler> handlerType) {
        int index = handlerTypes.size();
        handlerTypes.add(handlerType);
        handlerInstances.add(null);

        if (handlerTypes.size() != handlerInstances.size()) {
            throw new IllegalStateException();
        }

        uriMatcher.addURI("ch.abacus.android.abaclik2.provider", path, index);
    }

    @Override
    public abstract void shutdown();

    private UriHandler getHandler(Uri uri) {
        int index = uriMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for an unregistered URI, which ends here as an
        // IllegalArgumentException.
        if (index < 0 || index >= handlerTypes.size()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        UriHandler handlerInst = handlerInstances.get(index);
        if (handlerInst == null) {
            Class<? extends UriHandler> cls = handlerTypes.get(index);

            try {
                while (handlerInstances.size() <= index) {
                    handlerInstances.add(null);
                }

                Constructor<? extends UriHandler> ctor = cls.getDeclaredConstructor();
                // Reflective construction errors are wrapped in a RuntimeException and the slot
                // stays null, so the next call for that URI tries again.
                ctor.setAccessible(true);
                handlerInst = ctor.newInstance();
                handlerInstances.set(index, handlerInst);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return handlerInst;
    }

    /**
     * Supplied by the subclass and fetched anew on every call, then handed to the handler together
     * with the URI.
     */
    protected abstract SupportSQLiteDatabase getDatabase();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriHandler handler = getHandler(uri);
        return handler.query(getContext().getContentResolver(), getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriHandler handler = getHandler(uri);
        return handler.insert(getContext().getContentResolver(), getDatabase(), uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriHandler handler = getHandler(uri);
        return handler.update(getContext().getContentResolver(), getDatabase(), uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriHandler handler = getHandler(uri);
        return handler.delete(getContext().getContentResolver(), getDatabase(), uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
