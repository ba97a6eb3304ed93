/*
 * Bundles the environment, the accounts and the camera mode into one object; any of them may be
 * null.
 */
package ch.abacus.android.abaclik2.restriction.dto;

public class Restrictions {

    public RestrictedAbaSkyEnvironment abaSkyEnvironment;
	public RestrictedAccounts accounts;
	public RestrictedCameraMode cameraMode;
    
}
