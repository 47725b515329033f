/*
 * Asks a focus-mode chooser to apply a central focus area, offering continuous-picture before
 * auto, and only logs an error when the chooser accepts neither.
 */
package camera.focus;

import android.graphics.Rect;
import android.hardware.Camera;

import com.lorriria.ssavp.logger.Logger;

public class AutoFocusConfigurer {

    private static final String TAG = "b.b";


    public static final Rect FOCUS_AREA = new Rect(-300,-300,300,300);


    public void configure(FocusModeChooser camera) {
        if (!camera.chooseFocusMode(FOCUS_AREA, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            Logger.e(TAG, "No valid focus mode available, autofocus will probably not work");
        }
    }
}
