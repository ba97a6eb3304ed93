/*
 * Shows a title-less dialog of system processes and reports the chosen one to the hosting
 * activity. onAttach casts the context to SelectSystemProcessListener, so the host must implement
 * it or a ClassCastException follows. onCreateDialog makes this fragment the click listener of
 * each direct child of the process layout, and onClick maps the clicked child to a fixed process
 * identifier, passes it on and dismisses.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

public class SelectSystemProcessFragment extends AppCompatDialogFragment implements View.OnClickListener
{
    private SelectSystemProcessListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        listener = (SelectSystemProcessListener) context;
    }

    @Override
    public void onClick(View view)
    {
        if (listener != null)
        {
            // findViewById matches the clicked view itself or a descendant with that id; the
            // checks are separate, and a child matching none of them starts nothing but still
            // dismisses the dialog.
            if (view.findViewById(R.id.process_change_address) != null)
            {
                listener.onStartNewProcess("ESS_EditAddress");
            }
            if (view.findViewById(R.id.process_change_maritalstate) != null)
            {
                listener.onStartNewProcess("ESS_MaritalState");
            }
            if (view.findViewById(R.id.process_child_allowance) != null)
            {
                listener.onStartNewProcess("ESS_ChildAllowance");
            }
            // Dismisses only when a listener is attached.
            dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView, which is why the title is dropped first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_process);

        ViewGroup content = dialog.findViewById(R.id.selectProcessLayout);
        // Make sure all views are selectable
        for (int i = 0; i < content.getChildCount(); i++)
            content.getChildAt(i).setOnClickListener(this);
        return dialog;
    }

    public interface SelectSystemProcessListener
    {
        void onStartNewProcess(String userProcessGuid);
    }
}
