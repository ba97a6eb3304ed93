/*
 * Callback that receives the new state of the debug flag each time GodModeDetector toggles it.
 */
package ch.abacus.android.lib.debug;

public interface GodModeListener {
	void onChange(boolean active);
}
