/*
 * Signals an encoded image whose byte count differs from the count expected for its size, quoting
 * format, size and both counts.
 */
package com.lorriria.gssd.ssavp.image.exceptions;

public class BytesCountMismatchImageException extends ImageException {
    public BytesCountMismatchImageException(String imageFormat, int actualBytesCount, int width, int height, int expectedBytesCount) {
        super("Wrong number of bytes for " + width + " x " + height + " image encoded in " + imageFormat + ": " +
                actualBytesCount + " (expected: " + expectedBytesCount +")");
    }
}
