/*
 * Marks objects that can be reused through a single recycle method.
 */
package com.lorriria.gssd.ssavp.scanner.common.internal;

public interface Recyclable {

    void recycle();

}
