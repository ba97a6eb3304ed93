package ch.abacus.android.abaclik2.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.util.android.ImageUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * FileStore provides access to the following directories:
 *
 * <ul>
 * <li>
 * Cache data that should be easily accessible goes into the app's external cache directory. Use {@code
 * getPublicCacheDir(String)} to access a subdirectory of it.
 * </li>
 * <li>
 * Attachments and downloads are saved in subdirectories of the app's private files directory, accessed via {@code
 * getAttachmentFile()}, {@code getDownloadFile(String)} and related functions.
 * </li>
 * <li>
 * To get a reference to other subdirectories {@code getPrivateCacheDir(String)} or {@code getPrivateSubDir(String)}
 * are provided.
 * </li>
 * </ul>
 */

@Singleton
public class FileStore {
	private static final String TAG = FileStore.class.getName();

	public static final String DOWNLOAD_SUBDIR_NAME = "downloads";
	public static final String DOCUMENT_SUBDIR_NAME = "documents";

	public static final int IMAGE_QUALITY = 90;
	public static final int THUMBNAIL_QUALITY = 90;

	public static final Bitmap.CompressFormat THUMBNAIL_FORMAT = Bitmap.CompressFormat.JPEG;

	/**
	 * Each cache entry holds two streams: index 0 is the compressed thumbnail, index 1 is the
	 * source file's modification time in hex.
	 */
	private static final int THUMBNAIL_CACHE_STREAMS = 2;
	private static final int THUMBNAIL_CACHE_ENTRY_METADATA_STREAM = 1;
	private static final int THUMBNAIL_CACHE_ENTRY_DATA_STREAM = 0;

	/**
	 * 32 MiB (33,554,432 bytes); DiskLruCache evicts least recently used entries beyond this.
	 */
	private static final long DEFAULT_CACHE_STORAGE_LIMIT = 32 * 1024 * 1024;

	private final Context context;

	private final File storageDir;

	private final File thumbnailCacheDir;
	private DiskLruCache thumbnailCache;

	@Inject
	public FileStore(Context context) {
		this.context = context;

		// May be null if the documents directory cannot be created.
		this.storageDir = getPrivateSubDir(DOCUMENT_SUBDIR_NAME);

		this.thumbnailCacheDir = getPrivateCacheDir(".thumbnails");

		// Changing the version or the stream count makes DiskLruCache discard existing entries on
		// open. If opening fails, thumbnailCache stays null. Every cache method checks for that,
		// so thumbnails are then rebuilt on each request and never stored.
		try {
			// 141 is the cache format version
			this.thumbnailCache = DiskLruCache.open(thumbnailCacheDir, 141, THUMBNAIL_CACHE_STREAMS, DEFAULT_CACHE_STORAGE_LIMIT);
		} catch (IOException e) {
			Log.e(TAG, "Failed to open thumbnail cache : " + thumbnailCacheDir, e);
		}
	}

	/**
	 * @return Directory used to store attachment documents.
	 */
	public File getStorageDir() {
		return storageDir;
	}

	/**
	 * @return File object for the given name in the attachment dir, or null if the name is null.
	 */
	public File getAttachmentFile(String fileName) {
		// The subdirectory is looked up, and created if missing, on every call.
		File subDir = getPrivateSubDir(DOCUMENT_SUBDIR_NAME);
		return fileName != null ? new File(subDir, fileName) : null;
	}

	/**
	 * @return File object for the given name in the download dir, or null if the name is null.
	 */
	public File getDownloadFile(String fileName) {
		File subDir = getPrivateSubDir(DOWNLOAD_SUBDIR_NAME);
		return fileName != null ? new File(subDir, fileName) : null;
	}

	/**
	 * Create a File object with a new, unique file name in the attachment dir.
	 */
	public File newAttachmentFile(String extension) {
		// extension is appended verbatim, so callers pass the dot, e.g. ".jpg".
		StringBuilder fileNameBuilder = new StringBuilder().append(UUID.randomUUID());
		if (extension != null) fileNameBuilder.append(extension);
		return getAttachmentFile(fileNameBuilder.toString());
	}

	/**
	 * Create a new unique file name in the download dir.
	 */
	public File newDownloadFile() {
		return getDownloadFile(UUID.randomUUID().toString());
	}

