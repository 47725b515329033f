/*
 * Read access to one captured frame: its bytes, size, platform Image, capture metadata and Bayer
 * filter layout.
 */
package com.lorriria.gssd.ssavp.scanner.common;

import android.media.Image;

public interface Frame {
    byte[] getData();
    int getWidth();
    int getHeight();
    Image getImage() throws NoSuchFieldException;
    FrameCaptureMetadata getFrameCaptureMetadata();
    RawImageBayerFilterArrangement getRawImageBayerFiltersArrangement();
}
