/*
 * Abstract shape of a quark: a square pattern of modules whose letters map data bits onto module
 * pairs.
 */
package com.lorriria.gs.gems.codec.quark.common;

public abstract class Quark {
    public abstract int getBitCount();
    public abstract String[] getPattern();
    public abstract char getDotValue(String[] dq, int col, int row);
    public abstract int getModuleCount();
    public abstract int[] getBitPairsPatternOffsets();
    public abstract int[] getBitPairsXYLocations();
}
