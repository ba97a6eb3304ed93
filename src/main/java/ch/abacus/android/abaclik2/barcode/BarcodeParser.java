/*
 * Turns a scanned barcode string into a Barcode: parse accepts only URIs with scheme abacus and
 * authority data, and parseAbacus walks the query pairs in order, where each $fusionId pair picks
 * the domain that decides which Barcode field the later names fill.
 */
package ch.abacus.android.abaclik2.barcode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class BarcodeParser {	
	/**
	 * Returns null for any other scheme or authority; malformed input makes the URI constructor
	 * throw URISyntaxException.
	 */
	public Barcode parse(String barcode) throws IOException, URISyntaxException {                
        URI uri = new URI(barcode);
        String scheme = uri.getScheme();
        
        if ("abacus".equals(scheme) && "data".equals(uri.getAuthority())) {
        	return parseAbacus(uri);
        } else {
        	// we don't parse other protocols
        }
        
        return null;
	}
	
	private Barcode parseAbacus(URI uri) throws IOException {
		Barcode barcode = new Barcode();
        
        String query = uri.getQuery();
        
        if (query != null) {
        	// Stays null until a $fusionId pair appears, so names before it match no field.
        	String currentDomain = null;   
        	
        	String[] parameterPairs = query.split("&");
        	
        	for (String parameterPair : parameterPairs) {
        		// Limit 2 keeps any further '=' inside the value, e.g. a=b=c gives name a and
        		// value b=c.
        		String[] parameterTokens = parameterPair.split("=", 2);
        		
        		String itemName = URLDecoder.decode(parameterTokens[0], "UTF-8");
        		String itemValue = URLDecoder.decode(parameterTokens[1], "UTF-8");
        		
        		if ("$fusionId".equals(itemName)) {
        			currentDomain = itemValue;
        		} else if ("proj_nla".equals(currentDomain) 
        				&& "nla_anzahl".equals(itemName)) {

        			barcode.quantity = itemValue;
        		} else if ("proj_nla".equals(currentDomain) 
        				&& "nla_leartnr".equals(itemName)) {

        			barcode.activityTypeId = itemValue;
        		} else if ("proj_nla".equals(currentDomain) 
        				&& "npo_projnr".equals(itemName)) {

        			// npo_projnr sets projectId under both proj_nla and proj_npo; if both occur,
        			// the later pair wins.
        			barcode.projectId = itemValue;
        		} else if ("proj_npo".equals(currentDomain) 
        				&& "npo_projnr".equals(itemName)) {

        			barcode.projectId = itemValue;
        		} else if ("proj_npl".equals(currentDomain) 
        				&& "npl_id".equals(itemName)) {

        			barcode.workPackageId = itemValue;
        		}
        	}
        }
        
        return barcode;		
	}
}
