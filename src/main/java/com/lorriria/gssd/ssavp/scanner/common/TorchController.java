package com.lorriria.gssd.ssavp.scanner.common;

/**
 * Separates the torch state last asked for from the state actually in effect.
 */
public interface TorchController {
    boolean getTorchRequestedStatus(); // "requested status" is the status that was last requested by some part of the application
    boolean getTorchStatus(); // "status" is the status that actually exists.
    void setTorchStatus(boolean status);
    void toggleTorchStatus();
}