	/**
	 * @return File object for the given attachment, even if it does not exist (yet).
	 */
	public File getAttachmentFile(Attachment attachment) {
		return attachment != null
				? getAttachmentFile(attachment.getFile())
				: null;
	}

	/**
	 * Get a bitmap thumbnail for the given attachment and size.
	 *
	 * @param attachment  The attachment, whose bitmap thumbnail is requested.
	 * @param maxWidth    The maximum width of the requested thumbnail (in pixels).
	 * @param maxHeight   The maximum height of the requested thumbnail (in pixels).
	 * @param targetCache Bitmap to reuse (in memory) when resizing is necessary (doesn't apply to disk caching).
	 *
	 * @return The attachment thumbnail as a Bitmap instance or null if no suitable thumbnail could been found.
	 */
	public Bitmap getAttachmentThumbnail(Attachment attachment, int maxWidth, int maxHeight, Bitmap targetCache) throws IOException {
		// file is null only when the attachment has no file name; whether the file exists on disk
		// is not checked here.
		File file = getAttachmentFile(attachment);
		String cacheKey = createThumbnailCacheKey(attachment, maxWidth, maxHeight);

		if (file != null) {
			Bitmap thumbnail;

			// Try to retrieve thumbnail from cache, ignoring file instances of different modification times
			thumbnail = loadThumbnail(file, cacheKey);
			if (thumbnail != null) return thumbnail;

			thumbnail = ImageUtils.createBitmap(file, maxWidth, maxHeight, false, targetCache);
			if (thumbnail != null) {
				try {
					// A failed cache write is only logged; the freshly built bitmap is still
					// returned.
					writeThumbnail(file, cacheKey, thumbnail);
				} catch (Exception ex) {
					Log.e(TAG, "Failed to write cache entry", ex);
				}
				return thumbnail;
			}
		} else {
			Log.e(TAG, "file does not exist: " + attachment.getFile());
			// Drops any entry still cached under this key for an attachment without a file.
			removeThumbnail(cacheKey);
		}

		return null;
	}

	/**
	 * Same as {@link #getAttachmentThumbnail(Attachment, int, int, Bitmap)}, but retrieve or save a file of a cached
	 * image instead of returning a bitmap.
	 *
	 * @param attachment Attachment whose thumbnail is addressed.
	 * @param maxWidth   Maximum width of the thumbnail file.
	 * @param maxHeight  Maximum heigth of thumbnail file.
	 *
	 * @return A File object for an image resembling the attachment.
	 *
	 * @throws IOException In case an IO operation on the non-exception-free {@link DiskLruCache} internals did go wrong.
	 */
	public File getAttachmentThumbnailFile(Attachment attachment, int maxWidth, int maxHeight) throws IOException {
		File file = getAttachmentFile(attachment);
		String cacheKey = createThumbnailCacheKey(attachment, maxWidth, maxHeight);

		if (file != null) {
			File thumbnail;

			// Try to retrieve thumbnail from cache, ignoring file instances of different modification times
			thumbnail = getThumbnailFile(file, cacheKey);
			if (thumbnail != null) return thumbnail;

			Bitmap bitmap = ImageUtils.createBitmap(file, maxWidth, maxHeight, false /* maskCircular */, null /* targetCache */);
			if (bitmap != null) {
				try {
					writeThumbnail(file, cacheKey, bitmap);
				} catch (Exception ex) {
					Log.e(TAG, "Failed to write cache entry", ex);
				}
				// The file is read back from the cache. When writing failed or the cache is
				// unavailable, this returns null even though a bitmap was decoded.
				return getThumbnailFile(file, cacheKey);
			}
		} else {
			Log.e(TAG, "file does not exist: " + attachment.getFile());
			removeThumbnail(cacheKey);
		}

		return null;
	}

