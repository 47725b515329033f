package com.lorriria.ns.anticopy.antidiy.fft.fftmath;

import org.jtransforms.fft.FloatFFT_2D;
import com.lorriria.ns.concurrent.AtomicFloatArray;
import com.lorriria.ns.concurrent.ConcurrentJobsSet;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fft2D {
    private static final Logger logger = LoggerFactory.getLogger(Fft2D.class.getName());
    private static boolean multiThread = true;
    /**
     * The flag is read once per instance, so setMultiThread only affects Fft2D objects created
     * after the call.
     */
    private final ExecutorService executor = multiThread ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
    private final int fftSize;

    public static void setMultiThread(boolean multiThread) {
        Fft2D.multiThread = multiThread;
    }

    public Fft2D(int fftSize) {
        // Letting idle pool threads time out after 60 seconds means an unused instance does not
        // keep threads alive.
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).setKeepAliveTime(60L, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
        this.fftSize = fftSize;
    }

    @Override
    public void finalize() {
        executor.shutdownNow();
    }

    /***
     * This algorithm splits the buffer into squares of size fftSize and computes the 2D FFT of all those squares and adds the results together
     * the given width is used to calculate the x,y coordinates of each element in the linear byte array;
     * the add result is place the first quadrant of the resulting array
     *
     * |   (array is size fftSize * fftSize)
     * |  +---+---+
     * |  | 3 | 4 |     ex: numbers
     * |  +---+---+ \        written in the
     * |  | 1 | 2 | /    first quadrant
     * |  +---+---+
     *
     * @param buffer
     * @param width
     */
    public float[] doFft(byte[] buffer, int width, boolean doNormalization) {
        ConcurrentJobsSet concurrentJobsSet = new ConcurrentJobsSet(executor);
        AtomicFloatArray result = new AtomicFloatArray(fftSize * fftSize);
        result.fill(0);

        if (doNormalization) {
            // Normalization rewrites the caller's buffer in place before the squares are read.
            normalizeData(buffer);
        }

        int destSize = fftSize / 2;
        // Trailing bytes that do not fill a whole row are ignored. Only whole fftSize squares are
        // processed, so a width of 130 with fftSize 64 yields two columns of squares and the last
        // 2 pixels are skipped.
        int height = buffer.length / width;

        int squareCount_y = height / fftSize;
        int squareCount_x = width / fftSize;

        for (int squareIndex_y = 0; squareIndex_y < squareCount_y; squareIndex_y++) {
            int y0 = squareIndex_y * fftSize;
            if (y0 + fftSize > height) {
                continue;
            }

            for (int squareIndex_x = 0; squareIndex_x < squareCount_x; squareIndex_x++) {
                int x0 = squareIndex_x * fftSize;
                if (x0 + fftSize > width) {
                    continue;
                }

                concurrentJobsSet.execute(
                        new FftJob(concurrentJobsSet, buffer, width, x0, y0, destSize, result, false)
                );
            }
        }

        // The result must not be rescaled or read until every job has finished adding into it.
        concurrentJobsSet.waitEndOfAllCreatedJobsAndResetCount();

        //rescale result according to number of jobs
        float scale = squareCount_x * squareCount_y;
        // Only the first fftSize/2 columns of each of the destSize rows are divided, which is the
        // area the jobs write.
        for (int i = 0; i < destSize; i++) {
            int offset = i * fftSize;
            for (int j = 0; j < fftSize / 2; j++) {
                result.divide(offset++, scale);
            }
        }

        return result.getValues();
    }

    /***
     * This algorithm splits the buffer into squares of size fftSize and computes the 2D FFT of all those squares and adds the results together
     * the given width is used to calculate the x,y coordinates of each element in the linear byte array;
     * the addSecondQuadrantToFirst boolean indicates if the content of the second quadrant (before we shift the FFT data) should
     * be added to the first one
     *
     * The following diagram represents the default 4 quadrant FFT:
     *
     * |           (array is size fftSize * fftSize)
     * |  ---+---+---+---+---
     * |     | 3 | 4 | 3 |
     * |  ---+---+---+---+---
     * |     | 1 | 2 | 1 |     |
     * |  ---+---+---+---+---   > if this boolean is set to true then the numbers of some
     * |     | 3 | 4 | 3 |     |  quadrants will be added to another to obtain the following:
     * |  ---+---+---+---+---v
     * |     | 1 | 2 | 1 |
     * |  ---+---+---+---+---
     * |
     * |  ---+---+
     * |     | 3 |     ex: numbers
     * |  ---+---+ \        written in the
     * |     | 1 | /    first quadrant
     * |  ---+---+
     *
     * the result is placed the first quadrant of the resulting array, in the rotated representation:
     *
     * |  +---+---+
     * |  | 3 | 4 |  <-- first
     * |  +---+---+
     * |  | 1 | 2 |  <-- second
     * |  +---+---+
     *
     * @param buffer
     * @param width the given width is used to calculate the x,y coordinates of each element in the linear byte array
     * @param doNormalization
     * @param addSecondQuadrantToFirst boolean indicates if the content of the second quadrant (before we shift the FFT data) should
     * be added to the first one
     */
    public float[] doFft(byte[] buffer, int width, boolean doNormalization, boolean addSecondQuadrantToFirst) {
        ConcurrentJobsSet concurrentJobsSet = new ConcurrentJobsSet(executor);
        AtomicFloatArray result = new AtomicFloatArray(fftSize * fftSize);
        result.fill(0);

        if (doNormalization) {
            normalizeData(buffer);
        }

        int destSize = fftSize / 2;
        int height = buffer.length / width;

        int squareCount_y = height / fftSize;
        int squareCount_x = width / fftSize;

        for (int squareIndex_y = 0; squareIndex_y < squareCount_y; squareIndex_y++) {
            int y0 = squareIndex_y * fftSize;
            if (y0 + fftSize > height) {
                continue;
            }

            for (int squareIndex_x = 0; squareIndex_x < squareCount_x; squareIndex_x++) {
                int x0 = squareIndex_x * fftSize;
                if (x0 + fftSize > width) {
                    continue;
                }

                concurrentJobsSet.execute(
                        new FftJob(concurrentJobsSet, buffer, width, x0, y0, destSize, result, addSecondQuadrantToFirst)
                );
            }
        }

        concurrentJobsSet.waitEndOfAllCreatedJobsAndResetCount();

        //rescale result according to number of jobs
        float scale = squareCount_x * squareCount_y;
        for (int i = 0; i < destSize; i++) {
            int offset = i * fftSize;
            for (int j = 0; j < fftSize / 2; j++) {
                result.divide(offset++, scale);
            }
        }

        return result.getValues();
    }

    /***
     * This algorithm splits the buffer into squares of size fftSize and computes the 2D FFT of all those squares and adds the results together
     * the final result is a full FFT (all four quadrants)
     *
     * |  +---+---+---+---+--- ...
     * |  | 3 | 4 | 4 | 3 |
     * |  +---+---+---+---+--- ...
     * |  | 1 | 2 | 2 | 1 |     |
     * |  +---+---+---+---+--- ...
     * |  | 1 | 2 | 2 | 1 |     |
     * |  +---+---+---+---+---
     * |  | 3 | 4 | 4 | 3 |
     * |  +---+---+---+---+---  // ...
     *
     * @param buffer
     * @param width
     */
    public float[] doFullFft(byte[] buffer, int width, boolean doNormalization) {
        ConcurrentJobsSet concurrentJobsSet = new ConcurrentJobsSet(executor);
        AtomicFloatArray result = new AtomicFloatArray(fftSize * fftSize);
        result.fill(0);

        if (doNormalization) {
            normalizeData(buffer);
        }

        // The full variant keeps all fftSize rows. The columns written and rescaled are still only
        // the first fftSize/2 of each row.
        int destSize = fftSize;
        int height = buffer.length / width;

        int squareCount_y = height / fftSize;
        int squareCount_x = width / fftSize;

        for (int squareIndex_y = 0; squareIndex_y < squareCount_y; squareIndex_y++) {
            int y0 = squareIndex_y * fftSize;
            if (y0 + fftSize > height) {
                continue;
            }

            for (int squareIndex_x = 0; squareIndex_x < squareCount_x; squareIndex_x++) {
                int x0 = squareIndex_x * fftSize;
                if (x0 + fftSize > width) {
                    continue;
                }

                concurrentJobsSet.execute(
                        new FftJob(concurrentJobsSet, buffer, width, x0, y0, destSize, result, false)
                );
            }
        }

        concurrentJobsSet.waitEndOfAllCreatedJobsAndResetCount();

        //rescale result according to number of jobs
        float scale = squareCount_x * squareCount_y;
        for (int i = 0; i < destSize; i++) {
            int offset = i * fftSize;
            for (int j = 0; j < fftSize / 2; j++) {
                result.divide(offset++, scale);
            }
        }

        return result.getValues();
    }

    //normalize using median method
    public static byte[] normalizeData(final byte[] buffer) {
        final int[] histogram = new int[256];
        Arrays.fill(histogram, 0);

        final int length = buffer.length;
        for (byte b : buffer) {
            histogram[Byte.toUnsignedInt(b) & 0xFF]++; //avoid sign issue
        }

        final int mid = length / 2;
        int midbin = 0;

        // This walks the histogram until half the pixels are counted. midbin ends one past the bin
        // holding the median, and that bin splits the dark and bright classes.
        for (int count = 0; count < mid; count += histogram[midbin], midbin++) ;

        float blackSum = 0, blackCount = 0;
        for (int i = 0; i < midbin; i++) {
            blackSum += i * histogram[i];
            blackCount += histogram[i];
        }

        float whiteSum = 0, whiteCount = 0;
        for (int i = midbin; i < 256; i++) {
            whiteSum += i * histogram[i];
            whiteCount += histogram[i];
        }

        // If every pixel falls in one class, one count is 0 and its mean becomes NaN. The same
        // holds if both means are equal, since level_diff then divides by zero.
        float blackval = blackSum / blackCount;
        float whiteval = whiteSum / whiteCount;
        // With a dark mean of 40 and a bright mean of 200, level_diff is 255/160, so 40 maps to 0
        // and 200 maps to 255.
        float level_diff = 255.0f / (whiteval - blackval);
        for (int i = 0; i < length; i++) {
            float f = (Byte.toUnsignedInt(buffer[i 
                    ]) - blackval) * level_diff;
            // Clamping to 0..255 keeps the value within one unsigned byte before it is cast back.
            f = f < 0f ? 0f : (f > 255f ? 255f : f);
            buffer[i] = (byte) (0xff & (((int) f) % 256));
        }

        return buffer;
    }

    private class FftJob extends ConcurrentJobsSet.ConcurrentJob {
        private final float[] fftData;
        private final FloatFFT_2D fft;
        private final AtomicFloatArray result;
        private final byte[] buffer;
        private final int width;
        private final int x0;
        private final int y0;
        private final int destSize;
        private final boolean addSecondQuadrantToFirst;

        FftJob(ConcurrentJobsSet jobs, byte[] buffer, int width, int x0, int y0, int destSize, AtomicFloatArray result,
               boolean addSecondQuadrantToFirst) {
            super(jobs);
            // Each job has its own working array and FFT object, so concurrent jobs share only the
            // atomic result array.
            this.fftData = new float[fftSize * fftSize];
            this.fft = new FloatFFT_2D(fftSize, fftSize);
            this.result = result;
            this.buffer = buffer;
            this.width = width;
            this.x0 = x0;
            this.y0 = y0;
            this.destSize = destSize;
            this.addSecondQuadrantToFirst = addSecondQuadrantToFirst;
        }

        @Override
        public void doJob() {
            populateFftData(buffer, width, x0, y0, fftData);
            // realForward stores the complex output in place as interleaved real and imaginary
            // pairs along each row. That layout is why the loops below read pairs at x*2.
            fft.realForward(fftData);
            addFftDataToResult(fftData, destSize, result, addSecondQuadrantToFirst);
        }


        private void populateFftData(byte[] buffer, int width, int x0, int y0, float[] fftData) {
            int writeIndex = 0;
            for (int y = 0; y < fftSize; y++) {
                for (int x = 0; x < fftSize; x++) {
                    fftData[writeIndex++] = Byte.toUnsignedInt(buffer[(y0 + y) * width + x0 + x]);
                }
            }
        }

        //Adds the magnitude of each complex FFT value to the result.
        private void addFftDataToResult(final float[] fftData, int destSize, AtomicFloatArray result, boolean addSecondQuadrantToFirst) {
            int destHalf = fftSize / 2;
            for (int y = 0; y < destSize; y++) {
                int destOffset = y * fftSize;
                for (int x = 0; x < destHalf; x++) {
                    // Output column x reads the complex pair at 2x of the same row. This is why
                    // only fftSize/2 columns are filled.
                    int fftOffset = destOffset + x * 2;
                    result.add(destOffset + x, (float) Math.hypot(fftData[fftOffset], fftData[fftOffset + 1]));
                }
            }

            //special cases for the data : the first element and the first element of the middle row take only the real value
            result.add(0, fftData[0] - (float) Math.hypot(fftData[0], fftData[1]));
            if (destSize == fftSize) {
                // In the full variant, the start of the middle row also accumulates each
                // job's absolute value.
                int midOffset = fftSize * (fftSize / 2);
                result.add(midOffset, Math.abs(fftData[midOffset]) - (float) Math.hypot(fftData[midOffset], fftData[midOffset + 1]));
            }

            //special cases:
            //in two lower quadrants, we add the abs() of the fft data to the corresponding position in the upper half

            if (addSecondQuadrantToFirst) {
                for (int y = 1; y < destHalf; y++) {
                    int destOffset = y * fftSize;
                    for (int x = 1; x < destHalf; x++) {
                        // This reads from row fftSize-x and column pair y, transposing the
                        // mirrored quadrant onto the first one, so frequency content from both
                        // quadrants adds up at index (y, x).
                        int fftOffset = (fftSize - x) * fftSize + y * 2;
                        result.add(destOffset + x, (float) Math.hypot(fftData[fftOffset], fftData[fftOffset + 1]));
                    }
                }
                // Column 0 of rows 1 to fftSize/2-1 gets an extra magnitude, read from the first
                // row's pair at 2y.
                for (int y = 1; y < destHalf; y++) {
                    int destOffset = y * fftSize;
                    int fftOffset = y * 2;
                    result.add(destOffset, (float) Math.hypot(fftData[fftOffset], fftData[fftOffset + 1]));
                }
            }


        }
    }
}
