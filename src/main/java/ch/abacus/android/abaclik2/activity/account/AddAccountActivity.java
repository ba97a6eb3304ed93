package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.dialog.CheckAmidTask;
import ch.abacus.android.abaclik2.setup.SetupWizardActivity;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;

/**
 * Two-step wizard to add an account. Step 0 lets the user choose the kind of account: an account
 * connected to the company's server, or a local account whose entries stay on the device. A local
 * account is created in {@link AccountDetailsActivity} right away; for a server account step 1 asks
 * for the customer number (AMID), checks it with the directory and then creates the account in
 * {@link AccountDetailsActivity} with that AMID. While the introduction is to be shown on start, the
 * {@link SetupWizardActivity} is shown instead, once.
 */
@InjectContent(R.layout.activity_data_import)
public class AddAccountActivity extends AbaCliKActivity {

    /** Length of a customer number (AMID). */
    private static final int AMID_LENGTH = 5;

    private Wizard wizard;

    public static Intent getIntent(Context context) {
        final Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.action_add_account);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the first time, the introduction takes the place of the choice of the account kind; it shows
        // again once it is turned on in the settings
        if (preferenceManager.getBoolean(R.string.pref_key_setup_wizard_show_on_start)) {
            preferenceManager.putBoolean(R.string.pref_key_setup_wizard_show_on_start, false);
            startActivity(new Intent(this, SetupWizardActivity.class));
            finish();
            return;
        }

        wizard = findViewById(R.id.wizard);
        wizard.setAdapter(new WizardAdapter(getSupportFragmentManager()));
        // a recreated activity starts over with the choice of the account kind
        wizard.setSaveEnabled(false);

        doStep0();
    }

    /**
     * Shows the choice between a server and a local account.
     */
    public void doStep0() {
        wizard.setCurrentItem(0);
    }

    /**
     * Asks for the customer number of the server account.
     */
    public void doStep1() {
        wizard.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        // back from the customer number goes back to the choice
        if (wizard != null && wizard.getCurrentItem() > 0) {
            doStep0();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the account in {@link AccountDetailsActivity} and closes the wizard.
     *
     * @param amid customer number of a server account, or null
     */
    void createAccount(AbaCliKAccount.Type type, String amid) {
        final Intent intent = AccountDetailsActivity.getCreateIntent(this, type);
        if (amid != null) {
            intent.putExtra(AccountDetailsActivity.EXTRA_AMID, amid);
        }
        startActivity(intent);
        finish();
    }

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
                default:
                    throw new AssertionError(position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The choice of the account kind, with a link to more information.
     */
    public static class WizardStep0 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_setup_wizard_login, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setImageResource(R.drawable.intro_4);
            final TextView textView = view.findViewById(R.id.text);
            textView.setText(Html.fromHtml("<h4>" + getString(R.string.intro_boarding_page_4_title) + "</h4>"
                    + getString(R.string.intro_boarding_page_4_description)));

            view.findViewById(R.id.connect_to_abacus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AddAccountActivity activity = (AddAccountActivity) getActivity();
                    if (activity != null) {
                        activity.doStep1();
                    }
                }
            });
            view.findViewById(R.id.continue_without_abacus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AddAccountActivity activity = (AddAccountActivity) getActivity();
                    if (activity != null) {
                        activity.createAccount(AbaCliKAccount.Type.STANDALONE, null);
                    }
                }
            });
            view.findViewById(R.id.more_information_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.intro_boarding_page_more_url)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The customer number of the server account. Continue is enabled once the number has its five
     * characters; the number is then checked with the directory and marked valid or invalid.
     */
    public static class WizardStep1 extends BaseFragment {
        private EditText editAmid;
        private Button buttonContinue;
        /** The number the last check was started for; results of older checks are dropped. */
        private String checkedAmid;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_add_account_wizard_step1, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            editAmid = view.findViewById(R.id.edit_amid);
            buttonContinue = view.findViewById(R.id.buttonContinue);

            editAmid.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(AMID_LENGTH)});
            editAmid.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onChangeAmid(s.toString());
                }
            });
            buttonContinue.setEnabled(false);

            view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AddAccountActivity activity = (AddAccountActivity) getActivity();
                    if (activity != null) {
                        activity.doStep0();
                    }
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AddAccountActivity activity = (AddAccountActivity) getActivity();
                    if (activity != null) {
                        activity.createAccount(AbaCliKAccount.Type.ABACUS, editAmid.getText().toString());
                    }
                }
            });
        }

        private void onChangeAmid(final String amid) {
            buttonContinue.setEnabled(amid.length() == AMID_LENGTH);
            // an incomplete number shows no status and is not checked
            if (amid.length() != AMID_LENGTH) {
                checkedAmid = null;
                setStatus(null);
                return;
            }

            final AddAccountActivity activity = (AddAccountActivity) getActivity();
            if (activity == null) {
                return;
            }
            checkedAmid = amid;
            activity.newJob(new CheckAmidTask(activity, amid))
                    .inScope(TaskManager.LifecycleScope.CREATED)
                    .notify(new AbstractExecutionListener<Boolean>() {
                        @Override
                        public void onExecutionFinished(Boolean result) {
                            if (amid.equals(checkedAmid)) {
                                setStatus(result);
                            }
                        }

                        @Override
                        public void onExecutionFailed(Throwable t) {
                            // e.g. no network: the number stays unchecked and may still be used
                            if (amid.equals(checkedAmid)) {
                                setStatus(null);
                            }
                        }
                    })
                    .schedule();
        }

        /**
         * @param valid null removes the status icon
         */
        private void setStatus(Boolean valid) {
            if (editAmid == null) {
                return;
            }
            editAmid.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    valid == null ? 0 : valid ? R.drawable.ic_edit_status_valid : R.drawable.ic_edit_status_invalid,
                    0);
        }
    }
}
