/*
 * Gson model of a PDZ archive's Content entry, naming the archive's other entries.
 */
package ch.abacus.android.abainbox.activities.peng;

public class PdzContent {

    public int count;
    public String base;
    public String mobile;
    public String pdf;
    public String pdfType;
}
