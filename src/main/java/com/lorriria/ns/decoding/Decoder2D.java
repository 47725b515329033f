/*
 * Base type for decoders, letting callers attach a progress listener.
 */
package com.lorriria.ns.decoding;

public interface Decoder2D {

    void setDecodingProgressListener(DecodingProgressiveListener listener);
}
