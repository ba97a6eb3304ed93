/*
 * Public string fields for a location and created/modified datestamp, source and username.
 */
package ch.abacus.android.abaclik2.display;

class InfoData {
    public String location, datestamp_created, source_created, username_created, datestamp_modified, source_modified, username_modified;
}
