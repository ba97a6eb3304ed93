/*
 * Holds the state of one server session: access token, session id, init result, authentication
 * status and account details, plus a flag for whether the token is sent. All fields are public and
 * mutable.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;

public class Session {
    public String accessToken = "";
    public String id;
    public String initResult;
    public boolean sendAccessToken = false;
    public AuthenticationStatus authenticationStatus;
    public AccountInfo accountInfo = new AccountInfo();
}
