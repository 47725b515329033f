/*
 * Rasterises straight lines and circle outlines into the pixel arrays of an RGBImage (one int per
 * pixel) or a MonochromeImage (one byte per pixel). Each public draw method rounds its coordinates
 * and radius to integers and gets a list of points from the private Bresenham routine. It then
 * passes those points to a drawPoints overload, which writes the color. A clip rectangle, when
 * given, drops points as they are computed, drawPoints then drops any point outside the image, and
 * the returned value counts the writes made. The circle routine uses one-point lines so that the
 * same clip test applies.
 */
package com.lorriria.ns.image.drawing;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ImageDrawer {
    /**
     * Sole enum constant; every method is static and no state is shared between calls.
     */
    INSTANCE;

    /**
     * Float endpoints are rounded to the nearest integer before rasterising. The returned count
     * covers only points inside both the clip rectangle and the image.
     */
    public static int drawLine(RGBImage image, FloatPoint p1, FloatPoint p2, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getLineBresenhamPoints(Math.round(p1.x), Math.round(p1.y), Math.round(p2.x), Math.round(p2.y), clipRect);
        return ImageDrawer.drawPoints(image.getValues(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawLine(RGBImage image, IntPoint p1, IntPoint p2, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getLineBresenhamPoints(p1.x, p1.y, p2.x, p2.y, clipRect);
        return ImageDrawer.drawPoints(image.getValues(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawLine(MonochromeImage image, FloatPoint p1, FloatPoint p2, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getLineBresenhamPoints(Math.round(p1.x), Math.round(p1.y), Math.round(p2.x), Math.round(p2.y), clipRect);
        return ImageDrawer.drawPoints(image.getPixels(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawLine(MonochromeImage image, IntPoint p1, IntPoint p2, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getLineBresenhamPoints(p1.x, p1.y, p2.x, p2.y, clipRect);
        return ImageDrawer.drawPoints(image.getPixels(), image.getWidth(), image.getHeight(), points, color);
    }

    /**
     * The radius is rounded to whole pixels, so 2.5 becomes 3 and draws the same outline as a
     * radius of 3.
     */
    public static int drawCircle(RGBImage image, FloatPoint center, double radius, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getCircleBresenhamPoints(Math.round(center.x), Math.round(center.y), (int) Math.round(radius), clipRect);
        return ImageDrawer.drawPoints(image.getValues(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawCircle(RGBImage image, IntPoint center, double radius, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getCircleBresenhamPoints(center.x, center.y, (int) Math.round(radius), clipRect);
        return ImageDrawer.drawPoints(image.getValues(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawCircle(MonochromeImage image, FloatPoint center, double radius, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getCircleBresenhamPoints(Math.round(center.x), Math.round(center.y), (int) Math.round(radius), clipRect);
        return ImageDrawer.drawPoints(image.getPixels(), image.getWidth(), image.getHeight(), points, color);
    }

    public static int drawCircle(MonochromeImage image, IntPoint center, double radius, int color, IntRectangle clipRect) {
        IntPoint[] points = ImageDrawer.getCircleBresenhamPoints(center.x, center.y, (int) Math.round(radius), clipRect);
        return ImageDrawer.drawPoints(image.getPixels(), image.getWidth(), image.getHeight(), points, color);
    }

    public static IntPoint[] getLineBresenhamPoints(IntPoint p1, IntPoint p2, IntRectangle clipRect) {
        return ImageDrawer.getLineBresenhamPoints(p1.x, p1.y, p2.x, p2.y, clipRect);
    }

    /**
     * Without a clip rectangle every rasterised point is returned, including negative or off-image
     * coordinates.
     */
    public static IntPoint[] getLineBresenhamPoints(IntPoint p1, IntPoint p2) {
        return ImageDrawer.getLineBresenhamPoints(p1.x, p1.y, p2.x, p2.y, null);
    }

    public static IntPoint[] getLineBresenhamPoints(FloatPoint p1, FloatPoint p2, IntRectangle clipRect) {
        return ImageDrawer.getLineBresenhamPoints(Math.round(p1.x), Math.round(p1.y), Math.round(p2.x), Math.round(p2.y), clipRect);
    }

    public static IntPoint[] getLineBresenhamPoints(FloatPoint p1, FloatPoint p2) {
        return ImageDrawer.getLineBresenhamPoints(Math.round(p1.x), Math.round(p1.y), Math.round(p2.x), Math.round(p2.y), null);
    }

    public static IntPoint[] getCircleBresenhamPoints(IntPoint center, double radius, IntRectangle clipRect) {
        return ImageDrawer.getCircleBresenhamPoints(center.x, center.y, (int) Math.round(radius), clipRect);
    }

    public static IntPoint[] getCircleBresenhamPoints(IntPoint center, double radius) {
        return ImageDrawer.getCircleBresenhamPoints(center.x, center.y, (int) Math.round(radius), null);
    }

    public static IntPoint[] getCircleBresenhamPoints(FloatPoint center, double radius, IntRectangle clipRect) {
        return ImageDrawer.getCircleBresenhamPoints(Math.round(center.x), Math.round(center.y), (int) Math.round(radius), clipRect);
    }

    public static IntPoint[] getCircleBresenhamPoints(FloatPoint center, double radius) {
        return ImageDrawer.getCircleBresenhamPoints(Math.round(center.x), Math.round(center.y), (int) Math.round(radius), null);
    }

    /**
     * Walks from (x0, y0) to (x1, y1), stepping once along the longer axis per iteration. Before
     * clipping it yields max(|dx|, |dy|) + 1 points, start and end included. When both ends are
     * the same point the loop does not run and only that point is returned, which is how the
     * circle routine clips single points.
     */
    private static IntPoint[] getLineBresenhamPoints(int x0, int y0, int x1, int y1, IntRectangle clipRect) {
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        if (clipRect != null) {
            minX = clipRect.getX();
            minY = clipRect.getY();
            // Bounds are inclusive: a rectangle at x = 10 with width 5 accepts x from 10 to 14.
            maxX = clipRect.getX() + clipRect.getWidth() - 1;
            maxY = clipRect.getY() + clipRect.getHeight() - 1;
        }
        List<IntPoint> result = new ArrayList<IntPoint>();
        int dx = x1 - x0;
        int dy = y1 - y0;
        // d and e are the unit steps in x and y. The deltas are made non-negative afterwards, so
        // the error test only has to work in one direction.
        int d = 1;
        int e = 1;
        if (dx < 0) {
            d = -1;
        }
        if (dy < 0) {
            e = -1;
        }
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // A clipped point is skipped but stepping continues, so the visible part lies on the same
        // pixels as the unclipped line.
        if (clipRect == null || (x0 >= minX && x0 <= maxX && y0 >= minY && y0 <= maxY)) {
            result.add(new IntPoint(x0, y0));
        }
        if (dx >= dy) {
            // Starting the error at half the major delta rounds the minor coordinate to the
            // nearest pixel. Example (0,0) to (4,2): i becomes 4 then 0, 2, 4 then 0, 2, giving
            // (0,0), (1,1), (2,1), (3,2), (4,2).
            int i = dx / 2;
            for (int j = 1; j <= dx; ++j) {
                x0 += d;
                if ((i += dy) >= dx) {
                    i -= dx;
                    y0 += e;
                }
                if (clipRect == null || (x0 >= minX && x0 <= maxX && y0 >= minY && y0 <= maxY)) {
                    result.add(new IntPoint(x0, y0));
                }
            }
        } else {
            // Steep case: the same scheme with x and y swapped, so y advances every step and x
            // advances only when the error reaches dy.
            int i = dy / 2;
            for (int j = 1; j <= dy; ++j) {
                y0 += e;
                if ((i += dx) >= dy) {
                    i -= dy;
                    x0 += d;
                }
                if (clipRect == null || (x0 >= minX && x0 <= maxX && y0 >= minY && y0 <= maxY)) {
                    result.add(new IntPoint(x0, y0));
                }
            }
        }
        return result.toArray(new IntPoint[0]);
    }

    /**
     * Plots a circle outline with the integer decision variable d, computing one octant and
     * mirroring each point into all eight. A point can appear more than once, because several
     * mirrors land on the same pixel, and drawPoints counts every copy. Example, radius 3: the
     * four axis points, then (±1, ±3) and (±3, ±1), then each (±2, ±2) twice, which makes 20
     * points for 16 pixels.
     */
    private static IntPoint[] getCircleBresenhamPoints(int x, int y, int radius, IntRectangle clipRect) {
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        if (clipRect != null) {
            minX = clipRect.getX();
            minY = clipRect.getY();
            maxX = clipRect.getX() + clipRect.getWidth() - 1;
            maxY = clipRect.getY() + clipRect.getHeight() - 1;
        }
        List<IntPoint> results = new ArrayList<IntPoint>();
        int xPos = 0;
        int yPos = radius;
        int d = 3 - 2 * radius;
        // The four points on the axes at distance radius are added once before the loop, since the
        // loop only emits points with xPos of at least 1.
        results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x, y + yPos, x, y + yPos, clipRect)));
        results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x, y - yPos, x, y - yPos, clipRect)));
        results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x + yPos, y, x + yPos, y, clipRect)));
        results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x - yPos, y, x - yPos, y, clipRect)));
        do {
            // A negative d keeps yPos. Otherwise yPos steps one pixel toward the centre, and d
            // takes the larger increment that includes that step.
            if (d < 0) {
                d += 4 * xPos + 6;
            } else {
                d += 4 * (xPos - yPos) + 10;
                --yPos;
            }
            // each octant point goes through the line routine so that clipping is applied
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x + ++xPos, y + yPos, x + xPos, y + yPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x + xPos, y - yPos, x + xPos, y - yPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x - xPos, y + yPos, x - xPos, y + yPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x - xPos, y - yPos, x - xPos, y - yPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x + yPos, y + xPos, x + yPos, y + xPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x + yPos, y - xPos, x + yPos, y - xPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x - yPos, y + xPos, x - yPos, y + xPos, clipRect)));
            results.addAll(Arrays.asList(ImageDrawer.getLineBresenhamPoints(x - yPos, y - xPos, x - yPos, y - xPos, clipRect)));
        } while (xPos < yPos);
        return results.toArray(new IntPoint[0]);
    }

    /**
     * Writes color unchanged into a row-major array at index y * width + x. Points outside width
     * by height are skipped and not counted, and a null point array gives 0. A repeated point is
     * written and counted each time.
     */
    private static int drawPoints(int[] pixels, int width, int height, IntPoint[] ipoints, int color) {
        if (ipoints == null) {
            return 0;
        }
        int counter = 0;
        for (IntPoint ipoint : ipoints) {
            int x = ipoint.x;
            int y = ipoint.y;
            if (x < 0 || x >= width || y < 0 || y >= height) continue;
            pixels[y * width + x] = color;
            ++counter;
        }
        return counter;
    }

    private static int drawPoints(byte[] pixels, int width, int height, IntPoint[] ipoints, int color) {
        if (ipoints == null) {
            return 0;
        }
        // Color is clamped to 0..255 before the cast, so 300 stores 255 and -4 stores 0. Values
        // from 128 to 255 read back as negative when the byte is treated as signed.
        color = Maths.constrained(color, 0, 255);
        int counter = 0;
        for (IntPoint ipoint : ipoints) {
            int x = ipoint.x;
            int y = ipoint.y;
            if (x < 0 || x >= width || y < 0 || y >= height) continue;
            pixels[y * width + x] = (byte) color;
            ++counter;
        }
        return counter;
    }
}
