/*
 * Lets the user edit the attendee and reason of a Bewirtung and returns the result to the caller.
 * createIntent packs the Bewirtung as an extra together with slide transitions. loadInitialData
 * copies its attendee and reason into a FormData, which the form binds to its inputs. The accept
 * action in the options menu reads the form back into a new Bewirtung, sets it as the RESULT_OK
 * result and finishes. The caller then reads that Bewirtung with getResult.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.lib.annotation.InjectContent;

@InjectContent(R.layout.bewirtung_details_activity)
public class BewirtungDetailsActivity extends FormActivity<FormData> {

    private static final String TAG = Bewirtung.class.getName();

    private static final String EXTRA_BEWIRTUNG = TAG + ":bewirtung";
    private static final String RESULT_BEWIRTUNG = TAG + ":bewirtung";

    /**
     * A null bewirtung is allowed: loadInitialData then leaves both form fields null, so the form
     * opens empty.
     */
    public static Intent createIntent(Context context, Bewirtung bewirtung) {
        Intent intent = new Intent(context, BewirtungDetailsActivity.class);
        intent.putExtra(EXTRA_BEWIRTUNG, bewirtung);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        return intent;
    }

    /**
     * Meant for the Intent delivered with RESULT_OK, which the accept action fills under this key.
     */
    public static Bewirtung getResult(Intent data) {
        return data.getParcelableExtra(RESULT_BEWIRTUNG);
    }

    public BewirtungDetailsActivity() {
        super(FormData.class);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);
        // A fresh Bewirtung is built here, so only attendee and reason reach the caller; no other
        // property of the Bewirtung passed to createIntent is carried over.
        getOptionsActionMap().appendAction(Integer.valueOf(R.drawable.ic_action_accept), R.string.action_accept, new Runnable() {
            @Override
            public void run() {
                FormData data = getFormAdapter().getData();
                Bewirtung bewirtung = new Bewirtung();
                bewirtung.setAttendee(data.attendeeBewirtung);
                bewirtung.setReason(data.reasonBewirtung);

                Intent intent = new Intent();
                intent.putExtra(RESULT_BEWIRTUNG, bewirtung);
                // The result must be set before finish() so the caller receives it.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onSave(FormData data) {

    }

    @Override
    protected FormData loadDefaultData() {
        return null;
    }

    @Override
    protected FormData loadInitialData() {
        FormData data = new FormData();

        // Without this extra the FormData keeps null fields and the form starts blank.
        Bewirtung bewirtung = getIntent().getParcelableExtra(EXTRA_BEWIRTUNG);
        if (bewirtung != null) {
            data.attendeeBewirtung = bewirtung.getAttendee();
            data.reasonBewirtung = bewirtung.getReason();
        }
        return data;
    }

    @Override
    protected void onFormDataSet(FormData data) {
        // Makes the inputs editable as soon as the data is bound.
        setEditable(true);
    }
}
