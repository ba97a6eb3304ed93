package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;
import android.text.InputFilter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.client.Configuration;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

/**
 * The values of the account form. The AMID, the name and the credentials are inputs; the URL and
 * the user the server reports are shown read-only. Type, authentication type and the accounts are
 * kept as properties.
 */
public class FormData {

    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    @BindProperty
    public AbaCliKAccount.Type accountType;

    @BindProperty
    public AbaCliKAccount.AuthType authType;

    /**
     * The system account the app account is stored with, null for a new account.
     */
    @BindProperty
    public Account systemAccount;

    @BindInput(component = R.id.verification_code_text, converter = VerificationCodeConverter.class)
    public String amid;

    @BindInput(component = R.id.account_name, converter = TextConverter.class)
    public String accountName;

    @BindInput(component = R.id.username_text, converter = TextConverter.class)
    public String username;

    /**
     * Null when nothing was entered.
     */
    @BindInput(component = R.id.password_text, converter = TextConverter.class)
    public String password;

    /**
     * The URL of the account's server, as found in the directory.
     */
    @BindInput(component = R.id.url_text, converter = TextConverter.class)
    public String infoAPIUrl;

    /**
     * The user name the server reports for the signed-in user.
     */
    @BindInput(component = R.id.me, converter = TextConverter.class)
    public String infoUser;

    /**
     * AMIDs are five letters or digits.
     */
    public static class VerificationCodeConverter extends TextConverter {
        private final InputFilter[] inputFilters = {
                new VerificationCodeInputFilter(),
                new InputFilter.LengthFilter(Configuration.AMID_LENGTH)
        };

        @Override
        public InputFilter[] getInputFilters() {
            return inputFilters;
        }
    }
}
