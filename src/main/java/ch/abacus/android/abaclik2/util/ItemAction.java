/*
 * Actions that ItemActionUtils.getActions can offer for an item.
 */
package ch.abacus.android.abaclik2.util;

public enum ItemAction {

    EDIT,
    FLAG,
    UNFLAG,
    UPLOAD,
    MAIL,
    DELETE,
    UNDELETE,
    PURGE

}
