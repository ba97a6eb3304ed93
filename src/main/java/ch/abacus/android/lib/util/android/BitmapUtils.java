/*
 * Decodes images from bytes, files or resources into bitmaps no larger than needed, optionally
 * reusing a caller's bitmap as the decode target. Byte and file images are also rotated upright
 * from their orientation data. Each loader first decodes only the bounds, derives inSampleSize
 * from them, then decodes for real, retrying without the passed bitmap if reusing it fails. The
 * byte and file loaders recycle the passed bitmap when it did not become the result, and recycle
 * the unrotated bitmap once rotateBitmap has produced a new one.
 */
package ch.abacus.android.lib.util.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import ch.abacus.android.lib.util.ExifUtils;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		// Java's remainder keeps the sign, so 450 becomes 90, 360 becomes 0 and -90 stays -90.
		angle = angle % 360;

		if (angle == 0 || Float.isNaN(angle) || Float.isInfinite(angle)) {
			// Returns the source itself, not a copy; the loaders compare identities to decide
			// whether to recycle it.
			return source;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	public static Bitmap load(byte[] data, int maxWidth, int maxHeight, boolean mutable, Bitmap inBitmap) throws IOException {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		
		bitmapOptions.inJustDecodeBounds = true;
		// Bounds-only pass: no pixels are allocated, and only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);

		int bitmapWidth = bitmapOptions.outWidth;
		int bitmapHeight = bitmapOptions.outHeight;
		// The result is passed to rotateBitmap as an angle in degrees.
		int orientation = ExifUtils.getJPEGOrientation(data);
		int sampleSize = getSampleSize(maxWidth, maxHeight, bitmapWidth, bitmapHeight);

		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inSampleSize = sampleSize;
		bitmapOptions.inMutable = mutable;

		// A recycled bitmap cannot serve as a decode target, so it is treated as absent.
		Bitmap inputBitmap = inBitmap != null && inBitmap.isRecycled() == false ? inBitmap : null;
		Bitmap resizedBitmap = null;

		if (inputBitmap != null) {
			bitmapOptions.inBitmap = inputBitmap;
			resizedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);

			if (resizedBitmap == null) {
				// Fallback in case of failure when trying to reuse inBitmap
				bitmapOptions.inBitmap = null;
			}
		}
		
		if (resizedBitmap == null) {
			resizedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
		}

		// When reuse worked, the decoder returned inputBitmap itself and it must stay alive;
		// otherwise it is freed, even if decoding failed.
		if (inputBitmap != null && inputBitmap != resizedBitmap) {
			inputBitmap.recycle();
		}

		if (resizedBitmap == null) {
			throw new IOException("Failed to create target bitmap (unknown error)");
		}

		Bitmap rotatedBitmap = rotateBitmap(resizedBitmap, orientation);

		if (resizedBitmap != rotatedBitmap) {
			resizedBitmap.recycle();
		}

		return rotatedBitmap;
	}

	public static Bitmap load(File file, int maxWidth, int maxHeight, boolean mutable, Bitmap inBitmap) throws IOException {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		bitmapOptions.inJustDecodeBounds = true;

		String imagePath = file.getAbsolutePath();

		BitmapFactory.decodeFile(imagePath, bitmapOptions);

		int bitmapWidth = bitmapOptions.outWidth;
		int bitmapHeight = bitmapOptions.outHeight;

		ExifInterface exif = new ExifInterface(imagePath);
		int exifRotation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);

		float rotation;

		// Only the three pure rotations are honoured; undefined, normal and mirrored orientations
		// all give 0.
		switch (exifRotation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		default:
			rotation = 0;
			break;
		}

		int sampleSize = getSampleSize(maxWidth, maxHeight, bitmapWidth, bitmapHeight);

		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inSampleSize = sampleSize;
		bitmapOptions.inMutable = mutable;

		Bitmap inputBitmap = inBitmap != null && inBitmap.isRecycled() == false ? inBitmap : null;
		Bitmap resizedBitmap = null;

		if (inputBitmap != null) {
			bitmapOptions.inBitmap = inputBitmap;
			resizedBitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);

			if (resizedBitmap == null) {
				// Fallback in case of failure when trying to reuse inBitmap
				bitmapOptions.inBitmap = null;
			}
		}

		if (resizedBitmap == null) {
			resizedBitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
		}

		if (inputBitmap != null && inputBitmap != resizedBitmap) {
			inputBitmap.recycle();
		}

		if (resizedBitmap == null) {
			throw new IOException("Failed to create target bitmap (unknown error)");
		}

		Bitmap rotatedBitmap = rotateBitmap(resizedBitmap, rotation);

		if (resizedBitmap != rotatedBitmap) {
			resizedBitmap.recycle();
		}

		return rotatedBitmap;
	}

	public static Bitmap loadFromResources(Resources res, int resId, Bitmap.Config preferredConfig, int maxWidth, int maxHeight, Bitmap inBitmap) {
		boolean reuseInBitmap = inBitmap != null && inBitmap.isRecycled() == false;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		
		bitmapOptions.inPreferredConfig = preferredConfig;
		// Equal source, screen and target densities stop the decoder from scaling by density, so
		// only inSampleSize changes the size.
		bitmapOptions.inDensity = bitmapOptions.inScreenDensity = bitmapOptions.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
		bitmapOptions.inBitmap = reuseInBitmap ? inBitmap : null;
		bitmapOptions.inMutable = false;

		// Get bitmap source size
		BitmapFactory.Options sourceBitmapOptions = new BitmapFactory.Options ();
		
		sourceBitmapOptions.inJustDecodeBounds = true;
		sourceBitmapOptions.inScaled = false;
		BitmapFactory.decodeResource(res, resId, sourceBitmapOptions);

		// When the bounds cannot be decoded, outWidth and outHeight are left at -1.
		if (sourceBitmapOptions.outWidth < 0 || sourceBitmapOptions.outHeight < 0) {
			// Bounds of the resource could not be decoded
			return null; 
		}

		bitmapOptions.inSampleSize = getLeastSampleSize(maxWidth, maxHeight, sourceBitmapOptions.outWidth, sourceBitmapOptions.outHeight);

		Bitmap targetBitmap = null;

		if (bitmapOptions.inBitmap != null) {
			try {
				targetBitmap = BitmapFactory.decodeResource(res, resId, bitmapOptions);
			} catch (Throwable e) {
				// The passed bitmap is recycled before the exception is rethrown, so the caller
				// must not use it after any failure here.
				bitmapOptions.inBitmap.recycle();
				bitmapOptions.inBitmap = null;
				throw e;
			}

			if (targetBitmap == null) {
				bitmapOptions.inBitmap.recycle();
				bitmapOptions.inBitmap = null;
			}
		}

		if (targetBitmap == null) {
			// Without a reusable bitmap, or after a failed reuse, the resource is decoded into a
			// new bitmap; a successful reuse returns inBitmap itself.
			targetBitmap = BitmapFactory.decodeResource(res, resId, bitmapOptions);
		}

		return targetBitmap;
	}

	public static int getSampleSize(int maxWidth, int maxHeight, float actualWidth, float actualHeight) {
		// Rounds up so the decoded size fits: 4000x3000 into 1000x1000 gives max(4, 3) = 4, and
		// 1500x1000 gives 1.5, rounded up to 2; images already within the limits give 1.
		return (int)Math.ceil(Math.max(actualWidth / maxWidth, actualHeight / maxHeight));
	}

	public static int getLeastSampleSize(int maxWidth, int maxHeight, float actualWidth, float actualHeight) {
		// Rounds down, with a minimum of 1, so the result may stay above the limit: 1500x1000 into
		// 1000x1000 gives 1, where getSampleSize gives 2.
		return Math.max(1, (int)Math.floor(Math.max(actualWidth / maxWidth, actualHeight / maxHeight)));
	}
}
