package com.lorriria.ns.image;

/**
 * used by the BayerPattern
 */
public enum RGBColor {
    /**
     * Order and names are used by BayerPattern's switch.
     */
    RED, GREEN, BLUE;
}
