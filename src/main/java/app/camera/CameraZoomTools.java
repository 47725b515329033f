package app.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Zoom of the legacy camera.
 */
public final class CameraZoomTools {

	private CameraZoomTools() {
	}

	/**
	 * The zoom index whose horizontal view angle is closest to the given one; 0 (no zoom) when the camera can't zoom.
	 */
	public static int getZoomIndexByViewAngle(Float viewAngle, Camera.Parameters parameters) {
		if (!parameters.isZoomSupported()) {
			return 0;
		}
		// Zoom divides the tangent of the half angle, not the angle itself: 60 degrees at ratio
		// 200 gives 2 atan(tan 30° / 2), about 32.2 degrees.
		double halfWidthAtNoZoom = Math.tan(Math.toRadians(parameters.getHorizontalViewAngle()) / 2);
		List<Integer> zoomRatios = parameters.getZoomRatios();
		int bestIndex = 0;
		double bestDifference = Double.MAX_VALUE;
		for (int index = 0; index < zoomRatios.size(); index++) {
			// ratios are in hundredths: 200 halves the width seen
			double angle = Math.toDegrees(2 * Math.atan(halfWidthAtNoZoom * 100 / zoomRatios.get(index)));
			double difference = Math.abs(angle - viewAngle);
			if (difference < bestDifference) {
				bestDifference = difference;
				bestIndex = index;
			}
		}
		return bestIndex;
	}
}
