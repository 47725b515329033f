/*
 * Write access the frame consumer casts capture metadata to when recording the treated frame rate.
 */
package com.lorriria.gssd.ssavp.scanner.common.internal;

public interface FrameCaptureMetadataSetters {

    void setTreatedFramesPerSecond(float treatedFramesPerSecond);

}
