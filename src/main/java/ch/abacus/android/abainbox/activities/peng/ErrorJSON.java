/*
 * Gson target for a PDZ mobile entry; Message holds the error text.
 */
package ch.abacus.android.abainbox.activities.peng;

public class ErrorJSON {

    public String Message;
}
