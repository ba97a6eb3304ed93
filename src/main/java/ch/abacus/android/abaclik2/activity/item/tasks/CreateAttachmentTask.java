package ch.abacus.android.abaclik2.activity.item.tasks;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Task for making a physical local copy of a photo, video attachment, ...
 */
public class CreateAttachmentTask extends BaseTask<File>{

  /**
   * Buffer size used when none is given
   */
  public static final int DEFAULT_BUFFER_SIZE = 32 * 1024;

  /**
   * A value of 0 or below disables both size checks below.
   */
  private final Uri sourceUri;
  private final File destinationFile;
  private final long maxFileSize;
  private final int bufferSize;

  /**
   * Create new instance of CreateAttachmentTask
   *
   * @param context context
   * @param sourceUri source uri
   * @param destinationFile destination file
   * @param maxFileSize max. size in bytes threshold when to stop copying and abort
   * @param bufferSize buffer size
   */
  public CreateAttachmentTask(final Context context, final Uri sourceUri, final File destinationFile, final long maxFileSize,
      int bufferSize) {
    super(context);
    this.sourceUri = sourceUri;
    this.destinationFile = destinationFile;
    this.maxFileSize = maxFileSize;
    this.bufferSize = bufferSize;
  }

  /**
   * Same as the full constructor, but with DEFAULT_BUFFER_SIZE as the buffer size.
   */
  public CreateAttachmentTask(final Context context, final Uri sourceUri, final File destinationFile, final long maxFileSize) {
    this(context, sourceUri, destinationFile, maxFileSize, DEFAULT_BUFFER_SIZE);
  }

  @Override
  public File execute(TaskCallbacks taskCallbacks) throws Exception {
    try (AssetFileDescriptor assetFileDescriptor = getContext().getContentResolver().openAssetFileDescriptor(sourceUri, "r")) {
      if (assetFileDescriptor == null) {
        throw new FileNotFoundException("Failed to open asset file descriptor");
      }

      // When the length is unknown, getLength returns -1. That passes the check below, so only the
      // running total in the loop enforces the limit.
      final long fileSize = assetFileDescriptor.getLength();
      if (maxFileSize > 0 && fileSize > maxFileSize) {
        throw new IntentUtils.FileSizeLimitException("File size limit exceeded");
      }

      // Set only on a clean end of stream. A cancel or an exception leaves it false, so the
      // finally block deletes the partial file.
      boolean success = false;
      try {
        try (final InputStream sourceInput = assetFileDescriptor.createInputStream();
          final FileOutputStream destinationOutput = new FileOutputStream(destinationFile)) {

          final byte[] buffer = new byte[bufferSize];
          long totalBytesCopied = 0;

          while (true) {
            // intentionally no checks for the zero values
            // of InputStream.read / OutputStream.write
            // because the contract between those two methods
            // don't preclude an implementation which returns 0
            // although such implementations are likely buggy
            final int bytesRead = copySome(buffer, sourceInput, destinationOutput);
            if (bytesRead == -1) {
              destinationOutput.flush();
              success = true;
              return destinationFile;
            } else {
              totalBytesCopied += bytesRead;
            }

            // The check runs after a chunk is written, so up to one buffer can pass the limit
            // before the abort. With a limit of 100000 and 32768-byte reads, the fourth read
            // reaches 131072 and throws.
            if (maxFileSize > 0 && totalBytesCopied > maxFileSize) {
              throw new IntentUtils.FileSizeLimitException("File size limit exceeded");
            }

            // check if worker shall stop before copying more bytes
            if (taskCallbacks.isCancelled()) {
              // Returns null with success still false, so the partly written file is removed.
              return null;
            }

            // notify progress changed
            taskCallbacks.notifyProgressChanged((int) totalBytesCopied, (int) fileSize);
          }
        }
      } finally {
        if (!success) {
          // got an error or was cancelled, delete destination file
          if (!destinationFile.delete()) {
            Log.e(getClass().getName(), "failed to close file: " + destinationFile);
          }
        }
      }
    }
  }

  /**
   * Copy some bytes from one to another stream
   *
   * @param buffer buffer used for copying
   * @param in source
   * @param out destination
   * @return the bytes that have been processed or -1 if this source says it has reached the end of its stream
   * @throws IOException on error
   */
  private int copySome(byte[] buffer, InputStream in, OutputStream out) throws IOException {
    // A read of 0 writes nothing and returns 0, and the loop simply tries again.
    final int read = in.read(buffer);
    if (read != -1) {
      out.write(buffer, 0, read);
    }
    return read;
  }

}
