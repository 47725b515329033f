/*
 * Adapts an external QrDecoder to the program's decoding interface and turns its result into a
 * DecodingReport. Each decode call first builds a SourceImage from the image, takes the symbol
 * region from the image metrics or falls back to the whole frame, and runs the decoder. On success
 * it fills the report with the read module matrix, a QRCode2D holding the version and content, the
 * four corner module centres, the grid size, an average module size and the per-module sampling
 * coordinates. Failure at most stages yields null rather than an exception. The main exceptions
 * are unsupported RGB inputs, which throw from the RGB path.
 */
package com.lorriria.ns.symbology.qr.delta;

import com.google.zxing.common.BitMatrix;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.qr.QrDecoder;
import com.lorriria.gs.gems.codec.qr.QrDecoderParams;
import com.lorriria.gs.gems.codec.qr.QrDecoderResult;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.source.BinaryPixelsSource;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.qr.QRCode2D;
import com.lorriria.ns.symbology.qr.QrInfosReader;
import com.lorriria.ns.symbology.qr.QrSymbology;
import com.lorriria.ns.symbology.qr.ZXUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaQrMonochromeDecoder implements MonochromeDecoder2D {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeltaQrMonochromeDecoder.class.getName());

    /**
     * Set once by a factory method and shared by every decode call on this instance.
     */
    private final QrDecoder qrDecoder;

    /**
     * Instantiates a new DeltaQrDecoder customized for QC.
     * @param rasterSize the raster size
     * @return a new DeltaQrDecoder or null instance if it cannot be instantiated
     */
    public static DeltaQrMonochromeDecoder makeDeltaQrDecoderForQC(float rasterSize) {
        try {
            QrDecoderParams params = new QrDecoderParams();
            // Accepts rasters within ±5% of the given size. For example, a size of 10 gives a
            // window from 9.5 to 10.5.
            params.setMinRaster(rasterSize * 0.95f);
            params.setMaxRaster(rasterSize * 1.05f);
            // Callers must check for null, because any construction failure is logged and turned
            // into a null return.
            return new DeltaQrMonochromeDecoder(QrDecoder.createQcLabelDecoder(params));
        } catch (Exception e) {
            LOGGER.error("Error in starting decoder: " + e.getMessage());
            return null;
        }
    }

    /**
     * Instantiates a new DeltaQrDecoderForPhone.
     * @param minRasterSize the min raster size
     * @param maxRasterSize the max raster size
     * @return a new DeltaQrDecoder or null instance if it cannot be instantiated
     */
    public static DeltaQrMonochromeDecoder makeDeltaQrDecoderForPhone(float minRasterSize, float maxRasterSize) {
        try {
            QrDecoderParams params = new QrDecoderParams();
            params.setMinRaster(minRasterSize);
            params.setMaxRaster(maxRasterSize);
            return new DeltaQrMonochromeDecoder(QrDecoder.createPhoneLabelDecoder(params));
        } catch (Exception e) {
            LOGGER.error("Error in starting decoder: " + e.getMessage());
            return null;
        }
    }

    /**
     * Protected so that callers go through the factory methods, which choose the decoder variant
     * and its raster window.
     */
    protected DeltaQrMonochromeDecoder(QrDecoder qrDecoder) {
        this.qrDecoder = qrDecoder;
    }

    @Override
    public DecodingReport decode(MonochromeImage image) {
        try {
            DecodingReport decodingReport;
            int width = image.getWidth();
            int height = image.getHeight();

            long start = System.currentTimeMillis();
            SourceImage sourceImage = SourceImage
                    .newImage(ImageType.BYTE_8, width, height, image.getPixels(), 10);
            LOGGER.debug("SourceImage generated in " + (System.currentTimeMillis() - start));

            IntRectangle symbolRoi = getSymbolRoi(image);

            QrDecoderResult result = null;

            try {
                // The decoder searches only inside the region of interest, given as x, y, width
                // and height in image pixels.
                result = qrDecoder.decode(sourceImage, symbolRoi.getX(), symbolRoi.getY(), symbolRoi.getWidth(), symbolRoi.getHeight());
            } catch (Exception e) {
                LOGGER.error("Error in parameters sent for decoding " + e.getMessage());
                // Bad parameters end the attempt with null, so this method signals every failure
                // the same way.
                return null;
            }

            LOGGER.debug("Decode attempted in " + (System.currentTimeMillis() - start));
            // An unsuccessful result also yields null, so a non-null report always carries a
            // decoded symbol.
            if (result.isSuccessfull()) {

                decodingReport = new DecodingReport();
                decodingReport.setDecoderName(this.getClass().getSimpleName());

                BitMatrix matrix = result.getBitMatrix();
                // The read matrix is converted before version parsing because the same
                // BinaryPixelsSource goes both to the report and into QRCode2D.
                BinaryPixelsSource binaryPixelsSource = ZXUtils.bitMatrixToBinaryPixelsSource(matrix);

                decodingReport.setReadMatrix(binaryPixelsSource);

                // read the format infos to build the symbol version, falling back to the decoder's version
                int readFormatInfos;
                String symbolVersion;
                try {
                    readFormatInfos = QrInfosReader.readFormatInfos(matrix);
                    // The format information packs two error-correction bits above three mask
                    // bits. Bits 3 and 4 select the level index used by QrSymbology, and bits 0 to
                    // 2 give the mask. For example, the value 0b01101 gives level 1 (L) and mask
                    // 5. The code width in modules stands in for the symbol size, so it must
                    // satisfy size % 4 == 1.
                    symbolVersion = QrSymbology.INSTANCE.getVersionForSize(
                            result.getCodeColumns(),
                            (readFormatInfos >>> 3) & 0x03,
                            readFormatInfos & 0x07);
                } catch (Exception en) {
                    LOGGER.debug("formatInfos Failed " + en.getMessage());
                    // If the format bits cannot be read, or the width is not a valid QR size, the
                    // decoder's own version string is used instead.
                    symbolVersion = result.getSymbologyVersion();
                }
                LOGGER.debug("********** Symbology version " + symbolVersion);

                QRCode2D qrCode2D;
                qrCode2D = new QRCode2D(symbolVersion, result.getCodeContentText(),
                        result.getCodeContentBytes(), binaryPixelsSource);

                // The corners go in clockwise order: 0 top-left, 1 top-right, 2 bottom-right, 3
                // bottom-left.
                FloatPoint[] decodedCorners = new FloatPoint[4];
                float[] floats;
                floats = getXYTopLeftCorner(result);
                decodedCorners[0] = new FloatPoint(floats[0], floats[1]);
                floats = getXYBottomLeftCorner(result);
                decodedCorners[3] = new FloatPoint(floats[0], floats[1]);
                floats = getXYBottomRightCorner(result);
                decodedCorners[2] = new FloatPoint(floats[0], floats[1]);
                floats = getXYTopRightCorner(result);
                decodedCorners[1] = new FloatPoint(floats[0], floats[1]);

                decodingReport.setResultPoints(decodedCorners);

                // The decoded size is columns by rows in modules, and the two values are equal for
                // a square QR symbol.
                decodingReport.setDecodedSize(result.getCodeColumns(), result.getCodeRows());

                decodingReport.setModuleSize(getAverageModuleSize(result));

                float[] sampPt = result.getXYModuleCoordinates();
                if (sampPt == null) {
                    return null;
                }

                decodingReport.setLinearSamplingCoordinates(sampPt);
                decodingReport.setCode(qrCode2D);
                return decodingReport;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any other runtime failure in building the report also returns null instead of
            // propagating.
            LOGGER.debug("QR Decoding Failed" + e.getMessage());
            return null;
        }

    }

    public DecodingReport decode(RGBImage image) {

        DecodingReport decodingReport;

        int width = image.getWidth();
        int height = image.getHeight();

        long start = System.currentTimeMillis();
        SourceImage sourceImage;
        // A YUV image is decoded on its Y (luma) plane alone, as an 8-bit grey image.
        if (image instanceof YUV420_888_PixelsSource) {
            sourceImage = SourceImage
                    .newImage(ImageType.BYTE_8,
                            width, height, ((YUV420_888_PixelsSource) image).getYs(), 10);

        } else if (image instanceof RawBasedImage) {

            RawBasedImage rawBasedImage = (RawBasedImage) image;
            ImageType imageType;

            // A raw Bayer image keeps its 16-bit samples, and its colour filter layout selects the
            // matching SHORT_RAW image type.
            switch (rawBasedImage.getRawBayerImage().getBayerPattern()) {
                case RGGB:
                    imageType = ImageType.SHORT_RAW_RGGB;
                    break;
                case GRBG:
                    imageType = ImageType.SHORT_RAW_GRBG;
                    break;
                case BGGR:
                    imageType = ImageType.SHORT_RAW_BGGR;
                    break;
                case GBRG:
                    imageType = ImageType.SHORT_RAW_GBRG;
                    break;
                default:
                    throw new RuntimeException("Unsupported bayer pattern value in raw image: " + rawBasedImage.getRawBayerImage().getBayerPattern());
            }

            sourceImage = SourceImage
                    .newImage(imageType,
                            width, height, ((RawBasedImage) image).getRawBayerImage().asOriginalShortArray(), 10);

        } else {
            // Unlike the monochrome path, these exceptions are not caught here and reach the
            // caller.
            throw new RuntimeException("non yuv non raw RGB not implemented yet");
        }
        LOGGER.debug("SourceImage generated in " + (System.currentTimeMillis() - start));

        IntRectangle symbolRoi = getSymbolRoi(image);
        LOGGER.debug("symbolRoi= " + symbolRoi);

        QrDecoderResult result = null;

        try {
            result = qrDecoder.decode(sourceImage, symbolRoi.getX(), symbolRoi.getY(), symbolRoi.getWidth(), symbolRoi.getHeight());
        } catch (Exception e) {
            LOGGER.error("Error in parameters sent for decoding " + e.getMessage());
            return null;
        }
        LOGGER.debug("Decode attempted in " + (System.currentTimeMillis() - start) + " / " + result.getDecodingTime());

        if (result.isSuccessfull()) {
            decodingReport = new DecodingReport();
            decodingReport.setDecoderName(this.getClass().getSimpleName());

            // This path takes the decoder's logical read matrix, a flat row-major boolean grid,
            // instead of a BitMatrix.
            BinaryPixelsSource binaryPixelsSource = ZXUtils.bitMatrixToBinaryPixelsSource(
                    result.getLogicalReadMatrix(),
                    result.getCodeColumns(),
                    result.getCodeRows());
            QRCode2D qrCode2D;

            // The version string comes straight from the decoder, because this path does not read
            // the format bits.
            qrCode2D = new QRCode2D(result.getSymbologyVersion(), result.getCodeContentText(),
                    result.getCodeContentBytes(), binaryPixelsSource);

            decodingReport.setReadMatrix(binaryPixelsSource);

            // getXYModuleCoordinates() itself throws when the module coordinates are missing, so
            // test them directly.
            if (result.getModuleCoordinates() == null) {
                return null;
            }

            FloatPoint[] decodedCorners = new FloatPoint[4];
            float[] floats;
            floats = getXYTopLeftCorner(result);
            decodedCorners[0] = new FloatPoint(floats[0], floats[1]);
            floats = getXYBottomLeftCorner(result);
            decodedCorners[3] = new FloatPoint(floats[0], floats[1]);
            floats = getXYBottomRightCorner(result);
            decodedCorners[2] = new FloatPoint(floats[0], floats[1]);
            floats = getXYTopRightCorner(result);
            decodedCorners[1] = new FloatPoint(floats[0], floats[1]);

            decodingReport.setResultPoints(decodedCorners);

            decodingReport.setDecodedSize(result.getCodeColumns(), result.getCodeRows());

            decodingReport.setModuleSize(getAverageModuleSize(result));

            float[] sampPt = result.getXYModuleCoordinates();
            if (sampPt == null) {
                return null;
            }
            decodingReport.setLinearSamplingCoordinates(sampPt);
            decodingReport.setCode(qrCode2D);

        } else {
            return null;
        }


        return decodingReport;
    }

    /**
     * The SYMBOL_ROI metric limits the search area. When it is absent, the whole image from (0, 0)
     * is used.
     */
    private IntRectangle getSymbolRoi(Image image) {
        IntRectangle symbolRoi = image.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
        if (symbolRoi == null) {
            LOGGER.warn("No SymbolRoi defined, using full image");
        } else {
            LOGGER.debug("symbolRoi= " + symbolRoi);
        }

        if (symbolRoi == null) {
            symbolRoi = new IntRectangle(0, 0, image.getWidth(), image.getHeight());
        }
        return symbolRoi;
    }

    /**
     * Averages four estimates, one per symbol edge. Each estimate is the edge length between
     * corner module centres divided by the number of module steps along it, which is one less than
     * the module count. For example, 21 columns with top-left (10, 10) and top-right (210, 10)
     * give 200 / 20 = 10 pixels per module. Any exception, including missing coordinates, returns
     * 0.
     */
    public float getAverageModuleSize(QrDecoderResult result) {
        try {
            float[] topLeftPoints = getXYTopLeftCorner(result);
            float[] topRightPoints = getXYTopRightCorner(result);
            float[] bottomLeftPoints = getXYBottomLeftCorner(result);
            float[] bottomRightPoints = getXYBottomRightCorner(result);
            // calculate average module size
            float topSize = (float) Math.hypot(topLeftPoints[0] - topRightPoints[0],
                    topLeftPoints[1] - topRightPoints[1]) / (result.getCodeColumns() - 1);
            float bottomSize = (float) Math.hypot(bottomLeftPoints[0] - bottomRightPoints[0], bottomLeftPoints[1]
                    - bottomRightPoints[1]) / (result.getCodeColumns() - 1);
            float leftSize = (float) Math.hypot(topLeftPoints[0] - bottomLeftPoints[0], topLeftPoints[1]
                    - bottomLeftPoints[1]) / (result.getCodeRows() - 1);
            float rightSize = (float) Math.hypot(topRightPoints[0] - bottomRightPoints[0], topRightPoints[1]
                    - bottomRightPoints[1]) / (result.getCodeRows() - 1);
            return (topSize + bottomSize + leftSize + rightSize) / 4;

        } catch (Exception e) {
            LOGGER.error("Error in computing module size " + e.getMessage());
            return 0;
        }

    }

    public float[] getXYTopLeftCorner(QrDecoderResult result) {
        // The coordinates are flat x, y pairs in row-major module order, with codeColumns pairs
        // per row. The top-left module is therefore the first pair.
        float[] mc = result.getXYModuleCoordinates();
        if (mc == null) {
            return null;
        }
        //I am in the top left position
        int offset = 0;
        float[] ret = new float[2];
        ret[0] = mc[offset + 0];
        ret[1] = mc[offset + 1];
        return ret;
    }

    public float[] getXYTopRightCorner(QrDecoderResult result) {

        float[] mc = result.getXYModuleCoordinates();
        if (mc == null) {
            return null;
        }
        //I am in the top right position
        int offset = (result.getCodeColumns() - 1) * 2;
        float[] ret = new float[2];
        ret[0] = mc[offset + 0];
        ret[1] = mc[offset + 1];
        return ret;
    }

    public float[] getXYBottomLeftCorner(QrDecoderResult result) {
        float[] mc = result.getXYModuleCoordinates();
        if (mc == null) {
            return null;
        }
        //I am in the bottom left position
        int offset = (result.getCodeRows() - 1) * result.getCodeColumns() * 2;
        float[] ret = new float[2];
        ret[0] = mc[offset + 0];
        ret[1] = mc[offset + 1];
        return ret;
    }

    public float[] getXYBottomRightCorner(QrDecoderResult result) {
        float[] mc = result.getXYModuleCoordinates();
        if (mc == null) {
            return null;
        }
        //I am in the bottom right position
        int offset = ((result.getCodeRows() - 1) * result.getCodeColumns() + result.getCodeColumns() - 1) * 2;
        float[] ret = new float[2];
        ret[0] = mc[offset + 0];
        ret[1] = mc[offset + 1];
        return ret;
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener decodingProgressiveListener) {
        // The listener is ignored, so no progress events ever come from this decoder.
        LOGGER.warn("setDecodingProgressListener not implemented for this (" + this.getClass().getSimpleName() + ") decoder, only for QuarkDecoder2DForRGBImage so far");
    }

}
