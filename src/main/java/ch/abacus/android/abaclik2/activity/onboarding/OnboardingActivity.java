/*
 * Drives the connection of an onboarding link through four wizard pages that are entered with
 * doStep0 to doStep3. doStep1 clears the previous outcome and schedules OnboardingTask. Its
 * listener stores either the Result or a formatted error text in the activity before switching
 * pages. The step fragments read these fields through refresh. The page switch calls refresh on
 * already created fragments, and each fragment calls it once its view exists, so whichever happens
 * later fills in the text. Back is ignored while step 1 runs, and close() hands over to the inbox.
 */
package ch.abacus.android.abaclik2.activity.onboarding;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;

/**
 * Connects the account of an onboarding link (see {@link OnboardingExtra#LINK}) in a four-step
 * wizard: step 0 names the client the invitation is for and asks to connect, step 1 runs
 * {@link OnboardingTask}, step 2 reports the connected account and step 3 the failure, from where
 * the connection can be tried again. Closing the wizard opens the home screen, which also shows the
 * outcome.
 */
@InjectContent(R.layout.activity_data_import)
public class OnboardingActivity extends AbaCliKActivity {

    /**
     * Paged view whose adapter creates the four step fragments on demand.
     */
    private Wizard wizard;

    /**
     * Read by doStep1 for the task and by WizardStep0 for the client shown in the invitation.
     */
    private Uri link;

    /** Outcome of the last run, shown by steps 2 and 3. */
    private OnboardingTask.Result result;
    /**
     * Formatted description of the last failure; null before any failure and while a run is in
     * progress.
     */
    private CharSequence errorText;

    /**
     * Latest fragments the adapter created for pages 2 and 3; null until the pager builds them.
     */
    private WizardStep2 wizardStep2;
    private WizardStep3 wizardStep3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        link = getIntent().getParcelableExtra(OnboardingExtra.LINK.key);
        if (link == null) {
            // Returning here keeps the wizard from being set up without a link, which WizardStep0
            // and doStep1 both dereference.
            finish();
            return;
        }

        wizard = findViewById(R.id.wizard);
        wizard.setAdapter(new WizardAdapter(getSupportFragmentManager()));
        // a task of a former instance is cancelled with it, so a recreated activity starts over
        wizard.setSaveEnabled(false);

