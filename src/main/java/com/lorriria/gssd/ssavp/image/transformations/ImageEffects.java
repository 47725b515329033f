package com.lorriria.gssd.ssavp.image.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageEffects {

    /**
     * Blurs at full size; radius must be within 0 to 25 for the blur intrinsic.
     */
    public static Bitmap blur(Context context, Bitmap inputBitmap, float radius) {
        //Create the output bitmap from this image
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        //Load renderscript
        RenderScript rs = RenderScript.create(context);
        // U8_4 matches four 8-bit channels, so the bitmap must be in that layout.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        // Output allocation is bound to a copy so the input bitmap is left as it was.
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        //Set radius from 0 to 25
        theIntrinsic.setRadius(radius);
        //Prepare script with input bitmap
        theIntrinsic.setInput(tmpIn);
        //Run the blur and write to output allocation
        theIntrinsic.forEach(tmpOut);
        //Read the bitmap back
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Scales first, so the result is smaller than the input, e.g. 1000x800 at 0.5 gives 500x400.
     */
    public static Bitmap blur(Context context, Bitmap inputBitmap, float scaleFactor, float radius) {
        // scale down to speed-up blur operation
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap,
                Math.round(inputBitmap.getWidth() * scaleFactor),
                Math.round(inputBitmap.getHeight() * scaleFactor),
                false);

        //Create the output bitmap from this image
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        //Load renderscript
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        //Set radius from 0 to 25
        theIntrinsic.setRadius(radius);
        //Prepare script with input bitmap
        theIntrinsic.setInput(tmpIn);
        //Run the blur and write to output allocation
        theIntrinsic.forEach(tmpOut);
        //Read the bitmap back
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bmIn, float degrees){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Filtering is on here, unlike the rotation in FutureBlurredBitmapForUI.
        Bitmap bmOut = Bitmap.createBitmap(bmIn, 0, 0, bmIn.getWidth(), bmIn.getHeight(), matrix, true);
        return bmOut;
    }

}
