/*
 * Computes centered regions of interest inside an image of given size, and returns the full image
 * when the requested width does not fit. Also tests whether an integer point lies inside a polygon
 * given by float corners.
 */
package com.lorriria.ns.geometry;

public class GeometryHelpers {

    /**
     * Keeps the image aspect ratio: a 200x100 image with roiWidth 50 gives height 100 * 50 / 200 =
     * 25 at (75, 37), with integer division flooring each step.
     */
    public static IntRectangle getProportionalCenteredRoiWithGivenWidth(int imageWidth, int imageHeight, int roiWidth) {

        IntRectangle roi;
        if (roiWidth < imageWidth) {
            int roiHeight = (imageHeight * roiWidth) / imageWidth;
            int roiX = (imageWidth - roiWidth) / 2;
            int roiY = (imageHeight - roiHeight) / 2;
            roi = new IntRectangle(roiX, roiY, roiWidth, roiHeight);
        } else {
            roi = new IntRectangle(0, 0, imageWidth, imageHeight);
        }
        return roi;
    }

    public static IntRectangle getCenteredRoiWithGivenWidthAndHeight(int imageWidth, int imageHeight, int roiWidth, int roiHeight) {

        // Each side is clamped on its own, so a request wider than the image still keeps its
        // requested height if that fits.
        if (roiWidth > imageWidth) {
            roiWidth = imageWidth;
        }
        if (roiHeight > imageHeight) {
            roiHeight = imageHeight;
        }

        int roiX = (imageWidth - roiWidth) / 2;
        int roiY = (imageHeight - roiHeight) / 2;
        return new IntRectangle(roiX, roiY, roiWidth, roiHeight);
    }

    /**
     * Full image height, centered horizontally; returns the whole image when roiWidth is at least
     * the image width.
     */
    public static IntRectangle getRectangleCenteredRoiFullWithGivenHeight(int imageWidth, int imageHeight, int roiWidth) {

        IntRectangle roi;
        if (roiWidth < imageWidth) {
            int roiHeight = imageHeight;
            int roiX = (imageWidth - roiWidth) / 2;
            int roiY = 0;
            roi = new IntRectangle(roiX, roiY, roiWidth, roiHeight);
        } else {
            roi = new IntRectangle(0, 0, imageWidth, imageHeight);
        }
        return roi;
    }

    public static IntRectangle getSquareCenteredRoiWithGivenWidth(int imageWidth, int imageHeight, int roiWidth) {

        IntRectangle roi;
        if (roiWidth < imageWidth) {
            // Square of side roiWidth, centered on both axes.
            int roiHeight = roiWidth;
            int roiX = (imageWidth - roiWidth) / 2;
            int roiY = (imageHeight - roiHeight) / 2;
            roi = new IntRectangle(roiX, roiY, roiWidth, roiHeight);
        } else {
            roi = new IntRectangle(0, 0, imageWidth, imageHeight);
        }
        return roi;
    }

    /// /////////
    // Polygon //
    /// /////////

    public static boolean isInside(IntPoint point, FloatPoint[] corners) {

        float x = point.getX();
        float y = point.getY();

        int i;
        int xx = corners.length;

        // Even-odd ray casting: j trails i, so each pass tests edge (corners[j], corners[i]),
        // starting with the closing edge from the last corner to the first; an empty array returns
        // false.
        int j = xx - 1;
        boolean oddNodes = false;
        for (i = 0; i < xx; i++) {
            // test if the point IS a corner
            if ((corners[i].getX() == x && corners[i].getY() == y)) {
                return true; // onVertex = true
            }

            // The half-open y test counts a vertex shared by two edges once and skips horizontal
            // edges, so the division below never has a zero denominator.
            if (((corners[i].getY() <= y) && (y < corners[j].getY()))
                    || ((corners[j].getY() <= y) && (y < corners[i].getY()))) {
                // Toggles when the edge crosses the horizontal line through the point to the right
                // of x; points on an edge but not on a corner may land on either side.
                if (x < (corners[j].getX() - corners[i].getX()) * (y - corners[i].getY())
                        / (corners[j].getY() - corners[i].getY()) + corners[i].getX()) {
                    oddNodes = !oddNodes;
                }
            }
            j = i;
        }

        return oddNodes; // inside when oddNodes == true, onVertex == false
    }
}
