/*
 * Unchecked error thrown when a frame is released to another pool.
 */
package frame.pool;

class PoolMismatchException extends RuntimeException {
    PoolMismatchException(String msg) {
        super(msg);
    }
}
