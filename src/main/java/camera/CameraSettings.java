/*
 * Supplies the repeat autofocus delay and an optional view angle for zoom.
 */
package camera;

public interface CameraSettings {
	long getRepeatAutofocusDelayInMs();

	Float getViewAngle();
}
