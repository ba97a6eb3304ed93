/*
 * Data holder for one dossier entry's storage id, name, application and comment; inside
 * DossierItem the nested name Object refers to it, not java.lang.Object.
 */
package ch.abacus.android.abainbox.services.dossier.data;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DossierItem {

    public String sid;
    public String name;
    public String application;
    public String comment;

    public static class Object {
        public String application;
        public String id;
        public int number;
    }

}
