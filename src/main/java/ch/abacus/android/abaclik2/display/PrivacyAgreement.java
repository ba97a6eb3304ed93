/*
 * Shows a non-cancelable dialog offering one radio button per AgreementOption and stores the
 * confirmed choice in private shared preferences. showOnCheck opens it only when nothing is stored
 * yet, while show always builds a fresh dialog with COMPLETE preselected. Radio buttons use their
 * option's string resource id as view id, so the checked-change listener maps a button back to its
 * option through fromId and keeps currentOption current. Pressing confirm dismisses the dialog,
 * persists currentOption by enum name and then notifies the listener.
 */
package ch.abacus.android.abaclik2.display;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;

/**
 * This shows a dialog with three privacy agreement options.
 * It can be checked automatically if the user has selected an option yet, and will show the dialog if not
 * or this can be called directly
 */
public class PrivacyAgreement {
    private static final boolean DEBUG = false;

    private static final String PREF_ID = "g6opgt-ut8iom-vru09t-3okmvr";
    private static final String PREF_KEY = "privacy_option";

    private static final AgreementOption DEFAULT_OPTION = AgreementOption.COMPLETE;

    private Context context;
    private AgreementOption currentOption;
    private Dialog dialog;
    private SharedPreferences preferences;
    /**
     * -1 means the dialog is built with the context's default theme; any non-negative value is
     * used as the dialog style.
     */
    private int styleId;
    private OnPrivacyAgreementListener onPrivacyAgreementListener;

    public PrivacyAgreement(Context ctx) {
        this.context = ctx;
        styleId = -1;

        preferences = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
    }

    public void setOnPrivacyAgreementListener(OnPrivacyAgreementListener listener) {
        this.onPrivacyAgreementListener = listener;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public void showOnCheck() {
        // A missing or unrecognized stored value both read as null here and cause the dialog to
        // show.
        if (getOptionPref() == null) {
            show();
        }
    }

    public void show() {
        if (styleId < 0) {
            this.dialog = new Dialog(context);
        } else {
            this.dialog = new Dialog(context, styleId);
        }
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.diagnosticdata_dialog);
        // Without cancel, the confirm button is the only way the dialog closes and a choice is
        // saved.
        this.dialog.setCancelable(false);

        // description
        final TextView description = ((TextView) this.dialog.findViewById(R.id.diagnosticdata_desc));
        description.setText(formatHTML(R.string.diagnosticdata_desc));

        // footer
        String footerString = context.getString(R.string.diagnosticdata_footer);

        // The footer resource is a format string into which the URL string is inserted; the
        // movement method makes links in the resulting HTML clickable.
        String html = String.format(footerString, context.getString(R.string.diagnosticdata_url));
        TextView footer = ((TextView) this.dialog.findViewById(R.id.diagnosticdata_footer));
        footer.setText(formatHTML(html));
        footer.setMovementMethod(LinkMovementMethod.getInstance());

        // load radio buttons
        for (AgreementOption option : AgreementOption.values()) {
            setOption(option);
        }
        ((RadioButton) this.dialog.findViewById(DEFAULT_OPTION.resId)).setChecked(true);
        // Assigned explicitly so the confirm button saves COMPLETE even if the user never touches
        // a radio button.
        currentOption = DEFAULT_OPTION;

        // confirm button to close dialog
        ((Button) this.dialog.findViewById(R.id.diagnosticdata_b_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The choice is saved before the listener runs, so the listener already sees it
                // through getOptionPref.
                setOptionPref(currentOption);
                if (onPrivacyAgreementListener != null) {
                    onPrivacyAgreementListener.onOptionSelected(currentOption);
                }
            }
        });

        this.dialog.show();
    }

    public void setOptionPref(AgreementOption option) {
        // Stores the enum constant's name, which fromString matches on read.
        preferences.edit().putString(PREF_KEY, option.toString()).apply();
    }

    /**
     * Returns the privacy agreement option as selected on the Dialog, or null if no option has been selected yet
     */
    public AgreementOption getOptionPref() {
        return AgreementOption.fromString(preferences.getString(PREF_KEY, null));
    }

    private void setOption(AgreementOption option) {
        // Uses the dialog's layout, so this only works after setContentView in show.
        RadioGroup options = (RadioGroup) dialog.findViewById(R.id.diagnosticdata_options);

        RadioButton button = new RadioButton(this.context);
        // The view id doubles as the option's string resource id, letting fromId recover the
        // option from the checked button.
        button.setId(option.resId);
        button.setPadding(10, 0, 10, 0);

        button.setTextSize(18.0f);
        button.setText(formatHTML(option.resId));
        button.setGravity(Gravity.TOP);

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked button updates currentOption; the unchecked one is
                // ignored.
                if (b) {
                    currentOption = AgreementOption.fromId(compoundButton.getId());
                }
            }
        });

        options.addView(button);
    }

    private Spanned formatHTML(int resId) {
        return formatHTML(context.getString(resId));
    }

    private Spanned formatHTML(String html) {
        // From API 24 the legacy mode flag is passed; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public interface OnPrivacyAgreementListener {
        /**
         * Called whenever a privacy agreement option has been confirmed/selected by pressing the confirm button
         */
        public void onOptionSelected(AgreementOption option);
    }

    public enum AgreementOption {
        COMPLETE(R.string.diagnosticdata_op1),
        BASIC(R.string.diagnosticdata_op2),
        NONE(R.string.diagnosticdata_op3);

        public final int resId;

        AgreementOption(int resId) {
            this.resId = resId;
        }

        /**
         * Returns null when no option uses the given resource id.
         */
        public static AgreementOption fromId(int resId) {
            for (AgreementOption option : AgreementOption.values()) {
                if (option.resId == resId)
                    return option;
            }
            return null;
        }

        /**
         * Case-sensitive match on the constant name; a null or unknown string gives null.
         */
        public static AgreementOption fromString(String option) {
            for (AgreementOption enumOption : AgreementOption.values()) {
                if (enumOption.toString().equals(option))
                    return enumOption;
            }
            return null;
        }
    }
}
