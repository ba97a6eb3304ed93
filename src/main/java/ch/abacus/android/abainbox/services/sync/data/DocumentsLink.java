/*
 * Wrapper holding a list of Document references; the list stays null until it is assigned.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.List;

public class DocumentsLink
{
    public List<Document> documents;
}
