/*
 * Checks that CameraFramesConsumer keeps handling frames after its converter throws. A factory
 * supplies a converter that fails on its first call and succeeds after, and an operation that
 * releases a latch when it runs. The same pooled frame is passed to treatFrame twice, and the test
 * then waits for that latch.
 */
package com.lorriria.gssd.ssavp.scanner.common.internal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperation;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import frame.pool.FramePool;
import frame.pool.PooledFrame;

@RunWith(RobolectricTestRunner.class)
public class CameraFramesConsumerTest {

    @Test
    public void frameAfterAFailedConversionIsStillTreated() throws Exception {
        // Counts converter calls across frames; only the first call reads 0, so only that call
        // throws.
        final AtomicInteger conversions = new AtomicInteger();
        // Counted down by the frame operation, so it opens only once a converted frame has reached
        // the operation.
        final CountDownLatch treated = new CountDownLatch(1);
        FrameOperationFactory<String, FrameOperationStatus> factory = new FrameOperationFactory<String, FrameOperationStatus>() {
            @Override
            public FrameOperation<String, FrameOperationStatus> createFrameOperation() {
                // The operation's null status is never checked; only the fact that it ran matters.
                return (image, metadata) -> {
                    treated.countDown();
                    return null;
                };
            }

            @Override
            public FrameOperationStatusListener<FrameOperationStatus> getOperationsStatusListener() {
                return status -> { };
            }

            @Override
            public ScannerToOperationFrameConverter<String> getScannerFrameConverter() {
                return (frame, metadata) -> {
                    // the first frame fails to convert, the next ones convert
                    if (conversions.getAndIncrement() == 0) {
                        throw new IllegalStateException("conversion failed");
                    }
                    return "image";
                };
            }
        };
        CameraFramesConsumer<String, PooledFrame, FrameOperationStatus> consumer = new CameraFramesConsumer<>(factory, 1);
        // The converter ignores its frame argument, so the pool sizes only have to yield a valid
        // frame.
        PooledFrame frame = new FramePool(16, 4, 4).acquire();

        Thread.sleep(5);
        try {
            // Converter call 0 throws, and the IllegalStateException propagates out of treatFrame
            // to this caller.
            consumer.treatFrame(frame);
            fail("the conversion failure should reach the caller");
        } catch (IllegalStateException expected) {
            // the camera callbacks log this and go on with the next frame
        }
        Thread.sleep(5);
        // Converter call 1 returns "image", so this frame should reach the operation and count the
        // latch down.
        consumer.treatFrame(frame);

        // Waiting up to 5 s lets the operation run after treatFrame returns; false means the
        // second frame never reached it.
        assertTrue("the frame after a failed conversion was dropped", treated.await(5, TimeUnit.SECONDS));
    }
}
