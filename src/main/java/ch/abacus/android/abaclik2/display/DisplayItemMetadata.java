/*
 * Builds and shows a scrollable dialog with no title that reports an item's start ("from") and end
 * ("to") metadata. show() passes the metadata to processMetadata. processMetadata folds it into
 * two InfoData records and flattens them into tagged string rows. show() then turns each row into
 * a heading or a label/value view through setHeading and setReading, which both start from the
 * container that setRow builds. The "to" section and each "modified" block appear only when
 * metadata of the matching types was seen.
 */
package ch.abacus.android.abaclik2.display;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DisplayItemMetadata {

    /**
     * Row tags in the arrays processMetadata returns: index 0 holds H for a heading or R for a
     * label/value reading, index 1 the label and index 2 the value. Because this field is named R,
     * resource ids below spell out the resource class fully qualified, since a field wins over a
     * type with the same simple name.
     */
    private static final String H = "H";
    private static final String R = "R";

    /**
     * Any exception while reading the list, such as a null item or a null metadata list, is
     * swallowed and reported as false.
     */
    public static boolean hasMetadata(Item item) {
        try {
            List<ItemMetadata> list = item.getMetadata();
            return (list.size() > 0);
        } catch(Exception e) {
        }
        return false;
    }

    /**
     * Returns false without building anything for a null or empty list, otherwise shows the dialog
     * and returns true. An EmployeeID of -1 or below leaves out the employee row.
     */
    public static boolean show(Context context, List<ItemMetadata> data, Integer EmployeeID) {
        if(data == null || data.isEmpty()) {
            return false;
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ArrayList<String[]> metaList = processMetadata(context, data, EmployeeID);
            Iterator<String[]> ix = metaList.iterator();
            // A heading clears the flag and every reading sets it. The first reading under a
            // heading therefore has no separator, and each later reading is preceded by a 1px grey
            // line. Rows with any other tag are skipped.
            boolean useSeparator = false;
            while (ix.hasNext()) {
                String[] row = ix.next();
                if (row[0].equalsIgnoreCase(H)) {
                    contentView.addView(setHeading(context, row[1]));
                    useSeparator = false;
                } else if (row[0].equalsIgnoreCase(R)) {
                    contentView.addView(setReading(context, row[1], row[2], useSeparator));
                    useSeparator = true;
                }
            }
            ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            scrollView.addView(contentView);
            dialog.setContentView(scrollView);
            // The window attributes are copied so that only the width changes. They are applied
            // with setAttributes after show() to stretch the dialog across the screen width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.show();
            dialog.getWindow().setAttributes(lp);
            return true;
        }
    }

    private static View setHeading(Context context, String label) {
        LinearLayout result = setRow(context);
        result.setBackgroundColor(Color.LTGRAY);
        TextView oHead = new TextView(context);
        oHead.setPadding(4, 4, 4, 4);
        oHead.setTextSize(20);
        oHead.setTypeface(oHead.getTypeface(), Typeface.BOLD);
        oHead.setText(label);
        result.addView(oHead);
        return result;
    }

    /**
     * Builds a vertical row that holds an optional separator line and a horizontal pair: the
     * label, then the value in grey and aligned right.
     */
    private static View setReading(Context context, String label, String reading, boolean addSeparator) {
        LinearLayout row = setRow(context);
        row.setOrientation(LinearLayout.VERTICAL);
        if(addSeparator) {
            LinearLayout oSeparator = new LinearLayout(context);
            oSeparator.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 0, 4, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            oSeparator.setLayoutParams(lp);
            row.addView(oSeparator);
        }
        LinearLayout oRow = new LinearLayout(context);
        oRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView oLabel = new TextView(context);
        oLabel.setPadding(4, 4, 4, 4);
        oLabel.setTextSize(18);
        // Both texts use MATCH_PARENT widths with weights 2 and 3, so LinearLayout takes back the
        // overflow in proportion to weight: the label ends up with 3/5 of the row width and the
        // value with 2/5.
        oLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        oLabel.setText(label);
        oRow.addView(oLabel);
        TextView oReading = new TextView(context);
        oReading.setPadding(4, 4, 4, 4);
        oReading.setTextSize(18);
        oReading.setTextColor(Color.LTGRAY);
        oReading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        oReading.setGravity(Gravity.RIGHT);
        oReading.setText(reading);
        oRow.addView(oReading);
        row.addView(oRow);
        return row;
    }

    /**
     * Shared vertical container for headings and readings: full width, height of its content, and
     * 4px margins on every side.
     */
    private static LinearLayout setRow(Context c) {
        LinearLayout oRow = new LinearLayout(c);
        oRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRow.setMargins(4, 4, 4, 4);
        lpRow.gravity = Gravity.CENTER_VERTICAL;
        oRow.setLayoutParams(lpRow);
        return oRow;
    }

    /**
     * Index 0 of iData collects the start-time entries and index 1 the end-time entries. A later
     * entry of the same type overwrites an earlier one, and location is taken only from the
     * CREATED entries. Any other metadata type leaves iData unchanged but is still listed in the
     * log line.
     */
    private static ArrayList<String[]> processMetadata(Context context, List<ItemMetadata> data, Integer EmployeeID) {
        InfoData[] iData = new InfoData[] { new InfoData(), new InfoData()};
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        Resources r = context.getResources();
        boolean toIncluded = false;
        StringWriter sw = new StringWriter();
        for(ItemMetadata meta : data) {
            switch(meta.getTypeEnum()) {
                case START_TIME_CREATED:
                    iData[0].datestamp_created = sdf.format(meta.getDate());
                    iData[0].source_created = getSourceLabel(r, meta.getSourceEnum());
                    iData[0].username_created = meta.getUserName();
                    iData[0].location = meta.getLocation();
                    break;
                case START_TIME_MODIFIED:
                    iData[0].datestamp_modified = sdf.format(meta.getDate());
                    iData[0].source_modified = getSourceLabel(r, meta.getSourceEnum());
                    iData[0].username_modified = meta.getUserName();
                    break;
                case END_TIME_CREATED:
                    iData[1].datestamp_created = sdf.format(meta.getDate());
                    iData[1].source_created = getSourceLabel(r, meta.getSourceEnum());
                    iData[1].username_created = meta.getUserName();
                    iData[1].location = meta.getLocation();
                    // Any end-time entry, created or modified, makes the "to" section appear.
                    toIncluded = true;
                    break;
                case END_TIME_MODIFIED:
                    iData[1].datestamp_modified = sdf.format(meta.getDate());
                    iData[1].source_modified = getSourceLabel(r, meta.getSourceEnum());
                    iData[1].username_modified = meta.getUserName();
                    toIncluded = true;
                    break;
            }
            // Collects every type name separated by spaces; the trimmed list is printed to
            // standard output below.
            sw.append(meta.getTypeEnum().toString() + " ");
        }
        System.out.println("[Foobar] Info: " + sw.toString().trim());
        ArrayList<String[]> ret = new ArrayList<String[]>();
        if(EmployeeID > -1) {
            ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_employee), String.valueOf(EmployeeID)});
        }
        // The "from" section is always emitted, even when no start-time entries were seen; its
        // values are then whatever a fresh InfoData holds.
        ret.add(new String[]{H, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_from), ""});
        ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_source), iData[0].source_created});
        ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_username), iData[0].username_created});
        ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_date), iData[0].datestamp_created});
        ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_location), iData[0].location});
        // datestamp_modified is assigned only in the MODIFIED cases, so the three "modified" rows
        // appear only when such an entry was present.
        if(iData[0].datestamp_modified != null) {
            ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_msource), iData[0].source_modified});
            ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_musername), iData[0].username_modified});
            ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_mdate), iData[0].datestamp_modified});
        }
        if(toIncluded) {
            ret.add(new String[] {H, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_to), ""});
            ret.add(new String[] {R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_source), iData[1].source_created});
            ret.add(new String[] {R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_username), iData[1].username_created});
            ret.add(new String[] {R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_date), iData[1].datestamp_created});
            ret.add(new String[] {R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_location), iData[1].location});
            if(iData[1].datestamp_modified != null) {
                ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_msource), iData[1].source_modified});
                ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_musername), iData[1].username_modified});
                ret.add(new String[]{R, r.getString(ch.abacus.android.abaclik2.R.string.inforeport_mdate), iData[1].datestamp_modified});
            }
        }
        return ret;
    }

    /**
     * Maps each listed source to its localized string, and a null source to the "unknown" string.
     */
    private static String getSourceLabel(Resources r, ItemMetadata.InOutSource source) {
        // labels come from the app string resources, falling back to the source's own label for unknown values
        if(source == null)
            return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_unknown);
        switch(source) {
            case None:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_none);
            case ERP:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_erp);
            case AbaClock:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaclock);
            case AbaEntry:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaentry);
            case MyAbacus:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_myabacus);
            case AbaConnect:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaconnect);
            case AbaClikManual:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaclik_manual);
            case AbaClikTrigger:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaclik_trigger);
            case AbaReconstruction:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abaconstruction);
            case AbaPoint:
                return r.getString(ch.abacus.android.abaclik2.R.string.inoutsource_abapoint);
            default:
                return source.label;
        }
    }

}
