/*
 * Checked exception that carries only a message string.
 */
package com.lorriria.gs.gems.codec;

public class InvalidParametersException extends Exception {

    public InvalidParametersException(String message) {
        super(message);
    }

}
