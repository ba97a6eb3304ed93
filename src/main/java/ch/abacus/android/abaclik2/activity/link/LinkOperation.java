/*
 * Link operations, each recognised when an incoming link path ends with its path value.
 */
package ch.abacus.android.abaclik2.activity.link;

public enum LinkOperation {
    ONBOARDING("tag:abacus.ch,2018:erp/email-onboarding")
    ;

    public final String path;

    LinkOperation(String path) {
        this.path = path;
    }
}
