package app.preview;

import android.view.SurfaceHolder;

/**
 * The camera side of the preview: the aspect of its frames, and the calls that follow the preview surface.
 */
public interface PreviewListener {
	/**
	 * A width of 0 or less leaves the preview surface's height as offered.
	 */
	int getAspectWidth();

	int getAspectHeight();

	void startPreview(SurfaceHolder holder);

	void stopPreview();

	void updatePreview();
}
