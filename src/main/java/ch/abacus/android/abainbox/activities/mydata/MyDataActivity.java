package ch.abacus.android.abainbox.activities.mydata;

import ch.abacus.android.abainbox.activities.ess.EssActivity;

/**
 * Screen of the "My data" dashboard tile: the self-service pages of the account named by the
 * "AccountName" extra (personal data records and dossier documents, as the account's rights allow).
 */
public class MyDataActivity extends EssActivity {
}
