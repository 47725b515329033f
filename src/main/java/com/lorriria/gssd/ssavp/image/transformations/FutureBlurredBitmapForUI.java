/*
 * Blurs a bitmap at half scale and rotates it 90 degrees inside a FutureTask that passes itself to
 * UIThreadUtils.runOnUiThread once built; callers read the result with get().
 */
package com.lorriria.gssd.ssavp.image.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FutureBlurredBitmapForUI extends FutureTask<Bitmap> {

    static final private float SCALE_FACTOR = 0.5f;
    static final private float RADIUS = 25f;
    /**
     * Shared by all instances; the static block sets it once to a 90-degree rotation.
     */
    static private final Matrix matrix = new Matrix();
    static {
        matrix.postRotate(90);
    }

    public FutureBlurredBitmapForUI(final Bitmap initialImage, final Context context) {
        super(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap ret = ImageEffects.blur(context, initialImage, SCALE_FACTOR, RADIUS);
                // A 100 x 60 input blurs to 50 x 30 and comes out 30 x 50.
                ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, false);
                return ret;
            }
        });
        UIThreadUtils.runOnUiThread(this);
    }
}
