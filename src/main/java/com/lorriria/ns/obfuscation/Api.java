package com.lorriria.ns.obfuscation;

/**
 * Marks elements that belong to the public API.
 */
public @interface Api {
}
