/*
 * Describes the Quark code symbology to the generic Symbology interface by name only. Every other
 * query returns an empty version list, a null encoder or size, zero byte and error counts, or
 * false for encodability, whatever the version passed.
 */
package com.lorriria.ns.symbology.quark;

import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.code2d.SymbologyEncoder;
import com.lorriria.ns.geometry.IntDimension;

public enum QuarkSymbology implements Symbology {
    INSTANCE;

    public static final String SYMBOLOGY_QUARKCODE = "Quark code";

    @Override
    public String getSymbologyName() {
        return SYMBOLOGY_QUARKCODE;
    }

    @Override
    public String[] getAvailableVersions() {
        // A new empty array is returned on each call, so callers cannot alter shared state through
        // it.
        return new String[]{};
    }

    @Override
    public SymbologyEncoder getEncoder() {
        return null;
    }

    @Override
    public IntDimension getSize(String version) {
        return null;
    }

    @Override
    public int getNumDataBytes(String version) {
        return 0;
    }

    @Override
    public int getNumEcBytes(String version) {
        return 0;
    }

    @Override
    public int getMaxErrors(String version) {
        return 0;
    }

    @Override
    public boolean isEncodable(String data, String version) {
        return false;
    }
}
