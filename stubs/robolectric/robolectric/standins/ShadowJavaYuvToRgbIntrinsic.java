package robolectric.standins;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for RenderScript's YUV-to-RGB intrinsic under Robolectric (where RenderScript computes nothing): the
 * NV21 bytes of the input allocation become opaque ARGB pixels of the output allocation's size, with the
 * intrinsic's BT.601 video-range coefficients, in Java.
 */
@Implements(ScriptIntrinsicYuvToRGB.class)
public class ShadowJavaYuvToRgbIntrinsic {

	private Allocation input;

	@Implementation
	protected void setInput(Allocation allocation) {
		input = allocation;
	}

	@Implementation
	protected void forEach(Allocation output) {
		byte[] nv21 = ((ShadowJavaAllocation) Shadow.extract(input)).bytes;
		int width = output.getType().getX();
		int height = output.getType().getY();
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			int chromaRow = width * height + (y / 2) * width;
			for (int x = 0; x < width; x++) {
				float luma = 1.164f * ((nv21[y * width + x] & 0xff) - 16);
				int v = (nv21[chromaRow + (x & ~1)] & 0xff) - 128;
				int u = (nv21[chromaRow + (x & ~1) + 1] & 0xff) - 128;
				int r = clamp(luma + 1.596f * v);
				int g = clamp(luma - 0.813f * v - 0.391f * u);
				int b = clamp(luma + 2.018f * u);
				argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		((ShadowJavaAllocation) Shadow.extract(output)).argbPixels = argb;
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
