/*
 * Carries one account's identity and credentials as plain public fields, with no checks or
 * defaults.
 */
package ch.abacus.android.abaclik2.restriction.dto;

public class RestrictedAccount {

    public String amid;
    public String name;
    public String remoteId;
    public RestrictedAccountType type;
    public String userName;
    public String userPassword;
}