        // Always starts on the invitation page, also after the activity is recreated.
        doStep0();
    }

    /**
     * Asks to connect the client of the link.
     */
    public void doStep0() {
        wizard.setCurrentItem(0);
    }

    /**
     * Connects the account; success goes to step 2, failure to step 3.
     */
    public void doStep1() {
        wizard.setCurrentItem(1);
        // Cleared before scheduling, so a retry from step 3 shows no stale outcome if a fragment
        // refreshes during the run.
        result = null;
        errorText = null;

        newJob(new OnboardingTask(this, link))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<OnboardingTask.Result>() {
                    @Override
                    public void onExecutionFinished(OnboardingTask.Result result) {
                        // Stored before doStep2, because the refresh it triggers reads this field.
                        OnboardingActivity.this.result = result;
                        doStep2();
                    }

                    @Override
                    public void onExecutionFailed(Throwable error) {
                        // The error is mapped to an error descriptor by the app's notification
                        // manager and printed into text for step 3.
                        final NotificationManager notificationManager =
                                NotificationManager.instance((Application) getApplicationContext());
                        final StringBuilder text = new StringBuilder();
                        ErrorDescriptor.print(OnboardingActivity.this, text, notificationManager.getErrorDescriptor(error), 0);
                        // Set before doStep3 for the same reason the result is stored before
                        // doStep2.
                        errorText = text;
                        doStep3();
                    }

                    @Override
                    public void onExecutionCancelled() {
                        // A cancelled run goes back to the invitation page, where connecting can
                        // be started again.
                        doStep0();
                    }
                })
                .schedule();
    }

    private void doStep2() {
        wizard.setCurrentItem(2);
        // If page 2 has not been created yet, its onViewCreated calls refresh itself later.
        if (wizardStep2 != null) {
            wizardStep2.refresh();
        }
    }

    private void doStep3() {
        wizard.setCurrentItem(3);
        if (wizardStep3 != null) {
            wizardStep3.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // the connection cannot be left half way
        if (wizard == null || wizard.getCurrentItem() != 1) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the home screen (which shows the outcome) and closes the wizard.
     */
    void close() {
        final Intent intent = InboxActivity.createIntent(this);
        // CLEAR_TOP with SINGLE_TOP reuses an inbox already on the back stack and removes the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing keeps the wizard off the back stack, so back from the inbox does not return to
        // it.
        finish();
    }

    /**
     * Fixed set of four pages; getCount and the switch in getItem must agree.
     */
    public class WizardAdapter extends FragmentStatePagerAdapter {
        WizardAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WizardStep0();
                case 1:
                    return new WizardStep1();
                case 2:
                    // The assignment keeps the newest instance, so doStep2 refreshes the fragment
                    // the pager actually shows.
                    return wizardStep2 = new WizardStep2();
                case 3:
                    return wizardStep3 = new WizardStep3();
                default:
                    // Reached only if getCount reports more pages than the switch handles.
                    throw new AssertionError(position);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * The invitation: the client (AMID) of the link, with connect, later and more information.
     */
    public static class WizardStep0 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_setup_wizard_login, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final OnboardingActivity activity = (OnboardingActivity) getActivity();
            // With no activity, for example a detached fragment, the client is shown as an empty
            // string.
            final String amid = activity != null ? activity.link.getQueryParameter(OnboardingTask.PARAM_AMID) : null;

            final ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setImageResource(R.drawable.intro_4);
            final TextView textView = view.findViewById(R.id.text);
            // The title comes from a resource. The invitation text is HTML-escaped, so a client
            // value taken from the link, such as "a<b", is shown literally instead of being read
            // as markup.
            textView.setText(Html.fromHtml("<h4>" + getString(R.string.intro_boarding_page_4_title) + "</h4>"
                    + Html.escapeHtml(getString(R.string.onboarding_invitation, amid != null ? amid : ""))));

            view.findViewById(R.id.connect_to_abacus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnboardingActivity activity = (OnboardingActivity) getActivity();
                    if (activity != null) {
                        // getActivity can be null once the fragment is detached; the click is then
                        // ignored.
                        activity.doStep1();
                    }
                }
            });
            view.findViewById(R.id.continue_without_abacus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnboardingActivity activity = (OnboardingActivity) getActivity();
                    if (activity != null) {
                        // Leaving without connecting goes straight to the inbox.
                        activity.close();
                    }
                }
            });
            view.findViewById(R.id.more_information_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL from the resources in whatever app handles ACTION_VIEW.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.intro_boarding_page_more_url)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Progress while the account is connected.
     */
    public static class WizardStep1 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step3, container, false);
        }
    }

    /**
     * The connected account.
     */
    public static class WizardStep2 extends BaseFragment {
        /**
         * Null until onViewCreated; refresh checks it so an early call from doStep2 does nothing.
         */
        private TextView textView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_onboarding_wizard_step2, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            textView = view.findViewById(R.id.text);
            view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnboardingActivity activity = (OnboardingActivity) getActivity();
                    if (activity != null) {
                        activity.close();
                    }
                }
            });
            // Covers the case where the result was stored before this view existed.
            refresh();
        }

        /**
         * Does nothing until step 1 has stored the result.
         */
        @Override
        public void refresh() {
            final OnboardingActivity activity = (OnboardingActivity) getActivity();
            if (activity != null && activity.result != null && textView != null) {
                // Both parts are escaped before being wrapped in the HTML heading; the title is
                // the account name set by the task.
                textView.setText(Html.fromHtml("<h4>" + Html.escapeHtml(activity.result.notificationTitle) + "</h4>"
                        + Html.escapeHtml(activity.result.notificationText)));
            }
        }
    }

    /**
     * The failure, with retry and close.
     */
    public static class WizardStep3 extends BaseFragment {
        /**
         * Null until onViewCreated, like the text view of step 2.
         */
        private TextView textView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_onboarding_wizard_step3, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            textView = view.findViewById(R.id.text);
            view.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnboardingActivity activity = (OnboardingActivity) getActivity();
                    if (activity != null) {
                        // Retrying runs doStep1 again, which clears the previous error before the
                        // new run.
                        activity.doStep1();
                    }
                }
            });
            view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnboardingActivity activity = (OnboardingActivity) getActivity();
                    if (activity != null) {
                        activity.close();
                    }
                }
            });
            // Fills in the error if the failure happened before this view existed.
            refresh();
        }

        /**
         * Does nothing until step 1 has stored the error.
         */
        @Override
        public void refresh() {
            final OnboardingActivity activity = (OnboardingActivity) getActivity();
            if (activity != null && activity.errorText != null && textView != null) {
                // errorText is already formatted plain text and is set without HTML parsing.
                textView.setText(activity.errorText);
            }
        }
    }
}
