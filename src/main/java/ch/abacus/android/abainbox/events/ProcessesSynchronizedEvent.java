/*
 * Field-less marker event whose type alone carries its meaning.
 */
package ch.abacus.android.abainbox.events;

public class ProcessesSynchronizedEvent {
}
