/*
 * Request body marking the item with the given id and mandant as read.
 */
package ch.abacus.android.abainbox.services.peng.requestdata;

public class RequestDataMarkAsRead {

    public final String command = "mark-as-read";

    public String id;

    public int mandant;

}
