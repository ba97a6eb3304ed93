/*
 * Data holder for a project reference: identifier, link and title.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentProject {
    public String identifier;
    public String link;
    public String title;
}
