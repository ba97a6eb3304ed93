package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.store.ProcessFileStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Base for the fragments that show one process step. Subclasses must implement initializeView and
 * may override getViewErrorMessage, validate, doNotShowContinueActions and getFormData.
 */
public abstract class BaseProcessActivityFragment extends BaseFragment {

    private static final String TAG = BaseProcessActivityFragment.class.getSimpleName();

    @Inject
    AbaCliKAccountManager m_AccountManager;

    @Inject
    protected Gson m_Gson;

    @Inject
    protected ProcessFileStore m_ProcessFileStore;

    @Inject
    protected ProcessInstanceStore m_ProcessInstanceStore;

    protected ProcessInstance m_ProcessInstance;
    protected AbaCliKAccount m_Account;

    protected BaseProcessActivityFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle must be set before the view is created; the keys read here are the
        // ones ProcessFragmentFactory puts.
        String processInstanceId = getArguments().getString("ProcessInstanceId");
        String accountName = getArguments().getString("AccountName");
        InboxItem item = (InboxItem) getArguments().getSerializable("InboxItem");

        // The account is resolved first because the server id lookup below is scoped to it.
        m_Account = m_AccountManager.loadBySystemAccountName(accountName);

        // take inbox item over serialized id
        if (item != null) {

            // Only items of type "ProcessInstance" are accepted; any other type fails fast instead
            // of loading an unrelated id.
            if (!"ProcessInstance".equals(item.Type)) {
                throw new IllegalStateException("Cannot handle type " + item.Type);
            }

            m_ProcessInstance = m_ProcessInstanceStore.load(item.Id);

        } else if (!StringUtil.isBlank(processInstanceId)) {

            m_ProcessInstance = m_ProcessInstanceStore.loadByServerId(m_Account, processInstanceId);
        }

        if (m_ProcessInstance == null) {

            // With no instance found, the layout is replaced by an error only when a server id was
            // passed; with neither item nor id the inflated view is left as it is.
            if (!StringUtil.isBlank(processInstanceId)) {

                initializeViewWithError(view, "Could not find process instance");
            }

            return;
        }

        try {

            File openFile = m_ProcessFileStore.getFile(m_ProcessInstance.getAccount(), m_ProcessInstance.getProcessInstanceResource().getDataFileName());

            PdzReader reader = new PdzReader();
            reader.open(openFile);

            // The inner finally closes the archive even if parsing or a subclass throws; only
            // IOException is caught below.
            try {

                PdzContent content = m_Gson.fromJson(reader.readContent(), PdzContent.class);

                // A non-blank message means initializeView is skipped entirely.
                String errorMessage = getViewErrorMessage(view, m_Gson, content, reader, savedInstanceState);

                if (StringUtil.isBlank(errorMessage)) {

                    initializeView(view, m_Gson, content, reader, savedInstanceState);

                } else {

                    initializeViewWithError(view, errorMessage);
                }

            } finally {

                reader.close();
            }

        } catch (IOException e) {

            // A read failure closes the whole hosting activity, not just this fragment.
            Log.e(TAG, null, e);

            WidgetUtil.showError(getActivity(), e.getMessage());
            getActivity().finish();
        }
    }

    /**
     * Called to return an error message for this view. If we have an error message, no further action will done and the specified error message will be displayed.
     *
     * @return null if there are no constraints
     */
    protected String getViewErrorMessage(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState) {

        // A non-blank mobile entry name is read as an error record, and its Message becomes the
        // text shown instead of the view.
        if (!StringUtil.isBlank(content.mobile)) {

            ErrorJSON errorJSON = m_Gson.fromJson(reader.readEntry(content.mobile), ErrorJSON.class);
            return errorJSON.Message;
        }

        return null;
    }

    /**
     * Replaces the content of the view with a plain text view showing the error message.
     */
    protected void initializeViewWithError(View view, String errorMessage) {

        // this is hardcoded anyway
        ViewGroup linearLayout = (ViewGroup) view;
        // The root view must be a ViewGroup; all of its children are dropped before the error text
        // is added.
        linearLayout.removeAllViews();

        TextView textView = new TextView(getActivity());
        textView.setText(errorMessage);
        linearLayout.addView(textView);
    }

    /**
     * Called to initialize the created view with the loaded pdz content. This will only be called, if getViewErrorMessage has returned null or an empty string.
     */
    protected abstract void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState);

    public AbaCliKAccount getAccount() {

        return m_Account;
    }

    /**
     * @return true or false, depending if it is valid
     */
    public boolean validate() {

        return true;
    }

    /**
     * Some fragments contain its own actions, the actions of the Activity should not be rendered
     *
     * @return false if not used
     */
    public boolean doNotShowContinueActions() {

        return false;
    }

    /**
     * @return the form data of this fragment, null if there is none
     */
    public ProcessFormData getFormData() {

        return null;
    }
}
