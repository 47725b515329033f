/*
 * Camera1 frame whose byte buffer belongs to a FramePool and is reused. A frame is valid from
 * acquire until recycle, which marks it invalid and returns it to its pool. Reading data, width or
 * height after that throws, so holders must copy what they need before recycling. The frame is its
 * own capture metadata, with fixed answers for Camera1, and the Camera2-only queries throw.
 */
package frame.pool;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.SystemClock;

import com.lorriria.gssd.ssavp.scanner.common.Frame;
import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner.common.RawImageBayerFilterArrangement;
import com.lorriria.gssd.ssavp.scanner.common.internal.FrameCaptureMetadataSetters;
import com.lorriria.gssd.ssavp.scanner.common.internal.Recyclable;

public class PooledFrame implements Frame, Recyclable, FrameCaptureMetadata, FrameCaptureMetadataSetters {

    /**
     * Handed out directly by getData, so the next user of a reused frame sees whatever the
     * previous holder wrote.
     */
    private final byte[] data;
    private final int width;
    private final int height;
    private long timestamp;

    private boolean valid;
    private FrameReleaser pool;
    /**
     * Not cleared by reset, so a reused frame keeps the last torch state until setTorchOn is
     * called again; the frame rate below is kept the same way.
     */
    private boolean torchOn;
    private float treatedFramesPerSecond;

    PooledFrame(FrameReleaser pool, byte[] data, int width, int height) {
        this.data = data;
        this.valid = true;
        this.torchOn = false;
        this.width = width;
        this.height = height;
        this.pool = pool;
        // Set at construction and again in reset(), so a reused frame carries the time it was
        // handed out, not when it was first allocated.
        timestamp = SystemClock.elapsedRealtimeNanos();
    }

    FrameReleaser getPool() {
        return pool;
    }

    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    public synchronized boolean isValid() {
        return valid;
    }

    synchronized void reset() {
        valid = true;
        timestamp = SystemClock.elapsedRealtimeNanos();
    }

    //<editor-fold desc="Recyclable">
    @Override
    public synchronized void recycle() {
        // Marked invalid before the pool can hand it out again; the pool's reset makes it valid on
        // the next acquire.
        valid = false;
        getPool().release(this);
    }

    @Override
    public void setTreatedFramesPerSecond(float treatedFramesPerSecond) {
        this.treatedFramesPerSecond = treatedFramesPerSecond;
    }

    //</editor-fold>

    //<editor-fold desc="Frame">
    @Override
    public byte[] getData() {
        // Returns the pooled buffer itself, not a copy; its length is the pool's frame size.
        if (!isValid()) throw new RecycledFrameException();

        return data;
    }

    @Override
    public boolean isRaw() {
        return false;
    }

    @Override
    public int getWidth() {
        if (!valid) throw new RecycledFrameException();
        return width;
    }

    @Override
    public int getHeight() {
        if (!valid) throw new RecycledFrameException();
        return height;
    }

    @Override
    public float getTreatedFramesPerSecond() {
        return treatedFramesPerSecond;
    }

    //</editor-fold>

    //<editor-fold desc="Frame Metadata">
    @Override
    public RawImageBayerFilterArrangement getRawImageBayerFiltersArrangement() {
        return RawImageBayerFilterArrangement.NOT_APPLICABLE;
    }

    @Override
    public long getTimeStamp() {
        // Measured from the last acquire, not from when a camera filled the buffer.
        return timestamp;
    }

    @Override
    public String getWhiteBalance() {
        return "wb-camera1";
    }

    @Override
    public boolean isWithTorchOn() {
        return torchOn;
    }

    @Override
    public long getAgeInMs() {
        long currentTimestamp = SystemClock.elapsedRealtimeNanos();
        long ageInNanoSeconds = currentTimestamp - this.getTimeStamp();
        // Example: a timestamp 250,000,000 ns old gives 250 ms; integer division drops any partial
        // millisecond.
        long ageInMs = ageInNanoSeconds / 1000000;

        return ageInMs;
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics() {
        // Throws unconditionally; isFromCamera2 reports false for this frame type.
        throw new RuntimeException("not implemented for camera 1");
    }

    @Override
    public CaptureResult getCaptureResultMetadata() {
        throw new RuntimeException("not implemented for camera 1");

    }

    @Override
    public FrameCaptureMetadata getFrameCaptureMetadata() {
        // The frame is its own metadata object, so the metadata changes with the frame when it is
        // reused.
        return this;
    }

    @Override
    public Image getImage() throws NoSuchFieldException {
        throw new NoSuchFieldException("android.media.Image is not available for Camera1 result");
    }

    @Override
    public boolean isFromCamera2() {
        return false;
    }

    //</editor-fold>
}
