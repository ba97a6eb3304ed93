package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.annotation.InjectContent;

/**
 * Lets the user choose the kind of account to add: an account connected to the company's server,
 * or a local account whose entries stay on the device. The chosen account is then created in
 * {@link AccountDetailsActivity}.
 */
@InjectContent(R.layout.fragment_setup_wizard_login)
public class AddAccountActivity extends AbaCliKActivity {

    public static Intent getIntent(Context context) {
        final Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.action_add_account);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ImageView imageView = findViewById(R.id.image_view);
        imageView.setImageResource(R.drawable.intro_4);
        final TextView textView = findViewById(R.id.text);
        textView.setText(Html.fromHtml("<h4>" + getString(R.string.intro_boarding_page_4_title) + "</h4>"
                + getString(R.string.intro_boarding_page_4_description)));

        findViewById(R.id.connect_to_abacus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount(AbaCliKAccount.Type.ABACUS);
            }
        });
        findViewById(R.id.continue_without_abacus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount(AbaCliKAccount.Type.STANDALONE);
            }
        });
        findViewById(R.id.more_information_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.intro_boarding_page_more_url)));
                startActivity(intent);
            }
        });
    }

    private void createAccount(AbaCliKAccount.Type type) {
        startActivity(AccountDetailsActivity.getCreateIntent(this, type));
        finish();
    }

}
