/*
 * Shows an error screen: the activity titles itself with the unexpected-error string and shows the
 * text passed in the "ExceptionStack" intent extra in one bound text view.
 */
package ch.abacus.android.abainbox.activities.showerror;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.annotation.InjectContent;

@InjectContent(R.layout.activity_show_error)
public class ShowErrorActivity extends AbaCliKActivity {

    @BindView(R.id.show_error_text)
    TextView m_TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(ch.abacus.android.auth.R.string.error_unexpected);
        // A missing extra yields null here, which leaves the text view empty.
        String exceptionStack = getIntent().getStringExtra("ExceptionStack");
        m_TextView.setText(exceptionStack);
    }
}
