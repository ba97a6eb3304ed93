package ch.abacus.android.abainbox.store;

import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps files under the app's private files directory, one folder per account and kind:
 * ess/&lt;account id&gt;/&lt;subdirectory&gt;. The database rows only hold the file name.
 */
public abstract class AccountFileStore {

    private final Context context;
    private final String subdirName;

    protected AccountFileStore(Context context, String subdirName) {
        this.context = context;
        this.subdirName = subdirName;
    }

    /**
     * The file with the given name in the account's folder. The file need not exist.
     */
    public File getFile(AbaCliKAccount account, String fileName) {
        return new File(getDir(account), fileName);
    }

    /**
     * Writes data to a new file with a random name in the account's folder and returns it.
     */
    public File storeData(AbaCliKAccount account, byte[] data) throws IOException {
        File dir = getDir(account);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        File file = new File(dir, UUID.randomUUID().toString());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Deletes a stored file. The key is the file name or, as kept by callers, its absolute path;
     * only files inside the account's folder are deleted.
     */
    public boolean delete(AbaCliKAccount account, String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        File file = getFile(account, new File(key).getName());
        return file.exists() && file.delete();
    }

    private File getDir(AbaCliKAccount account) {
        return new File(new File(new File(context.getFilesDir(), "ess"), String.valueOf(account.getId())), subdirName);
    }
}
