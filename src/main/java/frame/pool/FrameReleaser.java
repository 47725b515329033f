/*
 * Receives recycled frames so that they can return to their pool.
 */
package frame.pool;

interface FrameReleaser {
    void release(PooledFrame frame);
}
