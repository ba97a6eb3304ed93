/*
 * The bitmap normally arrives through newInstance, is kept in the retained instance and is handed
 * to the view once the activity is created, while the background color comes from the arguments.
 * onDestroy clears the view's drawable and drops the bitmap reference. BitmapLoaderTask is a Task
 * that decodes a file, held by weak reference, into a bitmap, and returns null once that File
 * object has been collected.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows a single bitmap passed to newInstance in an AttachmentView, which fades in on
 * its first draw.
 */
public class ImageDetailFragment extends Fragment {

    private static final String TAG = ImageDetailFragment.class.getName();
    /**
     * Argument key that onCreate checks for a parcelable bitmap when none was set directly on the
     * instance.
     */
    private static final String IMAGE_DATA_EXTRA = TAG + ":extra_image_data";
    private static final String IMAGE_VIEW_BACKGROUND_COLOR = TAG + ":background_color";

    private Bitmap mBitmap;
    private AttachmentView mImageView;
    private int backgroundColorResId;

    /**
     * bitmap may be null, as when decoding failed. It is held only by this instance, which is
     * retained across configuration changes, and is not kept in the arguments.
     */
    public static ImageDetailFragment newInstance(Bitmap bitmap, int backgroundColorResId) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        f.mBitmap = bitmap;
        f.setRetainInstance(true);
        args.putInt(IMAGE_VIEW_BACKGROUND_COLOR, backgroundColorResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bitmap set by newInstance takes precedence; otherwise the arguments are checked, and
        // the field stays null if neither source has one. Because the instance is retained,
        // mBitmap survives when the view is recreated.
        mBitmap = mBitmap != null ? mBitmap : getArguments() != null ? (Bitmap) getArguments().getParcelable(IMAGE_DATA_EXTRA) : null;
        // Defaults to -1 when the arguments or the key are missing.
        backgroundColorResId = getArguments() != null ? getArguments().getInt(IMAGE_VIEW_BACKGROUND_COLOR, -1) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_view, container, false);
        mImageView = v.findViewById(R.id.attachmentView);
        mImageView.setBackgroundColor(backgroundColorResId);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mImageView has already been looked up when the bitmap is
        // assigned.
        mImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageView != null) {
            // The drawable is detached first, so the view no longer references the bitmap before
            // the field is cleared.
            mImageView.setImageDrawable(null);
        }
        if (mBitmap != null) {
            mBitmap = null;
        }
    }

    private static class BitmapLoaderTask implements Task<Bitmap> {

        private final WeakReference<File> imageFile;

        public BitmapLoaderTask(File file) {
            this.imageFile = new WeakReference<>(file);
        }

        @Override
        public Bitmap execute(TaskCallbacks callbacks) throws Exception {
            File file = imageFile.get();
            return file != null ? ImageUtils.createBitmap(file, Integer.MAX_VALUE, Integer.MAX_VALUE, false, null) : null;
        }
    }
}
