/*
 * Receives the best alignment and locator counts seen during decoding.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

public interface PhoneQuarkDecoderProgressiveListener {

    void onQuarkProgress(int alignment, int nrLocators);

}
