/*
 * Holds values BarcodeParser extracts from a barcode; unset fields stay null.
 */
package ch.abacus.android.abaclik2.barcode;

public class Barcode {

	public String activityTypeId;
	public String workPackageId;
	public String quantity;
	public String projectId;
}
