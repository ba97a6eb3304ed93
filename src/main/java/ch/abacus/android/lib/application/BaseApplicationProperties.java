package ch.abacus.android.lib.application;

/**
 * Build-wide switches of the application, fixed when the object is built. Subclasses add the switches of their
 * application.
 */
public class BaseApplicationProperties {

    /** True in debug builds. */
    public final boolean DEBUG;

    public BaseApplicationProperties(boolean debug) {
        this.DEBUG = debug;
    }

}
