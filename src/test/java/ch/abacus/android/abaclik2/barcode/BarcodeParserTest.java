/*
 * Checks that the parser maps abacus-scheme query pairs onto barcode fields, each $fusionId
 * choosing the domain of the pairs after it, and that another scheme yields null.
 */
package ch.abacus.android.abaclik2.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BarcodeParserTest {

    @Test
    public void fusionIdSelectsTheDomainOfTheFollowingPairs() throws Exception {
        Barcode barcode = new BarcodeParser().parse(
                "abacus://data?$fusionId=proj_npo&npo_projnr=42&$fusionId=proj_npl&npl_id=a%20b&$fusionId=proj_nla&nla_anzahl=3");

        assertEquals("42", barcode.projectId);
        // The text's a%20b comes back with its space decoded.
        assertEquals("a b", barcode.workPackageId);
        assertEquals("3", barcode.quantity);
        // No pair in the text sets the activity type, so it stays null.
        assertNull(barcode.activityTypeId);
    }

    @Test
    public void otherSchemesAreNotParsed() throws Exception {
        assertNull(new BarcodeParser().parse("https://data?$fusionId=proj_npo&npo_projnr=42"));
    }
}
