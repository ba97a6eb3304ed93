/*
 * Two event kinds, download finished and show inbox item, with no data attached.
 */
package ch.abacus.android.abainbox.util;

public enum EventType {
  DownloadFinished,
  ShowInboxItem
}
