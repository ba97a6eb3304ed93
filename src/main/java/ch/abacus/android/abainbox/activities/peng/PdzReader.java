/*
 * Reads named entries from a PDZ file opened as a ZIP archive. Call open before any read, and call
 * close when done. The text reads decode UTF-8 and return null for a missing entry or a read
 * error, while the copy method throws instead.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PdzReader {

    private static final String TAG = "PdzReader";

    private ZipFile m_File;

    public void open(File pdzFile) throws IOException {

        m_File = new ZipFile(pdzFile);
    }

    public void close() {

        // Lets close run in a finally block even when open was never called or threw.
        if (m_File == null) {
            return;
        }

        try {

            m_File.close();

        } catch (IOException e) {

            Log.w(PdzReader.class.getSimpleName(), e);
        }
    }

    public String readContent() {

        return readEntry("Content");
    }

    public String readMobileUI(PdzContent content) {

        return readEntry(content.mobile);
    }

    public String readEntry(String entryName) {

        try {

            ZipEntry entry = m_File.getEntry(entryName);

            if (entry == null) {
                return null;
            }

            // The inner finally closes the stream even when decoding fails; an IOException from
            // either step is logged and turned into null.
            InputStream inputStream = m_File.getInputStream(entry);

            try {

                return CharStreams.toString(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            } finally {

                inputStream.close();
            }

        } catch (IOException e) {

            Log.e(TAG, "Error reading " + entryName, e);
            return null;
        }
    }

    /**
     * Unlike readEntry, this method throws for a missing entry, and it creates or overwrites the
     * output file with the entry's raw bytes.
     */
    public void readContent(String entryName, File outputFile) throws IOException {

        ZipEntry entry = m_File.getEntry(entryName);

        if (entry == null) {

            throw new IOException("Entry not found: " + entryName);
        }

        InputStream stream = m_File.getInputStream(entry);

        try {

            FileOutputStream outStream = new FileOutputStream(outputFile);

            try {

                ByteStreams.copy(stream, outStream);

            } finally {

                outStream.close();
            }

        } finally {

            stream.close();
        }
    }
}
