/*
 * Archive document reference made of a mandant number and the aid and did identifiers.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class Document
{
    public int mandant;
    public String aid;
    public String did;
}
