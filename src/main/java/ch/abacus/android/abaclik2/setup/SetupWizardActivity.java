/*
 * Shows a paged onboarding wizard of three intro pages and a final login page, and closes itself
 * when the pager asks to close or a page button ends the wizard. The adapter builds all four
 * fragments up front and hands each one its image, heading, text and top margin through arguments.
 * Each page loads its image as a bitmap and frees it when its view or the fragment is destroyed. A
 * shared layout listener moves each page's text block down by a percentage of the image view's
 * height.
 */
package ch.abacus.android.abaclik2.setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentPagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardActivity extends AppCompatActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard);

        // Passes the framework fragment manager, since the pages extend android.app.Fragment.
        final WizardPagerAdapter wizardPagerAdapter = new WizardPagerAdapter(getFragmentManager());

        final ViewPager2 viewPager = (ViewPager2) findViewById(R.id.view_pager);
        viewPager.setOptions(ViewPager2.OPT_SHOW_PAGE_INDICATOR);
        viewPager.setAdapter(wizardPagerAdapter);
        // Only the close request matters: it finishes the activity, while the paging callbacks are
        // ignored.
        viewPager.addViewPagerListener(new ViewPager2.ViewPagerListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NOP
            }

            @Override
            public void onPageSelected(int position) {
                // NOP
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // NOP
            }

            @Override
            public void onCloseRequested() {
                finish();
            }
        });
    }
    
    /**
     * Sets the content layout's top margin to a percentage of the observed view's height each time
     * that view is laid out.
     */
    private static class ContentMarginLayoutChangeListener implements View.OnLayoutChangeListener {
        
        private final View contentLayout;
        /**
         * A percentage, not pixels: 70 means seven tenths of the observed height.
         */
        private final int topMargin;
        
        /**
         * True while a relayout is posted, so layout changes that arrive before it runs do not
         * queue more.
         */
        private boolean layoutRequested;
        
        public ContentMarginLayoutChangeListener(View contentLayout, int topMargin) {
            this.contentLayout = contentLayout;
            this.topMargin = topMargin;
            this.layoutRequested = false;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (layoutRequested) {
                // prevent repetitive layouting
                return;
            }
            
            final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            // Margins can only be set when the parent supplies margin layout params; otherwise the
            // listener does nothing.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // margin as a percentage of the view's height
                final int topMargin = ((bottom - top) * this.topMargin) / 100;
                
                // Example: an observed height of 1000 px at 70 percent gives 700, and integer
                // division truncates, so 999 px gives 699. Only a change triggers a relayout, so
                // once the margin matches, the next layout pass stops here.
                if (topMargin != marginLayoutParams.topMargin) {
                    marginLayoutParams.topMargin = topMargin;
                    
                    // Setting the field alone does not move the view; the relayout is posted
                    // rather than requested inside this callback, so it runs after the current
                    // layout pass.
                    layoutRequested = true;
                    contentLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before requesting, so the layout this triggers can still
                            // recheck the margin.
                            layoutRequested = false;
                            contentLayout.requestLayout();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Inner, not static, because getPageTitle uses the activity's getText.
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {
    	
    	/**
    	 * Built once in the constructor; the adapter returns these same instances instead of
    	 * creating fragments on demand.
    	 */
    	private List<WizardFragment> pages;

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
            
            pages = new ArrayList<WizardFragment>();
            
            // Intro pages place their text 70 percent of the way down the image view's height; the
            // login page uses 55.
            final Integer topMargin = 70;
            pages.add(IntroFragment.newInstance(
                    R.drawable.intro_1,
                    R.string.intro_boarding_page_1_title,
                    R.string.intro_boarding_page_1_description,
                    topMargin));
            pages.add(IntroFragment.newInstance(
                    R.drawable.intro_2,
                    R.string.intro_boarding_page_2_title,
                    R.string.intro_boarding_page_2_description,
                    topMargin));
            pages.add(IntroFragment.newInstance(
                    R.drawable.intro_3,
                    R.string.intro_boarding_page_3_title,
                    R.string.intro_boarding_page_3_description,
                    topMargin));
            pages.add(LoginFragment.newInstance(
                    R.drawable.intro_4,
                    R.string.intro_boarding_page_4_title,
                    R.string.intro_boarding_page_4_description,
                    55));
        }

        @Override
        public WizardFragment getItem(int position) {
        	// Positions outside 0 to 3 throw IndexOutOfBoundsException from the list.
        	return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            WizardFragment fragment = getItem(position);
            
            // Stays 0 when the arguments lack ARG_TITLE, which makes the method fall back to the
            // adapter's default title.
            int titleResId = 0;
            final Bundle args = fragment.getArguments();
            if (args != null) {
                titleResId = args.getInt(WizardFragment.ARG_TITLE, 0);
            }

            return titleResId != 0 ? getText(titleResId) : super.getPageTitle(position);
        }
    }
    
    /**
     * Base for the pages: defines the argument keys and owns the page bitmap, releasing it when
     * the view is destroyed and again when the fragment is destroyed.
     */
    public static abstract class WizardFragment extends Fragment {
        
        public static final String ARG_TITLE = "title";
        public static final String ARG_IMAGE = "image";
        public static final String ARG_CONTENT_HEADING = "content_heading";
        public static final String ARG_CONTENT_TEXT = "content_text";
        public static final String ARG_CONTENT_TOP_MARGIN = "content_top_margin";
        
        protected ImageView imageView;
        /**
         * Loaded in onCreateView only while null, so a view recreated after recycling loads it
         * afresh.
         */
        protected Bitmap bitmap;
        
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            
            // Releases the bitmap once the view is gone, then drops the image view reference;
            // recycleBitmap needs imageView still set so it can detach the bitmap first.
            recycleBitmap();
            this.imageView = null;
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            
            // After onDestroyView both fields are null, so this second release is a no-op; it only
            // frees a bitmap still held at this point.
            recycleBitmap();
        }
        
        private void recycleBitmap() {
            // The bitmap is detached from the view before recycling, since a recycled bitmap
            // cannot be drawn.
            if(this.imageView != null) {
                this.imageView.setImageBitmap(null);
            }
            
            if(this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }
    }
    
    /**
     * Final page: shows the image and text with buttons to create an ABACUS account, to continue
     * without one, or to open the more-information link.
     */
    public static class LoginFragment extends WizardFragment {

        /**
         * Stores the resource ids and the margin in arguments, so the fragment can rebuild its
         * view from them; a null margin is kept as absent and disables the margin listener.
         */
        public static LoginFragment newInstance(int image, int contentHeading, int contentText, Integer contentTopMargin) {
            final LoginFragment fragment = new LoginFragment();

            final Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_CONTENT_HEADING, contentHeading);
            args.putInt(ARG_CONTENT_TEXT, contentText);
            // Serializable rather than putInt, so null survives and can be told apart from a
            // margin of 0.
            args.putSerializable(ARG_CONTENT_TOP_MARGIN, contentTopMargin);
            fragment.setArguments(args);

            return fragment;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_setup_wizard_login, container, false);
            
            final View contentLayout = rootView.findViewById(R.id.content_layout);
            this.imageView = (ImageView) rootView.findViewById(R.id.image_view);
            final TextView textView = (TextView) rootView.findViewById(R.id.text);
            final Button logonButton = (Button) rootView.findViewById(R.id.connect_to_abacus_button);
            final Button continueButton = (Button) rootView.findViewById(R.id.continue_without_abacus_button);
            final Button moreInformationButton = (Button) rootView.findViewById(R.id.more_information_button);

            final int imageResId = getArguments().getInt(ARG_IMAGE);
            final int heading = getArguments().getInt(ARG_CONTENT_HEADING);
            final int text = getArguments().getInt(ARG_CONTENT_TEXT);
            final Integer topMargin = (Integer) getArguments().getSerializable(ARG_CONTENT_TOP_MARGIN);
            
            // The heading is wrapped in h4 and followed by the body text, then parsed as HTML, so
            // the resource text can carry markup.
            textView.setText(Html.fromHtml("<h4>" + getActivity().getString(heading) + "</h4>" + getActivity().getString(text)));
            
            // Reuses a bitmap still held from an earlier view; otherwise it loads one, passing the
            // display width and height in pixels.
            if(this.bitmap == null) {
                this.bitmap = BitmapUtils.loadFromResources(
                        getResources(),
                        imageResId,
                        Bitmap.Config.ARGB_8888,
                        DisplayUtils.getDisplayWidthPx(),
                        DisplayUtils.getDisplayHeightPx(),
                        bitmap);
                
                imageView.setImageBitmap(bitmap);
            }
            
            // Finishing after starting the account screen means Back from account creation does
            // not return to the wizard.
            logonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start account creation
                    startActivity(AccountDetailsActivity.getCreateIntent(getActivity(), AbaCliKAccount.Type.ABACUS));

                    // close the setup wizard
                    getActivity().finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// close the setup wizard
                	getActivity().finish();
                }
            });
            
            // Opens the URL from resources with whatever app handles ACTION_VIEW; startActivity
            // throws ActivityNotFoundException if none does.
            moreInformationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.intro_boarding_page_more_url)));
                    startActivity(intent);
                }
            });
            
            // The listener watches the image view but moves the content layout, so the text
            // follows the image's height.
            if(topMargin != null) {
                imageView.addOnLayoutChangeListener(new ContentMarginLayoutChangeListener(contentLayout, topMargin));
            }

            return rootView;
        }
    }
    
    /**
     * Intro pages show an image and HTML text with a cancel button that ends the wizard, and are
     * built the same way as LoginFragment.
     */
    public static class IntroFragment extends WizardFragment {
        
        /**
         * Same argument layout as LoginFragment.newInstance, so both pages read their arguments
         * through the WizardFragment keys.
         */
        public static IntroFragment newInstance(int image, int contentHeading, int contentText, Integer contentTopMargin) {
            final IntroFragment fragment = new IntroFragment();
            
            final Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_CONTENT_HEADING, contentHeading);
            args.putInt(ARG_CONTENT_TEXT, contentText);
            args.putSerializable(ARG_CONTENT_TOP_MARGIN, contentTopMargin);
            fragment.setArguments(args);
            
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_setup_wizard, container, false);
            
            final View contentLayout = rootView.findViewById(R.id.content_layout);
            this.imageView = (ImageView) rootView.findViewById(R.id.image_view);
            final TextView textView = (TextView) rootView.findViewById(R.id.text);
            final Button cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
            
            final int imageResId = getArguments().getInt(ARG_IMAGE);
            final int heading = getArguments().getInt(ARG_CONTENT_HEADING);
            final int text = getArguments().getInt(ARG_CONTENT_TEXT);
            final Integer topMargin = (Integer) getArguments().getSerializable(ARG_CONTENT_TOP_MARGIN);
            
            // Loads only when no bitmap is held; onDestroyView clears it, so each new view loads
            // it again.
            if(this.bitmap == null) {
                this.bitmap = BitmapUtils.loadFromResources(
                        getResources(),
                        imageResId,
                        Bitmap.Config.ARGB_8888,
                        DisplayUtils.getDisplayWidthPx(),
                        DisplayUtils.getDisplayHeightPx(),
                        bitmap);
                
                imageView.setImageBitmap(bitmap);
            }
            
            textView.setText(Html.fromHtml("<h4>" + getActivity().getString(heading) + "</h4>" + getActivity().getString(text)));
            
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel on any intro page closes the whole wizard, not just the page.
                    getActivity().finish();
                }
            });
            
            // Without a margin argument the content keeps its layout-defined top margin.
            if(topMargin != null) {
                imageView.addOnLayoutChangeListener(new ContentMarginLayoutChangeListener(contentLayout, topMargin));
            }
            
            return rootView;
        }
    }

}
