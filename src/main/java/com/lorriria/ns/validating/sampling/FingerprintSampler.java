/*
 * Builds a colour fingerprint of a decoded code by averaging, for each unmasked module, the image
 * pixels in a small disc around its sampling position. A singleton holds the radius and
 * sub-sampling factors, and buildMetrics reports them. sample grayscales the image once, reads
 * module centres from the report's interleaved coordinates and packs each module's mean gray, red,
 * green and blue into one int. Masked modules, and modules whose disc falls wholly outside the
 * image, stay 0.
 */
package com.lorriria.ns.validating.sampling;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.fingerprint.RealFingerprint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.SamplingReport;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;

public enum FingerprintSampler {
    INSTANCE;

    private float radiusFactor = 0.25F;
    private float subSamplingFactor = 0.25F;

    public final Metrics buildMetrics() {
        Metrics metrics = new Metrics();
        metrics.putNumber(StampAuthenticatablenessValidator.StampAuthenticatablenessMetricsKey.image_fingerprinting_config_radiusFactor, this.radiusFactor);
        metrics.putNumber(StampAuthenticatablenessValidator.StampAuthenticatablenessMetricsKey.image_fingerprinting_config_subSamplingFactor, this.subSamplingFactor);
        return metrics;
    }

    public final SamplingReport sample(DecodingReport decodingReport, RGBImage image, Grayscaler grayscaler, IntRectangle mask) {
        MonochromeImage grayscaled = grayscaler.withSource(image);

        SamplingReport report = new SamplingReport();
        try {
            int width = decodingReport.getDecodedWidth();
            int height = decodingReport.getDecodedHeight();
            int size = width * height;

            int[] argb = new int[size];
            byte[] grayscales = new byte[size];

            // The disc radius scales with module size; with a module size of 8, distance is 2,
            // squaredDistance is 4 and step is 0.5, so offsets run from -2 to 2 in half-pixel
            // steps.
            float distance = decodingReport.getModuleSize() * this.radiusFactor;
            float squaredDistance = distance * distance;
            float step = this.subSamplingFactor * distance;

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            float[] coordinates = decodingReport.getLinearSamplingCoordinates();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Only modules outside the mask are sampled; the others keep the zero the
                    // arrays start with.
                    if (mask.isOutside(x, y)) {
                        int module = y * width + x;
                        int dataIndex = module << 1;
                        float cX = coordinates[dataIndex];
                        float cY = coordinates[(dataIndex + 1)];
                        int gray;
                        int red;
                        int green;
                        int blue;
                        int m = gray = red = green = blue = 0;
                        // Average the pixels inside a disc around the module centre
                        for (float yrow = -distance; yrow <= distance; yrow += step) {
                            for (float xcol = -distance; xcol <= distance; xcol += step) {
                                float squareD = xcol * xcol + yrow * yrow;
                                // The strict < keeps only grid points inside the disc, dropping
                                // the four on its boundary axes.
                                if (squareD < squaredDistance) {
                                    // Rounding picks the nearest pixel, so several sub-sample
                                    // points can hit the same pixel and weight it more.
                                    int px = Math.round(cX + xcol);
                                    int py = Math.round(cY + yrow);
                                    // Points outside the image are skipped and left out of m, so
                                    // edge modules average fewer pixels.
                                    if ((px >= 0) && (px < imageWidth) && (py >= 0) && (py < imageHeight)) {
                                        int vgray = grayscaled.getValue(px, py);

                                        int pixColor = image.getRed(px, py);
                                        int vred = pixColor;

                                        pixColor = image.getGreen(px, py);
                                        int vgreen = pixColor;

                                        pixColor = image.getBlue(px, py);
                                        int vblue = pixColor;

                                        gray += vgray;
                                        red += vred;
                                        green += vgreen;
                                        blue += vblue;
                                        m++;
                                    }
                                }
                            }
                        }
                        if (m > 0) {
                            int labcolor = gray / m & 0xFF;
                            int acolor = red / m & 0xFF;
                            int bcolor = green / m & 0xFF;
                            int ccolor = blue / m & 0xFF;
                            grayscales[module] = ((byte) labcolor);
                            // Packs gray into the top byte and red, green and blue below it.
                            argb[module] = ((labcolor << 24) + (acolor << 16) + (bcolor << 8) + ccolor);
                        } else {
                            grayscales[module] = 0;
                            argb[module] = 0;
                        }
                    }
                }
            }
            // RealFingerprint receives the module grid size and the packed values in row-major
            // module order.
            report.setFingerprint(new RealFingerprint(width, height, argb, false));
        } catch (Exception e) {
            // On any exception the error is printed and the report is returned without a
            // fingerprint set.
            System.out.println("FingerprintSampler exception in sampling : " + e.getMessage());
            e.printStackTrace();
        }
        return report;
    }
}
