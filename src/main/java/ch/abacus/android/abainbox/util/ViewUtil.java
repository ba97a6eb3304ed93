/*
 * Helpers for activity views: forcing the soft keyboard, inflating an attachment row whose icon is
 * chosen from the file name and whose size is formatted, and applying mirrored slide animations
 * when moving forward or back between activities.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;

import java.util.List;

public class ViewUtil {

    /**
     * Toggles rather than only shows the keyboard, so a call while it is already visible can hide
     * it; nothing happens when the input service is unavailable.
     */
    public static void forceSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static View newAttachmentView(final Activity context,
                                         final ViewGroup viewGroup, String name, Long size,
                                         final int index, final Integer imageRessourceId) {
        // Create the new attachment view and add it to the linear layout
        View view = context.getLayoutInflater().inflate(R.layout.attachment_item,
                viewGroup, false);

        // View without a name is not shown
        if (name == null) {
            // The row is still inflated and inserted, only hidden, and the empty name keeps the
            // extension checks below from failing on null.
            view.setVisibility(View.GONE);
            name = "";
        }

        ImageView imageView = view.findViewById(R.id.attachment_imageview);
        // The icon is chosen in this order: an explicit resource wins, a name without any dot gets
        // the generic document icon, a name ending in .pdf in any letter case gets the PDF icon,
        // and every other name takes the icon of the first activity that can view PNG images.
        if (imageRessourceId != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context,
                    imageRessourceId));
        } else if (!name.contains(".")) {
            imageView.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.ic_document));
        } else if (name.toLowerCase().endsWith(".pdf")) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_pdf));
        } else {
            final Intent showApplicationMatchingIntent = new Intent(
                    Intent.ACTION_VIEW);
            showApplicationMatchingIntent.setDataAndType(null, "image/png");
            List<ResolveInfo> imageProviderList = context.getPackageManager()
                    .queryIntentActivities(showApplicationMatchingIntent, 0);

            // Only the first match is used; with no match the image view keeps whatever the layout
            // defines.
            for (ResolveInfo imageProvider : imageProviderList) {
                imageView.setImageDrawable(imageProvider.loadIcon(context.getPackageManager()));
                break;
            }
        }

        TextView nameView = view.findViewById(R.id.attachment_textview_name);
        TextView details = view.findViewById(R.id.attachment_textview_details);

        nameView.setText(name);
        if (size != null) {
            details.setText(Formatter.formatShortFileSize(context, size));
        } else {
            details.setText(null);
        }

        // The view was inflated without being attached so it can be inserted at this position; the
        // index must fit the group's current child count, and -1 appends at the end.
        viewGroup.addView(view, index);
        return view;
    }

    /**
     * Call right after starting the next activity so the new screen slides in from the side; the
     * go-back variant uses the mirrored animations and belongs right after finishing an activity.
     */
    public static void applyTransitionsDrillDown(Activity context) {
        // Instruct the activity to animate the transition
        context.overridePendingTransition(R.anim.slide_activity_left_in,
                R.anim.slide_activity_left_out);
    }

    public static void applyTransitionsGoBack(Activity context) {
        // Instruct the activity to animate the transition
        context.overridePendingTransition(R.anim.slide_activity_right_in,
                R.anim.slide_activity_right_out);
    }
}
