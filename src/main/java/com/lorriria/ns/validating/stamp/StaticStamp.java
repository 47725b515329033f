/*
 * Stamp kind that also provides its printing matrix as a binary image.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.stamp.Stamp;

public interface StaticStamp extends Stamp {
    BinaryImage getPrintingMatrix();
}