	/**
	 * Load a thumbnail from thumbnail cache directory, requesting a bitmap instance.
	 *
	 * @param file     Original file of the thumbnail source image.
	 * @param cacheKey Cache key for request thumbnail. May be null, in this case no operation is performed returning
	 *                 null.
	 *
	 * @return Bitmap instance of cached thumbnail. May be null, in this case cached entry didn't exist, or consistency
	 * did not hold true (i.e. the thumbnail is older than the original image).
	 *
	 * @throws IOException In case an IO operation on the non-exception-free {@link DiskLruCache} internals did go wrong.
	 */
	private Bitmap loadThumbnail(File file, String cacheKey) throws IOException {

		if (thumbnailCache != null && cacheKey != null) {

			DiskLruCache.Snapshot cacheEntry = thumbnailCache.get(cacheKey);
			if (cacheEntry != null) {

				try {
					Long thumbnailMtime = mtimeFromString(cacheEntry.getString(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM));
					// The stored time is the source's lastModified at write time, so an entry is
					// valid only if the source has not changed since.
					if (thumbnailMtime != null && thumbnailMtime >= file.lastModified()) {

						// A zero-length data stream counts as a broken entry. It is removed so the
						// next request rebuilds it.
						if (cacheEntry.getLength(THUMBNAIL_CACHE_ENTRY_DATA_STREAM) <= 0) {
							Log.e(TAG, "Thumbnail stream is empty for document:" + file);
							// The cache entry is invalid, remove it
							removeThumbnail(cacheKey);
							return null;
						}

						Bitmap ret = BitmapFactory.decodeStream(cacheEntry.getInputStream(THUMBNAIL_CACHE_ENTRY_DATA_STREAM));
						return ret != null ? ret : null;
					} else {
						Log.e(TAG, "Thumbnail was out of date, date=" + (thumbnailMtime != null ? new Date(thumbnailMtime) : null) + ", document=" + file);
						removeThumbnail(cacheKey);
					}
				} finally {
					// Closing the snapshot in finally releases its streams on every path,
					// including the early returns.
					cacheEntry.close();
				}

			}
		}
		return null;
	}

	/**
	 * Like {@link #loadThumbnail(java.io.File, String)}, but instead of decoding a bitmap, the cache entry's data
	 * file is returned.
	 */
	private File getThumbnailFile(File file, String cacheKey) throws IOException {

		if (thumbnailCache != null && cacheKey != null) {

			DiskLruCache.Snapshot cacheEntry = thumbnailCache.get(cacheKey);
			if (cacheEntry != null) {

				try {
					Long thumbnailMtime = mtimeFromString(cacheEntry.getString(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM));
					if (thumbnailMtime != null && thumbnailMtime >= file.lastModified()) {

						if (cacheEntry.getLength(THUMBNAIL_CACHE_ENTRY_DATA_STREAM) <= 0) {
							Log.e(TAG, "Thumbnail stream is empty for document:" + file);
							// The cache entry is invalid, remove it
							removeThumbnail(cacheKey);
							return null;
						}

						// Relies on DiskLruCache storing committed stream i of a key in the file
						// "<key>.<i>". The snapshot is closed before the caller uses the file, so
						// a later eviction or edit of the same key can remove or replace it.
						return new File(thumbnailCacheDir, cacheKey + '.' + THUMBNAIL_CACHE_ENTRY_DATA_STREAM);
					} else {
						Log.e(TAG, "Thumbnail was out of date, date=" + (thumbnailMtime != null ? new Date(thumbnailMtime) : null) + ", document=" + file);
						removeThumbnail(cacheKey);
					}
				} finally {
					cacheEntry.close();
				}

			}

		}

		return null;

	}

	/**
	 * Make given bitmap instance the cached value for the bitmap thumbnail requested for the given attachment and size.
	 * Ignores any previously cached bitmap thumbnail.
	 *
	 * @param attachment The attachment, whose bitmap thumbnail is provided.
	 * @param bitmap     The new thumbnail.
	 *
	 * @throws IOException In case an IO operation on the non-exception-free {@link DiskLruCache} internals did go wrong.
	 */
	public void setAttachmentThumbnail(Attachment attachment, Bitmap bitmap) throws IOException {
		File file = getAttachmentFile(attachment);
		// Keyed by the bitmap's actual size, so it is found later only by requests whose max width
		// and height equal those dimensions.
		String cacheKey = createThumbnailCacheKey(attachment, bitmap.getWidth(), bitmap.getHeight());

		if (file != null) {
			writeThumbnail(file, cacheKey, bitmap);
		} else {
			Log.e(TAG, "file does not exist: " + attachment.getFile());
			removeThumbnail(cacheKey);
		}
	}

