/*
 * Unchecked error for reading a frame's data or size after recycling.
 */
package frame.pool;

class RecycledFrameException extends RuntimeException {
    RecycledFrameException() {
        super("Attempt to access a recycled frame");
    }
}
