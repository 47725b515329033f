/*
 * Stamp kind that StampIndex matches by text prefix, including the "*#" prefix form defined here.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.stamp.Stamp;

public interface DynamicStamp extends Stamp {
    int LEN_OF_PREFIX_FOR_STAMPS_WITH_HASH_SIGN_AND_MATCHING_SUFFIX = 2;
    String PREFIX_FOR_STAMPS_WITH_HASH_SIGN_AND_MATCHING_SUFFIX = "*#";
}
