/*
 * Copies a rectangle of an NV21 frame into a new packed NV21 buffer; the frame is a full-size luma
 * plane followed by one interleaved VU pair per 2x2 pixel block. The YuvImage overload checks the
 * format and delegates to the byte-array version, which needs an even rectangle so each chroma
 * pair lies wholly in the crop. cropNV21WithBestEffortOnProposedCropArea first rounds the
 * rectangle with ensureEven and then wraps the bytes in a YuvImage.
 */
package com.lorriria.gssd.ssavp.image.transformations;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import com.lorriria.gssd.ssavp.image.geometry.OrientedRect;

/**
 * Crop functionality for NV21 buffers.
 */
public class NV21Tools {

    public static class UnsupportedYUVImageFormatException extends Exception {
        public UnsupportedYUVImageFormatException(int invalidImageFormat, String supportedImageFormat) {
            super("Unsupported image format for YUV:" + invalidImageFormat +
                    ", supports only " + supportedImageFormat);
        }
    }

    public static class InvalidCropAreaException extends Exception {
        public InvalidCropAreaException() {
            super("Crop area for NV21 must be even, that is to say top, left, width and height must be even numbers");
        }
    }

    /**
     * Creates an NV21 buffer with only the cropped area.
     * @param yuvImage buffer for complete image
     * @param roiRect Region of interest for cropping (must not be null)
     * @return NV21 buffer containing only the indicated area
     */
    public static byte[] cropNV21(YuvImage yuvImage, OrientedRect roiRect)
            throws InvalidCropAreaException, UnsupportedYUVImageFormatException {
        // Checked before touching the data, since the plane layout below assumes NV21.
        if (yuvImage.getYuvFormat() != ImageFormat.NV21) {
            throw new UnsupportedYUVImageFormatException(yuvImage.getYuvFormat(), "NV21:" + ImageFormat.NV21);
        }

        byte[] inputYUV = yuvImage.getYuvData();
        int inWidth = yuvImage.getWidth();
        int inHeight = yuvImage.getHeight();
        return cropNV21(inputYUV, inWidth, inHeight, roiRect);
    }

    public static byte[] cropNV21(byte[] inputYUV, int inWidth, int inHeight, OrientedRect roiRect)
            throws InvalidCropAreaException {
        // Rejected before allocation, because an odd edge would split a 2x2 chroma block.
        if (!isEven(roiRect)) throw new InvalidCropAreaException();

        int width = roiRect.width;
        int height = roiRect.height;
        int area = width * height;
        // Luma needs width*height bytes and chroma half that, so a 4 x 2 crop gives 8 + 4 = 12
        // bytes.
        byte[] out = new byte[3 * area / 2]; //the output buffer

        // Write y plane
        int roiOffset;
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                roiOffset = (roiRect.top + h) * inWidth;
                // Row top+h, column left+w of the source luma plane lands at row h, column w of
                // the output.
                out[h * width + w] = inputYUV[roiOffset + roiRect.left + w];
            }
        }
        // Write uv plane (one interleaved VU pair per 2x2 block, half as many rows as the y plane)
        int uvIndex = 0;
        int fullSize = inWidth * inHeight;
        final int ODD = 2;
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                // Only even rows and columns open a 2x2 block, so a 4 x 2 crop writes two VU
                // pairs.
                if (h % ODD == 0 && w % ODD == 0) {
                    roiOffset = (roiRect.top + h) * inWidth;
                    // With top+h even, roiOffset/2 is the start of chroma row (top+h)/2 past the
                    // fullSize luma bytes; column left+w is even, so this byte and the next form
                    // the block's VU pair.
                    out[area + uvIndex] = inputYUV[roiOffset / 2 + roiRect.left + w + fullSize];
                    out[area + uvIndex + 1] = inputYUV[roiOffset / 2 + roiRect.left + (w + 1) + fullSize];
                    uvIndex += 2;
                }
            }
        }

        return out;
    }

    public static YuvImage cropNV21WithBestEffortOnProposedCropArea(byte[] imageFrameBuffer,
                                               int frameWidth, int frameHeight, OrientedRect regionOfInterest) {
        try {
            // Rounding first means the crop below cannot throw InvalidCropAreaException, and the
            // YuvImage takes the adjusted width and height.
            regionOfInterest = ensureEven(regionOfInterest);
            byte[] croppedBuffer = NV21Tools.cropNV21(imageFrameBuffer, frameWidth, frameHeight, regionOfInterest);
            return new YuvImage(croppedBuffer, ImageFormat.NV21, regionOfInterest.width, regionOfInterest.height, null);
        } catch (NV21Tools.InvalidCropAreaException e) {
            /* should never happen here since ensureEven() was called */
            throw new RuntimeException("Unexpected exception", e);
        }
    }

    public static boolean isEven(OrientedRect roiRect) {
        return (roiRect.top % 2 == 0) &&
                (roiRect.left % 2 == 0) &&
                (roiRect.width % 2 == 0) &&
                (roiRect.height % 2 == 0);
    }

    /**
     * Returns the same instance when already even; otherwise an odd top or left moves up by one
     * and an odd width or height drops by one, so (left 3, top 2, width 5, height 4) becomes (4,
     * 2, 4, 4).
     */
    public static OrientedRect ensureEven(OrientedRect roiRect) {
        if (isEven(roiRect)) {
            return roiRect;
        }
        int top = roiRect.top;
        int left = roiRect.left;
        int width = roiRect.width;
        int height = roiRect.height;

        top = (top % 2 != 0)?(top+1):top;
        left = (left % 2 != 0)?(left+1):left;
        width = (width % 2 != 0)?(width-1):width;
        height = (height % 2 != 0)?(height-1):height;

        return new OrientedRect(left, top, width, height);
    }
}
