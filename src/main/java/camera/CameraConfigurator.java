/*
 * Sets up a freshly opened camera in one parameter round trip: it reads the current parameters,
 * sets auto white balance, auto antibanding, zero exposure compensation, the largest supported
 * preview size, NV21 format and an optional zoom, writes them back together, then sets the display
 * orientation.
 */
package camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import app.camera.CameraZoomTools;
import com.lorriria.ssavp.logger.Logger;

import java.util.List;

class CameraConfigurator {

	private static final String logTag = "g";
	
	/**
	 * Picks by pixel area, and the strict comparison keeps the first of equal areas, so 1920x1080
	 * listed before 1080x1920 is the one chosen.
	 */
	private Camera.Size findLargestSize(List<Camera.Size> sizes){
		Camera.Size largest = null; 
		int largestArea = 0;
		for (Camera.Size size: sizes){
			int area = size.width * size.height;
			if (area > largestArea){
				largest = size;
				largestArea = area;
			}
		}
		
		return largest;
	}

    private void applyZoom(CameraSettings settings, Camera.Parameters parameters) {
        // Zoom is left untouched when the settings or their view angle is null.
        Float angle = settings == null ? null : settings.getViewAngle();
        if (angle != null) {
            parameters.setZoom(CameraZoomTools.getZoomIndexByViewAngle(angle, parameters));
        }
    }

    public void configure(CameraWrapper camera, CameraSettings settings) {
		Camera.Parameters p = camera.getParameters();  
		p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		p.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
		p.setExposureCompensation(0);
        setPreviewSize(p);
		p.setPreviewFormat(ImageFormat.NV21);
        applyZoom(settings, p);
		camera.setParameters(p);
		camera.initDisplayOrientation();
	}

	protected void setPreviewSize(Camera.Parameters p) {
		List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
		Camera.Size s = findLargestSize(previewSizes);
		p.setPreviewSize(s.width, s.height);
		Logger.d(logTag, "Set preview size: " + s.width + "x" + s.height + ", ratio = " + (float)s.width/s.height);
	}
	
}
