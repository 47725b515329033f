/*
 * Recycles fixed-size byte frames so that a buffer is not allocated for every image. acquire hands
 * out a free frame or allocates a new one, then resets it to valid with a fresh timestamp. Frames
 * come back through release when recycled, and only frames this pool made are accepted. The pool
 * has no upper bound: it grows by one each time acquire finds no free frame.
 */
package frame.pool;

import com.lorriria.ssavp.logger.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class FramePool implements FrameReleaser {
    private static final String TAG = "d";

    private final Queue<PooledFrame> freeFrames = new LinkedList<>();
    private final int width;
    private final int height;
    private final int frameSize;
    /**
     * Counts every allocation, including frames currently handed out; it is used only for logging.
     */
    private int createdCount = 0;


    public FramePool(int frameSizeInBytes, int width, int height) {
        this.width = width;
        this.height = height;
        this.frameSize = frameSizeInBytes;
    }

    private PooledFrame createFrame() {
        try {
            return new PooledFrame(this, new byte[frameSize], width, height);
        } finally {
            // In finally, so the count rises even if allocating the buffer throws.
            createdCount += 1;

            Logger.d(TAG, "Created one frame, total created = " + createdCount);
        }

    }

    public int getFrameSize() {
        return frameSize;
    }

    @Override
    public void release(PooledFrame pooledFrame) {
        // Identity check: a frame from another pool may have a different buffer size or
        // dimensions.
        if (this != pooledFrame.getPool()) throw new PoolMismatchException(
                "Pool mismatch: frame can't be recycled in a pool that didn't produce it"
        );

        if (!freeFrames.add(pooledFrame)) {
            Logger.e(TAG, "Failed putting frame back to pool");
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }


    public PooledFrame acquire() {
        PooledFrame result;
        if (freeFrames.isEmpty()) {
            result = createFrame();
        } else {
            result = freeFrames.remove();
        }

        result.reset();
        return result;
    }
}
