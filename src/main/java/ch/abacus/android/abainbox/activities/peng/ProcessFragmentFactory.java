/*
 * Maps a process instance's next-step name to the fragment class that displays it. It fills that
 * fragment's arguments with the keys that BaseProcessActivityFragment reads in onViewCreated. A
 * separate method builds a SimpleEditorFragment from a process definition, decoding the
 * definition's data record JSON with the injected Gson.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import ch.abacus.android.abainbox.activities.peng.branch.BranchFragment;
import ch.abacus.android.abainbox.activities.peng.datarecord.EditDataRecordFragment;
import ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment;
import ch.abacus.android.abainbox.activities.peng.showmessage.ShowMessageFragment;
import ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment;
import ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.util.StringUtil;

import com.google.gson.Gson;

import javax.inject.Inject;

/**
 * The responsibility of this factory is to identify the continue process activity fragment type based on the next step
 */
public class ProcessFragmentFactory {

    @Inject
    Gson m_Gson;

    @Inject
    public ProcessFragmentFactory(Context context) {

    }

    public BaseProcessActivityFragment newSimpleEditorFragment(ProcessDefinition processDefinition) {

        SimpleEditorFragment fragment = new SimpleEditorFragment();

        // The bundle is attached before it is filled; this works because the fragment holds a
        // reference to the same Bundle object, so later puts are visible to it.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        args.putString("AccountName", processDefinition.getAccount().getName());

        // A blank data record leaves ProcessDataRecord out of the arguments rather than storing an
        // empty object.
        if (!StringUtil.isBlank(processDefinition.getDatarecord())) {

            ProcessDataRecord dataRecord = m_Gson.fromJson(processDefinition.getDatarecord(), ProcessDataRecord.class);
            args.putSerializable("ProcessDataRecord", dataRecord);
        }

        return fragment;
    }

    public BaseProcessActivityFragment newFragment(ProcessInstance instance) {

        BaseProcessActivityFragment fragment;

        // A switch on a String throws NullPointerException if the next step is null; matching is
        // exact and case-sensitive.
        switch (instance.getNextStep()) {

            case "Branch":

                fragment = new BranchFragment();
                break;

            case "RunAbaReportViewer":
            case "RunPhoenixReportViewer":

                // Report viewer steps need API 21 or later for ShowPdfFragment; older devices get
                // NotSupportedFragment, whose error text includes the step name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    fragment = new ShowPdfFragment();

                } else {

                    fragment = new NotSupportedFragment();
                }

                break;


            case "ShowPromptList":

                fragment = new ShowPromptListFragment();
                break;

            case "ShowMessage":

                fragment = new ShowMessageFragment();
                break;

            case "EditDataRecord":

                fragment = new EditDataRecordFragment();
                break;

            // Both of these steps show the same pause layout.
            case "ChangeProcessOwner":
            case "Pause":

                fragment = new PauseFragment();
                break;

            // Any unknown step, for example a misspelled one, falls back to NotSupportedFragment,
            // which ContinueProcessActivity detects in order to hide its buttons.
            default:

                fragment = new NotSupportedFragment();
                break;
        }

        Bundle args = new Bundle();
        fragment.setArguments(args);

        // The server id is passed instead of an InboxItem, so the fragment resolves the instance
        // through loadByServerId using the account named here; nextStep feeds
        // NotSupportedFragment's message.
        args.putString("ProcessInstanceId", instance.getIdOnServer());
        args.putString("AccountName", instance.getAccount().getName());
        args.putString("nextStep", instance.getNextStep());

        return fragment;
    }
}
