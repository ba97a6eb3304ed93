/*
 * A list of import accounts, each paired with its stored counterpart (or null) and a selection
 * flag.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import java.util.ArrayList;

public class AccountSelection extends ArrayList<AccountSelection.Account> {

    public static class Account {

        public DataImport.AccountDto importFrom;
        public AbaCliKAccount importTo;
        public boolean selected;

    }
}
