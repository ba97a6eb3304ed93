/*
 * Chooses between an external and the internal camera and maps the choice to an id equal to its
 * name and to a boolean preference, where true means EXTERNAL.
 */
package ch.abacus.android.abaclik2.restriction.dto;

public enum RestrictedCameraMode {

	EXTERNAL,
	INTERNAL;
	
	public final String id;
	
	RestrictedCameraMode() {
		this.id = name();
	}
	
	/**
	 * An unknown or null id raises AssertionError.
	 */
	public static RestrictedCameraMode fromId(final String id) {
		for (final RestrictedCameraMode cameraMode : RestrictedCameraMode.values()) {
			if (cameraMode.id.equals(id)) {
				return cameraMode;
			}
		}
		
		throw new AssertionError(id);
	}
	
    public static RestrictedCameraMode fromPreference(final boolean value) {
        return value ? EXTERNAL : INTERNAL;
    }
	
	public boolean toPreference() {
		switch (this) {
		case EXTERNAL:
			return true;
		case INTERNAL:
			return false;
		default:
			throw new AssertionError(this);
		}
	}
	
}
