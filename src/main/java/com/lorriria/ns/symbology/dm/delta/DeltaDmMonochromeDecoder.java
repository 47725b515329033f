/*
 * Adapts a DmDecoder to the MonochromeDecoder2D interface, so that Data Matrix symbols in
 * monochrome, YUV or raw Bayer images come back as a DecodingReport. The static factories fill
 * DmDecoderParams with the expected module grid and raster range and pick the QC-label or
 * phone-label decoder. Both decode overloads wrap the pixels in a SourceImage and run the decoder
 * over a search window. They return null on an exception, an unsuccessful result or missing module
 * coordinates. Otherwise they fill the report from the result's module coordinate array, which the
 * corner getters read as row-major x,y pairs, one pair per module.
 */
package com.lorriria.ns.symbology.dm.delta;

import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gst.gems.codec.dm.DmDecoder;
import com.lorriria.gst.gems.codec.dm.DmDecoderParams;
import com.lorriria.gst.gems.codec.dm.DmDecoderResult;
import com.lorriria.ns.decoding.DecodingImageTools;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.cropper.MonochromeCropper;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.source.BinaryPixelsSource;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.dm.DMCode2D;
import com.lorriria.ns.symbology.qr.ZXUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaDmMonochromeDecoder implements MonochromeDecoder2D {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeltaDmMonochromeDecoder.class.getName());

    /**
     * The raster range is set to five percent either side of rasterSize, so rasterSize 10 gives a
     * minimum of 9.5 and a maximum of 10.5. Any exception while building the parameters or the
     * decoder is logged and turns into a null return, so callers must check for null.
     */
    public static DeltaDmMonochromeDecoder makeDeltaDmDecoderForQC(float rasterSize, int codeRows, int codeColumns) {

        try {
            DmDecoderParams dmDecoderParams = new DmDecoderParams();

            dmDecoderParams.setCodeRows(codeRows);
            dmDecoderParams.setCodeColumns(codeColumns);
            dmDecoderParams.setMinRaster(0.95F * rasterSize);
            dmDecoderParams.setMaxRaster(rasterSize * 1.05F);

            DmDecoder dmDecoder = DmDecoder.createQcLabelDecoder(dmDecoderParams);

            return new DeltaDmMonochromeDecoder(dmDecoder);
        } catch (Exception e) {
            LOGGER.error("Error in starting decoder: " + e.getMessage());
            return null;
        }
    }

    /**
     * Works like the QC factory, except that the raster bounds are used exactly as passed and the
     * decoder comes from createPhoneLabelDecoder. Any exception still yields null.
     */
    public static DeltaDmMonochromeDecoder makeDeltaDmDecoderForPhone(float minRaster, float maxRaster, int codeRows, int codeColumns) {

        try {
            DmDecoderParams dmDecoderParams = new DmDecoderParams();

            dmDecoderParams.setCodeRows(codeRows);
            dmDecoderParams.setCodeColumns(codeColumns);
            dmDecoderParams.setMinRaster(minRaster);
            dmDecoderParams.setMaxRaster(maxRaster);

            DmDecoder dmDecoder = DmDecoder.createPhoneLabelDecoder(dmDecoderParams);

            return new DeltaDmMonochromeDecoder(dmDecoder);
        } catch (Exception e) {
            LOGGER.error("Error in starting decoder: " + e.getMessage());
            return null;
        }
    }

    /**
     * Set once at construction and shared by both decode overloads and every call to them.
     */
    private final DmDecoder dmDecoder;

    protected DeltaDmMonochromeDecoder(DmDecoder dmDecoder) {
        this.dmDecoder = dmDecoder;
    }

    /**
     * Crops the image to the symbol ROI before decoding, so the decoder works only on the symbol
     * area and all result coordinates are relative to the crop. Returns null when the decoder
     * throws, reports failure, or gives no module coordinates.
     */
    @Override
    public DecodingReport decode(MonochromeImage source) {

        long startTime = System.currentTimeMillis();

        IntRectangle symbolRoi = DecodingImageTools.getSymbolRoi(source);

        // The cropper is built from the ROI in pixel units and applied to the source, which yields
        // a smaller image holding only that rectangle.
        MonochromeImage shortRenderedImage = MonochromeCropper.getInstanceByPixels(symbolRoi).setSource(source);

        // The decoder receives the cropped pixels as an 8-bit single-channel image, not the full
        // frame.
        SourceImage sourceImage = SourceImage.newImage(
                ImageType.BYTE_8,
                shortRenderedImage.getWidth(),
                shortRenderedImage.getHeight(),
                shortRenderedImage.getPixels(),
                10);

        LOGGER.debug("symbolRoi= " + symbolRoi);

        DmDecoderResult dmDecoderResult = null;

        try {
            // The buffer already holds only the cropped pixels, so the search window covers the
            // whole crop starting at its own origin.
            dmDecoderResult = dmDecoder.decode(sourceImage, 0, 0, shortRenderedImage.getWidth(), shortRenderedImage.getHeight());
        } catch (Exception e) {
            LOGGER.error("Error in parameters sent for decoding " + e.getMessage());
            return null;
        }

        long decodeAttemptTime = System.currentTimeMillis() - startTime;

        LOGGER.info("Decode attempted in " + decodeAttemptTime + " ms");

        // A failed decode yields null rather than a report describing the failure, so callers
        // cannot tell it apart from the exception case above.
        if (!dmDecoderResult.isSuccessfull()) {
            return null;
        }

        DecodingReport decodingReport = new DecodingReport();
        decodingReport.setDecoderName(this.getClass().getSimpleName());
        // The decoder's logical read matrix is turned into a pixel source, passing columns before
        // rows. The same object is stored in the code and in the report.
        BinaryPixelsSource binaryPixelsSource  = ZXUtils.bitMatrixToBinaryPixelsSource(
                dmDecoderResult.getLogicalReadMatrix(),
                dmDecoderResult.getCodeColumns(), dmDecoderResult.getCodeRows());
        DMCode2D dmCode2D = new DMCode2D(
                dmDecoderResult.getSymbologyVersion(),
                dmDecoderResult.getCodeContentText(),
                dmDecoderResult.getCodeContentBytes(),
                binaryPixelsSource);
        decodingReport.setReadMatrix(binaryPixelsSource);

        // Without module coordinates the corners below cannot be read.
        if (dmDecoderResult.getModuleCoordinates() == null) {
            return null;
        }

        // Corner order in the report is 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
        // Each value is read out of the module coordinate array by the getters below.
        FloatPoint[] points = new FloatPoint[4];
        points[0] = new FloatPoint(getXYTopLeftCorner(dmDecoderResult)[0], getXYTopLeftCorner(dmDecoderResult)[1]);
        points[3] = new FloatPoint(getXYBottomLeftCorner(dmDecoderResult)[0], getXYBottomLeftCorner(dmDecoderResult)[1]);
        points[2] = new FloatPoint(getXYBottomRightCorner(dmDecoderResult)[0], getXYBottomRightCorner(dmDecoderResult)[1]);
        points[1] = new FloatPoint(getXYTopRightCorner(dmDecoderResult)[0], getXYTopRightCorner(dmDecoderResult)[1]);
        decodingReport.setResultPoints(points);

        decodingReport.setDecodedSize(dmDecoderResult.getCodeColumns(),dmDecoderResult.getCodeRows());

        // Gets 0 instead of a size if the corner arithmetic throws.
        decodingReport.setModuleSize(getAverageModuleSize(dmDecoderResult));

        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();

        if (moduleCoordinates == null) {
            return null;
        }
        decodingReport.setLinearSamplingCoordinates(moduleCoordinates);
        decodingReport.setCode(dmCode2D);

        // Called only after every coordinate field is filled, so the adjustment receives the
        // complete report together with the cropped image it was measured on.
        DecodingImageTools.adjustDecodingReportMadeOnCroppedImage(decodingReport, shortRenderedImage);

        return decodingReport;
    }


    /**
     * Does not crop. The whole frame goes to the decoder with the ROI as its search window, so
     * result coordinates are already in full-image space and no adjustment step follows. Sources
     * other than YUV420 and raw Bayer throw a RuntimeException that is not caught here.
     */
    public DecodingReport decode(RGBImage source) {


        long startTime;
        long fullTimeOfDecodingAttempt;
        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();
        SourceImage sourceImage;

        startTime = System.currentTimeMillis();

        // Only the luma plane is handed over, treated as an 8-bit grayscale image of the full
        // frame size.
        if (source instanceof YUV420_888_PixelsSource) {
            YUV420_888_PixelsSource yuv420_888_pixelsSource = (YUV420_888_PixelsSource) source;
            sourceImage = SourceImage.newImage(ImageType.BYTE_8, imageWidth, imageHeight, yuv420_888_pixelsSource.getYs(), 10);
        } else if (source instanceof RawBasedImage) {
            RawBasedImage rawBasedImage = (RawBasedImage) source;
            ImageType imageTypeForGS;
            // Each Bayer pattern maps to the raw short image type with the same layout. Any other
            // pattern throws before decoding starts.
            switch (rawBasedImage.getRawBayerImage().getBayerPattern()) {
                case RGGB:
                    imageTypeForGS = ImageType.SHORT_RAW_RGGB;
                    break;
                case GRBG:
                    imageTypeForGS = ImageType.SHORT_RAW_GRBG;
                    break;
                case BGGR:
                    imageTypeForGS = ImageType.SHORT_RAW_BGGR;
                    break;
                case GBRG:
                    imageTypeForGS = ImageType.SHORT_RAW_GBRG;
                    break;
                default:
                    throw new RuntimeException("Unsupported bayer pattern value in raw image: " + rawBasedImage.getRawBayerImage().getBayerPattern());
            }
            sourceImage = SourceImage.newImage(imageTypeForGS, imageWidth, imageHeight, rawBasedImage.getRawBayerImage().asOriginalShortArray(), 10);

        } else {
            throw new RuntimeException("non yuv non raw RGB not implemented yet");
        }
        LOGGER.debug("SourceImage generated in " + (System.currentTimeMillis() - startTime));

        // The instance helper below is used here, which falls back to the full frame when the
        // image has no ROI metric.
        IntRectangle symbolRoi = getSymbolRoi(source);

        LOGGER.debug("symbolRoi= " + symbolRoi);

        DmDecoderResult dmDecoderResult;

        try {
            // Only exceptions thrown by the decoder become null. The RuntimeExceptions from the
            // image-type selection above lie outside this try and reach the caller.
            dmDecoderResult = dmDecoder.decode(sourceImage, symbolRoi.getX(), symbolRoi.getY(), symbolRoi.getWidth(), symbolRoi.getHeight());
        } catch (Exception e) {
            LOGGER.error("An exception occurred when calling dmDecoder, probabbly an error in parameters sent for decoding " + e.getMessage());
            return null;
        }

        fullTimeOfDecodingAttempt = System.currentTimeMillis() - startTime;

        // Logs the wall time, which includes building the SourceImage, next to the time the
        // decoder reports for itself.
        LOGGER.debug("Decode attempted in " + fullTimeOfDecodingAttempt + " / " + dmDecoderResult.getDecodingTime());

        if (!dmDecoderResult.isSuccessfull()) {
            return null;
        }

        DecodingReport decodingReport = new DecodingReport();
        decodingReport.setDecoderName(this.getClass().getSimpleName());
        BinaryPixelsSource binaryPixelsSource  = ZXUtils.bitMatrixToBinaryPixelsSource(
                dmDecoderResult.getLogicalReadMatrix(),
                dmDecoderResult.getCodeColumns(), dmDecoderResult.getCodeRows());
        DMCode2D dmCode2D = new DMCode2D(
                dmDecoderResult.getSymbologyVersion(),
                dmDecoderResult.getCodeContentText(),
                dmDecoderResult.getCodeContentBytes(),
                binaryPixelsSource);
        decodingReport.setReadMatrix(binaryPixelsSource);

        if (dmDecoderResult.getModuleCoordinates() == null) {
            return null;
        }

        FloatPoint[] points = new FloatPoint[4];
        points[0] = new FloatPoint(getXYTopLeftCorner(dmDecoderResult)[0], getXYTopLeftCorner(dmDecoderResult)[1]);
        points[3] = new FloatPoint(getXYBottomLeftCorner(dmDecoderResult)[0], getXYBottomLeftCorner(dmDecoderResult)[1]);
        points[2] = new FloatPoint(getXYBottomRightCorner(dmDecoderResult)[0], getXYBottomRightCorner(dmDecoderResult)[1]);
        points[1] = new FloatPoint(getXYTopRightCorner(dmDecoderResult)[0], getXYTopRightCorner(dmDecoderResult)[1]);
        decodingReport.setResultPoints(points);

        decodingReport.setDecodedSize(dmDecoderResult.getCodeColumns(),dmDecoderResult.getCodeRows());

        decodingReport.setModuleSize(getAverageModuleSize(dmDecoderResult));

        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();

        if (moduleCoordinates == null) {
            return null;
        }
        decodingReport.setLinearSamplingCoordinates(moduleCoordinates);
        decodingReport.setCode(dmCode2D);

        return decodingReport;


    }

    /**
     * Never returns null. With no SYMBOL_ROI metric it returns a rectangle at the origin sized to
     * the whole image, so the decoder searches the full frame.
     */
    private IntRectangle getSymbolRoi(Image source) {
        IntRectangle symbolRoi = source.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
        if (symbolRoi == null) {
            LOGGER.warn("No SymbolRoi defined, using full image");
        } else {
            LOGGER.debug("symbolRoi= " + symbolRoi);
        }
        return symbolRoi == null ? new IntRectangle(0, 0, source.getWidth(), source.getHeight()) : symbolRoi;
    }


    /**
     * Each corner belongs to the first or last module of a row or column, so an edge spans one
     * step fewer than its module count. Example: a 10x10 code with corners at (0,0), (90,0),
     * (0,90) and (90,90) has four edges of 90, giving 90/9 = 10 per edge and an average of 10. Any
     * exception, such as a null corner array when coordinates are missing, gives 0.
     */
    public float getAverageModuleSize(DmDecoderResult dmDecoderResult) {
        // Average module size is the mean of the four edge lengths, each divided by its number of module steps
        float averageModuleSize;
        try {

            float[] topLeft = getXYTopLeftCorner(dmDecoderResult);
            float[] topRight = getXYTopRightCorner(dmDecoderResult);
            float[] bottomLeft = getXYBottomLeftCorner(dmDecoderResult);
            float[] bottomRight = getXYBottomRightCorner(dmDecoderResult);

            // top edge length, normalized to number of modules (columns-1)
            float dTop = ((float) Math.hypot(topLeft[0] - topRight[0], topLeft[1] - topRight[1])) / (dmDecoderResult.getCodeColumns() - 1);
            // bottom edge length, normalized to number of modules (columns-1)
            float dBottom = ((float) Math.hypot(bottomLeft[0] - bottomRight[0], bottomLeft[1] - bottomRight[1])) / (dmDecoderResult.getCodeColumns() - 1);
            // left edge length, normalized to number of modules (rows-1)
            float dLeft = ((float) Math.hypot(topLeft[0] - bottomLeft[0], topLeft[1] - bottomLeft[1])) / (dmDecoderResult.getCodeRows() - 1);
            // right edge length, normalized to number of modules (rows-1)
            float dRight = ((float) Math.hypot(topRight[0] - bottomRight[0], topRight[1] - bottomRight[1])) / (dmDecoderResult.getCodeRows() - 1);

            // average module edge length
            averageModuleSize = (dTop + dBottom + dLeft + dRight) / 4;
        } catch (Exception e) {
            LOGGER.error("Error in computing module size " + e.getMessage());
            return 0;
        }

        return averageModuleSize;
    }


    /**
     * The top-left module is the first x,y pair in the array, at indices 0 and 1. Returns null
     * when the result has no coordinates.
     */
    public float[] getXYTopLeftCorner(DmDecoderResult dmDecoderResult) {
        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();
        if (moduleCoordinates == null) {
            return null;
        }

        float[] topLeftCorner = new float[2];
        topLeftCorner[0] = moduleCoordinates[0];
        topLeftCorner[1] = moduleCoordinates[1];
        return topLeftCorner;

    }

    /**
     * The last module of the first row sits at pair index columns-1, so 10 columns read floats 18
     * and 19.
     */
    public float[] getXYTopRightCorner(DmDecoderResult dmDecoderResult) {
        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();
        if (moduleCoordinates == null) {
            return null;
        }

        float[] topRightCorner = new float[2];
        int dmCodeColumnMax = (dmDecoderResult.getCodeColumns() - 1);
        int i = dmCodeColumnMax * 2;
        topRightCorner[0] = moduleCoordinates[i];
        topRightCorner[1] = moduleCoordinates[i + 1];
        return topRightCorner;
    }

    /**
     * The first module of the last row is preceded by (rows-1)*columns pairs, so a 10x10 code
     * reads floats 180 and 181.
     */
    public float[] getXYBottomLeftCorner(DmDecoderResult dmDecoderResult) {
        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();
        if (moduleCoordinates == null) {
            return null;
        }

        float[] bottomLeftCorner = new float[2];
        int dmCodeRowMax = (dmDecoderResult.getCodeRows() - 1);
        int i = dmCodeRowMax * dmDecoderResult.getCodeColumns() * 2;
        bottomLeftCorner[0] = moduleCoordinates[i];
        bottomLeftCorner[1] = moduleCoordinates[i + 1];
        return bottomLeftCorner;
    }

    /**
     * The last module overall is pair (rows-1)*columns + (columns-1). For 10x10 that is pair 99,
     * floats 198 and 199, the final pair of a 200-float array.
     */
    public float[] getXYBottomRightCorner(DmDecoderResult dmDecoderResult) {
        float[] moduleCoordinates = dmDecoderResult.getXYModuleCoordinates();
        if (moduleCoordinates == null) {
            return null;
        }

        float[] bottomRightCorner = new float[2];
        int dmCodeColumnMax = (dmDecoderResult.getCodeColumns() - 1);
        int dmCodeRowMax = (dmDecoderResult.getCodeRows() - 1);
        int i = (dmCodeRowMax * dmDecoderResult.getCodeColumns() + dmCodeColumnMax) * 2;
        bottomRightCorner[0] = moduleCoordinates[i];
        bottomRightCorner[1] = moduleCoordinates[i + 1];
        return bottomRightCorner;
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener dpl) {
        LOGGER.warn("setDecodingProgressListener not implemented for this (" + this.getClass().getSimpleName() + ") decoder, only for " +
                "QuarkDecoder2DForRGBImage so far");
    }

}