	/**
	 * Write given bitmap as thumbnail for given file to the thumbnail cache.
	 *
	 * @return boolean which is true only if the bitmap was successfully inserted into the cache.
	 */
	private boolean writeThumbnail(File file, String cacheKey, Bitmap bitmap) throws IOException {

		if (thumbnailCache != null && cacheKey != null) {

			// edit returns null while another edit of the same key is open. The write is then
			// skipped and false is returned.
			DiskLruCache.Editor cacheEntry = thumbnailCache.edit(cacheKey);
			if (cacheEntry != null) {

				try {
					OutputStream thumbnailOut = cacheEntry.newOutputStream(THUMBNAIL_CACHE_ENTRY_DATA_STREAM);
					boolean ret;
					try {
						ret = bitmap.compress(THUMBNAIL_FORMAT, THUMBNAIL_QUALITY, thumbnailOut);
					} finally {
						thumbnailOut.close();
					}
					if (ret) {
						// Metadata is set only after compression succeeds, so a committed entry
						// always pairs its data with the source's modification time.
						cacheEntry.set(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM, mtimeToString(file.lastModified()));
						cacheEntry.commit();
					}
					return ret;
				} finally {
					// Discards a half-written entry if compression failed or threw; after a commit
					// it does nothing.
					cacheEntry.abortUnlessCommitted();
				}
			}
		}

		return false;
	}

	/**
	 * removeThumbnail removes the cache entry for the given key.
	 *
	 * @return boolean which is true only if a cache entry was found for the key and removed.
	 */
	private boolean removeThumbnail(String cacheKey) throws IOException {
		return (thumbnailCache != null && cacheKey != null) && thumbnailCache.remove(cacheKey);
	}


	/**
	 * Convert string extracted from file cache entry back to a timestamp, if valid.
	 *
	 * @param timestampHex Hex encoded timestamp following the conventions imposed upon time stamp by method {@link
	 *                     #mtimeToString(Long)}.
	 *
	 * @return Long instance of respecting millisecond timestamp, or null iff the given hex encoded timestamp fails to
	 * convert into a long.
	 */
	private static Long mtimeFromString(String timestampHex) {
		// Negative timestamps written by mtimeToString, such as the null marker
		// "8000000000000000", exceed the signed range of parseLong and come back as null. Such
		// entries therefore always count as out of date.
		if (timestampHex != null) try {
			return Long.parseLong(timestampHex, 16);
		} catch (NumberFormatException ignored) {

		}
		return null;
	}

	/**
	 * Convert timestamp to string in order to save in file object cache metadata.
	 *
	 * @param timestamp Timestamp to be saved, may be null.
	 *
	 * @return A hex string not including any minus signs, even in case the given timestamp is negative.
	 */
	private static String mtimeToString(Long timestamp) {
		// Null becomes Long.MIN_VALUE, whose hex form is unsigned.
		return Long.toHexString(timestamp != null ? timestamp : Long.MIN_VALUE);
	}

	/**
	 * Create a key object following fields of given attachment object, and dimension information.
	 *
	 * @param attachment Attachment instance, whose image properties are accentuated in the cache key.
	 * @param maxWidth   Maximum width of converted thumbnail.
	 * @param maxHeight  Maximum height of converted thumbnail.
	 *
	 * @return Null iff some of the attachment's identifying properties is undefined.
	 */
	private String createThumbnailCacheKey(Attachment attachment, int maxWidth, int maxHeight) {
		// DiskLruCache accepts only keys made of lowercase letters, digits, '_' and '-', which
		// lowercase hex, '_' and 'x' satisfy. For example, id 26, added at 1000 ms, 200x100 gives
		// "1a_3e8_c8x64". Because addedAt is part of the key, a re-added attachment with a reused
		// id does not hit old thumbnails.
		return attachment.getId() != null && attachment.getAddedAt() != null
				? Long.toHexString(attachment.getId()) + '_' + Long.toHexString(attachment.getAddedAt().getTime()) + '_' + Integer.toHexString(maxWidth) + 'x' + Integer.toHexString(maxHeight)
				: null;
	}

