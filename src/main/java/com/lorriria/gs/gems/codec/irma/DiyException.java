/*
 * Checked exception carrying only a text message, with no cause or extra fields.
 */
package com.lorriria.gs.gems.codec.irma;

@SuppressWarnings("serial")
public class DiyException extends Exception {

    public DiyException(String message) {
        super(message);
    }
}
