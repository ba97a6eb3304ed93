/*
 * Lists the one account type a restriction may carry, with an id equal to its constant name.
 */
package ch.abacus.android.abaclik2.restriction.dto;

public enum RestrictedAccountType {
	ABACUS;
	
	public final String id;
	
	RestrictedAccountType() {
		this.id = name();
	}
}
