/*
 * Shows one image file full screen. A caller builds the launch intent with createIntent, onCreate
 * reads the file back from the extras and hands it to a one-page pager adapter, and that adapter
 * decodes the file into a bitmap and wraps it in an ImageDetailFragment. A failed decode is
 * reported as an error message, and the page is still created, with a null bitmap.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.message.LogMessage;

import java.io.File;

@InjectContent(R.layout.attachment_view_activity)
public class AttachmentViewActivity extends AbaCliKActivity {

    private static final String TAG = AttachmentViewActivity.class.getName();
    /**
     * Extra key prefixed with the fully qualified class name, so it differs from the extra keys of
     * other classes.
     */
    private static final String EXTRA_FILE = TAG + ":file";
    @BindView(R.id.attachmentPager)
    ViewPager viewPager;

    /**
     * Pager adapter with exactly one page, which shows the file passed to its constructor.
     */
    private class SinglePagerAdapter extends FragmentPagerAdapter {

        private final File file;

        @SuppressWarnings("deprecation")
        public SinglePagerAdapter(FragmentManager fm, File file) {
            super(fm);
            this.file = file;
        }

        @Override
        public Fragment getItem(int position) {

            // With getCount returning 1, only position 0 yields a fragment; any other position
            // gets null.
            if (position >= getCount() || position < 0) {
                return null;
            }
            Bitmap bitmap = null;
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to show
            // the out-of-memory message instead of ending the app; any other failure gets the
            // generic message.
            try {
                if (file != null) {
                    bitmap = ImageUtils.createBitmap(file,
                            Integer.MAX_VALUE,
                            Integer.MAX_VALUE,
                            false, null);
                }
            }
            catch (OutOfMemoryError e) {
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_open_attachment)
                        .withMessage(R.string.error_out_of_memory).show();
            }
            catch (Exception e) {
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_open_attachment)
                        .withMessage(R.string.error_unexpected).show();
            }
            // Reached after success and after failure alike, so a failed decode still produces a
            // page, with a null bitmap; -1 is passed as the background color value.
            return ImageDetailFragment.newInstance(bitmap, -1);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * File is Serializable, so it travels in the extras, and onCreate reads it back with
     * getSerializableExtra under the same key.
     */
    public static Intent createIntent(Context context, File file, int theme) {
        Intent intent = new Intent(context, AttachmentViewActivity.class);
        intent.putExtra(AttachmentViewActivity.EXTRA_FILE, file);
        intent.putExtra(ActivityUtils.EXTRA_THEME, theme);
        return intent;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without the file extra, the pager gets no adapter and shows nothing.
        if (!(getIntent().hasExtra(EXTRA_FILE))) {
            return;
        }

        final File file = (File) getIntent().getSerializableExtra(AttachmentViewActivity.EXTRA_FILE);
        if (file != null) {
            // The adapter uses the support fragment manager to add the single ImageDetailFragment;
            // over-scroll effects are turned off because there is only one page.
            SinglePagerAdapter mAdapter = new SinglePagerAdapter(getSupportFragmentManager(), file);
            viewPager.setAdapter(mAdapter);
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

}
