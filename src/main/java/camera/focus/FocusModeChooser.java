/*
 * Combines the Camera autofocus callback with choosing among candidate focus modes for an area.
 */
package camera.focus;

import android.graphics.Rect;
import android.hardware.Camera;

public interface FocusModeChooser extends Camera.AutoFocusCallback {
    boolean chooseFocusMode(Rect focusArea, String... focusModes);
}
