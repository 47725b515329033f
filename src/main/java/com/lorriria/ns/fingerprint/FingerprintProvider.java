package com.lorriria.ns.fingerprint;

import java.util.Collection;

/**
 * Supplies the candidate fingerprints for one code; a code may map to several fingerprints.
 */
public interface FingerprintProvider {

    /**
     * @param code
     *     the input code in public format
     */
    Collection<Fingerprint> getFingerprints(String code);
}
