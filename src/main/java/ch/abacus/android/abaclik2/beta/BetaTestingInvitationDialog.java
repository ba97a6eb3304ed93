package ch.abacus.android.abaclik2.beta;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

/**
 * Dialog displaying a form to join the beta testing. It should only be displayed when a beta
 * version is available.
 */
public class BetaTestingInvitationDialog extends AppCompatDialogFragment {

    /**
     * The package name is appended directly, so this base must keep its trailing slash. For
     * example, package "a.b" gives ".../apps/testing/a.b".
     */
    public static final String GOOGLE_PLAY_TESTING_BASE_URL = "https://play.google.com/apps/testing/";

    private static final String TAG = BetaTestingInvitationDialog.class.getName();

    /**
     * The flag lives in a preferences file named after this class's full name (TAG). Renaming the
     * class or this key loses the flag, and the dialog shows again.
     */
    private static final String KEY_HAS_BEEN_DISPLAYED = "hasBeenDisplayed";

    @BindView(R.id.invitation_text)
    TextView invitationText;

    @BindView(R.id.button_yes)
    Button buttonYes;

    @BindView(R.id.button_no)
    Button buttonNo;

    /** BindView utility for unbinding */
    private Unbinder butterknifeUnbinder;

    /**
     * Utility method to determine whether the dialog should be displayed. It should basically be
     * shown only once (the first time the user runs a client which is able to download a beta)
     *
     * @param context used to access shared preferences
     * @param appConfigUtils used to determine whether a beta version is available
     * @return true if the dialog should be displayed, false otherwise
     */
    public static boolean needToShow(Context context, AppConfigUtils appConfigUtils) {
        // This is the same preferences file that onStart writes to.
        SharedPreferences sharedPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean hasBeenDisplayed = sharedPrefs.getBoolean(KEY_HAS_BEEN_DISPLAYED, false);

        // Once the flag is set, this returns false for good, even when a beta is available.
        if (hasBeenDisplayed)
            return false;

        // This is consulted only while the dialog has never been displayed.
        return appConfigUtils.isBetaVersionAvailable();
    }

    /**
     * Utility method to create the intent used to join the beta testing
     * @param context context to obtain package name
     * @return an intent object to be started
     */
    public static Intent createJoinBetaIntent(Context context) {
        return new Intent( Intent.ACTION_VIEW,
                Uri.parse(BetaTestingInvitationDialog.GOOGLE_PLAY_TESTING_BASE_URL
                        + context.getApplicationInfo().packageName));
    }

    /**
     * Dialog creation
     * @param savedInstanceState instance state
     * @return the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog
        Dialog dialog = new Dialog( getActivity()) ;
        // The feature must be requested before setContentView. Android rejects a feature request
        // once content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_beta_invitation);

        // Bind the views
        this.butterknifeUnbinder = ButterKnife.bind(this, dialog );

        // Invitation message should be displayed as HTML text
        String invitationMessage = getContext().getString( R.string.text_beta_invitation );

        // The overload that takes flags exists only from API 24 (N). Older devices fall back to
        // the single-argument form.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            invitationText.setText(Html.fromHtml(invitationMessage, Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            invitationText.setText(Html.fromHtml(invitationMessage));
        }

        // Bind button actions
        buttonYes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The fragment's context is used to build the intent. The dialog is dismissed only
                // after the Play testing page is launched.
                startActivity( createJoinBetaIntent( BetaTestingInvitationDialog.this.getContext() ));
                BetaTestingInvitationDialog.this.dismiss();
            }
        });

        buttonNo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                BetaTestingInvitationDialog.this.dismiss();
            }
        });


        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recall that it has been displayed
        SharedPreferences.Editor sharedPrefs = getActivity().getSharedPreferences( TAG, Context.MODE_PRIVATE ).edit();
        // The flag is written on start, not on a button tap. It is set as soon as the dialog is
        // shown, even if the user cancels, taps neither button or leaves the app.
        sharedPrefs.putBoolean(KEY_HAS_BEEN_DISPLAYED, true);
        // apply() writes asynchronously. The in-memory value is visible to needToShow at once.
        sharedPrefs.apply();
    }

    @Override
    public void onDestroyView() {
        // The unbinder is null when onCreateDialog never ran. Unbinding clears the view fields
        // before the base class tears the view down.
        if ( this.butterknifeUnbinder != null ) {
            this.butterknifeUnbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        super.onCancel( dialog );
        // Back press or an outside touch cancels the dialog, and this also removes the fragment.
        dismiss();
    }
}
