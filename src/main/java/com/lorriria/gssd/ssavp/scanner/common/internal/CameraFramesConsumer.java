/*
 * Throttles camera frames into background frame operations. treatFrame drops a frame unless a
 * semaphore permit is free and enough time has passed since the last accepted frame; otherwise it
 * converts the frame to the operation's image type and hands a FrameOperationTask to a shared
 * thread pool. Each task runs an operation made by the factory, reports its final status to the
 * factory's listener, records how long it took, and releases the permit. The average duration
 * divided by the permit count sets the minimum gap between accepted frames, so the accepted rate
 * follows how fast operations finish.
 */
package com.lorriria.gssd.ssavp.scanner.common.internal;

import com.lorriria.gssd.ssavp.scanner.common.Frame;
import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperation;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.ssavp.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class CameraFramesConsumer<IMAGE, FRAME extends Frame, OPERATION_STATUS extends FrameOperationStatus> {

    private final static String LOG_TAG = CameraFramesConsumer.class.getSimpleName();

    private final int maxConcurrentOperations;
    /**
     * Fair semaphore with one permit per allowed in-flight operation. A permit taken in treatFrame
     * is released by the task, or by treatFrame itself when no task gets started.
     */
    private final Semaphore availableConcurrentOperations;
    private final FrameOperationFactory<IMAGE, OPERATION_STATUS> operationFactory;
    private final AverageDurationTracker operationAverageDuration = new AverageDurationTracker();
    /**
     * Starts at construction time, so the first frame passes the gap check of 0 once at least 1 ms
     * has elapsed.
     */
    private long timeOfLastTreatedFrame = System.currentTimeMillis();
    /**
     * Static, so all consumers share one cached pool that creates threads on demand and reuses
     * idle ones.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();


    public CameraFramesConsumer(FrameOperationFactory<IMAGE, OPERATION_STATUS> operationFactory,
                                int maxConcurrentOperations) {
        this.operationFactory = operationFactory;
        this.maxConcurrentOperations = maxConcurrentOperations;
        this.availableConcurrentOperations = new Semaphore(maxConcurrentOperations, true);
    }

    private IMAGE getOperationImage(FRAME frame, FrameCaptureMetadata frameCaptureMetadata) {
        long startTime = System.currentTimeMillis();
        IMAGE image = operationFactory.getScannerFrameConverter().copyScannerFrameToOperationFrame(frame, frameCaptureMetadata);
        Logger.v(LOG_TAG, "Frame converted to image in " + (System.currentTimeMillis() - startTime));
        return image;
    }

    public void treatFrame(FRAME frame) {
        // tryAcquire does not block, so when every permit is in use the frame is simply dropped.
        if (availableConcurrentOperations.tryAcquire()) {
            /*
             * Use synthesis of last operations mean time and the delay since last frame being treated,
             * using as many concurrent operations as required.
             */
            long typicalTimeBetweenTreatedFrames = Math.round(operationAverageDuration.getAverageDuration() / maxConcurrentOperations);

            String verboseMsg = "treatFrame, operation mean time = " + operationAverageDuration.getAverageDuration() +
                    " typical time between treated frames=" + typicalTimeBetweenTreatedFrames;
            Logger.v(LOG_TAG, verboseMsg);

            long curTime = System.currentTimeMillis();
            long delay = curTime - timeOfLastTreatedFrame;

            // Example: an average of 300 ms with 3 permits gives a gap of 100 ms, so a frame
            // arriving 80 ms after the last accepted one is dropped.
            if (delay > typicalTimeBetweenTreatedFrames) {
                // enough time elapsed since last frame capture, schedule a new operation
                timeOfLastTreatedFrame = curTime;

                try {
                FrameCaptureMetadata frameCaptureMetadata = frame.getFrameCaptureMetadata();
                // With a 100 ms gap the rate is 1000 / 100 = 10. The cast below throws
                // ClassCastException when the metadata does not implement
                // FrameCaptureMetadataSetters.
                float treatedFramesPerSecond = typicalTimeBetweenTreatedFrames > 0 ? 1000F / typicalTimeBetweenTreatedFrames : 0;
                ((FrameCaptureMetadataSetters) frameCaptureMetadata).setTreatedFramesPerSecond(treatedFramesPerSecond);

                FrameOperationTask operationTask = new FrameOperationTask(getOperationImage(frame, frameCaptureMetadata), frameCaptureMetadata);
                executorService.execute(operationTask);
                } catch (RuntimeException e) {
                    // A failure in conversion, the cast or submission means no task exists to
                    // release the permit, so it is returned here before rethrowing.
                    availableConcurrentOperations.release();
                    throw e;
                }
            } else {
                // The frame came too soon after the last accepted one, so the permit is given back
                // and the frame is dropped.
                availableConcurrentOperations.release();
            }
        }
    }


    private class FrameOperationTask implements Runnable {
        private final IMAGE image;
        private final FrameCaptureMetadata metadata;

        FrameOperationTask(IMAGE image, FrameCaptureMetadata metadata) {
            this.image = image;
            this.metadata = metadata;
        }

        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            try {
                FrameOperation<IMAGE, OPERATION_STATUS> operation = operationFactory.createFrameOperation();
                if (operation != null) {
                    OPERATION_STATUS finalOperationStatus = operation.treatFrame(image, metadata);
                    operationFactory.getOperationsStatusListener().notifyOperationFinalStatus(finalOperationStatus);
                }
            } catch (IllegalStateException ex) {
                // IllegalStateException is logged and swallowed, while other exceptions still
                // propagate after the finally block.
                Logger.w(LOG_TAG, "Frame not treated ", ex);
            } finally {
                // The measured time covers operation creation, treatment and listener
                // notification. It is recorded even when the operation is null or throws, and
                // every such sample feeds the gap calculation.
                operationAverageDuration.addDuration(System.currentTimeMillis() - curTime);
                availableConcurrentOperations.release();
            }
        }
    }

    private static class AverageDurationTracker {

        float totalDuration = 0;

        int sampleCount = 0;

        synchronized float getAverageDuration() {
            // Returns 0 before the first sample, which makes the gap 0 and lets frames through as
            // fast as permits allow.
            return (sampleCount > 0) ? totalDuration / sampleCount : 0;
        }

        synchronized void addDuration(float durationInMs) {
            totalDuration += durationInMs;
            sampleCount++;
        }

    }

}
