/*
 * Common base for server replies, holding the session string and the result text.
 */
package ch.abacus.android.abainbox.util;

public abstract class BaseResponse {

  public String session;

  public String result;
}
