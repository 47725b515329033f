package robolectric.standins;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for RenderScript's memory under Robolectric (where RenderScript computes nothing): an allocation keeps
 * the bytes copied into it, and the pixels ShadowJavaYuvToRgbIntrinsic computes into it, in Java.
 */
@Implements(Allocation.class)
public class ShadowJavaAllocation {

	byte[] bytes;
	int[] argbPixels;

	@Implementation
	protected void copyFrom(byte[] data) {
		bytes = data.clone();
	}

	@Implementation
	protected void copyTo(Bitmap bitmap) {
		// Bytes copied in never reach the bitmap, unlike RenderScript.
		if (argbPixels != null) {
			bitmap.setPixels(argbPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
