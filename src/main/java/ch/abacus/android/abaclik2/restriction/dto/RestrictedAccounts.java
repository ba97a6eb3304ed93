/*
 * Groups restricted accounts into lists under string keys, adding nothing to HashMap's own
 * behaviour.
 */
package ch.abacus.android.abaclik2.restriction.dto;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("serial")
public class RestrictedAccounts extends HashMap<String, List<RestrictedAccount>> {
	
}
