package app.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import camera.CameraManager2;

/**
 * The legacy camera's preview: a surface kept at the aspect of the camera's frames. The camera shows its preview on
 * the surface once it exists, and stops it when the surface goes.
 */
public class ScannerFragment extends Fragment implements SurfaceHolder.Callback {

	/**
	 * The camera side is the CameraManager2 instance, fixed when the fragment is built.
	 */
	private final PreviewListener previewListener = CameraManager2.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView surfaceView = new AspectSurfaceView(inflater.getContext(), previewListener);
		// The preview follows the surface's life: it starts once the surface exists, is updated on
		// each change and stops when the surface is destroyed.
		surfaceView.getHolder().addCallback(this);
		return surfaceView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewListener.startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		previewListener.updatePreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewListener.stopPreview();
	}

	/**
	 * Fills the width it is given and takes the height of the camera's aspect.
	 */
	private static class AspectSurfaceView extends SurfaceView {
		private final PreviewListener aspect;

		AspectSurfaceView(Context context, PreviewListener aspect) {
			super(context);
			this.aspect = aspect;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Until the camera reports an aspect, the height offered by the parent is kept.
			if (aspect.getAspectWidth() > 0) {
				// The height measure mode is ignored, and integer division rounds down: width 1080
				// at aspect 4:3 gives 810.
				height = width * aspect.getAspectHeight() / aspect.getAspectWidth();
			}
			setMeasuredDimension(width, height);
		}
	}
}