	/**
	 * Delete an attachment file.
	 *
	 * @return True iff attachment's file existed, was a regular file, and has been deleted.
	 */
	public boolean deleteAttachmentFile(Attachment attachment) {

		File file = getAttachmentFile(attachment);
		if (file == null) return false;

		if (!file.exists()) {
			Log.e(TAG, "Attachment file does not exist: " + file);
			return false;
		}

		if (!file.isFile()) {
			Log.e(TAG, "Attachment file is not a regular file: " + file);
			return false;
		}

		if (!file.delete()) {
			Log.e(TAG, "Failed to delete attachment file: " + file);
			return false;
		}

		return true;
	}

	/**
	 * Create a subdirectory in the internal protected storage for this app.
	 *
	 * @return Reference to the given subdirectory or null if path does not exist or cannot be created.
	 */
	public File getPrivateSubDir(String subdirName) {

		// Intermediate directories are created as needed; failures return null instead of
		// throwing.
		File parent = context.getFilesDir();
		if (parent == null || !parent.exists()) {
			Log.e(TAG, "Parent directory does not exist: " + parent);
			return null;
		}

		File dir = new File(parent, subdirName);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e(TAG, "Subdirectory could not be created: " + dir);
				return null;
			}
		}

		return dir;
	}

	/**
	 * Access and create if necessary the cache subdirectories.
	 *
	 * @param subdirName Path to subdirectory relative to external cache dir.
	 * @return Reference to requested directory or null if not found and upon failure to create it.
	 */
	public File getPublicCacheDir(String subdirName) {
		return createSubDir(context.getExternalCacheDir(), subdirName, true);
	}

	/**
	 * As {@link #getPublicCacheDir(String)}, but accessing the internal cache directories.
	 *
	 * @param subdirName Path to subdirectory relative to internal cache dir.
	 * @return Reference to requested directory or null if not found and upon failure to create it.
	 */
	public File getPrivateCacheDir(String subdirName) {
		return createSubDir(context.getCacheDir(), subdirName, false);
	}

	/**
	 * Get a private subdirectory of the cache dir for a specific account.
	 *
	 * @param account Account for which private storage is sought after.
	 * @param relativePath Path to sought after cache dir file, may be null.
	 *
	 * @return A File object including the sought after path, in case the path is found or successfully created. Null
	 * in any other case.
	 */
	public File getPrivateAccountCacheDir(AbaCliKAccount account, String relativePath) {
		Objects.requireNonNull(account);
		if (account.getId() == null) throw new IllegalArgumentException();

		// For example, account id 7 and "images" give "account/7/images". A null relativePath
		// yields the account directory itself.
		return getPrivateCacheDir("account/" + Long.toString(account.getId()) + '/' + (relativePath != null ? relativePath : ""));
	}

	private static File createSubDir(File parent, String subdirName, boolean world) {
		if (parent == null || !parent.exists()) {
			Log.e(TAG, "Parent directory does not exist: " + parent);
			return null;
		}

		File dir = new File(parent, subdirName);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e(TAG, "Subdirectory could not be created: " + dir);
				return null;
			}
		}

		// The permission changes apply to all users and only to the last directory. Failures are
		// logged, but the directory is still returned.
		if (world) {
			if (!dir.setWritable(true, false)) {
				Log.e(TAG, "Failed to set subdirectory world writable: " + dir);
			}

			if (!dir.setReadable(true, false)) {
				Log.e(TAG, "Failed to set subdirectory world readable: " + dir);
			}
		}

		return dir;
	}

	/**
	 * Create a temporary file in the app's private cache directory.
	 *
	 * @param extension File extension appended to the file name.
	 * @return Reference to a temporary file that can be used for saving intermediate results.
	 */
	public File getTempFile(String extension) {
		File dir = getPrivateCacheDir("temp");

		File ret = null;
		// Up to ten random names are tried, skipping those of existing regular files. The file
		// itself is not created, and extension must include its own dot.
		for (int i = 0; i < 10 && ret == null; ++i) {
			File file = new File(dir, UUID.randomUUID().toString() + extension);
			if (!file.isFile()) ret = file;
		}
		if (ret == null) throw new RuntimeException("Failed to create temp file");
		return ret;
	}

}
