/*
 * Checked base exception for image failures, with a message and optionally a cause.
 */
package com.lorriria.gssd.ssavp.image.exceptions;

public class ImageException extends Exception {
    public ImageException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageException(String message) {
        super(message);
    }
}
