package ch.abacus.android.abainbox.activities.peng.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.util.StringUtil;

import com.google.gson.Gson;

/**
 * Process step "Branch": the user decides how the process goes on. The step is described by its
 * name and the process subject; the choices are the continue actions the activity shows below.
 * Uses the message layout of the ShowMessage step.
 */
public class BranchFragment extends BaseProcessActivityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_show_message, container, false);
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState) {

        final ImageView imageView = view.findViewById(R.id.fragment_show_message_imageview);
        final TextView titleView = view.findViewById(R.id.fragment_show_message_textview_title);
        final TextView messageView = view.findViewById(R.id.fragment_show_message_textview_message);

        imageView.setImageResource(R.drawable.ic_action_about);

        final String title = m_ProcessInstance.getNextStepDisplayName();
        titleView.setText(!StringUtil.isBlank(title) ? title : m_ProcessInstance.getNextStep());

        final String progress = m_ProcessInstance.getNextStepProgressText();
        messageView.setText(!StringUtil.isBlank(progress) ? progress : m_ProcessInstance.getSubject());
    }
}
