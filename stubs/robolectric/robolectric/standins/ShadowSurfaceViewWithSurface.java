package robolectric.standins;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the display's surfaces under Robolectric (which never makes one): Robolectric's ShadowSurfaceView,
 * whose surface is created when the view is attached to a window and gets the view's size once it is laid out, as
 * on a phone. Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		view.post(() -> holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight()));
	}
}
