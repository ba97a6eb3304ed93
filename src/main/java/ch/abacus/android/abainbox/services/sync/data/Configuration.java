/*
 * Selectable configuration entry with an id, a display name and a number.
 */
package ch.abacus.android.abainbox.services.sync.data;

public class Configuration
{
    public String id;
    public String displayName;
    public int nr;
}
